package ralbero.epolicy.config;

import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScans;
import org.springframework.context.annotation.Configuration;

import ralbero.config.DruidConfig;
import ralbero.config.MotanConfig;

/**
 * Pulls in the shared Druid and Motan configurations and scans every bean under
 * ralbero.epolicy.
 */
@Configuration
@ImportAutoConfiguration({DruidConfig.class, MotanConfig.class})
@ComponentScans(@ComponentScan(basePackages = {"ralbero.epolicy"}))
public class AutoImportConfig {
}

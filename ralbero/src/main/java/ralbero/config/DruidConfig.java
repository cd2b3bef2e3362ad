package ralbero.config;

import javax.sql.DataSource;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import com.alibaba.druid.pool.DruidDataSource;

/**
 * The shared Druid pool, bound to spring.datasource.*; it opens no connection until one is asked for.
 */
@Configuration
public class DruidConfig {

    /**
     * spring.datasource.* values are bound onto the pool after it is returned, so none is set
     * here.
     */
    @Bean
    @ConfigurationProperties(prefix = "spring.datasource")
    public DataSource dataSource() {
        return new DruidDataSource();
    }
}

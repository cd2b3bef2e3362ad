/*
 * Boots the Spring application; auto-configuration and component scanning start from this package.
 */
package ralbero.epolicy;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class EpolicyApp {
    public static void main(String[] args) {
        SpringApplication.run(EpolicyApp.class, args);
    }
}

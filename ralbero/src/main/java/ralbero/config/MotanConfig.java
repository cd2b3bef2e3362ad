package ralbero.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import com.weibo.api.motan.config.springsupport.AnnotationBean;
import com.weibo.api.motan.config.springsupport.ProtocolConfigBean;
import com.weibo.api.motan.config.springsupport.RegistryConfigBean;

/**
 * The shared Motan set-up: annotation support for the ralbero packages, the default motan protocol
 * and a local registry, which needs no other server.
 */
@Configuration
public class MotanConfig {

    /**
     * Declared static so Spring can create it before this configuration class itself is
     * instantiated.
     */
    @Bean
    public static AnnotationBean motanAnnotationBean() {
        AnnotationBean annotationBean = new AnnotationBean();
        // Covers the ralbero package and every package below it.
        annotationBean.setPackage("ralbero");
        return annotationBean;
    }

    @Bean(name = "motan")
    public ProtocolConfigBean protocolConfig() {
        ProtocolConfigBean config = new ProtocolConfigBean();
        config.setDefault(true);
        config.setName("motan");
        return config;
    }

    @Bean(name = "registry")
    public RegistryConfigBean registryConfig() {
        RegistryConfigBean config = new RegistryConfigBean();
        config.setDefault(true);
        // A local registry keeps lookups in-process, with no external registry server.
        config.setRegProtocol("local");
        return config;
    }
}

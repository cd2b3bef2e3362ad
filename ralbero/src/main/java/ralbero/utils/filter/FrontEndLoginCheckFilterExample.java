/*
 * Shows how a Spring Boot app registers FrontEndLoginCheckFilter with its init parameters through
 * a FilterRegistrationBean. The filter instance is also a bean, so tests can autowire the same
 * object the container initialised.
 */
package ralbero.utils.filter;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;

/**
 * How a web app registers FrontEndLoginCheckFilter: /member/** needs a login, except
 * /member/public/**; the session cookie, which a valid tk/pgp pair writes, is named by
 * server.session.cookie.name.
 */
@SpringBootApplication
public class FrontEndLoginCheckFilterExample {

    @Bean
    public FrontEndLoginCheckFilter frontEndLoginCheckFilter() {
        return new FrontEndLoginCheckFilter();
    }

    @Bean
    public FilterRegistrationBean frontEndLoginCheckFilterRegistration(FrontEndLoginCheckFilter filter) {
        // The registration hands these init parameters to the filter when the container
        // initialises it.
        FilterRegistrationBean registration = new FilterRegistrationBean(filter);
        registration.addInitParameter("loginUrl", "/login");
        registration.addInitParameter("checkUrls", "/member/**");
        registration.addInitParameter("excludeUrls", "/member/public/**");
        // The test shows this URL stored as the back URL when a POST to a checked path is sent to
        // login.
        registration.addInitParameter("defaultSuccessUrl", "/member/home");
        return registration;
    }

    public static void main(String[] args) {
        // properties() sets defaults only, so a server.session.cookie.name given elsewhere
        // overrides SESSION_TK.
        new SpringApplicationBuilder(FrontEndLoginCheckFilterExample.class)
                .properties("server.session.cookie.name=SESSION_TK")
                .run(args);
    }
}

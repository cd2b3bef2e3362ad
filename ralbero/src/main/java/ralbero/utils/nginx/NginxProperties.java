package ralbero.utils.nginx;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The nginx.* settings of NginxAutoConfiguration.
 */
@ConfigurationProperties(prefix = "nginx")
public class NginxProperties {

    /**
     * Boxed, with a default of false. setEnable(null) makes getEnable() return null, and unboxing
     * that throws.
     */
    private Boolean enable = false;

    /** host:port registered for this app; the server's address and port when blank */
    private String serverhost;

    /** what follows the address in the upstream's server line, e.g. "weight=1" */
    private String serverext;

    /**
     * Spring Boot's relaxed binding fills this from nginx.zookeeper-host as well as
     * nginx.zookeeperHost. Like the other strings, it is null when unset.
     */
    private String zookeeperHost;

    /** pushes the upstream's server list to nginxServer on each change */
    private Boolean pushServer = false;

    private String upstream;

    private String nginxServer;

    public Boolean getEnable() {
        return enable;
    }

    /**
     * Spring binds each nginx.* key through the matching public setter, so a field without one
     * stays at its default.
     */
    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public String getServerhost() {
        return serverhost;
    }

    public void setServerhost(String serverhost) {
        this.serverhost = serverhost;
    }

    public String getServerext() {
        return serverext;
    }

    public void setServerext(String serverext) {
        this.serverext = serverext;
    }

    public String getZookeeperHost() {
        return zookeeperHost;
    }

    public void setZookeeperHost(String zookeeperHost) {
        this.zookeeperHost = zookeeperHost;
    }

    public Boolean getPushServer() {
        return pushServer;
    }

    public void setPushServer(Boolean pushServer) {
        this.pushServer = pushServer;
    }

    public String getUpstream() {
        return upstream;
    }

    public void setUpstream(String upstream) {
        this.upstream = upstream;
    }

    public String getNginxServer() {
        return nginxServer;
    }

    public void setNginxServer(String nginxServer) {
        this.nginxServer = nginxServer;
    }
}

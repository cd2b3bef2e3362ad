/*
 * Registers this web server in ZooKeeper so an nginx upstream can list it, and optionally pushes
 * that list to nginx. On start it builds host:port (from nginx.serverhost, server.address or the
 * local host), ensures /nginx/<upstream> exists, and creates an ephemeral child named host:port
 * whose data adds the server extension. Push-server instances watch the children and POST the
 * whole server list to nginx's /upstream/<upstream> endpoint on each change. A state listener
 * recreates the node after a new ZooKeeper session, and the client is closed on shutdown.
 */
package ralbero.utils.nginx;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.I0Itec.zkclient.IZkChildListener;
import org.I0Itec.zkclient.IZkStateListener;
import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.ZkConnection;
import org.apache.commons.lang3.StringUtils;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.Watcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

import ralbero.utils.lang.Https;

/**
 * The bean exists only when the nginx.enable property is set.
 */
@Configuration
@EnableConfigurationProperties(NginxProperties.class)
@ConditionalOnProperty(value = "enable", prefix = "nginx")
public class NginxAutoConfiguration {
    private static final Logger logger = LoggerFactory.getLogger(NginxAutoConfiguration.class);

    @Autowired
    NginxProperties nginxProperties ;

    @Autowired
    private ServerProperties serverProperties;

    /**
     * Created in registMonitor and closed in unregist; stays null when registration is skipped.
     */
    private ZkClient zkClient;

    public NginxProperties getNginxProperties() {
        return nginxProperties;
    }

    public void setNginxProperties(NginxProperties nginxProperties) {
        this.nginxProperties = nginxProperties;
    }

    @PostConstruct
    void registMonitor() throws UnknownHostException {
        if(nginxProperties!=null && nginxProperties.getEnable()) {

            StringBuilder stringBuilder = new StringBuilder();
            // An explicit serverhost is used as given; otherwise the bound server address is
            // preferred over the local host address, each with the server port.
            if(  StringUtils.isBlank(nginxProperties.getServerhost())  ){
                if(serverProperties.getAddress()!=null &&
                        StringUtils.isNotBlank(serverProperties.getAddress().getHostAddress()) ){
                    stringBuilder.append( serverProperties.getAddress().getHostAddress()+":"+serverProperties.getPort() );
                }else{
                    stringBuilder.append( InetAddress.getLocalHost().getHostAddress()+":"+serverProperties.getPort() );
                }
            }else{
                stringBuilder.append( nginxProperties.getServerhost() );
            }
            // addressPath (host:port) names the znode; address appends a space and serverext and
            // becomes the node data. With port 8080 the node is '<host>:8080' and its data
            // '<host>:8080 ' plus serverext.
            String addressPath = stringBuilder.toString();
            stringBuilder.append(" "+nginxProperties.getServerext());
            String address = stringBuilder.toString();


            logger.info("注册web 服务{}到zookeeper ",address);
            // 6000 ms session timeout; once a session expires, ZooKeeper drops this instance's
            // ephemeral node.
            ZkConnection zkConnection = new ZkConnection(nginxProperties.getZookeeperHost(), 6000);// session 超时6秒
            zkClient = new ZkClient(zkConnection);


            if(nginxProperties.getPushServer()){
                zkClient.subscribeChildChanges("/nginx/"+nginxProperties.getUpstream(), new IZkChildListener() {
                    @Override
                    public void handleChildChange(String parentPath, List<String> children) throws Exception {
                        logger.info("{},change {}:{},",nginxProperties.getUpstream(),parentPath,children);


                        StringBuilder listStr = new StringBuilder();
                        // Each child name is an instance's host:port, so the body is 'server
                        // host:port ext;' per instance; with no children an empty body is posted.
                        for (String child : children) {
                            listStr.append("server "+child+" "+ nginxProperties.getServerext()+";");
                        }

                        logger.info(listStr.toString());
                        Https.HttpResponse response =  Https.create(nginxProperties.getNginxServer()+"/upstream/"+nginxProperties.getUpstream())
                                .setContent(listStr.toString())
                                .post();
                        logger.info(response.getContentAsString());
                    }
                });
            }

            // Creates /nginx and the upstream node as persistent nodes, including missing parents.
            zkClient.createPersistent("/nginx/"+nginxProperties.getUpstream(),true);

            // Removes a node a previous run may have left whose session has not yet expired, so
            // the create below does not collide with it.
            zkClient.delete("/nginx/"+nginxProperties.getUpstream()+"/" + addressPath); // 上次运行未过期的节点

            // Ephemeral, so the entry disappears when this client's session ends.
            zkClient.create("/nginx/"+nginxProperties.getUpstream()+"/" + addressPath, address, CreateMode.EPHEMERAL); //临时的

            logger.info("web 绑定到zookeeper {}:{}", addressPath, address);

            // 监听session变化
            IZkStateListener zkStateListener = new IZkStateListener() {

                public void handleStateChanged(Watcher.Event.KeeperState state) throws Exception {

                }

                // A new session means the old ephemeral node may have been dropped; it is
                // recreated only if absent.
                public void handleNewSession() throws Exception {
                    logger.info("zkRegistry get new session notify.");
                    if(!zkClient.exists("/nginx/"+nginxProperties.getUpstream()+"/"+addressPath)) {
                        logger.info("web 重新绑定到zookeeper {}:{}",addressPath,address);
                        zkClient.create("/nginx/"+nginxProperties.getUpstream()+"/" + addressPath, address, CreateMode.EPHEMERAL);
                    }
                }

                @Override
                public void handleSessionEstablishmentError(Throwable throwable) throws Exception {
                    // A session that cannot be established is rethrown as an unchecked exception.
                    throw new RuntimeException(throwable);
                }
            };
            zkClient.subscribeStateChanges(zkStateListener);
        }
    }

    @PreDestroy
    void unregist() {
        // Closing ends the session, so ZooKeeper removes the ephemeral registration.
        if (zkClient != null) {
            zkClient.close();
        }
    }


}

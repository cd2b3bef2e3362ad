/*
 * Checks that the app, started with nginx.enable=true, registers itself in ZooKeeper and pushes
 * its upstream's server list over HTTP. startZooKeeperAndNginx starts an in-process ZooKeeper and
 * a JDK HttpServer on free loopback ports, then publishes their addresses as nginx.zookeeperHost
 * and nginx.nginxServer before the context is built. The HTTP listener adds each body POSTed to
 * /upstream/epolicy to the static pushed queue, which the test then drains.
 */
package ralbero.epolicy;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.I0Itec.zkclient.ZkClient;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

import com.sun.net.httpserver.HttpServer;

/**
 * The app started with nginx.enable=true against an in-process ZooKeeper and an HTTP listener
 * standing for nginx's upstream endpoint.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.MOCK, properties = {"nginx.enable=true",
        "nginx.upstream=epolicy", "nginx.serverext=weight=1", "nginx.pushServer=true", "server.address=127.0.0.1", "server.port=8080"})
public class NginxRegistrationTest {

    static final BlockingQueue<String> pushed = new LinkedBlockingQueue<>();

    static String zookeeper;

    @BeforeClass
    public static void startZooKeeperAndNginx() throws Exception {
        // Port 0 asks for any free port, and 10 caps client connections per host. The server gets
        // two separate temporary directories and a tick time of 2000 ms.
        ServerCnxnFactory factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 10);
        factory.startup(new ZooKeeperServer(Files.createTempDirectory("zk").toFile(),
                Files.createTempDirectory("zk").toFile(), 2000));
        zookeeper = "127.0.0.1:" + factory.getLocalPort();

        HttpServer nginx = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        nginx.createContext("/upstream/epolicy", exchange -> {
            // The "\\A" delimiter makes next() return the whole body in one token. An empty body
            // has no token, so "" is queued instead.
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            pushed.add(body.hasNext() ? body.next() : "");
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        nginx.start();
        System.setProperty("nginx.zookeeperHost", zookeeper);
        System.setProperty("nginx.nginxServer", "http://127.0.0.1:" + nginx.getAddress().getPort());
    }

    @Test
    public void registersInZooKeeperAndPushesTheUpstream() throws Exception {
        ZkClient zkClient = new ZkClient(zookeeper, 6000);
        assertThat(zkClient.<String>readData("/nginx/epolicy/127.0.0.1:8080")).isEqualTo("127.0.0.1:8080 weight=1");

        // The node is ephemeral, so it goes away when zkClient closes its session.
        zkClient.create("/nginx/epolicy/127.0.0.2:8080", "127.0.0.2:8080 weight=1", CreateMode.EPHEMERAL);
        String list;
        // Pushes sent before the new node appeared are skipped. If no push arrives within 10
        // seconds, poll returns null, the loop ends and the assertion fails.
        do {
            list = pushed.poll(10, TimeUnit.SECONDS);
        } while (list != null && !list.contains("127.0.0.2"));
        assertThat(list).contains("server 127.0.0.1:8080 weight=1;", "server 127.0.0.2:8080 weight=1;");
        zkClient.close();
    }
}

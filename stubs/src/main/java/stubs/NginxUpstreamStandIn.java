// Stand-in for nginx's dynamic upstream endpoint, which can't be had here: it changes no nginx,
// only prints each server list POSTed to /upstream/<name>, keeps the latest and answers with it.
// See README.md.
package stubs;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpServer;

/** java -cp stubs/target/classes stubs.NginxUpstreamStandIn [port] */
public class NginxUpstreamStandIn {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8081");
        Map<String, String> upstreams = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/upstream/", exchange -> {
            String upstream = exchange.getRequestURI().getPath().substring("/upstream/".length());
            if ("POST".equals(exchange.getRequestMethod())) {
                Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                upstreams.put(upstream, scanner.hasNext() ? scanner.next() : "");
                System.out.println("upstream " + upstream + ": " + upstreams.get(upstream));
            }
            byte[] body = upstreams.getOrDefault(upstream, "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("nginx upstream stand-in listening on 127.0.0.1:" + port);
    }
}

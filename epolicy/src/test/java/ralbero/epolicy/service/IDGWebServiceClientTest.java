/*
 * Calls IDGWebServiceClient.invokeIDG against loopback sockets. In the first test, a one-shot
 * server on a free port reads everything until the client ends its output, replies "OK" with
 * writeUTF and hands the bytes back through a future. In the second test, the port is released
 * before the call, and an IDGClientException is expected.
 */
package ralbero.epolicy.service;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import com.valtato.idg.IDGClientException;

public class IDGWebServiceClientTest {

    @Test
    public void invokeIDGSendsTheDocument() throws Exception {
        byte[] xml = "<epolicy><policyNo>P1</policyNo></epolicy>".getBytes(StandardCharsets.UTF_8);
        // Port 0 picks a free port, and a backlog of 1 is enough for the single connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = server.accept()) {
                    // toByteArray reads to end of stream, so the reply is written only after the
                    // client has shut down or closed its output.
                    byte[] bytes = IOUtils.toByteArray(socket.getInputStream());
                    new DataOutputStream(socket.getOutputStream()).writeUTF("OK");
                    return bytes;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            assertThat(IDGWebServiceClient.invokeIDG(new ByteArrayInputStream(xml), "127.0.0.1",
                    String.valueOf(server.getLocalPort()))).isNull();
            // The check uses endsWith because the document's bytes come last, after whatever
            // fields the client sends ahead of them.
            assertThat(new String(received.get(), StandardCharsets.UTF_8)).endsWith(new String(xml, StandardCharsets.UTF_8));
        }
    }

    @Test(expected = IDGClientException.class)
    public void invokeIDGFailsWhenNothingListens() throws Exception {
        int port;
        // Closing the server before the call frees the port, so the connection is refused.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = server.getLocalPort();
        }
        IDGWebServiceClient.invokeIDG(new ByteArrayInputStream(new byte[0]), "127.0.0.1", String.valueOf(port));
    }
}

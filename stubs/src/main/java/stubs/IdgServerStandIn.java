// Stand-in for the IDG document server, which is not rebuilt here: it renders nothing, only
// accepts jobs on loopback, saves each document to a file and prints its size. See README.md.
package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** java -cp stubs/target/classes stubs.IdgServerStandIn [port] [folder] */
public class IdgServerStandIn {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8001");
        File folder = new File(args.length > 1 ? args[1] : "idg-jobs");
        folder.mkdirs();
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("IDG stand-in listening on 127.0.0.1:" + port + ", saving jobs to " + folder);
            for (int job = 1; ; job++) {
                try (Socket socket = server.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    for (int i = 0; i < 4; i++) {
                        in.readUTF();
                    }
                    for (int i = in.readInt(); i > 0; i--) {
                        in.readUTF();
                    }
                    File file = new File(folder, "job-" + job + ".xml");
                    long size = Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    System.out.println("job " + job + ": " + size + " bytes saved to " + file);
                    new DataOutputStream(socket.getOutputStream()).writeUTF("OK");
                } catch (Exception e) {
                    System.out.println("job " + job + " failed: " + e);
                }
            }
        }
    }
}

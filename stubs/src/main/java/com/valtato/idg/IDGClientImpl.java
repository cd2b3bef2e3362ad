// Stand-in for the IDG client library, which no registry serves: see README.md.
package com.valtato.idg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Submits a job to an IDG server over TCP: the four fields and the parameters as UTF strings,
 * then the document's bytes to the end of the stream; the server answers "OK" or why it refused.
 */
public class IDGClientImpl {

    private final Socket socket;

    public IDGClientImpl(String ip, String port) throws IDGClientException {
        try {
            socket = new Socket(ip, Integer.parseInt(port));
        } catch (IOException | NumberFormatException e) {
            throw new IDGClientException("cannot connect to IDG server " + ip + ":" + port, e);
        }
    }

    public void setTimeOut(int millis) throws IDGClientException {
        try {
            socket.setSoTimeout(millis);
        } catch (IOException e) {
            throw new IDGClientException(e.getMessage(), e);
        }
    }

    public void submitJob(InputStream document, String a, String b, String c, String d, String[] parameters)
            throws IDGClientException {
        try (Socket s = socket) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            for (String field : new String[]{a, b, c, d}) {
                out.writeUTF(field);
            }
            out.writeInt(parameters.length);
            for (String parameter : parameters) {
                out.writeUTF(parameter);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = document.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.flush();
            s.shutdownOutput();
            String answer = new DataInputStream(s.getInputStream()).readUTF();
            if (!"OK".equals(answer)) {
                throw new IDGClientException("IDG server refused the job: " + answer);
            }
        } catch (IOException e) {
            throw new IDGClientException("IDG job failed: " + e, e);
        }
    }
}

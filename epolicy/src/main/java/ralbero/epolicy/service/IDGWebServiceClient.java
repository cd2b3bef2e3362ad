/*
 * Submits an XML document stream to an IDG server through the vendor client. main reads the server
 * address, port and input file from system properties, falls back to built-in defaults for each,
 * then calls invokeIDG once and prints a message when it returns.
 */
package ralbero.epolicy.service;

import com.valtato.idg.IDGClientException;
import com.valtato.idg.IDGClientImpl;

import java.io.FileInputStream;
import java.io.InputStream;

public class IDGWebServiceClient {
    public static void main(String[] args) {
        try {
            String ip = System.getProperty("idg.ip", "10.19.52.13");
            FileInputStream is = new FileInputStream(System.getProperty("idg.file", "/home/appuser/example/epolicy/SAMPLE_ENDORSEMENT01.xml"));
            invokeIDG(is, ip, System.getProperty("idg.port", "8001"));
            System.out.println("Finish!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a client for the given address and port, sets its timeout, submits the stream and
     * returns null. Failures in client creation or submission are rethrown to the caller
     * unchanged.
     */
    public static InputStream invokeIDG(InputStream is, String ip, String port) throws Exception {

        IDGClientImpl client = null;
        try {
            client = new IDGClientImpl(ip, port);
        } catch (IDGClientException e) {
            throw e;
        }
        int timeout = 60000;
        client.setTimeOut(timeout);
        try {
            client.submitJob(is
                    ,
                    ""
                    , ""
                    , ""
                    , ""
                    , new String[]{""
                    , ""});
        } catch (Exception ex) {
            throw ex;
        }
        return null;
    }

}

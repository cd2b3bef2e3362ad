/*
 * Sends one POST with HttpURLConnection and returns the whole response body as a string. create
 * and setContent only record the URL and body. post opens a new connection on each call, writes
 * the body as UTF-8 and reads the reply to its end.
 */
package ralbero.utils.lang;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A plain HTTP request: Https.create(url).setContent(body).post().
 */
public class Https {

    private final String url;

    /**
     * Starts empty, so calling post without setContent sends an empty body.
     */
    private String content = "";

    private Https(String url) {
        this.url = url;
    }

    public static Https create(String url) {
        return new Https(url);
    }

    public Https setContent(String content) {
        this.content = content;
        return this;
    }

    public HttpResponse post() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        // setDoOutput must be set before getOutputStream can be used to write a request body.
        connection.setDoOutput(true);
        // Closing the output stream finishes the body before getInputStream sends the request and
        // waits for the reply.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // For an error status of 400 or above, getInputStream throws an IOException instead of
        // returning the error body.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        // The body is decoded as UTF-8 whatever charset the response declares.
        return new HttpResponse(new String(body.toByteArray(), StandardCharsets.UTF_8));
    }

    public static class HttpResponse {

        private final String content;

        HttpResponse(String content) {
            this.content = content;
        }

        public String getContentAsString() {
            return content;
        }
    }
}

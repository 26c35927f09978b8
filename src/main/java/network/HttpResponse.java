/*
 * Wraps an HttpURLConnection whose status code and message are read once, in the constructor; body
 * reads the text from the matching stream and close disconnects.
 */
package network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * An HTTP response: its status code, its message and its body.
 */
public final class HttpResponse {
    public final HttpURLConnection connection;
    public int code;
    public String message;

    public HttpResponse(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        code = connection.getResponseCode();
        message = connection.getResponseMessage();
    }

    /** The body as UTF-8 text, read from the error stream for a failed status. */
    public String body() throws IOException {
        // getInputStream throws for 4xx and 5xx statuses, so those read the error stream, which
        // can be null when there is no body.
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public void close() {
        connection.disconnect();
    }
}

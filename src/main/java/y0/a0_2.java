package y0;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * An HTTP response: its status code c, its message and its body.
 */
public final class a0_2 {
    public final HttpURLConnection connection;
    public int c;
    public String message;

    public a0_2(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        c = connection.getResponseCode();
        message = connection.getResponseMessage();
    }

    /** The body as UTF-8 text, read from the error stream for a failed status. */
    public String body() throws IOException {
        InputStream in = c >= 400 ? connection.getErrorStream() : connection.getInputStream();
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

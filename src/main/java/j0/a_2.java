package j0;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import network.ApiRequest;
import y0.a0_2;

/**
 * Sends requests over HTTP.
 */
public final class a_2 {
    /** POSTs the request's body as UTF-8 JSON; no address or a failed connection throws. */
    public static a0_2 b(ApiRequest request) throws g0.a_2 {
        if (request.url == null || request.url.isEmpty()) {
            throw new g0.a_2(new IOException("stdid.server is not set"));
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write((request.body == null ? "" : request.body).getBytes(StandardCharsets.UTF_8));
            }
            return new a0_2(connection);
        } catch (IOException e) {
            throw new g0.a_2(e);
        }
    }
}

/*
 * Sends an ApiRequest synchronously over HttpURLConnection and returns once the status line is
 * read; every failure, a missing address included, comes back as an ApiException.
 */
package network;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends requests over HTTP.
 */
public final class HttpClient {
    /** POSTs the request's body as UTF-8 JSON; no address or a failed connection throws. */
    public static HttpResponse execute(ApiRequest request) throws ApiException {
        if (request.url == null || request.url.isEmpty()) {
            throw new ApiException(new IOException("stdid.server is not set"));
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                // A null body is sent empty; closing the stream ends the upload before the status
                // is read.
                out.write((request.body == null ? "" : request.body).getBytes(StandardCharsets.UTF_8));
            }
            return new HttpResponse(connection);
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }
}

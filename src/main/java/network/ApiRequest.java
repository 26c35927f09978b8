/*
 * Describes one POST: the builder's body plus a server address read from a system property when
 * the request is built, null when the property is unset; parseResponse reads the whole body into
 * an ApiResponse.
 */
package network;

import java.io.IOException;

/**
 * A POST of a JSON body to the licence server, whose address is the system property stdid.server.
 */
public final class ApiRequest {
    public static class Builder {
        public String body;
    }

    public final String url;
    public final String body;
    /** The response mode: 4 hands back the raw response, any other value the body text. */
    public int responseMode;

    public ApiRequest(Builder builder) {
        url = System.getProperty("stdid.server");
        body = builder.body;
    }

    /** The response's body text. */
    public ApiResponse parseResponse(HttpResponse response) throws IOException {
        return new ApiResponse(response.body());
    }
}

/*
 * Holds either a body or an ApiException, by constructor; httpResponse is set separately, never by
 * a constructor.
 */
package network;

/**
 * A request's outcome: the body, or the error, with the HTTP response.
 */
public final class ApiResponse {
    public Object body;
    public ApiException error;
    public HttpResponse httpResponse;

    public ApiResponse(Object body) {
        this.body = body;
    }

    public ApiResponse(ApiException error) {
        this.error = error;
    }
}

/*
 * Built from an HTTP response, taking its status message, or from a throwable; code stays 0 until
 * something sets it.
 */
package network;

/**
 * A failed request: code is the HTTP code (0 for a connection error), message its text.
 */
public final class ApiException extends Exception {
    public int code;
    public String message;

    public ApiException(HttpResponse response) {
        super(response.message);
        message = response.message;
    }

    public ApiException(Throwable cause) {
        super(cause);
        message = cause.getMessage();
    }
}

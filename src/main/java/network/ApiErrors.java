/*
 * Copies a status code into an already built ApiException.
 */
package network;

/**
 * Fills in a failed request's exception.
 */
public final class ApiErrors {
    public static void fillIn(ApiException exception, ApiRequest request, int code) {
        exception.code = code;
    }
}

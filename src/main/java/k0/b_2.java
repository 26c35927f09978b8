package k0;

import network.ApiRequest;

/**
 * Fills in a failed request's exception.
 */
public final class b_2 {
    public static void b(g0.a_2 exception, ApiRequest request, int code) {
        exception.a = code;
    }
}

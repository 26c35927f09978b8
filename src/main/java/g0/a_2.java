package g0;

import y0.a0_2;

/**
 * A failed request: a is the HTTP code (0 for a connection error), b the message.
 */
public final class a_2 extends Exception {
    public int a;
    public String b;

    public a_2(a0_2 response) {
        super(response.message);
        b = response.message;
    }

    public a_2(Throwable cause) {
        super(cause);
        b = cause.getMessage();
    }
}

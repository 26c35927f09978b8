package e0;

import y0.a0_2;

/**
 * A request's outcome: the body a_4, or the error b, with the HTTP response c.
 */
public final class b_2 {
    public Object a_4;
    public Object b;
    public a0_2 c;

    public b_2(Object body) {
        a_4 = body;
    }

    public b_2(g0.a_2 error) {
        b = error;
    }
}

package h0;

import l0.h_2;

/**
 * The licence request client, holding the JSON writer b.
 */
public final class a_2 {
    public final h_2 b;

    public a_2(h_2 b) {
        this.b = b;
    }
}

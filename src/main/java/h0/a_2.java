package h0;

import com.google.gson.Gson;

/**
 * The licence request client, holding the JSON writer b.
 */
public final class a_2 {
    public final Gson b;

    public a_2(Gson b) {
        this.b = b;
    }
}

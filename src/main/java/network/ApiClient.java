/*
 * Only holds the Gson instance it was given; it sends nothing itself.
 */
package network;

import com.google.gson.Gson;

/**
 * The licence request client, holding the JSON writer.
 */
public final class ApiClient {
    public final Gson gson;

    public ApiClient(Gson gson) {
        this.gson = gson;
    }
}

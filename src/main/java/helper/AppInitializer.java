/*
 * Keeps this install's UUID: init loads it from the private stdid preferences file into appUuid,
 * creating and saving a random one on first run.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Holds this install's UUID, which licence requests carry as appUUID.
 */
public final class AppInitializer {
    public static AppInitializer instance;

    public String appUuid;

    public void init(Context context) {
        loadUuid(context);
    }

    /** Reads the UUID from the app's preferences, making and storing one the first time. */
    public synchronized void loadUuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("stdid", Context.MODE_PRIVATE);
        String uuid = preferences.getString("app_uuid", null);
        // An empty stored value counts as absent; apply saves in the background, while appUuid
        // gets the new value at once.
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("app_uuid", uuid).apply();
        }
        appUuid = uuid;
    }
}

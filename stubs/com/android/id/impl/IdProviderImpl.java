/*
 * Stand-in for the device framework's ID provider, which this machine lacks. On a device the
 * framework supplies com.android.id.impl.IdProviderImpl and DeviceIdentifier finds it by name.
 *
 * Each ID is a random UUID made on its first ask and kept in Settings.Global under its own key
 * (stdid_ouid, stdid_guid, stdid_auid, stdid_apid), so it is device-wide and stable.
 * Settings.Global flags:
 *   stdid_guid_allowed: GUID may be read unless it is 0.
 *   stdid_logged_in:    the user is logged in only while it is 1.
 */
package com.android.id.impl;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class IdProviderImpl {
    public IdProviderImpl() {
    }

    public String getOUID(Context context) {
        return id(context, "stdid_ouid");
    }

    public String getGUID(Context context) {
        return id(context, "stdid_guid");
    }

    public String getAUID(Context context) {
        return id(context, "stdid_auid");
    }

    public String getAPID(Context context) {
        return id(context, "stdid_apid");
    }

    public boolean checkGetGUID(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "stdid_guid_allowed", 1) != 0;
    }

    public boolean checkGetOUID(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "stdid_logged_in", 0) == 1;
    }

    private static synchronized String id(Context context, String key) {
        String id = Settings.Global.getString(context.getContentResolver(), key);
        if (id == null) {
            id = UUID.randomUUID().toString();
            Settings.Global.putString(context.getContentResolver(), key, id);
        }
        return id;
    }
}

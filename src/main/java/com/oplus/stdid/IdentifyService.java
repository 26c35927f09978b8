/*
 * Hands out a StdIdBinder to clients that bind with the expected action and returns null for any
 * other intent, so those binds get no interface.
 */
package com.oplus.stdid;

import util.CursorUtil;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class IdentifyService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        IBinder iBinder = null;
        try {
            if ("action.com.oplus.stdid.ID_SERVICE".equals(intent.getAction())) {
                iBinder = new StdIdBinder(IdentifyService.this);
            }
        } catch (RuntimeException unused) {
            CursorUtil.log("3152");
        }
        return iBinder;
    }
}

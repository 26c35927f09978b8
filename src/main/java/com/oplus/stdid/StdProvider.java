/*
 * Exposes the same identifier lookup through ContentProvider.call: the method string names the
 * identifier type, and extras carry packageName and signature, which go to StdIdBinder.resolveId.
 * The query, insert, update, delete and getType overrides do no work and return null or -1.
 */
package com.oplus.stdid;

import util.CursorUtil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class StdProvider extends ContentProvider {

    @Override
    public final boolean onCreate() {
        return false;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return -1;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return -1;
    }

    @Override
    public final Bundle call(String method, String arg, Bundle extras) {
        Log.i("StdID", "4080");
        Bundle reply = new Bundle();
        // "getDUID" is answered with an empty "result" entry, without reading extras.
        if ("getDUID".equals(method)) {
            reply.putString("result", "");
        } else {
            // For every other method, the result is stored under the method name itself, e.g.
            // method "GUID" yields reply key "GUID".
            String packageName = extras.getString("packageName");
            String signature = extras.getString("signature");
            // A missing method, package or signature returns an empty Bundle with no key set.
            if (TextUtils.isEmpty(method) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(signature)) {
                CursorUtil.log("3146");
                return reply;
            }
            // resolveId sees this provider's caller through Binder.getCallingUid, because it runs
            // during the incoming call.
            reply.putString(method, StdIdBinder.resolveId(getContext().getApplicationContext(), packageName, signature, method));
        }
        return reply;
    }
}

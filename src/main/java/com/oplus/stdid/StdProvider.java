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
    public final Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String str, String[] strArr) {
        return -1;
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        return -1;
    }

    /**
     * The method name is the ID type. Extras must carry packageName and signature, and the
     * resolved ID is returned under the method name as key.
     */
    @Override
    public final Bundle call(String str, String str2, Bundle bundle) {
        Log.i("StdID", "4080");
        Bundle bundle2 = new Bundle();
        String result;
        // "getDUID" answers an empty "result" without checking the caller.
        if ("getDUID".equals(str)) {
            result = "";
            bundle2.putString("result", result);
        } else {
            String packageName = bundle.getString("packageName");
            result = bundle.getString("signature");
            // When the type, package or signature is missing, the caller gets an empty bundle
            // instead of an empty string.
            if (TextUtils.isEmpty(str) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(result)) {
                CursorUtil.log("3146");
                return bundle2;
            }
            // resolveId reads the calling uid, which here is the provider client's uid.
            bundle2.putString(str, StdIdBinder.resolveId(getContext().getApplicationContext(), packageName, result, str));
        }
        return bundle2;
    }
}

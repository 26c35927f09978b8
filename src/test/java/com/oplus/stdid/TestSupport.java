/*
 * Test helpers that act for the host system and a client app. installClient registers a package
 * and makes its uid the binder caller, and network sets connectivity and setup. bind builds
 * IdentifyService and takes its binder, and getId speaks the binder transaction. storeApp and
 * devRows reach the database through background so its main-thread check passes, and the uid from
 * the last installClient stays the caller until something sets another.
 */
package com.oplus.stdid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.Settings;
import android.util.Base64;

import android.database.Cursor;

import com.oplus.stdid.database.AppIdentifyInfo;
import com.oplus.stdid.database.IdentifyDatabase;

import dao.IdentifyDatabaseImpl;
import db.QueryStatement;

import helper.LicenceCache;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * What the host and a client app do around the tests and the start: install the client, make its
 * uid the caller, bind the service and ask through the binder.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Fresh database and licence cache for each test. */
    public static void reset() {
        // Dropping the singleton makes the next getInstance build a new database object.
        IdentifyDatabase.instance = null;
        // Licence results cached by an earlier test would otherwise still be visible.
        LicenceCache.instance().entries.clear();
    }

    /** Installs the package under the uid, signed with a certificate made from certText, makes that uid the caller and gives the signature resolveId expects. */
    public static String installClient(Context context, String packageName, int uid, String certText) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        byte[] cert = certText.getBytes(StandardCharsets.UTF_8);
        // The certificate bytes are the UTF-8 bytes of certText, which the digest below also
        // reads.
        info.signatures = new Signature[] {new Signature(cert)};
        shadowOf(context.getPackageManager()).installPackage(info);
        // Maps the uid to the package so a uid-to-package lookup finds it.
        shadowOf(context.getPackageManager()).setPackagesForUid(uid, packageName);
        ShadowBinder.setCallingUid(uid);
        // The digest resolveId computes, with its own encoded algorithm name.
        byte[] digest = MessageDigest.getInstance(new String(Base64.decode("U0hBMQ==", 2))).digest(cert);
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Two lowercase hex digits per byte, masked to 0..255 first: byte -1 gives 255,
            // written "ff", and 10 gives "0a".
            sb.append(String.format("%02x", b & 255));
        }
        return sb.toString();
    }

    /** Setup complete and an active network with or without internet. */
    public static void network(Context context, boolean internet) {
        // Written as 1 on every call, so a test that wants incomplete setup must change it
        // afterwards.
        Settings.Secure.putInt(context.getContentResolver(), "user_setup_complete", 1);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (internet) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        // Replaces the capabilities of the current active network; without INTERNET, the network
        // still exists but lacks internet.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** What the host does on a client's bindService: create the service and hand onBind the intent. */
    public static IBinder bind(String action) {
        Intent intent = new Intent(action);
        // create() runs the service's onCreate before onBind; an action the service does not
        // accept yields null.
        return Robolectric.buildService(IdentifyService.class, intent).create().get().onBind(intent);
    }

    /** Transaction 1 of IStdID, as a client's proxy writes it. */
    public static String getId(IBinder binder, String packageName, String signature, String type) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must match the descriptor the service's stub checks, and the three strings
            // must be in this order.
            data.writeInterfaceToken("com.oplus.stdid.IStdID");
            data.writeString(packageName);
            data.writeString(signature);
            data.writeString(type);
            // Flags 0 makes a two-way call, so the reply is filled before transact returns.
            binder.transact(1, data, reply, 0);
            // Rethrows an exception the service wrote into the reply, such as SecurityException,
            // before the string is read.
            reply.readException();
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /** An app_info row written through the dao, as fetchLicence stores a granted licence. */
    public static void storeApp(Context context, String packageName, String licenceCode, long createTime, long validity) throws Exception {
        AppIdentifyInfo info = new AppIdentifyInfo();
        info.setPackageName(packageName);
        info.setLicenceCode(licenceCode);
        info.setCreateTime(createTime);
        // Times are in seconds, as the tests pass System.currentTimeMillis() / 1000 and a validity
        // in seconds. Calling again for the same package is expected to replace the row.
        info.setCacheValidity(validity);
        background(() -> {
            ((IdentifyDatabaseImpl) IdentifyDatabase.getInstance(context).getDao()).insertOrReplaceApp(info);
            return null;
        });
    }

    /** Every dev_info row as licenceCode:userId:DUID. */
    public static List<String> devRows(Context context) throws Exception {
        return background(() -> {
            IdentifyDatabaseImpl dao = (IdentifyDatabaseImpl) IdentifyDatabase.getInstance(context).getDao();
            List<String> rows = new ArrayList<>();
            try (Cursor cursor = dao.database.query(QueryStatement.acquire("SELECT * FROM dev_info ORDER BY DUID", 0))) {
                while (cursor.moveToNext()) {
                    // Reads columns by position, so it depends on dev_info's column order of
                    // licence code, user id and DUID.
                    rows.add(cursor.getString(0) + ":" + cursor.getInt(1) + ":" + cursor.getString(2));
                }
            }
            return rows;
        });
    }

    /** Runs the call on a background thread, as the database refuses the main one. */
    public static <T> T background(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        // Only Exception is caught; an Error thrown in the call ends the thread, and the caller
        // then gets null.
        Thread thread = new Thread(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        thread.start();
        // join waits for the call to finish and makes the thread's writes visible here.
        thread.join();
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }
}

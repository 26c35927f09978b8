/*
 * Static helpers shared across the app; the provider field must be assigned before any ID reader
 * runs. The OUID and GUID readers turn any exception from the provider into an empty string plus a
 * log line with a fixed code. Callers therefore see a failed read as an empty ID rather than an
 * error.
 */
package util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.android.id.impl.IdProviderImpl;

import network.ApiClient;
import network.ApiRequest;
import network.HttpResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Shared helpers: logging, the ID provider, hex digests, cursor columns and the request client.
 */
public final class CursorUtil {
    public static IdProviderImpl provider;
    public static ApiClient apiClient;

    public static void log(String message) {
        Log.i("StdID", message);
    }

    public static void logError(String message) {
        Log.e("StdID", message);
    }

    /** The system uid is trusted. */
    public static boolean isTrustedCaller(int uid) {
        return uid == 1000;
    }

    public static String readOuid(Context context) {
        try {
            return provider.getOUID(context);
        } catch (Exception e) {
            log("3015:" + e.getMessage());
            return "";
        }
    }

    public static String readGuid(Context context) {
        try {
            return provider.getGUID(context);
        } catch (Exception e) {
            log("3016:" + e.getMessage());
            return "";
        }
    }

    public static boolean isLoggedIn(Context context) {
        // Unlike the readers above, exceptions from the provider pass straight through here.
        return provider.checkGetOUID(context);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Writes the high nibble, then the low one, masked so sign extension of negative bytes
            // is dropped. Byte 0xA5 (-91) gives (b >> 4) & 15 = 10 and b & 15 = 5, so "a5"; digits
            // are lowercase.
            sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return sb.toString();
    }

    /** Hex SHA-256 of the text's UTF-8 bytes. */
    public static String hashHex(String text) {
        try {
            // SHA-256 is a standard JDK algorithm, so the checked exception is rewrapped as
            // unchecked rather than declared.
            return toHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The column's index; a column the cursor lacks throws. */
    public static int getColumnIndex(Cursor cursor, String name) {
        // Throws IllegalArgumentException for an unknown column, unlike Cursor.getColumnIndex,
        // which returns -1.
        return cursor.getColumnIndexOrThrow(name);
    }

    /** Closes the response once the request is done; either may be null. */
    public static void releaseResources(HttpResponse response, ApiRequest request) {
        if (response != null) {
            response.close();
        }
    }
}

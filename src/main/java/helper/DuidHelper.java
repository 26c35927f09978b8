/*
 * Static lookups of an installed package through PackageManager: the hex SHA-256 of its first
 * signing certificate, also used as the DUID key, its versionName, and the fixed DUID prefix. A
 * failed lookup gives an empty string instead of an exception.
 */
package helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import util.CursorUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Package facts that licence requests and DUIDs are made from.
 */
public final class DuidHelper {
    /** Marks a DUID made by this version of the format. */
    public static final String DUID_PREFIX = "DU";

    /** Hex SHA-256 of the package's first signing certificate, or "" when it is unknown. */
    public static String getSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // No signatures gives "" before signatures[0] would be read.
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            return CursorUtil.toHex(MessageDigest.getInstance("SHA-256").digest(info.signatures[0].toByteArray()));
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // The failure is logged and answered with "", the same as the no-signature case.
            CursorUtil.log("3050:" + e.getMessage());
            return "";
        }
    }

    /** The key a DUID request is made with: the package's signature. */
    public static String getDuidKey(Context context, String packageName) {
        // Returns exactly getSignature's result, so it is "" whenever the signature is unknown.
        return getSignature(context, packageName);
    }

    /** The package's versionName, or "" when it is unknown. */
    public static String getAppVersion(Context context, String packageName) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            // A package may have no versionName; that also becomes "".
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDuidPrefix() {
        return DUID_PREFIX;
    }
}

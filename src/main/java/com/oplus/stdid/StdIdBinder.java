/*
 * Answers identifier requests from bound clients and from StdProvider. getId first has
 * AppOpsManager confirm the package belongs to the calling uid. resolveId then checks the package
 * against the caller's uid again, hashes its first signing certificate and compares the hash with
 * the caller-supplied string. Only on a match is the requested type looked up through
 * DeviceIdentifier or DuidHelper, and any failed check yields an empty string.
 */
package com.oplus.stdid;

import util.CursorUtil;
import app.device.DeviceIdentifier;
import helper.DuidHelper;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StdIdBinder extends IStdID.Stub {
    /**
     * Kept for the package lookups and identifier queries made on each call.
     */
    public Context context;
    public AppOpsManager appOpsManager;

    public StdIdBinder(Context context) {
        this.context = context;
        appOpsManager = (AppOpsManager) context.getSystemService("appops");
    }

    /**
     * Returns the identifier for type, or "" when the package is not among the calling uid's
     * packages, appRandom is empty, the hash differs or the lookup throws. Binder.getCallingUid
     * reflects the remote caller only while an incoming transaction is handled, so when called
     * from StdProvider.call it gives the provider's caller.
     */
    public static String resolveId(Context context, String packageName, String appRandom, String type) {
        String tempId = "";
        boolean packageNameValid = false;
        // A uid can own several packages through a shared user id, so packageName is accepted if
        // any of them equals it.
        String[] packagesForUid = context.getPackageManager().getPackagesForUid(Binder.getCallingUid());
        if (packagesForUid != null && packagesForUid.length > 0) {
            for (String packName : packagesForUid) {
                if (packName != null && packName.equals(packageName)) {
                    packageNameValid = true;
                    break;
                }
            }
        }
        // Requests with an empty signature string skip hashing and go straight to the empty
        // result.
        if (packageNameValid && !TextUtils.isEmpty(appRandom)) {
            String certHash = null;
            Signature[] signatureArr;
            try {
                // Without GET_SIGNATURES, signatures would be null.
                signatureArr = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            } catch (PackageManager.NameNotFoundException e) {
                CursorUtil.log(e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage());
                signatureArr = null;
            }
            // Hex digest of the caller's first signing certificate
            if (signatureArr != null && signatureArr.length > 0) {
                // The algorithm name is stored Base64-encoded; flag 2 is Base64.NO_WRAP.
                String certAlgorithm = new String(Base64.decode("U0hBMQ==", 2));
                byte[] byteArray = signatureArr[0].toByteArray();
                try {
                    MessageDigest instance = MessageDigest.getInstance(certAlgorithm);
                    if (instance != null) {
                        byte[] digest = instance.digest(byteArray);
                        StringBuilder sb = new StringBuilder();
                        for (byte b : digest) {
                            // Masking with 255 makes the byte unsigned, and OR with 256 forces
                            // three hex digits so substring(1,3) keeps two with any leading zero:
                            // 0x0a gives "10a" then "0a", and -1 gives "1ff" then "ff".
                            sb.append(Integer.toHexString(b & 255 | 256).substring(1, 3));
                        }
                        certHash = sb.toString();
                    }
                } catch (NoSuchAlgorithmException e2) {
                    CursorUtil.log(e2.getMessage() != null ? e2.getMessage() : e2.getLocalizedMessage());
                }
            }
            // certHash stays null when no signature or algorithm was available, so equals fails
            // and the request falls through to the empty result; the hash is lowercase hex and the
            // comparison is case-sensitive.
            if (appRandom.equals(certHash)) {
                try {
                    // A null type makes the string switch throw NullPointerException, which the
                    // catch below logs, leaving tempId empty.
                    switch (type) {
                        case "GUID":
                            tempId = DeviceIdentifier.instance.getGuid(context);
                            break;
                        case "DUID":
                            String duidKey = DuidHelper.getDuidKey(context, packageName);
                            tempId = DeviceIdentifier.instance.getDuidForApp(context, packageName, duidKey);
                            break;
                        case "AUID":
                            tempId = DeviceIdentifier.instance.getAuid(context);
                            break;
                        case "APID":
                            tempId = DeviceIdentifier.instance.getApid(context);
                            break;
                        // OUID leaves tempId empty, so it is logged as F and returned as "".
                        case "OUID":
                            break;
                        case "OUID_STATUS":
                            tempId = "FALSE";
                            break;
                        // Unknown types are logged and also return "".
                        default:
                            CursorUtil.log("not support type");
                            break;
                    }
                } catch (Exception e) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(packageName);
                    sb2.append(":4033");
                    sb2.append(e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage());
                    CursorUtil.log(sb2.toString());
                }
                // Logs package, type and T or F for whether a non-empty id was produced; the id
                // value itself is not logged.
                StringBuilder sb3 = new StringBuilder();
                sb3.append(packageName);
                sb3.append(":");
                sb3.append(type);
                sb3.append(":ret:");
                sb3.append((TextUtils.isEmpty(tempId) ? "F" : "T"));
                CursorUtil.log(sb3.toString());
                return tempId;
            }
        }
        Log.i("StdID", "4029 :" + packageName);
        return "";
    }

    @Override
    public final String getId(String packageName, String signature, String type) {
        // checkPackage throws SecurityException when packageName does not belong to the calling
        // uid, so such requests end here before resolveId runs.
        appOpsManager.checkPackage(Binder.getCallingUid(), packageName);
        return resolveId(context, packageName, signature, type);
    }
}

/*
 * Hands out device and app identifiers from a platform ID provider that the constructor finds by
 * reflection, and returns "" whenever that provider is missing or a gate fails. OUID and GUID go
 * straight to the provider for trusted callers and are gated otherwise, while AUID and APID are
 * read directly. getDuidForApp reads the package's stored licence from IdentifyDatabase and reuses
 * it while it is fresh, or calls fetchLicence, which posts a signed AppDeveloperRequest, stores
 * the returned licence and hands it to loadOrCreateDuid. loadOrCreateDuid turns the licence and
 * the current user id into a DUID kept in dev_info. CursorUtil.provider, CursorUtil.apiClient,
 * AppInitializer.instance and the LicenceCache singleton are static state shared with other code,
 * and every DUID path asserts it is off the main thread before database work.
 */
package app.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.android.id.impl.IdProviderImpl;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Strictness;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;
import com.oplus.stdid.bean.ApiResult;
import com.oplus.stdid.bean.AppDeveloperRequest;
import com.oplus.stdid.bean.AppDeveloperResponse;
import com.oplus.stdid.database.AppIdentifyInfo;
import com.oplus.stdid.database.DeveloperIdentifyInfo;
import com.oplus.stdid.database.IdentifyDatabase;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;

import dao.IdentifyDatabaseImpl;

import db.QueryStatement;

import helper.AppInitializer;
import helper.DuidHelper;
import helper.LicenceCache;

import network.ApiClient;
import network.ApiErrors;
import network.ApiException;
import network.ApiRequest;
import network.ApiResponse;
import network.HttpClient;
import network.HttpResponse;

import util.CursorUtil;

public final class DeviceIdentifier {
    /**
     * Created eagerly when the class loads, so the reflective probe in the constructor runs once
     * for this instance.
     */
    public static final DeviceIdentifier instance = new DeviceIdentifier();
    /**
     * Becomes true only when the provider class loads and declares getOUID(Context); every getter
     * checks it first and returns "" while it is false.
     */
    public boolean providerAvailable = false;


    /**
     * Looks up the provider class by name and then its getOUID(Context) method. If the class
     * loads, CursorUtil.provider is installed even when the method is missing, but
     * providerAvailable stays false, so the getters still short-circuit to "". If the class does
     * not load, 4027 is logged and no provider is installed.
     */
    public DeviceIdentifier() {
        Class<?> cls = null;
        Method method = null;
        try {
            cls = Class.forName("com.android.id.impl.IdProviderImpl");
        } catch (ClassNotFoundException e) {
            // getMessage may be null, so the localized message is used as a fallback; the same
            // pattern recurs in every catch below.
            String message = e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage();
            CursorUtil.log("3041:" + message);
        }

        if (cls != null) {
            try {
                method = cls.getDeclaredMethod("getOUID", Context.class);
            } catch (NoSuchMethodException e) {
                CursorUtil.log("3014");
            }
            if (method != null) {
                providerAvailable = true;
            }
            CursorUtil.provider = new IdProviderImpl();
        } else {
            CursorUtil.log("4027");
        }
    }


    /**
     * A caller whose Binder uid CursorUtil.isTrustedCaller accepts gets the OUID with no login
     * check. Any other caller gets it only while CursorUtil.isLoggedIn holds and otherwise gets ""
     * with 3002 logged.
     */
    public final String getOuid(Context context) {
        if (!providerAvailable) {
            CursorUtil.log(context.getPackageName() + ":3004");
            return "";
        } else if (CursorUtil.isTrustedCaller(Binder.getCallingUid())) {
            return CursorUtil.readOuid(context);
        } else {
            if (!CursorUtil.isLoggedIn(context)) {
                CursorUtil.log(context.getPackageName() + ":3002");
                return "";
            } else if (providerAvailable && CursorUtil.isLoggedIn(context)) {
                return CursorUtil.readOuid(context);
            } else {
                return "";
            }
        }
    }


    /**
     * Unlike OUID and GUID, there is no caller or login gate here. Any provider exception is
     * logged as 3017 and becomes "".
     */
    public final String getAuid(Context context) {
        if (!providerAvailable) {
            CursorUtil.log(context.getPackageName() + ":3004");
            return "";
        }
        try {
            return CursorUtil.provider.getAUID(context);
        } catch (Exception e) {
            String message = e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage();
            CursorUtil.log("3017:" + message);
            return "";
        }
    }


    /**
     * Any exception from the provider is logged as 3018 and turned into "".
     */
    public final String getApid(Context context) {
        if (!providerAvailable) {
            CursorUtil.log(context.getPackageName() + ":3004");
            return "";
        }
        try {
            return CursorUtil.provider.getAPID(context);
        } catch (Exception e) {
            String message = e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage();
            CursorUtil.log("3018:" + message);
            return "";
        }
    }


    /**
     * With no stored row, or a licence code of "NULL" in any case, the server is asked only while
     * LicenceCache allows it for the package: no entry yet, or a retryable (status 1) one. After a
     * status-0 refusal the result is "".
     */
    public final String getDuidForApp(Context context, String packageName, String sign) {
        if (!providerAvailable) {
            CursorUtil.log(packageName + ":3004");
            return "";
        }
        // The stored app row decides the path: a missing row or a "NULL" licence goes to the
        // server, and a real licence is checked against its cache window.
        IdentifyDatabaseImpl identifyDatabaseImpl = (IdentifyDatabaseImpl) IdentifyDatabase.getInstance(context).getDao();
        AppIdentifyInfo fetchAppInfo = identifyDatabaseImpl.getAppInfo(packageName);
        if (fetchAppInfo == null) {
            return LicenceCache.instance().contains(packageName) ? fetchLicence(context, packageName, sign) : "";
        } else if ("NULL".equalsIgnoreCase(fetchAppInfo.getLicenceCode())) {
            return LicenceCache.instance().contains(packageName) ? fetchLicence(context, packageName, sign) : "";
        } else {
            // Times are whole seconds, matching the createTime that fetchLicence writes. For
            // example, with createTime 1000 and cacheValidity 300, a now of 1001 to 1300 uses the
            // stored licence. A now of exactly 1000, or later than 1300, falls through to a
            // refetch.
            long nowSeconds = new Date().getTime() / 1000;
            // a cached licence still inside its validity window is used without asking the server
            if (nowSeconds > fetchAppInfo.getCreateTime() && nowSeconds <= fetchAppInfo.getCacheValidity() + fetchAppInfo.getCreateTime()) {
                return loadOrCreateDuid(context, packageName, fetchAppInfo.getLicenceCode());
            }
            // fetchLicence returns "" on any network, parse or server failure, so a stale stored
            // licence still yields a DUID. A successful fetch returns the DUID for the new
            // licence.
            String duid = fetchLicence(context, packageName, sign);
            if (duid.equals("")) {
                return loadOrCreateDuid(context, packageName, fetchAppInfo.getLicenceCode());
            }
            return duid;
        }
    }


    /**
     * Returns the DUID stored for this licence and the current user, or derives one from the
     * licence and writes it back. Returns "" if the licence is empty or the current user id cannot
     * be read.
     */
    public final String loadOrCreateDuid(Context context, String packageName, String licenceCode) {
        if (TextUtils.isEmpty(licenceCode)) {
            CursorUtil.log(packageName + ":3006");
            return "";
        }
        int userId = -1;
        try {
            // ActivityManager.getCurrentUser is static and is reached by reflection, so invoke
            // takes a null receiver. Any reflective failure leaves userId at -1.
            Class<?> cls = Class.forName("android.app.ActivityManager");
            Method method = cls.getMethod("getCurrentUser");
            userId = (Integer) method.invoke(null);
        } catch (NoSuchMethodException e) {
            String message = e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage();
            CursorUtil.log("3027:" + message);
        } catch (IllegalAccessException e) {
            String message = e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage();
            CursorUtil.log("3028:" + message);
        } catch (InvocationTargetException e) {
            String message = e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage();
            CursorUtil.log("3029:" + message);
        } catch (ClassNotFoundException e) {
            String message = e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage();
            CursorUtil.log("3030:" + message);
        }
        if (userId < 0) {
            return "";
        }
        IdentifyDatabaseImpl identifyDatabaseImpl = (IdentifyDatabaseImpl) IdentifyDatabase.getInstance(context).getDao();
        // The statement has two bind slots: 1 for the licence and 2 for the user id.
        QueryStatement acquire = QueryStatement.acquire("SELECT * FROM dev_info WHERE licenceCode = ? AND userId= ?", 2);
        if (licenceCode == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, licenceCode);
        }
        acquire.bindLong(2, userId);
        // The DAO is asserted off the main thread before querying, so callers of the DUID path
        // must run in the background.
        identifyDatabaseImpl.database.assertNotMainThread();
        Cursor query = identifyDatabaseImpl.database.query(acquire);
        DeveloperIdentifyInfo developerIdentifyInfo;
        try {
            int licenceCodeIndex = CursorUtil.getColumnIndex(query, "licenceCode");
            int userIdIndex = CursorUtil.getColumnIndex(query, "userId");
            int duidIndex = CursorUtil.getColumnIndex(query, "DUID");
            // Only the first matching row is read; if there are no rows, developerIdentifyInfo
            // stays null and a new row is inserted further down.
            if (query.moveToFirst()) {
                developerIdentifyInfo = new DeveloperIdentifyInfo();
                developerIdentifyInfo.setLicenceCode(query.getString(licenceCodeIndex));
                developerIdentifyInfo.setUserId(query.getInt(userIdIndex));
                developerIdentifyInfo.setDUID(query.getString(duidIndex));
            } else {
                developerIdentifyInfo = null;
            }
        } finally {
            // The cursor is closed and the statement released even if reading a column throws.
            query.close();
            acquire.release();
        }
        // A stored non-empty DUID is returned as is, so each licence and user pair keeps one
        // stable DUID once it has been written.
        if (developerIdentifyInfo != null && !TextUtils.isEmpty(developerIdentifyInfo.getDUID())) {
            return developerIdentifyInfo.getDUID();
        }
        String duid = "";
        if (TextUtils.isEmpty(licenceCode)) {
            CursorUtil.log(packageName + ":3009");
        } else {
            // prefix + first 16 hex chars of the licence's SHA-1 + last 16 chars of the hash of both
            StringBuilder sb = new StringBuilder().append(DuidHelper.getDuidPrefix());
            String sha1Hex = null;
            try {
                // getBytes uses the platform default charset, so the digest input depends on it
                // for non-ASCII licence codes.
                byte[] bytes = licenceCode.getBytes();
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
                messageDigest.update(bytes);
                sha1Hex = CursorUtil.toHex(messageDigest.digest());
            } catch (NoSuchAlgorithmException e) {
                String message = e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage();
                CursorUtil.log(message);
            }
            // The first 16 hex characters cover 8 of the 20 SHA-1 bytes. The DUID length is the
            // prefix length plus 32.
            sb.append(sha1Hex.substring(0, 16).toUpperCase());
            String base = sb.toString();
            String upperCase = CursorUtil.hashHex(base).toUpperCase();
            // Only the last 16 characters of the uppercased hashHex output are kept, whatever its
            // full length.
            duid = base + upperCase.substring(upperCase.length() - 16);
        }
        // With no row for this licence and user, a new row is inserted. Otherwise the row whose
        // DUID was empty is updated in place. Each write runs in its own transaction.
        if (developerIdentifyInfo == null) {
            DeveloperIdentifyInfo newDeveloperInfo = new DeveloperIdentifyInfo();
            newDeveloperInfo.setLicenceCode(licenceCode);
            newDeveloperInfo.setUserId(userId);
            newDeveloperInfo.setDUID(duid);
            IdentifyDatabaseImpl dao = (IdentifyDatabaseImpl) IdentifyDatabase.getInstance(context).getDao();
            dao.database.assertNotMainThread();
            dao.database.beginTransaction();
            try {
                dao.devInsertAdapter.insert(newDeveloperInfo);
                dao.database.setTransactionSuccessful();
            } finally {
                dao.database.endTransaction();
            }
        } else {
            developerIdentifyInfo.setDUID(duid);
            developerIdentifyInfo.setUserId(userId);
            IdentifyDatabaseImpl dao = (IdentifyDatabaseImpl) IdentifyDatabase.getInstance(context).getDao();
            dao.database.assertNotMainThread();
            dao.database.beginTransaction();
            try {
                dao.devUpdateAdapter.handle(developerIdentifyInfo);
                dao.database.setTransactionSuccessful();
            } finally {
                dao.database.endTransaction();
            }
        }
        return duid;
    }


    /**
     * A trusted caller reads the GUID directly. Any other caller needs provider.checkGetGUID to
     * return true; an exception there is logged as 3019 and counts as false, which then logs 3002
     * and returns "".
     */
    public final String getGuid(Context context) {
        if (!providerAvailable) {
            CursorUtil.log(context.getPackageName() + ":3004");
            return "";
        }
        if (CursorUtil.isTrustedCaller(Binder.getCallingUid())) {
            return CursorUtil.readGuid(context);
        }
        boolean checkGetGUID = false;

        try {
            checkGetGUID = CursorUtil.provider.checkGetGUID(context);
        } catch (Exception e) {
            String message = e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage();
            CursorUtil.log("3019:" + message);
        }
        if (!checkGetGUID) {
            CursorUtil.log(context.getPackageName() + ":3002");
            return "";
        }
        return CursorUtil.readGuid(context);
    }


    /**
     * Builds and signs an AppDeveloperRequest for the package and posts it only when the active
     * network has internet capability and device setup is complete. On a successful reply it
     * stores the licence and returns loadOrCreateDuid's result. On failure it records a retry
     * status in LicenceCache and returns "".
     */
    public final String fetchLicence(Context context, String packageName, String sign) {
        long apkSize = 0;
        System.currentTimeMillis();
        AppDeveloperRequest appDeveloperRequest = new AppDeveloperRequest();
        appDeveloperRequest.setAppPackage(packageName);
        appDeveloperRequest.setAppSign(sign);
        appDeveloperRequest.setAppTrusted(false);
        // The request is flagged trusted when the caller's signature matches the "android"
        // package's signature, ignoring case.
        if (DuidHelper.getSignature(context, "android").equalsIgnoreCase(sign)) {
            appDeveloperRequest.setAppTrusted(true);
        }
        appDeveloperRequest.setTimestamp(new Date().getTime());
        appDeveloperRequest.setBizNo("1000007");


        StringBuilder sb = new StringBuilder();


        // The sign source is the request string followed by a fixed suffix decoded from Base64
        // with DEFAULT flags. If decoding throws, decoded stays null and StringBuilder appends the
        // four characters "null".
        sb.append(AppDeveloperRequest.getRequestString(appDeveloperRequest));
        String decoded = null;
        try {
            byte[] decode = Base64.decode("JmtleT03Y2NmMWQ5MjA3YTY0NjdjYjc1ZDJkYmIxNzc4YTgzMg==", 0);
            decoded = new String(decode);
        } catch (Exception e) {
            e.toString();
        }
        sb.append(decoded);
        String signSource = sb.toString();


        // The signed string is built from only the fields set so far: package, signature, trusted
        // flag, timestamp and bizNo. Everything set below is not part of it.
        String hashHex = CursorUtil.hashHex(signSource);


        appDeveloperRequest.setSign(hashHex);


        boolean isSystem = false;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            // Bit 1 is ApplicationInfo.FLAG_SYSTEM. An unknown package logs 3048 and is reported
            // as not a system app.
            if (applicationInfo != null && (applicationInfo.flags & 1) != 0) {
                isSystem = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            String message = e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage();
            CursorUtil.log("3048:" + message);
        }

        appDeveloperRequest.setBizSystemApk(isSystem);
        // A trusted caller is reported as a system APK even when the flag is clear.
        if (!appDeveloperRequest.isBizSystemApk() && appDeveloperRequest.isAppTrusted()) {
            appDeveloperRequest.setBizSystemApk(true);
        }
        appDeveloperRequest.setOsVersion(Build.VERSION.RELEASE);
        appDeveloperRequest.setOtaVersion(Build.DISPLAY);
        // The shared AppInitializer is created on demand, and its UUID is loaded only while it is
        // null or empty.
        if (AppInitializer.instance == null) {
            AppInitializer.instance = new AppInitializer();
        }
        AppInitializer init = AppInitializer.instance;
        Context applicationContext = context.getApplicationContext();
        String appUuid = init.appUuid;
        if (appUuid == null || "".equals(appUuid)) {
            init.loadUuid(applicationContext);
        }


        appDeveloperRequest.setAppUUID(init.appUuid);
        appDeveloperRequest.setBrand(Build.MANUFACTURER);
        appDeveloperRequest.setDeviceType("phone");
        PackageManager packageManager = context.getPackageManager();
        // Watch is checked before leanback, so a device with both features reports "watch".
        // deviceType itself is always "phone".
        if (packageManager.hasSystemFeature("android.hardware.type.watch")) {
            appDeveloperRequest.setCalDeviceType("watch");
        } else if (packageManager.hasSystemFeature("android.software.leanback")) {
            appDeveloperRequest.setCalDeviceType("tv");
        } else {
            appDeveloperRequest.setCalDeviceType("phone");
        }
        appDeveloperRequest.setClientApkVersion(DuidHelper.getAppVersion(context, context.getPackageName()));

        try {
            // Size in bytes of the package's public APK. Any failure logs 3047 and leaves 0.
            String sourceDir = context.getPackageManager().getApplicationInfo(packageName, 0).publicSourceDir;
            apkSize = new File(sourceDir).length();
        } catch (Exception e) {
            String message = e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage();
            CursorUtil.log("3047:" + message);
        }
        appDeveloperRequest.setBizApkSize(apkSize);
        appDeveloperRequest.setBizApkVersion(DuidHelper.getAppVersion(context, packageName));
        int bizApkStatus = 0;
        try {
            // Takes the importance of the first running process whose name equals the package. It
            // stays 0 if no process matches or listing processes fails, in which case 3049 is
            // logged.
            Iterator<ActivityManager.RunningAppProcessInfo> it = ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses().iterator();
            while (true) {
                if (it.hasNext()) {
                    ActivityManager.RunningAppProcessInfo next = it.next();
                    if (next.processName.equals(packageName)) {
                        bizApkStatus = next.importance;
                        break;
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            String message = e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage();
            CursorUtil.log("3049:" + message);
        }
        appDeveloperRequest.setBizApkStatus(bizApkStatus);
        appDeveloperRequest.setOuid("");

        AppDeveloperRequest.getString(appDeveloperRequest);


        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        // If there are no capabilities or no INTERNET capability, nothing is sent; 3012 is logged
        // and the result is "".
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        Objects.toString(networkCapabilities);

        if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {

            // Only a value of exactly 1 counts as complete, and a missing setting reads as 0. An
            // incomplete setup logs 3013 with the raw value and returns "".
            int userSetupComplete = Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete", 0);
            boolean setupComplete = userSetupComplete == 1;


            if (!setupComplete) {
                CursorUtil.log(packageName + ": 3013:" + userSetupComplete);
            }


            if (setupComplete) {
                ApiRequest.Builder builder = new ApiRequest.Builder();
                // One ApiClient is shared across calls through CursorUtil and created on first
                // use.
                if (CursorUtil.apiClient == null) {
                    CursorUtil.apiClient = new ApiClient(new Gson());
                }
                ApiClient apiClient = CursorUtil.apiClient;


                String body;
                try {
                    // If serialization fails, the request is still sent with an empty body.
                    body = apiClient.gson.toJson(appDeveloperRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                    body = "";
                }
                builder.body = body;

                ApiRequest apiRequest = new ApiRequest(builder);
                apiRequest.responseMode = 1;

                ApiResponse response;
                HttpResponse httpResponse = null;
                try {
                    httpResponse = HttpClient.execute(apiRequest);
                    if (apiRequest.responseMode == 4) {
                        response = new ApiResponse(httpResponse);
                    } else if (httpResponse.code >= 400) {
                        ApiException apiException = new ApiException(httpResponse);

                        ApiErrors.fillIn(apiException, apiRequest, httpResponse.code);
                        response = new ApiResponse(apiException);
                    } else {
                        response = apiRequest.parseResponse(httpResponse);
                    }
                    response.httpResponse = httpResponse;
                } catch (ApiException e) {
                    ApiException apiException = new ApiException(e);
                    apiException.message = "connectionError";
                    apiException.code = 0;
                    response = new ApiResponse(apiException);
                } catch (Exception e) {
                    ApiException apiException = new ApiException(e);
                    apiException.message = "connectionError";
                    apiException.code = 0;
                    response = new ApiResponse(apiException);
                } finally {
                    // The HTTP response and request resources are released on every path,
                    // including after an exception.
                    CursorUtil.releaseResources(httpResponse, apiRequest);
                }

                System.currentTimeMillis();
                ApiResult result = null;
                // When both a body and an error are present, only the body is used. An error alone
                // is recorded as retryable status 1 in LicenceCache. Having neither logs 3011.
                if (response.body != null) {
                    // The token subclass carries the full generic type
                    // ApiResult<AppDeveloperResponse> for the adapter lookup.
                    Type type = new ApiResultTypeToken().getType();
                    Gson gson = new Gson();
                    String json = (String) response.body;
                    if (json != null) {
                        Object parsed = null;
                        JsonReader jsonReader = new JsonReader(new StringReader(json));
                        // The read is lenient, like Gson.fromJson. An empty document leaves parsed
                        // null, and any other read problem becomes JsonSyntaxException, which
                        // escapes this method.
                        jsonReader.setStrictness(Strictness.LENIENT);
                        boolean isEmpty = true;
                        try {
                            jsonReader.peek();
                            isEmpty = false;
                            parsed = gson.getAdapter(TypeToken.get(type)).read(jsonReader);
                        } catch (EOFException e) {
                            // an empty document yields no result
                            if (!isEmpty) {
                                throw new JsonSyntaxException(e);
                            }
                        } catch (IllegalStateException e) {
                            throw new JsonSyntaxException(e);
                        } catch (IOException e) {
                            throw new JsonSyntaxException(e);
                        } finally {
                            // Strictness is reset before the trailing-content check, so that check
                            // runs under LEGACY_STRICT.
                            jsonReader.setStrictness(Strictness.LEGACY_STRICT);
                        }
                        if (parsed != null) {
                            try {
                                // After a value is parsed, the reader must be at the end of the
                                // document. Trailing content raises JsonSyntaxException.
                                if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                                    throw new JsonSyntaxException("JSON document was not fully consumed.");
                                }
                            } catch (MalformedJsonException e) {
                                throw new JsonSyntaxException(e);
                            } catch (IOException e) {
                                throw new JsonSyntaxException(e);
                            }
                        }
                        // A null result, such as from an empty body or a JSON null, skips
                        // everything below and returns "" without any further log.
                        result = (ApiResult) parsed;
                    }
                } else if (response.error != null) {
                    CursorUtil.log(packageName + ": 3010: " + response.error.code + ", 3010: " + response.error.message);
                    LicenceCache.instance().record(packageName, 1, response.error.message);
                } else {
                    CursorUtil.log(packageName + ": 3011");
                }

                if (result != null) {
                    // Success requires code 0, non-null data and a non-empty licenseId; anything
                    // short of that goes to the checks after this block.
                    if (result.getCode() == 0 && result.getData() != null && !TextUtils.isEmpty(((AppDeveloperResponse) result.getData()).getLicenseId())) {
                        IdentifyDatabaseImpl identifyDatabaseImpl = (IdentifyDatabaseImpl) IdentifyDatabase.getInstance(context).getDao();
                        AppIdentifyInfo fetchAppInfo = identifyDatabaseImpl.getAppInfo(packageName);
                        // The stored row is written here only when it is missing, empty, "NULL" or
                        // holds a different licence. A matching licence skips straight to the
                        // refresh below.
                        if (fetchAppInfo == null || TextUtils.isEmpty(fetchAppInfo.getLicenceCode()) || "NULL".equalsIgnoreCase(fetchAppInfo.getLicenceCode()) || !((AppDeveloperResponse) result.getData()).getLicenseId().equalsIgnoreCase(fetchAppInfo.getLicenceCode())) {
                            if (fetchAppInfo != null && !TextUtils.isEmpty(fetchAppInfo.getLicenceCode())) {
                                "NULL".equalsIgnoreCase(fetchAppInfo.getLicenceCode());
                            }
                            if (fetchAppInfo == null) {
                                String licenceCode = ((AppDeveloperResponse) result.getData()).getLicenseId();
                                fetchAppInfo = new AppIdentifyInfo();
                                fetchAppInfo.setPackageName(packageName);
                                fetchAppInfo.setLicenceCode(licenceCode);
                                fetchAppInfo.setCreateTime(new Date().getTime() / 1000);
                                // Validity has a floor of 300 seconds, and a "NULL" licence always
                                // gets 300. For example, an expireIn of 120 stores 300 and an
                                // expireIn of 3600 stores 3600.
                                long expireIn = ((!"NULL".equals(licenceCode) && ((AppDeveloperResponse) result.getData()).getExpireIn() >= 300 ? ((AppDeveloperResponse) result.getData()).getExpireIn() : 300L));

                                fetchAppInfo.setCacheValidity(expireIn);
                                fetchAppInfo.setMessage(result.getMessage());
                                IdentifyDatabaseImpl dao = (IdentifyDatabaseImpl) IdentifyDatabase.getInstance(context).getDao();
                                dao.database.assertNotMainThread();
                                dao.database.beginTransaction();
                                try {
                                    dao.appInsertAdapter.insert(fetchAppInfo);
                                    dao.database.setTransactionSuccessful();
                                } finally {
                                    dao.database.endTransaction();
                                }
                            } else {
                                String licenceCode2 = ((AppDeveloperResponse) result.getData()).getLicenseId();
                                fetchAppInfo.setLicenceCode(licenceCode2);
                                fetchAppInfo.setCreateTime(new Date().getTime() / 1000);
                                long expireIn2 = ((!"NULL".equals(licenceCode2) && ((AppDeveloperResponse) result.getData()).getExpireIn() >= 300 ? ((AppDeveloperResponse) result.getData()).getExpireIn() : 300L));

                                fetchAppInfo.setCacheValidity(expireIn2);
                                ((IdentifyDatabaseImpl) IdentifyDatabase.getInstance(context).getDao()).insertOrReplaceApp(fetchAppInfo);
                            }
                        }

                        // On every success the row's createTime and validity are refreshed and
                        // written again. This write uses the 300-second floor without the "NULL"
                        // check and supersedes the values set above.
                        fetchAppInfo.setCreateTime(new Date().getTime() / 1000);
                        long expireIn3 = ((AppDeveloperResponse) result.getData()).getExpireIn() >= 300 ? ((AppDeveloperResponse) result.getData()).getExpireIn() : 300L;

                        fetchAppInfo.setCacheValidity(expireIn3);
                        ((IdentifyDatabaseImpl) IdentifyDatabase.getInstance(context).getDao()).insertOrReplaceApp(fetchAppInfo);
                        // A successful fetch clears the package's LicenceCache entry, so earlier
                        // failures no longer affect later lookups.
                        LicenceCache cache = LicenceCache.instance();
                        if (cache.entries.get(packageName) != null) {
                            cache.entries.remove(packageName);
                        }
                        // The DUID comes from the licence now stored, whether it was new or
                        // already matched.
                        return loadOrCreateDuid(context, packageName, fetchAppInfo.getLicenceCode());
                    }
                    // A non-zero code logs 3007. Four listed codes are recorded with status 0 and
                    // logged as 3044, and every other code with status 1 and logged as 3043; the
                    // result is "" either way.
                    if (result.getCode() != 0) {
                        CursorUtil.log(packageName + ":3007:" + result.getCode());
                        ((IdentifyDatabaseImpl) IdentifyDatabase.getInstance(context).getDao()).getAppInfo(packageName);
                        if (result.getCode() == 20004 || result.getCode() == 20056 || result.getCode() == 20050 || result.getCode() == 20055) {
                            LicenceCache.instance().record(packageName, 0, result.getMessage());
                            CursorUtil.log(packageName + ":3044");
                        } else {
                            LicenceCache.instance().record(packageName, 1, result.getMessage());
                            CursorUtil.log(packageName + ":3043");
                        }
                        return "";
                    }
                    // Code 0 without data or a licenceId logs 3008 and returns "".
                    CursorUtil.log(packageName + ":3008");
                }
            }
        } else {
            CursorUtil.log(packageName + ": 3012");
        }
        return "";
    }
}

/*
 * Holds the fields of an app developer request and turns them into key=value pairs joined by '&',
 * reading every declared field by reflection. The pairs are sorted by field name through a
 * TreeMap. getString takes all fields, and getRequestString leaves out sign and the three
 * bizApk/bizSystem primitives. Both skip null or empty values, but primitive fields always appear
 * because their text is never empty. Keys are the field names, so renaming a field changes the
 * output.
 */
package com.oplus.stdid.bean;

import util.CursorUtil;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Marks the class to be kept by code shrinking; the field names must stay as they are because both
 * string builders use them as keys.
 */
@Keep
public class AppDeveloperRequest implements Serializable {
    private String appPackage;
    private String appSign;//签名
    private String appUUID;
    private String clientApkVersion;//客户端代码版本名称
    /**
     * getRequestString leaves this out by name, while getString includes it whenever it is
     * non-empty.
     */
    private String sign;//签名
    private String ouid;
    private String otaVersion;
    private String brand;//品牌
    private String deviceType;
    private String calDeviceType;
    private String bizNo;
    /**
     * bizApkSize, bizApkStatus and bizSystemApk are primitives, so getString always writes them
     * (at least 0 or false), while getRequestString always leaves them out.
     */
    private long bizApkSize;
    private String bizApkVersion;
    private int bizApkStatus;
    private boolean bizSystemApk;
    private String osVersion;
    /**
     * As a primitive, timestamp is always written by both string builders, as 0 when never set.
     */
    private long timestamp;


    /**
     * Being a declared field, this is read by both string builders and always appears, e.g. as
     * appTrusted=false.
     */
    private boolean appTrusted = false;

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppSign() {
        return appSign;
    }

    public void setAppSign(String appSign) {
        this.appSign = appSign;
    }

    public String getAppUUID() {
        return appUUID;
    }

    public void setAppUUID(String appUUID) {
        this.appUUID = appUUID;
    }

    public String getClientApkVersion() {
        return clientApkVersion;
    }

    public void setClientApkVersion(String clientApkVersion) {
        this.clientApkVersion = clientApkVersion;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getOuid() {
        return ouid;
    }

    public void setOuid(String ouid) {
        this.ouid = ouid;
    }

    public String getOtaVersion() {
        return otaVersion;
    }

    public void setOtaVersion(String otaVersion) {
        this.otaVersion = otaVersion;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getCalDeviceType() {
        return calDeviceType;
    }

    public void setCalDeviceType(String calDeviceType) {
        this.calDeviceType = calDeviceType;
    }

    public String getBizNo() {
        return bizNo;
    }

    public void setBizNo(String bizNo) {
        this.bizNo = bizNo;
    }

    public long getBizApkSize() {
        return bizApkSize;
    }

    public void setBizApkSize(long bizApkSize) {
        this.bizApkSize = bizApkSize;
    }

    public String getBizApkVersion() {
        return bizApkVersion;
    }

    public void setBizApkVersion(String bizApkVersion) {
        this.bizApkVersion = bizApkVersion;
    }

    public int getBizApkStatus() {
        return bizApkStatus;
    }

    public void setBizApkStatus(int bizApkStatus) {
        this.bizApkStatus = bizApkStatus;
    }

    public boolean isBizSystemApk() {
        return bizSystemApk;
    }

    public void setBizSystemApk(boolean bizSystemApk) {
        this.bizSystemApk = bizSystemApk;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the non-empty fields of info as name=value pairs in TreeMap key order, which
     * compares by char value. Example: appPackage "com.x", bizNo "7" and the rest unset give
     * appPackage=com.x&appTrusted=false&bizApkSize=0&bizApkStatus=0&bizNo=7&bizSystemApk=false&timestamp=0.
     */
    public static String getString(AppDeveloperRequest info) {
        Map<String, String> treemap = new TreeMap<>();
        Field fields[] = AppDeveloperRequest.class.getDeclaredFields();
        for (Field f : fields) {
            f.setAccessible(true);
            try {
                // Null and empty-string values are skipped; values are appended as they are, with
                // no encoding of '&' or '='.
                if (f.get(info) != null && !TextUtils.isEmpty(f.get(info).toString())) {
                    treemap.put(f.getName(), f.get(info).toString());
                }
            } catch (Exception e) {
                // A field that fails is logged and left out instead of ending the loop. A null
                // info makes every f.get throw NullPointerException, so the result is an empty
                // string.
                CursorUtil.logError("3001");
            }
        }

        StringBuilder sb = new StringBuilder();
        Iterator it = treemap.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            sb.append(name).append("=").append(treemap.get(name));
            // The separator goes only between pairs, so there is no trailing '&', and an empty map
            // yields an empty string.
            if (it.hasNext()) {
                sb.append("&");
            }
        }

        return sb.toString();
    }


    /**
     * 获取请求参数的key value 字符串
     */
    public static String getRequestString(AppDeveloperRequest info) {
        // Gives the same output as getString but never includes sign, bizApkSize, bizApkStatus or
        // bizSystemApk. Example: appPackage "com.x", ouid "", timestamp 100 and other strings null
        // give "appPackage=com.x&appTrusted=false&timestamp=100".
        Map<String, String> treemap = new TreeMap<>();
        Field fields[] = AppDeveloperRequest.class.getDeclaredFields();
        for (Field f : fields) {
            f.setAccessible(true);
            // These four names are skipped before the value is read, so they never reach the map
            // even when set.
            if ("sign".equals(f.getName())) {
                continue;
            }
            if ("bizApkSize".equals(f.getName())) {
                continue;
            }
            if ("bizApkStatus".equals(f.getName())) {
                continue;
            }
            if ("bizSystemApk".equals(f.getName())) {
                continue;
            }
            try {
                if (f.get(info) != null && !TextUtils.isEmpty(f.get(info).toString())) {
                    treemap.put(f.getName(), f.get(info).toString());
                }
            } catch (Exception e) {
                CursorUtil.logError("3001");
            }
        }

        StringBuilder sb = new StringBuilder();
        Iterator it = treemap.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            sb.append(name).append("=").append(treemap.get(name));
            if (it.hasNext()) {
                sb.append("&");
            }
        }

        return sb.toString();
    }

    /**
     * @return 签名校验结果
     */
    public boolean isAppTrusted() {
        return appTrusted;
    }

    /**
     * 设置签名校验结果
     */
    public void setAppTrusted(boolean appTrusted) {
        this.appTrusted = appTrusted;
    }
}

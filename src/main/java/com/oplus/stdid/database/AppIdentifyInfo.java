/*
 * Row type of the app_info table, as the schema check in IdentifyDatabase_Impl names it: one entry
 * per package with its licence code, creation time, validity period and an optional message.
 */
package com.oplus.stdid.database;

import androidx.annotation.Keep;

@Keep
public class AppIdentifyInfo {

    /**
     * Primary key and NOT NULL in app_info, so there is one row per package.
     */
    private String packageName;

    //许可证编号
    private String licenceCode;

    //创建时间
    private long createTime;

    //唯一标识有效期
    private long cacheValidity;

    /**
     * Nullable TEXT column, added to existing app_info tables by the migration in
     * IdentifyDatabase.
     */
    private String message;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    public String getLicenceCode() {
        return licenceCode;
    }

    public void setLicenceCode(String licenceCode) {
        this.licenceCode = licenceCode;
    }


    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCacheValidity() {
        return cacheValidity;
    }

    public void setCacheValidity(long cacheValidity) {
        this.cacheValidity = cacheValidity;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

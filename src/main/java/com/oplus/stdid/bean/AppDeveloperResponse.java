/*
 * Serializable holder for a developer id, a licence id, an app id and an expiry value, with plain
 * getters and setters that do no checking.
 */
package com.oplus.stdid.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class AppDeveloperResponse implements Serializable {

    private String developerId;//开发者标识，即开发者在注册时的id
    private String licenseId;//注册的许可证书编号
    private String appId;//开发者下的某个app 标识
    /**
     * Stored exactly as given; this class applies no unit or conversion to it.
     */
    private long expireIn;//过期时效

    public String getDeveloperId() {
        return developerId;
    }

    public void setDeveloperId(String developerId) {
        this.developerId = developerId;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public long getExpireIn() {
        return expireIn;
    }

    public void setExpireIn(long expireIn) {
        this.expireIn = expireIn;
    }


}

/*
 * Row type of the dev_info table, keyed by DUID, with a JSON form built by hand in toJsonString.
 */
package com.oplus.stdid.database;

import androidx.annotation.Keep;

@Keep
public class DeveloperIdentifyInfo {

    //许可证编号
    private String licenceCode = "";

    private int userId;

    private String DUID;

    public String getLicenceCode() {
        return licenceCode;
    }

    public void setLicenceCode(String licenceCode) {
        this.licenceCode = licenceCode;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getDUID() {
        return DUID;
    }

    public void setDUID(String DUID) {
        this.DUID = DUID;
    }

    public String toJsonString() {
        // Values are joined without escaping: DUID "d1", licenceCode "L" and userId 3 give
        // {"DUID":"d1","licenceCode":"L","userId":3}.
        return "{\"DUID\":\"" + DUID + "\",\"licenceCode\":\"" + licenceCode + "\",\"userId\":" + userId + "}";
    }

}

/*
 * Checks the text that AppDeveloperRequest builds for a request and the JSON that
 * DeveloperIdentifyInfo writes.
 */
package com.oplus.stdid.bean;

import static org.junit.Assert.assertEquals;

import com.oplus.stdid.database.DeveloperIdentifyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTextTest {
    @Test
    public void requestStringsAreSortedPairsWithoutEmptyValues() {
        AppDeveloperRequest request = new AppDeveloperRequest();
        request.setAppPackage("com.x");
        request.setOuid("");
        request.setSign("s");
        request.setTimestamp(100);
        // getString is expected to give key=value pairs in alphabetical key order, joined by &,
        // leaving out the empty ouid but keeping unset fields at their defaults, such as
        // bizApkSize=0.
        assertEquals("appPackage=com.x&appTrusted=false&bizApkSize=0&bizApkStatus=0&bizSystemApk=false&sign=s&timestamp=100",
                AppDeveloperRequest.getString(request));
        // The same request gives only appPackage, appTrusted and timestamp here, so sign and the
        // biz fields are not in this string.
        assertEquals("appPackage=com.x&appTrusted=false&timestamp=100", AppDeveloperRequest.getRequestString(request));
        assertEquals("", AppDeveloperRequest.getString(null));
    }

    @Test
    public void developerInfoJson() {
        DeveloperIdentifyInfo info = new DeveloperIdentifyInfo();
        info.setDUID("d1");
        info.setLicenceCode("c");
        // userId was never set, so it is expected as 0, after DUID and licenceCode.
        assertEquals("{\"DUID\":\"d1\",\"licenceCode\":\"c\",\"userId\":0}", info.toJsonString());
    }
}

/*
 * Robolectric tests of the ID service from a client's side. Each test binds IdentifyService, then
 * asks through the binder transaction, the content provider call or DeviceIdentifier, and checks
 * the answers against IdProviderImpl and the stored licences. setUp resets shared state and
 * installs the client under uid 10123, which also makes that uid the binder caller, so any later
 * installClient changes who is calling.
 */
package com.oplus.stdid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import app.device.DeviceIdentifier;
import com.android.id.impl.IdProviderImpl;
import licence.LicenceServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IdServiceTest {
    private static final String CLIENT = "com.example.client";
    private static final String ACTION = "action.com.oplus.stdid.ID_SERVICE";

    private Application app;
    private String sign;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.reset();
        sign = TestSupport.installClient(app, CLIENT, 10123, "client-key");
    }

    private String getId(IBinder binder, String packageName, String signature, String type) throws Exception {
        return TestSupport.background(() -> TestSupport.getId(binder, packageName, signature, type));
    }

    @Test
    public void boundServiceGivesTheProvidersIds() throws Exception {
        // An unknown action gets no binder.
        assertNull(TestSupport.bind("other.action"));
        IBinder binder = TestSupport.bind(ACTION);
        IdProviderImpl provider = new IdProviderImpl();
        String guid = getId(binder, CLIENT, sign, "GUID");
        assertEquals(provider.getGUID(app), guid);
        // A second call gives the same GUID.
        assertEquals(guid, getId(binder, CLIENT, sign, "GUID"));
        assertEquals(provider.getAUID(app), getId(binder, CLIENT, sign, "AUID"));
        assertEquals(provider.getAPID(app), getId(binder, CLIENT, sign, "APID"));
        assertNotEquals(guid, provider.getAUID(app));
        // With the caller not the system uid and no login setting, OUID is empty and its status is
        // FALSE; an unknown type also gives empty.
        assertEquals("", getId(binder, CLIENT, sign, "OUID"));
        assertEquals("FALSE", getId(binder, CLIENT, sign, "OUID_STATUS"));
        assertEquals("", getId(binder, CLIENT, sign, "OTHER"));
    }

    @Test
    public void callerCheckRefusesOthers() throws Exception {
        IBinder binder = TestSupport.bind(ACTION);
        // A signature with its first two hex digits replaced does not match, so the answer is
        // empty, not an exception.
        assertEquals("", getId(binder, CLIENT, "00" + sign.substring(2), "GUID"));
        // Installing another package switches the caller to uid 10124, which does not own CLIENT,
        // so the service throws SecurityException; readException rethrows it in the test.
        TestSupport.installClient(app, "com.example.other", 10124, "other-key");
        try {
            getId(binder, CLIENT, sign, "GUID");
            fail();
        } catch (SecurityException expected) {
        }
        // Without checkPackage in front, resolveId itself refuses a package not of the calling uid.
        assertEquals("", StdIdBinder.resolveId(app, CLIENT, sign, "GUID"));

        // With GUID turned off in the global setting, the client's request comes back empty, while
        // a uid 1000 package still gets the GUID.
        Settings.Global.putInt(app.getContentResolver(), "stdid_guid_allowed", 0);
        // Reinstalling here only restores uid 10123 as the caller.
        TestSupport.installClient(app, CLIENT, 10123, "client-key");
        assertEquals("", getId(binder, CLIENT, sign, "GUID"));
        String systemSign = TestSupport.installClient(app, "com.example.system", 1000, "system-key");
        assertEquals(new IdProviderImpl().getGUID(app), getId(binder, "com.example.system", systemSign, "GUID"));
    }

    @Test
    public void storedLicenceGivesOneDuidPerLicence() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Created 10 seconds ago with 3600 seconds of validity, so the licence is still current.
        TestSupport.storeApp(app, CLIENT, "LIC-1", now - 10, 3600);
        IBinder binder = TestSupport.bind(ACTION);
        String duid = getId(binder, CLIENT, sign, "DUID");
        // DU followed by 32 uppercase hex digits.
        assertTrue(duid, duid.matches("DU[0-9A-F]{32}"));
        assertEquals(duid, getId(binder, CLIENT, sign, "DUID"));
        List<String> rows = TestSupport.devRows(app);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("LIC-1:") && rows.get(0).endsWith(":" + duid));

        String otherSign = TestSupport.installClient(app, "com.example.second", 10125, "second-key");
        TestSupport.storeApp(app, "com.example.second", "LIC-1", now - 10, 3600);
        // A second package on the same licence code gets the same DUID, so DUIDs follow the
        // licence rather than the package.
        assertEquals(duid, getId(binder, "com.example.second", otherSign, "DUID"));

        // Expired: the server is asked, refuses, and the stored licence still gives its DUID.
        LicenceServer server = LicenceServer.start(0);
        System.setProperty("stdid.server", server.url());
        try {
            TestSupport.network(app, true);
            // Created 7200 seconds ago with 300 seconds of validity, so it expired 6900 seconds
            // ago.
            TestSupport.storeApp(app, "com.example.second", "LIC-1", now - 7200, 300);
            assertEquals(duid, getId(binder, "com.example.second", otherSign, "DUID"));
            assertEquals(1, server.requests.size());
        } finally {
            server.server.stop(0);
            System.clearProperty("stdid.server");
        }
        // Still one dev_info row: neither the second package nor the refresh added one.
        assertEquals(1, TestSupport.devRows(app).size());
    }

    @Test
    public void providerCallAnswersUnderTheType() throws Exception {
        Uri uri = Uri.parse("content://com.oplus.stdid.provider");
        Bundle extras = new Bundle();
        extras.putString("packageName", CLIENT);
        extras.putString("signature", sign);
        // The call method names the ID type, and the answer comes back under that same key.
        Bundle guid = TestSupport.background(() -> app.getContentResolver().call(uri, "GUID", null, extras));
        assertEquals(new IdProviderImpl().getGUID(app), guid.getString("GUID"));
        assertEquals("", app.getContentResolver().call(uri, "getDUID", null, extras).getString("result"));
        extras.remove("signature");
        // Without a signature, the answer bundle is empty.
        assertTrue(app.getContentResolver().call(uri, "GUID", null, extras).isEmpty());
    }

    @Test
    public void ouidNeedsLoginOrTheSystemUid() {
        String ouid = new IdProviderImpl().getOUID(app);
        assertEquals("", DeviceIdentifier.instance.getOuid(app));
        // The system uid gets the OUID without login; another uid needs stdid_logged_in set to 1.
        ShadowBinder.setCallingUid(1000);
        assertEquals(ouid, DeviceIdentifier.instance.getOuid(app));
        ShadowBinder.setCallingUid(10123);
        Settings.Global.putInt(app.getContentResolver(), "stdid_logged_in", 1);
        assertEquals(ouid, DeviceIdentifier.instance.getOuid(app));
    }
}

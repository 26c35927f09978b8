/*
 * Robolectric tests of how a client's DUID request uses the licence server: a refusal, an
 * unreachable server, and the cases where no request is sent. Each test starts from a reset
 * database and licence cache, with the client installed under uid 10123. A fresh LicenceServer
 * runs, and its URL is published in the stdid.server property; tearDown stops the server and
 * clears the property.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.oplus.stdid.TestSupport;
import com.oplus.stdid.database.IdentifyDatabase;

import dao.IdentifyDatabaseImpl;
import helper.LicenceCache;
import licence.LicenceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenceRequestTest {
    private static final String CLIENT = "com.example.client";

    private Application app;
    private LicenceServer server;
    private String sign;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.reset();
        sign = TestSupport.installClient(app, CLIENT, 10123, "client-key");
        server = LicenceServer.start(0);
        System.setProperty("stdid.server", server.url());
    }

    @After
    public void tearDown() {
        server.server.stop(0);
        System.clearProperty("stdid.server");
    }

    private String duid() throws Exception {
        // Runs off the main thread because the database refuses main-thread access.
        return TestSupport.background(() -> DeviceIdentifier.instance.getDuidForApp(app, CLIENT, sign));
    }

    @Test
    public void refusedLicenceIsRecordedAndNotAskedAgain() throws Exception {
        TestSupport.network(app, true);
        assertEquals("", duid());
        assertEquals(1, server.requests.size());
        String body = server.requests.get(0);
        // The request body carries the client's package and its signature as JSON fields.
        assertTrue(body, body.contains("\"appPackage\":\"" + CLIENT + "\"") && body.contains("\"sign\":\""));
        // Status 0 is cached for the package, and no app_info row is stored.
        assertEquals(0, LicenceCache.instance().entries.get(CLIENT).status);
        assertNull(TestSupport.background(() -> ((IdentifyDatabaseImpl) IdentifyDatabase.getInstance(app).getDao()).getAppInfo(CLIENT)));
        // A status-0 refusal is final: the server is not asked again.
        assertEquals("", duid());
        assertEquals(1, server.requests.size());
    }

    @Test
    public void unreachableServerIsRecordedAsRetryable() throws Exception {
        TestSupport.network(app, true);
        // Stopping the server first makes the request fail to connect.
        server.server.stop(0);
        assertEquals("", duid());
        LicenceCache.Entry entry = LicenceCache.instance().entries.get(CLIENT);
        assertEquals(1, entry.status);
        assertEquals("connectionError", entry.message);
        assertTrue(LicenceCache.instance().contains(CLIENT));
    }

    @Test
    public void noRequestWithoutInternetOrSetup() throws Exception {
        TestSupport.network(app, false);
        assertEquals("", duid());
        TestSupport.network(app, true);
        // Set after network(), which itself writes user_setup_complete as 1.
        android.provider.Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 0);
        assertEquals("", duid());
        // Neither missing internet nor incomplete setup sends a request or caches an entry.
        assertEquals(0, server.requests.size());
        assertTrue(LicenceCache.instance().entries.isEmpty());
    }
}

/*
 * Manual run that hosts the app under Robolectric and starts a local licence server. It installs a
 * client package described by system properties, then prints every requested ID type twice: once
 * through the binder transaction and once through the provider call. Output is plain name=value
 * lines under [binder] and [provider] markers.
 */
package com.oplus.stdid;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import licence.LicenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app in Robolectric as its host and asks it for IDs as a client app would.
 * Not part of the default test run; see the README for the command.
 *
 * -Dpackage  the client's package (com.example.client)
 * -Dcert     the text its signing certificate is made from (client-key)
 * -Dtypes    the ID types to ask for (GUID,AUID,APID,DUID,OUID,OUID_STATUS)
 */
@RunWith(RobolectricTestRunner.class)
public class StdIdStart {
    @Test
    public void start() throws Exception {
        String packageName = System.getProperty("package", "com.example.client");
        String cert = System.getProperty("cert", "client-key");
        // The comma-separated list is split as is, so spaces around names become part of the type.
        String[] types = System.getProperty("types", "GUID,AUID,APID,DUID,OUID,OUID_STATUS").split(",");
        Application app = RuntimeEnvironment.getApplication();

        LicenceServer server = LicenceServer.start(0);
        System.setProperty("stdid.server", server.url());
        try {
            // Internet and completed setup are turned on so DUID requests can reach the local
            // server.
            TestSupport.network(app, true);
            String signature = TestSupport.installClient(app, packageName, 10123, cert);

            IBinder binder = TestSupport.bind("action.com.oplus.stdid.ID_SERVICE");
            System.out.println("[binder]");
            for (String type : types) {
                // Each ask runs off the main thread, for the same database rule the tests follow.
                String id = TestSupport.background(() -> TestSupport.getId(binder, packageName, signature, type));
                System.out.println(type + "=" + id);
            }

            System.out.println("[provider]");
            Bundle extras = new Bundle();
            extras.putString("packageName", packageName);
            extras.putString("signature", signature);
            Uri uri = Uri.parse("content://com.oplus.stdid.provider");
            for (String type : types) {
                Bundle answer = TestSupport.background(() -> app.getContentResolver().call(uri, type, null, extras));
                // A key absent from the answer prints as empty.
                System.out.println(type + "=" + answer.getString(type, ""));
            }
        } finally {
            server.server.stop(0);
        }
    }
}

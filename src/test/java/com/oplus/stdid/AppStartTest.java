/*
 * Checks that Robolectric starts the app's own AppApplication, and that startup leaves
 * AppInitializer with a UUID that a second loadUuid gives back unchanged.
 */
package com.oplus.stdid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import helper.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void hostStartsAppApplicationWithItsUuid() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof AppApplication);
        // This value was set during application start, before the test body runs.
        String uuid = AppInitializer.instance.appUuid;
        assertNotNull(uuid);
        // A second load reads the stored UUID back.
        AppInitializer.instance.loadUuid(application);
        assertEquals(uuid, AppInitializer.instance.appUuid);
    }
}

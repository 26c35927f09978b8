/*
 * Tests IdentifyDatabase under Robolectric: storing and reading app and developer rows, refusing
 * the main thread, migrating a version 1 file, failing validation on a schema that differs, and
 * the package-removal broadcast that drops an app's row and the developer rows whose licence no
 * other app still holds. Reads and writes run through TestSupport.background, because the dao
 * throws on the main thread. setUp clears the cached singleton, so each test opens the file anew,
 * and writeVersion1 can lay a file down before the first getInstance.
 */
package com.oplus.stdid.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.oplus.stdid.AppApplication;
import com.oplus.stdid.TestSupport;

import dao.IdentifyDatabaseImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IdentifyDatabaseTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without this reset, a test would reuse the instance from an earlier test, and a file
        // written by writeVersion1 would never be opened or migrated.
        IdentifyDatabase.instance = null;
    }

    private IdentifyDatabaseImpl dao() {
        // The cast gives access to the database and devInsertAdapter fields, which storeDev uses
        // directly.
        return (IdentifyDatabaseImpl) IdentifyDatabase.getInstance(app).getDao();
    }

    private AppIdentifyInfo appInfo(String packageName) throws Exception {
        return TestSupport.background(() -> dao().getAppInfo(packageName));
    }

    private void storeDev(String licenceCode, String duid) throws Exception {
        DeveloperIdentifyInfo info = new DeveloperIdentifyInfo();
        info.setLicenceCode(licenceCode);
        info.setDUID(duid);
        // The insert runs inside a transaction. endTransaction sits in finally, so a failed insert
        // is rolled back rather than left open, and the null return only satisfies the callable.
        TestSupport.background(() -> {
            dao().database.beginTransaction();
            try {
                dao().devInsertAdapter.insert(info);
                dao().database.setTransactionSuccessful();
            } finally {
                dao().database.endTransaction();
            }
            return null;
        });
    }

    /** A version 1 file: the tables of createTables, with app_info as given. */
    private void writeVersion1(String appInfoColumns) {
        // Uses the file name the database opens, so the next getInstance finds this file and
        // migrates it from version 1.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("id.db"), null);
        db.execSQL("CREATE TABLE `app_info` (" + appInfoColumns + ", PRIMARY KEY(`packageName`))");
        db.execSQL("CREATE INDEX `index_app_info_packageName` ON `app_info` (`packageName`)");
        db.execSQL("CREATE TABLE `dev_info` (`licenceCode` TEXT NOT NULL, `userId` INTEGER NOT NULL, `DUID` TEXT NOT NULL, PRIMARY KEY(`DUID`))");
        // The row names no message column, so after migration this row is expected to read back
        // with a null message.
        db.execSQL("INSERT INTO app_info (packageName, licenceCode, createTime, cacheValidity) VALUES ('old.app', 'L0', 5, 300)");
        db.setVersion(1);
        db.close();
    }

    @Test
    public void freshFileStoresAndReadsRows() throws Exception {
        TestSupport.storeApp(app, "a.app", "L1", 100, 300);
        storeDev("L1", "DUID1");
        AppIdentifyInfo info = appInfo("a.app");
        assertEquals("L1", info.getLicenceCode());
        assertEquals(100, info.getCreateTime());
        assertEquals(300, info.getCacheValidity());
        // A package with no row reads as null, not as an empty object.
        assertNull(appInfo("missing.app"));
        // Each developer row is expected in the form licenceCode:userId:DUID, with userId left at
        // 0.
        assertEquals(Arrays.asList("L1:0:DUID1"), TestSupport.devRows(app));
    }

    @Test
    public void mainThreadIsRefused() {
        try {
            // Called straight on the test thread, which is the main looper's thread, so the dao is
            // expected to throw IllegalStateException.
            dao().getAppInfo("a.app");
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void version1FileMigratesAndKeepsItsRows() throws Exception {
        // These columns match the version 1 schema, so the migration runs and adds the message
        // column without losing old.app.
        writeVersion1("`packageName` TEXT NOT NULL, `licenceCode` TEXT, `createTime` INTEGER NOT NULL, `cacheValidity` INTEGER NOT NULL");
        AppIdentifyInfo old = appInfo("old.app");
        assertEquals("L0", old.getLicenceCode());
        assertNull(old.getMessage());
        AppIdentifyInfo info = new AppIdentifyInfo();
        info.setPackageName("new.app");
        info.setMessage("m");
        TestSupport.background(() -> {
            dao().insertOrReplaceApp(info);
            return null;
        });
        assertEquals("m", appInfo("new.app").getMessage());
    }

    @Test
    public void fileWithOtherColumnsFailsValidation() {
        // createTime is TEXT here rather than INTEGER, so validation after migration is expected
        // to throw with a message that lists both the expected and the found table.
        writeVersion1("`packageName` TEXT NOT NULL, `licenceCode` TEXT, `createTime` TEXT NOT NULL, `cacheValidity` INTEGER NOT NULL");
        try {
            appInfo("old.app");
            fail();
        } catch (Exception e) {
            // The exception message is passed as the assertion message, so a failure shows the
            // schema it reported.
            assertTrue(e.getMessage(), e.getMessage().contains("Expected:") && e.getMessage().contains("Found:"));
        }
    }

    private void removePackage(String packageName, boolean replacing) throws Exception {
        Intent intent = new Intent("oplus.intent.action.PACKAGE_REMOVED", Uri.parse("package:" + packageName));
        intent.putExtra(Intent.EXTRA_UID, 10123);
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        app.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
        // The broadcast is only delivered once the main looper is idled, so this runs the
        // receiver's onReceive.
        shadowOf(Looper.getMainLooper()).idle();
        BroadcastReceiver receiver = ((AppApplication) app).receiver;
        if (!replacing) {
            // For a real removal, the receiver's pending result is expected to be finished from
            // its background work, so the test waits up to 10 seconds for that before it reads the
            // tables.
            ShadowBroadcastPendingResult result = Shadow.extract(shadowOf(receiver).getOriginalPendingResult());
            result.getFuture().get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void packageRemovalDropsItsRowAndUnsharedLicences() throws Exception {
        TestSupport.storeApp(app, "a.app", "L1", 1, 300);
        TestSupport.storeApp(app, "b.app", "L1", 1, 300);
        TestSupport.storeApp(app, "c.app", "L2", 1, 300);
        storeDev("L1", "D1");
        storeDev("L2", "D2");

        // A replacing removal is an update, so the row for b.app is expected to stay.
        removePackage("b.app", true);
        assertEquals("L1", appInfo("b.app").getLicenceCode());

        // a.app loses its row, but b.app still holds L1, so D1 is kept.
        removePackage("a.app", false);
        assertNull(appInfo("a.app"));
        assertEquals(Arrays.asList("L1:0:D1", "L2:0:D2"), TestSupport.devRows(app));

        // c.app was the only holder of L2, so its removal also drops D2.
        removePackage("c.app", false);
        assertNull(appInfo("c.app"));
        assertEquals(Arrays.asList("L1:0:D1"), TestSupport.devRows(app));
        // Each removal's handler thread ends once its task has run
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Each handler thread is joined for up to 5 seconds, and it fails the test if it is
            // still alive after that.
            if (thread.getName().equals("AsyncHandler")) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
    }
}

/*
 * Builds and hands out the single app database stored in id.db. getInstance creates it lazily
 * through buildDatabase. buildDatabase registers the column migration, picks a journal mode from
 * whether the device reports low RAM, and loads the IdentifyDatabase_Impl subclass by name. It
 * then sets that subclass's open helper, executor and write-ahead flag before returning it. The
 * schema and the DAO come from the subclass, and this class only assembles the configuration.
 */
package com.oplus.stdid.database;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import dao.IdentifyDatabaseBase;
import executor.ExecutorHolder;
import framework.FrameworkOpenHelperFactory;
import framework.FrameworkSQLiteDatabase;
import migration.Migration;
import sqlite.SupportDatabase;
import sqlite.SupportOpenHelper;
import storage.ConfigurableOpenHelper;
import storage.DatabaseBase;
import storage.DatabaseConfiguration;

import java.util.HashSet;
import java.util.TreeMap;
import java.util.concurrent.Executor;

public abstract class IdentifyDatabase extends DatabaseBase {


    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully built
     * database.
     */
    public static volatile IdentifyDatabase instance;

    public abstract IdentifyDatabaseBase getDao();

    /**
     * Adds the nullable message TEXT column to app_info, the same column that the current CREATE
     * statement and AppIdentifyInfo.message carry.
     */
    public static final Migration addMessageColumnMigration = new Migration() {
        @Override
        public void migrate(SupportDatabase database) {
            ((FrameworkSQLiteDatabase) database).execSQL("ALTER TABLE " + "app_info" + "  ADD COLUMN " + "message" + " TEXT");
        }
    };

    public static IdentifyDatabase getInstance(Context context) {
        // The first check avoids locking once the database exists; the second, inside the lock,
        // stops two threads that both saw null from building it twice.
        if (instance == null) {
            synchronized (IdentifyDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(context);
                }
            }
        }
        return instance;
    }

    public static IdentifyDatabase buildDatabase(Context context) {
        // The application context is kept so that the long-lived configuration does not hold the
        // caller's context.
        Context appContext = context.getApplicationContext();
        DatabaseBase.MigrationContainer migrationContainer = new DatabaseBase.MigrationContainer();
        boolean writeAheadLogging = true;
        Migration[] migrations = new Migration[1];
        migrations[0] = addMessageColumnMigration;
        HashSet<Integer> versions = new HashSet<>();
        for (Migration migration : migrations) {
            versions.add(migration.startVersion);
            versions.add(migration.endVersion);
        }
        // Register each migration by its start and end version
        for (Migration migration : migrations) {
            int start = migration.startVersion;
            int end = migration.endVersion;
            // Migrations are stored as start version -> (end version -> migration); a second
            // migration for the same pair replaces the first after a warning.
            TreeMap<Integer, Migration> targets = migrationContainer.migrations.get(start);
            if (targets == null) {
                targets = new TreeMap<>();
                migrationContainer.migrations.put(start, targets);
            }
            Migration existing = targets.get(end);
            if (existing != null) {
                Log.w("ROOM", "Overriding migration " + existing + " with " + migration);
            }
            targets.put(end, migration);
        }
        if (appContext == null) {
            throw new IllegalArgumentException("Cannot provide null context for the database.");
        }
        // The same IO executor is passed twice to the configuration and later becomes the query
        // executor.
        Executor executor = ExecutorHolder.ioExecutor;
        FrameworkOpenHelperFactory factory = new FrameworkOpenHelperFactory();
        // Journal mode 3 unless the device reports low RAM
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService("activity");
        int journalMode = activityManager != null && !activityManager.isLowRamDevice() ? 3 : 2;
        DatabaseConfiguration configuration = new DatabaseConfiguration(appContext, "id.db", factory,
                migrationContainer, journalMode, executor, executor, false, true);

        // Load the generated implementation class by name
        String packageName = IdentifyDatabase.class.getPackage().getName();
        String canonicalName = IdentifyDatabase.class.getCanonicalName();
        // Derives the generated class name. With package com.oplus.stdid.database and canonical
        // name com.oplus.stdid.database.IdentifyDatabase, the name IdentifyDatabase is left, dots
        // of nested names become underscores, and _Impl is appended, so
        // com.oplus.stdid.database.IdentifyDatabase_Impl is loaded.
        String implName = (!packageName.isEmpty() ? canonicalName.substring(packageName.length() + 1) : canonicalName)
                .replace('.', '_') + "_Impl";
        Object impl;
        try {
            // newInstance needs a public no-argument constructor; each reflective failure is
            // rethrown as a RuntimeException, so a missing subclass fails on the first getInstance
            // call.
            impl = Class.forName(packageName.isEmpty() ? implName : packageName + "." + implName).newInstance();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("cannot find implementation for " + IdentifyDatabase.class.getCanonicalName()
                    + ". " + implName + " does not exist");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot access the constructor" + IdentifyDatabase.class.getCanonicalName());
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to create an instance of " + IdentifyDatabase.class.getCanonicalName());
        }
        DatabaseBase database = (DatabaseBase) impl;
        SupportOpenHelper openHelper = database.createOpenHelper(configuration);
        database.openHelper = openHelper;
        // Only helpers of this type receive the configuration.
        if (openHelper instanceof ConfigurableOpenHelper) {
            ((ConfigurableOpenHelper) openHelper).configuration = configuration;
        }
        // Write-ahead logging stays on only with journal mode 3, so on low-RAM devices it is off
        // both in the helper and in the database flag.
        if (journalMode != 3) {
            writeAheadLogging = false;
        }
        openHelper.setWriteAheadLoggingEnabled(writeAheadLogging);
        // No callbacks are registered, and queries run on the IO executor.
        database.callbacks = null;
        database.queryExecutor = executor;
        database.allowMainThreadQueries = false;
        database.writeAheadLoggingEnabled = writeAheadLogging;
        return (IdentifyDatabase) database;
    }
}

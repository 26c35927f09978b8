/*
 * Opens the named database at version 2 and passes creation and upgrades to the SchemaCallback,
 * each time wrapping the platform SQLiteDatabase in a FrameworkSQLiteDatabase.
 */
package framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import sqlite.SupportDatabase;
import storage.ConfigurableOpenHelper;
import storage.SchemaCallback;

/**
 * Opens the named file at the current schema version; creating and upgrading it go through the
 * SchemaCallback.
 */
public final class FrameworkOpenHelper extends ConfigurableOpenHelper {
    public static final int VERSION = 2;

    public final SchemaCallback callback;

    public FrameworkOpenHelper(Context context, String name, SchemaCallback callback) {
        super(context, name, VERSION);
        this.callback = callback;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        callback.onCreate(new FrameworkSQLiteDatabase(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        callback.onUpgrade(new FrameworkSQLiteDatabase(db), oldVersion, newVersion);
    }

    @Override
    public SupportDatabase getDatabase() {
        // Each call wraps the writable database in a new FrameworkSQLiteDatabase, so callers
        // should not rely on getting the same wrapper back.
        return new FrameworkSQLiteDatabase(getWritableDatabase());
    }
}

/*
 * Runs the app_info and dev_info statements on IdentifyDatabase: the constructor prepares one
 * EntityAdapter per write, pairing its SQL with a lambda that binds an entity's fields to the
 * placeholders in order, and getAppInfo reads one row back into an AppIdentifyInfo. Both shown
 * operations check the thread before touching the database, and insertOrReplaceApp runs its write
 * in a transaction of its own.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.oplus.stdid.database.AppIdentifyInfo;
import com.oplus.stdid.database.DeveloperIdentifyInfo;
import com.oplus.stdid.database.IdentifyDatabase;

import db.QueryStatement;
import storage.EntityAdapter;
import util.CursorUtil;

/**
 * The statements on app_info and dev_info. Every value is bound as a parameter.
 */
public final class IdentifyDatabaseImpl extends IdentifyDatabaseBase {
    public final IdentifyDatabase database;
    public final EntityAdapter<AppIdentifyInfo> appInsertAdapter;
    public final EntityAdapter<AppIdentifyInfo> appDeleteAdapter;
    public final EntityAdapter<DeveloperIdentifyInfo> devInsertAdapter;
    public final EntityAdapter<DeveloperIdentifyInfo> devUpdateAdapter;
    public final EntityAdapter<DeveloperIdentifyInfo> devDeleteAdapter;

    public IdentifyDatabaseImpl(IdentifyDatabase database) {
        this.database = database;
        // On a uniqueness conflict the old row is replaced instead of the insert failing; the
        // binder's indexes 1 to 5 must follow the column list.
        appInsertAdapter = new EntityAdapter<>(database,
                "INSERT OR REPLACE INTO `app_info` (`packageName`,`licenceCode`,`createTime`,`cacheValidity`,`message`) VALUES (?,?,?,?,?)",
                (statement, info) -> {
                    bind(statement, 1, info.getPackageName());
                    bind(statement, 2, info.getLicenceCode());
                    statement.bindLong(3, info.getCreateTime());
                    statement.bindLong(4, info.getCacheValidity());
                    bind(statement, 5, info.getMessage());
                });
        appDeleteAdapter = new EntityAdapter<>(database, "DELETE FROM `app_info` WHERE `packageName` = ?",
                (statement, info) -> bind(statement, 1, info.getPackageName()));
        devInsertAdapter = new EntityAdapter<>(database,
                "INSERT OR REPLACE INTO `dev_info` (`licenceCode`,`userId`,`DUID`) VALUES (?,?,?)",
                (statement, info) -> {
                    bind(statement, 1, info.getLicenceCode());
                    statement.bindLong(2, info.getUserId());
                    bind(statement, 3, info.getDUID());
                });
        // Index 3 sets DUID and index 4 matches it, both from the same field, so this statement
        // finds a row by its DUID and writes that same DUID back.
        devUpdateAdapter = new EntityAdapter<>(database,
                "UPDATE OR ABORT `dev_info` SET `licenceCode` = ?,`userId` = ?,`DUID` = ? WHERE `DUID` = ?",
                (statement, info) -> {
                    bind(statement, 1, info.getLicenceCode());
                    statement.bindLong(2, info.getUserId());
                    bind(statement, 3, info.getDUID());
                    bind(statement, 4, info.getDUID());
                });
        devDeleteAdapter = new EntityAdapter<>(database, "DELETE FROM `dev_info` WHERE `DUID` = ?",
                (statement, info) -> bind(statement, 1, info.getDUID()));
    }

    /**
     * Null goes through bindNull because SQLiteStatement.bindString rejects a null value with an
     * exception.
     */
    private static void bind(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /** The package's app_info row, or null. */
    public AppIdentifyInfo getAppInfo(String packageName) {
        QueryStatement statement = QueryStatement.acquire("SELECT * FROM app_info WHERE packageName = ?", 1);
        statement.bindString(1, packageName);
        database.assertNotMainThread();
        Cursor cursor = database.query(statement);
        try {
            // Only the first matching row is read; no row gives null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            AppIdentifyInfo info = new AppIdentifyInfo();
            // Columns are located by name through CursorUtil, not by position in the SELECT *
            // result.
            info.setPackageName(cursor.getString(CursorUtil.getColumnIndex(cursor, "packageName")));
            info.setLicenceCode(cursor.getString(CursorUtil.getColumnIndex(cursor, "licenceCode")));
            info.setCreateTime(cursor.getLong(CursorUtil.getColumnIndex(cursor, "createTime")));
            info.setCacheValidity(cursor.getLong(CursorUtil.getColumnIndex(cursor, "cacheValidity")));
            info.setMessage(cursor.getString(CursorUtil.getColumnIndex(cursor, "message")));
            return info;
        } finally {
            // The finally block runs on every exit, the early null return and exceptions included,
            // closing the cursor and then clearing the statement's values.
            cursor.close();
            statement.release();
        }
    }

    /** Writes the row in a transaction of its own. */
    public void insertOrReplaceApp(AppIdentifyInfo info) {
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            appInsertAdapter.insert(info);
            // Reached only when insert returns normally; otherwise endTransaction rolls back,
            // leaving app_info as it was.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}

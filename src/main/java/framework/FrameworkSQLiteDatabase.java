/*
 * Adapts the platform SQLiteDatabase to SupportDatabase, forwarding transactions and
 * compileStatement unchanged and running a QueryStatement's SQL through a cursor factory that
 * binds its values.
 */
package framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import db.QueryStatement;
import sqlite.SupportDatabase;

/**
 * SupportDatabase over the platform's SQLiteDatabase.
 */
public final class FrameworkSQLiteDatabase implements SupportDatabase {
    public final SQLiteDatabase database;

    public FrameworkSQLiteDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public Cursor query(final QueryStatement statement) {
        // The factory binds the statement's values with their own types before the query runs.
        return database.rawQueryWithFactory((db, driver, editTable, query) -> {
            // The empty argument array below means the platform binds nothing of its own; every
            // value comes from bindTo, so Long values stay integers rather than strings.
            statement.bindTo(query);
            return new SQLiteCursor(driver, editTable, query);
        }, statement.sql, new String[0], null);
    }

    @Override
    public SQLiteStatement compileStatement(String sql) {
        return database.compileStatement(sql);
    }
}

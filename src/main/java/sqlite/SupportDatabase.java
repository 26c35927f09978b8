/*
 * Abstracts the open database for the storage code: transaction calls, running a QueryStatement
 * and compiling statements; FrameworkSQLiteDatabase implements it over the platform database.
 */
package sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import db.QueryStatement;

/**
 * The open database as the storage layer hands it around.
 */
public interface SupportDatabase {
    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    /** Runs the statement's SQL with its bound values. */
    Cursor query(QueryStatement statement);

    SQLiteStatement compileStatement(String sql);
}

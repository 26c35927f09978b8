/*
 * Base for a database object: a subclass supplies the invalidation tracker at construction and an
 * open helper built from a DatabaseConfiguration. Every transaction and query call goes straight
 * to the helper's current SupportDatabase. Each of those calls dereferences openHelper, so that
 * field must be assigned before any of them. The transaction calls go in the order begin, mark
 * successful, end, and end must be reached even when the work in between fails.
 */
package storage;

import android.database.Cursor;
import android.os.Looper;

import db.QueryStatement;
import migration.Migration;
import sqlite.SupportOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Executor;

/**
 * A database built from a DatabaseConfiguration; its subclass supplies the open helper and the
 * tracked tables.
 */
public abstract class DatabaseBase {
    /**
     * Migrations keyed by start version, then by end version.
     */
    public static class MigrationContainer {
        /**
         * The inner TreeMap keeps end versions sorted, which SchemaCallback.onUpgrade needs for
         * its floorEntry lookup.
         */
        public HashMap<Integer, TreeMap<Integer, Migration>> migrations = new HashMap<>();
    }

    public SupportOpenHelper openHelper;
    public List<Object> callbacks;
    public Executor queryExecutor;
    public boolean allowMainThreadQueries;
    public boolean writeAheadLoggingEnabled;
    public final InvalidationTracker invalidationTracker;

    public DatabaseBase() {
        // This abstract call runs before the subclass's own field initializers, so an
        // implementation must not rely on them.
        invalidationTracker = createInvalidationTracker();
    }

    public abstract SupportOpenHelper createOpenHelper(DatabaseConfiguration configuration);

    public abstract InvalidationTracker createInvalidationTracker();

    /** Refuses database work on the main thread unless it is allowed. */
    public void assertNotMainThread() {
        // Compares the current thread with the main looper's thread; when allowMainThreadQueries
        // is set, the check is skipped entirely.
        if (!allowMainThreadQueries && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Cannot access database on the main thread since it may potentially lock the UI for a long period of time.");
        }
    }

    /** Begins a transaction. */
    public void beginTransaction() {
        openHelper.getDatabase().beginTransaction();
    }

    /** Marks the current transaction successful. */
    public void setTransactionSuccessful() {
        openHelper.getDatabase().setTransactionSuccessful();
    }

    /** Ends the current transaction, committing it only when it was marked successful. */
    public void endTransaction() {
        openHelper.getDatabase().endTransaction();
    }

    public Cursor query(QueryStatement statement) {
        return openHelper.getDatabase().query(statement);
    }
}

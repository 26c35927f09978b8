/*
 * Carries a query's SQL and argument values until it runs: callers bind by 1-based index, bindTo
 * copies the values onto a compiled SQLiteProgram with matching types, and release clears them.
 */
package db;

import android.database.sqlite.SQLiteProgram;

import java.util.Arrays;

/**
 * A query's SQL with its values, bound at 1-based indexes like SQLite's own.
 */
public final class QueryStatement {
    public final String sql;
    public final Object[] values;

    private QueryStatement(String sql, int argCount) {
        this.sql = sql;
        // One extra slot so index n lands in values[n]; argCount 1 gives length 2 and slot 0 stays
        // unused.
        this.values = new Object[argCount + 1];
    }

    public static QueryStatement acquire(String sql, int argCount) {
        return new QueryStatement(sql, argCount);
    }

    public void bindNull(int index) {
        values[index] = null;
    }

    public void bindString(int index, String value) {
        values[index] = value;
    }

    public void bindLong(int index, long value) {
        values[index] = value;
    }

    /** Binds each value to the program with its own type. */
    public void bindTo(SQLiteProgram program) {
        for (int index = 1; index < values.length; index++) {
            Object value = values[index];
            // A never-bound slot is still null and binds as SQL NULL; anything not a Long is cast
            // to String.
            if (value == null) {
                program.bindNull(index);
            } else if (value instanceof Long) {
                program.bindLong(index, (Long) value);
            } else {
                program.bindString(index, (String) value);
            }
        }
    }

    /** Drops the bound values once the query is done. */
    public void release() {
        Arrays.fill(values, null);
    }
}

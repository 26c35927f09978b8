/*
 * Runs one fixed SQL statement against an entity. Each call compiles the SQL on the helper's
 * current database, lets the Binder fill the parameters from the entity, executes it and closes
 * the statement.
 */
package storage;

import android.database.sqlite.SQLiteStatement;

/**
 * One SQL statement on an entity: its binder puts the entity's values into the statement's
 * parameters. insert runs it as an insert, handle as an update or delete.
 */
public final class EntityAdapter<T> {
    public interface Binder<T> {
        void bind(SQLiteStatement statement, T entity);
    }

    public final DatabaseBase database;
    public final String sql;
    public final Binder<T> binder;

    public EntityAdapter(DatabaseBase database, String sql, Binder<T> binder) {
        this.database = database;
        this.sql = sql;
        this.binder = binder;
    }

    /** Inserts the entity and gives its row id. */
    public long insert(T entity) {
        // A fresh statement is compiled per call and closed by try-with-resources even when
        // binding or execution throws; a parameter the binder leaves unbound stays null.
        try (SQLiteStatement statement = database.openHelper.getDatabase().compileStatement(sql)) {
            binder.bind(statement, entity);
            // executeInsert gives -1 when no row was inserted.
            return statement.executeInsert();
        }
    }

    /** Updates or deletes by the entity and gives the number of rows changed. */
    public int handle(T entity) {
        try (SQLiteStatement statement = database.openHelper.getDatabase().compileStatement(sql)) {
            binder.bind(statement, entity);
            return statement.executeUpdateDelete();
        }
    }
}

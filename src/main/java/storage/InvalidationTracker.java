/*
 * Holds, for one database, the tracked table names plus the shadow-table map and the view map
 * passed in.
 */
package storage;

import java.util.Map;
import java.util.Set;

/**
 * The tables a database tracks for changes, with their shadow tables and views.
 */
public final class InvalidationTracker {
    public final DatabaseBase database;
    public final Map<String, String> shadowTablesMap;
    public final Map<String, Set<String>> viewTables;
    public final String[] tableNames;

    public InvalidationTracker(DatabaseBase database, Map<String, String> shadowTablesMap,
            Map<String, Set<String>> viewTables, String... tableNames) {
        this.database = database;
        this.shadowTablesMap = shadowTablesMap;
        this.viewTables = viewTables;
        // The varargs array is kept as passed, not copied.
        this.tableNames = tableNames;
    }
}

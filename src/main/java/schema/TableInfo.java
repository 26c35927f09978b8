package schema;

import android.database.Cursor;

import db.QueryStatement;
import sqlite.SupportDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * A table's columns, foreign keys and indices, as expected by the code or as read from a file.
 */
public final class TableInfo {
    /** createdFrom of a column read from the database file. */
    public static final int CREATED_FROM_DATABASE = 2;

    public final String name;
    /**
     * Map and set equality ignore order, so two tables match however their columns, keys and
     * indices were listed.
     */
    public final Map<String, Column> columns;
    public final Set<ForeignKey> foreignKeys;
    public final Set<Index> indices;

    public TableInfo(String name, Map<String, Column> columns, Set<ForeignKey> foreignKeys, Set<Index> indices) {
        this.name = name;
        this.columns = columns;
        this.foreignKeys = foreignKeys;
        this.indices = indices;
    }

    /** Reads the table as it stands in the file. */
    public static TableInfo read(SupportDatabase db, String table) {
        Map<String, Column> columns = new HashMap<>();
        try (Cursor cursor = query(db, "PRAGMA table_info(`" + table + "`)")) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                columns.put(name, new Column(name, cursor.getString(cursor.getColumnIndexOrThrow("type")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("notnull")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("pk")),
                        cursor.getString(cursor.getColumnIndexOrThrow("dflt_value")), CREATED_FROM_DATABASE));
            }
        }
        // Foreign keys are listed a row per column pair, grouped by id and ordered by seq.
        Map<Integer, ForeignKey> keys = new TreeMap<>();
        try (Cursor cursor = query(db, "PRAGMA foreign_key_list(`" + table + "`)")) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                // A composite key comes as several rows with one id; the first row builds the
                // ForeignKey and every row adds its from and to column. Example: rows (0, a to x)
                // and (0, b to y) give one key with columns [a, b] and references [x, y].
                ForeignKey key = keys.get(id);
                if (key == null) {
                    key = new ForeignKey(cursor.getString(cursor.getColumnIndexOrThrow("table")),
                            cursor.getString(cursor.getColumnIndexOrThrow("on_delete")),
                            cursor.getString(cursor.getColumnIndexOrThrow("on_update")), new ArrayList<>(), new ArrayList<>());
                    keys.put(id, key);
                }
                key.columnNames.add(cursor.getString(cursor.getColumnIndexOrThrow("from")));
                key.referenceColumnNames.add(cursor.getString(cursor.getColumnIndexOrThrow("to")));
            }
        }
        // SQLite's own indices for primary keys and unique constraints are not indices of the schema.
        Set<Index> indices = new HashSet<>();
        try (Cursor cursor = query(db, "PRAGMA index_list(`" + table + "`)")) {
            while (cursor.moveToNext()) {
                String indexName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                if (indexName.startsWith("sqlite_autoindex_")) {
                    continue;
                }
                // The unique column is 1 for a unique index and 0 otherwise.
                boolean unique = cursor.getInt(cursor.getColumnIndexOrThrow("unique")) == 1;
                // The TreeMap orders the columns by seqno, so rows seqno 1 b and seqno 0 a give
                // [a, b], the index's own column order.
                Map<Integer, String> ordered = new TreeMap<>();
                try (Cursor info = query(db, "PRAGMA index_info(`" + indexName + "`)")) {
                    while (info.moveToNext()) {
                        ordered.put(info.getInt(info.getColumnIndexOrThrow("seqno")),
                                info.getString(info.getColumnIndexOrThrow("name")));
                    }
                }
                indices.add(new Index(indexName, unique, new ArrayList<>(ordered.values())));
            }
        }
        // Keys go into a HashSet, dropping their ids, so only their content is compared.
        return new TableInfo(table, columns, new HashSet<>(keys.values()), indices);
    }

    private static Cursor query(SupportDatabase db, String sql) {
        return db.query(QueryStatement.acquire(sql, 0));
    }

    @Override
    public boolean equals(Object o) {
        // Any non-TableInfo, null included, is unequal.
        if (!(o instanceof TableInfo)) {
            return false;
        }
        TableInfo other = (TableInfo) o;
        return name.equals(other.name) && columns.equals(other.columns)
                && foreignKeys.equals(other.foreignKeys) && indices.equals(other.indices);
    }

    @Override
    public int hashCode() {
        // Indices are left out of the hash; since equals also compares them, equal tables still
        // hash alike.
        return Objects.hash(name, columns, foreignKeys);
    }

    @Override
    public String toString() {
        return "TableInfo{name='" + name + "', columns=" + columns + ", foreignKeys=" + foreignKeys
                + ", indices=" + indices + "}";
    }

    public static final class Column {
        public final String name;
        public final String type;
        /** SQLite's type affinity of type, which is what two columns' types are compared by. */
        public final String affinity;
        public final boolean notNull;
        /**
         * 1-based position within the primary key, 0 for a column outside it.
         */
        public final int primaryKeyPosition;
        public final String defaultValue;
        /**
         * Set to CREATED_FROM_DATABASE for columns read from a file; any other value marks an
         * expected column, which only matters when defaults are compared.
         */
        public final int createdFrom;

        public Column(String name, String type, boolean notNull, int primaryKeyPosition, String defaultValue, int createdFrom) {
            this.name = name;
            this.type = type;
            this.affinity = affinity(type);
            this.notNull = notNull;
            this.primaryKeyPosition = primaryKeyPosition;
            this.defaultValue = defaultValue;
            this.createdFrom = createdFrom;
        }

        /** SQLite's rules, in their order: INT, then CHAR, CLOB or TEXT, then BLOB or none, then REAL, FLOA or DOUB. */
        private static String affinity(String type) {
            // A null type counts as empty and so gets BLOB; Locale.US keeps the uppercasing stable
            // under locales such as Turkish.
            String upper = type == null ? "" : type.toUpperCase(Locale.US);
            // The order of the tests decides mixed names. Example: VARCHAR(20) gives TEXT, DOUBLE
            // gives REAL, DECIMAL(10,5) gives NUMERIC, and FLOATING POINT gives INTEGER because
            // POINT contains INT.
            if (upper.contains("INT")) {
                return "INTEGER";
            } else if (upper.contains("CHAR") || upper.contains("CLOB") || upper.contains("TEXT")) {
                return "TEXT";
            } else if (upper.isEmpty() || upper.contains("BLOB")) {
                return "BLOB";
            } else if (upper.contains("REAL") || upper.contains("FLOA") || upper.contains("DOUB")) {
                return "REAL";
            }
            return "NUMERIC";
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Column)) {
                return false;
            }
            Column other = (Column) o;
            // A default is compared only where the expected side names one.
            boolean defaultsMatch = Objects.equals(defaultValue, other.defaultValue)
                    || (defaultValue == null && createdFrom != CREATED_FROM_DATABASE)
                    || (other.defaultValue == null && other.createdFrom != CREATED_FROM_DATABASE);
            // Types are compared by affinity, so VARCHAR(20) and TEXT match.
            return name.equals(other.name) && affinity.equals(other.affinity) && notNull == other.notNull
                    && primaryKeyPosition == other.primaryKeyPosition && defaultsMatch;
        }

        @Override
        public int hashCode() {
            // Defaults and type stay out of the hash because equals may ignore the first and
            // compares only the affinity of the second.
            return Objects.hash(name, affinity, notNull, primaryKeyPosition);
        }

        @Override
        public String toString() {
            return "Column{name='" + name + "', type='" + type + "', affinity='" + affinity + "', notNull=" + notNull
                    + ", primaryKeyPosition=" + primaryKeyPosition + ", defaultValue='" + defaultValue + "'}";
        }
    }

    public static final class Index {
        public final String name;
        public final boolean unique;
        public final List<String> columns;

        public Index(String name, boolean unique, List<String> columns) {
            this.name = name;
            this.unique = unique;
            this.columns = columns;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Index)) {
                return false;
            }
            Index other = (Index) o;
            // Column lists compare in order, so an index on (a, b) differs from one on (b, a).
            return name.equals(other.name) && unique == other.unique && columns.equals(other.columns);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, unique, columns);
        }

        @Override
        public String toString() {
            return "Index{name='" + name + "', unique=" + unique + ", columns=" + columns + "}";
        }
    }

    /**
     * A key has no name of its own; two keys are equal when target table, both actions and the
     * ordered column pairs all match.
     */
    public static final class ForeignKey {
        public final String referenceTable;
        public final String onDelete;
        public final String onUpdate;
        public final List<String> columnNames;
        public final List<String> referenceColumnNames;

        public ForeignKey(String referenceTable, String onDelete, String onUpdate, List<String> columnNames,
                List<String> referenceColumnNames) {
            this.referenceTable = referenceTable;
            this.onDelete = onDelete;
            this.onUpdate = onUpdate;
            this.columnNames = columnNames;
            this.referenceColumnNames = referenceColumnNames;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ForeignKey)) {
                return false;
            }
            ForeignKey other = (ForeignKey) o;
            return referenceTable.equals(other.referenceTable) && onDelete.equals(other.onDelete)
                    && onUpdate.equals(other.onUpdate) && columnNames.equals(other.columnNames)
                    && referenceColumnNames.equals(other.referenceColumnNames);
        }

        @Override
        public int hashCode() {
            return Objects.hash(referenceTable, onDelete, onUpdate, columnNames, referenceColumnNames);
        }

        @Override
        public String toString() {
            return "ForeignKey{referenceTable='" + referenceTable + "', onDelete='" + onDelete + "', onUpdate='"
                    + onUpdate + "', columnNames=" + columnNames + ", referenceColumnNames=" + referenceColumnNames + "}";
        }
    }
}

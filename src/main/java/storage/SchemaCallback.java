/*
 * Drives schema setup for an open helper: onCreate builds tables through the Callback, and
 * onUpgrade walks the configuration's migration map. Both end with the Callback's validation,
 * which throws when the schema is reported invalid.
 */
package storage;

import java.util.Map;
import java.util.TreeMap;

import migration.Migration;
import sqlite.SupportDatabase;

/**
 * Creates a new file's tables, migrates an older file, and validates the schema after either.
 */
public final class SchemaCallback {
    public interface Callback {
        void createTables(SupportDatabase db);

        ValidationResult onValidateSchema(SupportDatabase db);
    }

    public static final class ValidationResult {
        public final boolean valid;
        public final String message;

        public ValidationResult(boolean valid, String message) {
            this.valid = valid;
            this.message = message;
        }
    }

    public final DatabaseConfiguration configuration;
    public final Callback callback;

    public SchemaCallback(DatabaseConfiguration configuration, Callback callback) {
        this.configuration = configuration;
        this.callback = callback;
    }

    public void onCreate(SupportDatabase db) {
        callback.createTables(db);
        validate(db);
    }

    /**
     * Runs the migrations from oldVersion to newVersion, each step going as far as it can without
     * passing the target.
     */
    public void onUpgrade(SupportDatabase db, int oldVersion, int newVersion) {
        int version = oldVersion;
        while (version < newVersion) {
            TreeMap<Integer, Migration> targets = configuration.migrationContainer.migrations.get(version);
            // Picks the migration from the current version with the highest end not above
            // newVersion. Example: with 1→2, 1→3 and 3→4 stored, upgrading 1 to 4 runs 1→3 and
            // then 3→4.
            Map.Entry<Integer, Migration> step = targets == null ? null : targets.floorEntry(newVersion);
            // A missing start entry, no end within range, or an end not above the current version
            // all throw, which also stops a step that would loop in place.
            if (step == null || step.getKey() <= version) {
                throw new IllegalStateException("A migration from " + oldVersion + " to " + newVersion
                        + " was required but not found.");
            }
            step.getValue().migrate(db);
            version = step.getKey();
        }
        // When oldVersion already equals newVersion, the loop is skipped and only validation runs.
        validate(db);
    }

    private void validate(SupportDatabase db) {
        ValidationResult result = callback.onValidateSchema(db);
        if (!result.valid) {
            throw new IllegalStateException("Migration didn't properly handle: " + result.message);
        }
    }
}

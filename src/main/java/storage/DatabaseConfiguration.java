/*
 * Immutable bundle of the settings a database is built from: context, file name, helper factory,
 * migrations, executors and flags, all fixed in the constructor.
 */
package storage;

import android.content.Context;

import framework.FrameworkOpenHelperFactory;

import java.util.concurrent.Executor;

/**
 * What a database is built with.
 */
public final class DatabaseConfiguration {
    public final Context context;
    public final String name;
    public final FrameworkOpenHelperFactory factory;
    public final DatabaseBase.MigrationContainer migrationContainer;
    public final int journalMode;
    public final Executor queryExecutor;
    public final Executor transactionExecutor;
    public final boolean multiInstanceInvalidation;
    public final boolean requireMigration;

    public DatabaseConfiguration(Context context, String name, FrameworkOpenHelperFactory factory,
            DatabaseBase.MigrationContainer migrationContainer, int journalMode, Executor queryExecutor,
            Executor transactionExecutor, boolean multiInstanceInvalidation, boolean requireMigration) {
        this.context = context;
        this.name = name;
        this.factory = factory;
        // The container is shared by reference, so migrations added to its map afterwards are
        // still seen by SchemaCallback.onUpgrade.
        this.migrationContainer = migrationContainer;
        this.journalMode = journalMode;
        this.queryExecutor = queryExecutor;
        this.transactionExecutor = transactionExecutor;
        this.multiInstanceInvalidation = multiInstanceInvalidation;
        this.requireMigration = requireMigration;
    }
}

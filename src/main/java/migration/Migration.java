/*
 * Subclasses give migrate the schema change; every instance covers the same fixed version range,
 * whichever subclass it is.
 */
package migration;

import sqlite.SupportDatabase;

/**
 * Moves a database file from startVersion to endVersion.
 */
public abstract class Migration {
    public final int startVersion;
    public final int endVersion;

    /** The step from version 1 to the current version 2. */
    public Migration() {
        startVersion = 1;
        endVersion = 2;
    }

    public abstract void migrate(SupportDatabase database);
}

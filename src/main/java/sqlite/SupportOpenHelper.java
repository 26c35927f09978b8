/*
 * Interface for switching write-ahead logging and getting the open database.
 */
package sqlite;

/**
 * Opens the database file on first use.
 */
public interface SupportOpenHelper {
    void setWriteAheadLoggingEnabled(boolean enabled);

    SupportDatabase getDatabase();
}

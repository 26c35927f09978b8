/*
 * Framework SQLiteOpenHelper base that also meets SupportOpenHelper and keeps a
 * DatabaseConfiguration in a public field, assigned after construction.
 */
package storage;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import sqlite.SupportOpenHelper;

/**
 * An open helper that carries the configuration it was built with.
 */
public abstract class ConfigurableOpenHelper extends SQLiteOpenHelper implements SupportOpenHelper {
    public DatabaseConfiguration configuration;

    public ConfigurableOpenHelper(Context context, String name, int version) {
        // A null cursor factory gives the framework's default cursors.
        super(context, name, null, version);
    }
}

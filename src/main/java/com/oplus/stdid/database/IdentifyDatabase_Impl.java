/*
 * Concrete database that IdentifyDatabase loads by name. createOpenHelper wraps two callbacks in a
 * SchemaCallback. createTables builds app_info with its index, dev_info, and the master table
 * holding the identity hash, while onValidateSchema compares the tables on disk with the expected
 * columns and indices. The resulting FrameworkOpenHelper opens the file named in the
 * configuration. createInvalidationTracker watches both tables, and getDao lazily creates one
 * IdentifyDatabaseImpl per database instance.
 */
package com.oplus.stdid.database;

import android.content.Context;

import dao.IdentifyDatabaseBase;
import dao.IdentifyDatabaseImpl;
import framework.FrameworkOpenHelper;
import framework.FrameworkSQLiteDatabase;
import schema.TableInfo;
import sqlite.SupportDatabase;
import sqlite.SupportOpenHelper;
import storage.DatabaseConfiguration;
import storage.InvalidationTracker;
import storage.SchemaCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class IdentifyDatabase_Impl extends IdentifyDatabase {
  /**
   * Volatile for the double-checked creation in getDao.
   */
  public volatile IdentifyDatabaseImpl dao;

  @Override
  public final SupportOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SchemaCallback _openCallback = new SchemaCallback(configuration, new SchemaCallback.Callback() {
      @Override
      public void createTables(final SupportDatabase _db) {
        final FrameworkSQLiteDatabase _frameworkDb = (FrameworkSQLiteDatabase) _db;
        // The column set matches AppIdentifyInfo and already includes message, so a freshly
        // created table needs no migration for it; IF NOT EXISTS leaves existing tables untouched.
        _frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS `app_info` (`packageName` TEXT NOT NULL, `licenceCode` TEXT, `createTime` INTEGER NOT NULL, `cacheValidity` INTEGER NOT NULL, `message` TEXT, PRIMARY KEY(`packageName`))");
        // Index on the primary-key column; it must keep this exact name because onValidateSchema
        // expects it.
        _frameworkDb.execSQL("CREATE INDEX IF NOT EXISTS `index_app_info_packageName` ON `app_info` (`packageName`)");
        // DUID is the primary key, and all three columns are NOT NULL, matching the expected
        // TableInfo in onValidateSchema.
        _frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS `dev_info` (`licenceCode` TEXT NOT NULL, `userId` INTEGER NOT NULL, `DUID` TEXT NOT NULL, PRIMARY KEY(`DUID`))");
        _frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps a single row holding the identity hash, even
        // when this runs again.
        _frameworkDb.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '092b331fd82fbae30d4ecce1abe54468')");
      }

      @Override
      public SchemaCallback.ValidationResult onValidateSchema(final SupportDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAppInfo = new HashMap<String, TableInfo.Column>(5);
        // The boolean and the first number mirror NOT NULL and the primary-key position from the
        // CREATE statement: packageName is true,1 and licenceCode is false,0. Changing a column
        // here without changing createTables makes validation fail.
        _columnsAppInfo.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1, null, 1));
        _columnsAppInfo.put("licenceCode", new TableInfo.Column("licenceCode", "TEXT", false, 0, null, 1));
        _columnsAppInfo.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
        _columnsAppInfo.put("cacheValidity", new TableInfo.Column("cacheValidity", "INTEGER", true, 0, null, 1));
        _columnsAppInfo.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppInfo = new HashSet<TableInfo.Index>(1);
        _indicesAppInfo.add(new TableInfo.Index("index_app_info_packageName", false, Arrays.asList("packageName")));
        final TableInfo _infoAppInfo = new TableInfo("app_info", _columnsAppInfo, _foreignKeysAppInfo, _indicesAppInfo);
        // Reads the real table and compares it; app_info is checked first, so a mismatch there
        // returns before dev_info is looked at, with both the expected and the found form in the
        // message.
        final TableInfo _existingAppInfo = TableInfo.read(_db, "app_info");
        if (!_infoAppInfo.equals(_existingAppInfo)) {
          return new SchemaCallback.ValidationResult(false, "app_info(com.oplus.stdid.database.AppIdentifyInfo).\n"
                  + " Expected:\n" + _infoAppInfo + "\n"
                  + " Found:\n" + _existingAppInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsDevInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsDevInfo.put("licenceCode", new TableInfo.Column("licenceCode", "TEXT", true, 0, null, 1));
        _columnsDevInfo.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, 1));
        _columnsDevInfo.put("DUID", new TableInfo.Column("DUID", "TEXT", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDevInfo = new TableInfo("dev_info", _columnsDevInfo, _foreignKeysDevInfo, _indicesDevInfo);
        final TableInfo _existingDevInfo = TableInfo.read(_db, "dev_info");
        if (!_infoDevInfo.equals(_existingDevInfo)) {
          return new SchemaCallback.ValidationResult(false, "dev_info(com.oplus.stdid.database.DeveloperIdentifyInfo).\n"
                  + " Expected:\n" + _infoDevInfo + "\n"
                  + " Found:\n" + _existingDevInfo);
        }
        // Reached only when both tables match.
        return new SchemaCallback.ValidationResult(true, null);
      }
    });
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // The context must be non-null; the name comes from the configuration and is id.db when built
    // by IdentifyDatabase.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    return new FrameworkOpenHelper(_context, _name, _openCallback);
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, and only app_info and dev_info are tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_info","dev_info");
  }

  @Override
  public final IdentifyDatabaseBase getDao() {
    // Returns the built DAO without locking; otherwise it locks on this and checks again, so only
    // one IdentifyDatabaseImpl is created.
    if (dao != null) {
      return dao;
    } else {
      synchronized(this) {
        if(dao == null) {
          dao = new IdentifyDatabaseImpl(this);
        }
        return dao;
      }
    }
  }
}

/*
 * Room database with one table, duplicates, at schema version 1. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops and checks that table, and passes it to the SQLite
 * helper factory taken from the configuration. Each open stores the connection in mDatabase and
 * starts the invalidation tracker, which watches only duplicates. clearAllTables empties the table
 * inside a transaction and then shrinks the file. dublicateDao builds one DuplicateDao_Impl on
 * first use and returns it on every later call.
 */
package com.tz.co.wadau.phonecleaner.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.tz.co.wadau.phonecleaner.dao.DuplicateDao;
import com.tz.co.wadau.phonecleaner.dao.DuplicateDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so the unlocked first check in dublicateDao sees a DAO that another thread fully
  // built under the lock.
  private volatile DuplicateDao _duplicateDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The identity hash is the MD5 of the duplicates CREATE statement below. It is stored in
    // room_master_table on create and compared on every open, so it must change whenever the
    // schema does.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs when the file is new. AUTOINCREMENT stops SQLite from reusing ids of deleted rows.
      // The master row always has id 42, so INSERT OR REPLACE overwrites it and never adds a
      // second row.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `duplicates` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `path` TEXT, `size` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '33445cd93e885b11fd58b65f5bfd973c')");
      }

      // Drops only the entity table. room_master_table stays, and createAllTables later overwrites
      // its row 42.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `duplicates`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null, so it is checked first. The size is read once before the loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the tracker is set up on it before user callbacks run, so a
        // callback that queries finds both ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before any migration step alters tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty: nothing has to be rebuilt after a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column types, nullability and key position must match Duplicate as created above.
        final HashMap<String, TableInfo.Column> _columnsDuplicates = new HashMap<String, TableInfo.Column>(4);
        // Column arguments are name, type affinity, not-null and primary-key position. id is key
        // column 1, and 0 means the column is not part of the key. size is a Java long, so it is
        // INTEGER and not null, while the String columns may be null.
        _columnsDuplicates.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDuplicates.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDuplicates.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDuplicates.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys and no indices are expected. An index added to the file without one on
        // the entity makes the comparison below fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDuplicates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDuplicates = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDuplicates = new TableInfo("duplicates", _columnsDuplicates, _foreignKeysDuplicates, _indicesDuplicates);
        final TableInfo _existingDuplicates = TableInfo.read(_db, "duplicates");
        // For example, a file whose size column allows null differs here, and RoomOpenHelper fails
        // the open with this Expected/Found text.
        if (! _infoDuplicates.equals(_existingDuplicates)) {
          return new RoomOpenHelper.ValidationResult(false, "duplicates(com.tz.co.wadau.phonecleaner.model.Duplicate).\n"
                  + " Expected:\n" + _infoDuplicates + "\n"
                  + " Found:\n" + _existingDuplicates);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "33445cd93e885b11fd58b65f5bfd973c", "33445cd93e885b11fd58b65f5bfd973c");
    // The database name comes from the Room configuration, so the helper opens the same file Room
    // was built for.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views, so writes are tracked on duplicates alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "duplicates");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `duplicates`");
      super.setTransactionSuccessful();
    } finally {
      // Without setTransactionSuccessful, for example when the DELETE throws, endTransaction rolls
      // the delete back.
      super.endTransaction();
      // Checkpoint and VACUUM so the deleted rows are removed from the file too.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when a caller's outer transaction
      // is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DuplicateDao dublicateDao() {
    // One DAO per database, created on first use.
    if (_duplicateDao != null) {
      return _duplicateDao;
    } else {
      synchronized(this) {
        // Checked again under the lock: two threads that both passed the unlocked check still
        // create only one DAO.
        if(_duplicateDao == null) {
          _duplicateDao = new DuplicateDao_Impl(this);
        }
        return _duplicateDao;
      }
    }
  }
}

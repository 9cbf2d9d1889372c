/*
 * Implements the Room database for the single video_status table. It creates the table on first
 * open, drops it on destructive migration, and checks the on-disk schema against the expected
 * columns. It also clears all rows and creates the DAO lazily. The Room runtime calls
 * createOpenHelper and createInvalidationTracker, and the open-helper delegate then runs create,
 * open and validate at the matching lifecycle points. The DAO instance is shared and created at
 * most once per database object.
 */
package com.ai.fly.video.db;

import androidx.room.util.TableInfo;
import androidx.room.RoomOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;

import video.status.db.VideoStatusDao;
import video.status.db.VideoStatusDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class StatusVideoDatabase_Impl extends StatusVideoDatabase {
  /**
   * volatile so the unsynchronized null check in getStatusDao sees a fully published instance.
   */
  public volatile VideoStatusDao _videoStatusDao;

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Empty maps, because there are no FTS shadow tables and no views; only video_status is
    // watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "video_status");
  }

  @Override
  public androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 2 matches the @Database version, and the two hash strings passed at
    // the end are compared with the stored identity hash.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Only id, video and cover allow NULL. This must stay in step with the column list in
        // onValidateSchema, or validation fails after creation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_status` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `video` TEXT, `cover` TEXT, `duration` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `downloaded` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash that Room reads back on later opens to detect a schema
        // change.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd0a3e97526c9e8812e6f422258668459')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Registered callbacks are told about the destructive migration after the table is
        // dropped.
        _db.execSQL("DROP TABLE IF EXISTS `video_status`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker and callbacks run, since both may use
        // the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before migrating. No FTS tables are declared here, so this has
        // nothing to act on unless the schema changes.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Each Column gives name, type, not-null flag, primary-key position and default. id is the
        // only column with position 1, and duration through time are not-null, matching the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsVideoStatus = new HashMap<String, TableInfo.Column>(10);
        _columnsVideoStatus.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsVideoStatus.put("video", new TableInfo.Column("video", "TEXT", false, 0, null, 1));
        _columnsVideoStatus.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, 1));
        _columnsVideoStatus.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsVideoStatus.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, 1));
        _columnsVideoStatus.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, 1));
        _columnsVideoStatus.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0, null, 1));
        _columnsVideoStatus.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
        _columnsVideoStatus.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, 1));
        _columnsVideoStatus.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoStatus = new TableInfo("video_status", _columnsVideoStatus, _foreignKeysVideoStatus, _indicesVideoStatus);
        final TableInfo _existingVideoStatus = TableInfo.read(_db, "video_status");
        // Any difference in columns, foreign keys or indices returns a failed result whose message
        // carries both the expected and the found table info.
        if (! _infoVideoStatus.equals(_existingVideoStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "video_status(com.ai.fly.video.db.StatusVideoRecord).\n"
                  + " Expected:\n" + _infoVideoStatus + "\n"
                  + " Found:\n" + _existingVideoStatus);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d0a3e97526c9e8812e6f422258668459", "4711e985f60c9ccf114754f3d928bf35");
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfig.name(configuration.name);
    _sqliteConfig.callback(_openCallback);
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig.build());
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the delete, checkpoint and VACUUM below block
    // on disk I/O.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deletes rows but keeps the table; the delete commits only if setTransactionSuccessful is
      // reached.
      _db.execSQL("DELETE FROM `video_status`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint runs even when the delete failed, folding logged pages back into the
      // main file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped when an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public VideoStatusDao getStatusDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists.
    if (_videoStatusDao != null) {
      return _videoStatusDao;
    } else {
      synchronized(this) {
        // Re-checked under the lock so two threads racing past the first check still create only
        // one DAO.
        if(_videoStatusDao == null) {
          _videoStatusDao = new VideoStatusDaoImpl(this);
        }
        return _videoStatusDao;
      }
    }
  }
}

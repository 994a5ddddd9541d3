/*
 * Concrete Room database for the video table at schema version 4. Its open helper creates the
 * table on first use, runs migrations or destructive rebuilds through RoomOpenHelper, and checks
 * the table on disk against the expected columns. The invalidation tracker watches the video
 * table, clearAllTables empties it, and videoDao lazily builds a single VideoDaoImpl bound to this
 * database.
 */
package com.torveren.videoconvert.model.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class BaseAppDatabase_Impl extends BaseAppDatabase {
  private volatile VideoDao _videoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 4 is the schema version, the same as the target of MIGRATION_3_4, so upgraded databases end
    // at it.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // abs_path is the primary key, so there is one row per path, matching Video's equality by
        // path. Booleans are stored as INTEGER NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video` (`abs_path` TEXT NOT NULL, `name` TEXT, `size` INTEGER NOT NULL, `dir_path` TEXT, `dir_name` TEXT, `total_time` INTEGER NOT NULL, `play_time` INTEGER NOT NULL, `last_modified` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `is_converted` INTEGER NOT NULL, `creation` INTEGER NOT NULL, `file_type` TEXT, `first_ts_path` TEXT, `ts_num` INTEGER NOT NULL, `declared_ts_num` INTEGER NOT NULL, `is_encrypt` INTEGER NOT NULL, `video_type` INTEGER NOT NULL, PRIMARY KEY(`abs_path`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored identity hash equals the one passed to RoomOpenHelper below, which lets a
        // later open detect a schema change.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '39550b0c992b0d179dc28c6fb4f7ab91')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // On the destructive path the table is dropped and each registered callback is told of it.
        _db.execSQL("DROP TABLE IF EXISTS `video`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the tracker starts and the callbacks run, since both may use the open
        // database.
        mDatabase = _db;
        BaseAppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops FTS sync triggers before the migration SQL runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives the name, type, not-null flag and primary key position. abs_path alone
        // has position 1.
        final HashMap<String, TableInfo.Column> _columnsVideo = new HashMap<String, TableInfo.Column>(17);
        _columnsVideo.put("abs_path", new TableInfo.Column("abs_path", "TEXT", true, 1, null, 1));
        _columnsVideo.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsVideo.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("dir_path", new TableInfo.Column("dir_path", "TEXT", false, 0, null, 1));
        _columnsVideo.put("dir_name", new TableInfo.Column("dir_name", "TEXT", false, 0, null, 1));
        _columnsVideo.put("total_time", new TableInfo.Column("total_time", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("play_time", new TableInfo.Column("play_time", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("last_modified", new TableInfo.Column("last_modified", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("is_converted", new TableInfo.Column("is_converted", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("creation", new TableInfo.Column("creation", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("file_type", new TableInfo.Column("file_type", "TEXT", false, 0, null, 1));
        _columnsVideo.put("first_ts_path", new TableInfo.Column("first_ts_path", "TEXT", false, 0, null, 1));
        _columnsVideo.put("ts_num", new TableInfo.Column("ts_num", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("declared_ts_num", new TableInfo.Column("declared_ts_num", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("is_encrypt", new TableInfo.Column("is_encrypt", "INTEGER", true, 0, null, 1));
        _columnsVideo.put("video_type", new TableInfo.Column("video_type", "INTEGER", true, 0, null, 1));
        // The table has no foreign keys or indices, so empty sets are what must match.
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideo = new TableInfo("video", _columnsVideo, _foreignKeysVideo, _indicesVideo);
        // Reads the actual table. Any difference, such as a column a migration did not add, fails
        // validation with both schemas in the message.
        final TableInfo _existingVideo = TableInfo.read(_db, "video");
        if (!_infoVideo.equals(_existingVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "video(com.torveren.videoconvert.bean.Video).\n"
                  + " Expected:\n" + _infoVideo + "\n"
                  + " Found:\n" + _existingVideo);
        }
        // Matching schemas let the open go ahead.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "39550b0c992b0d179dc28c6fb4f7ab91", "6c264eda7d7002a6bdc2175b18e6d1d4");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, and only video is tracked, so its observers hear of
    // changes to it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "video");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete commits only if setTransactionSuccessful is reached; otherwise endTransaction
      // rolls it back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `video`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes pending pages to the main file.
      // VACUUM runs only outside any transaction, because SQLite does not allow it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public VideoDao videoDao() {
    // Double-checked creation: the volatile field lets later calls skip the lock, and the second
    // check stops two threads from building two instances.
    if (_videoDao != null) {
      return _videoDao;
    } else {
      synchronized(this) {
        if(_videoDao == null) {
          _videoDao = new VideoDaoImpl(this);
        }
        return _videoDao;
      }
    }
  }
}

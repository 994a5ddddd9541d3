/*
 * Persists Video objects in the `video` table, keyed for deletes and updates by abs_path, through
 * three prepared statements that each map the object's fields to numbered parameters. Every write
 * method checks it is not inside a suspending transaction, opens a transaction, runs its statement
 * for one object or a list, and marks success only if the statement returned, so a thrown error
 * rolls the whole call back. getAll reads every row into new Video objects, reversing the same
 * column-to-field mapping. The insert, update and read mappings must stay in step with each other
 * and with the table's columns.
 */
package com.torveren.videoconvert.model.local;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torveren.videoconvert.bean.Video;

import java.util.ArrayList;
import java.util.List;

public final class VideoDaoImpl implements VideoDao {
  private final RoomDatabase database;

  /**
   * Used by insert and insertAll; with OR ABORT, a row that breaks a table constraint makes the
   * statement throw rather than replace or skip it.
   */
  private final EntityInsertionAdapter<Video> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<Video> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<Video> updateAdapter;

  public VideoDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertAdapter = new EntityInsertionAdapter<Video>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes parameter numbers 1 to 17 in bind below; a new column needs
        // matching changes here, in both bind methods and in getAll.
        return "INSERT OR ABORT INTO `video` (`abs_path`,`name`,`size`,`dir_path`,`dir_name`,`total_time`,`play_time`,`last_modified`,`is_new`,`is_converted`,`creation`,`file_type`,`first_ts_path`,`ts_num`,`declared_ts_num`,`is_encrypt`,`video_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Video value) {
        // Nullable strings need the explicit bindNull branch because bindString does not accept
        // null.
        if (value.absPath == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.absPath);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindLong(3, value.size);
        if (value.dirPath == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.dirPath);
        }
        if (value.dirName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.dirName);
        }
        stmt.bindLong(6, value.totalTime);
        stmt.bindLong(7, value.playTime);
        stmt.bindLong(8, value.lastModified);
        // Booleans are stored as 1 or 0; getAll turns any non-zero value back into true.
        final int _tmp = value.isNew ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1 = value.isConverted ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        stmt.bindLong(11, value.creation);
        if (value.fileType == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.fileType);
        }
        if (value.firstTsPath == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.firstTsPath);
        }
        // The field realTsNum is stored in the column named ts_num.
        stmt.bindLong(14, value.realTsNum);
        stmt.bindLong(15, value.declaredTsNum);
        // isEncrypt and videoType are plain integers, written without conversion.
        stmt.bindLong(16, value.isEncrypt);
        stmt.bindLong(17, value.videoType);
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Video>(__db) {
      @Override
      public String createQuery() {
        // Only abs_path picks the row to delete; the other fields are ignored. A null absPath
        // binds NULL, and `abs_path = NULL` is never true in SQL, so nothing is deleted.
        return "DELETE FROM `video` WHERE `abs_path` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Video value) {
        if (value.absPath == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.absPath);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Video>(__db) {
      @Override
      public String createQuery() {
        // abs_path is both rewritten and used as the key, with the same value bound to both, so an
        // update cannot move a row to a new path: changing absPath on the object makes the WHERE
        // look for the new path instead.
        return "UPDATE OR ABORT `video` SET `abs_path` = ?,`name` = ?,`size` = ?,`dir_path` = ?,`dir_name` = ?,`total_time` = ?,`play_time` = ?,`last_modified` = ?,`is_new` = ?,`is_converted` = ?,`creation` = ?,`file_type` = ?,`first_ts_path` = ?,`ts_num` = ?,`declared_ts_num` = ?,`is_encrypt` = ?,`video_type` = ? WHERE `abs_path` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Video value) {
        if (value.absPath == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.absPath);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindLong(3, value.size);
        if (value.dirPath == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.dirPath);
        }
        if (value.dirName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.dirName);
        }
        stmt.bindLong(6, value.totalTime);
        stmt.bindLong(7, value.playTime);
        stmt.bindLong(8, value.lastModified);
        final int _tmp = value.isNew ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1 = value.isConverted ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        stmt.bindLong(11, value.creation);
        if (value.fileType == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.fileType);
        }
        if (value.firstTsPath == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.firstTsPath);
        }
        stmt.bindLong(14, value.realTsNum);
        stmt.bindLong(15, value.declaredTsNum);
        stmt.bindLong(16, value.isEncrypt);
        stmt.bindLong(17, value.videoType);
        // Parameter 18 is the WHERE key and repeats parameter 1.
        if (value.absPath == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.absPath);
        }
      }
    };
  }

  /**
   * Loads the whole table into memory; with no ORDER BY, the list is in whatever order SQLite
   * returns.
   */
  @Override
  public List<Video> getAll() {
    final String _sql = "SELECT * FROM video";
    // The pooled query object is handed back in the finally block once the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // before any row is read.
      final int _cursorIndexOfAbsPath = CursorUtil.getColumnIndexOrThrow(_cursor, "abs_path");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfDirPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dir_path");
      final int _cursorIndexOfDirName = CursorUtil.getColumnIndexOrThrow(_cursor, "dir_name");
      final int _cursorIndexOfTotalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time");
      final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "play_time");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified");
      final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "is_new");
      final int _cursorIndexOfIsConverted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_converted");
      final int _cursorIndexOfCreation = CursorUtil.getColumnIndexOrThrow(_cursor, "creation");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfFirstTsPath = CursorUtil.getColumnIndexOrThrow(_cursor, "first_ts_path");
      final int _cursorIndexOfRealTsNum = CursorUtil.getColumnIndexOrThrow(_cursor, "ts_num");
      final int _cursorIndexOfDeclaredTsNum = CursorUtil.getColumnIndexOrThrow(_cursor, "declared_ts_num");
      final int _cursorIndexOfIsEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "is_encrypt");
      final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_type");
      // Presized to the row count so the list does not grow while filling.
      final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Video _item;
        _item = new Video();
        _item.absPath = _cursor.getString(_cursorIndexOfAbsPath);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.size = _cursor.getLong(_cursorIndexOfSize);
        _item.dirPath = _cursor.getString(_cursorIndexOfDirPath);
        _item.dirName = _cursor.getString(_cursorIndexOfDirName);
        _item.totalTime = _cursor.getLong(_cursorIndexOfTotalTime);
        _item.playTime = _cursor.getLong(_cursorIndexOfPlayTime);
        _item.lastModified = _cursor.getLong(_cursorIndexOfLastModified);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsNew);
        _item.isNew = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsConverted);
        _item.isConverted = _tmp_1 != 0;
        _item.creation = _cursor.getInt(_cursorIndexOfCreation);
        _item.fileType = _cursor.getString(_cursorIndexOfFileType);
        _item.firstTsPath = _cursor.getString(_cursorIndexOfFirstTsPath);
        _item.realTsNum = _cursor.getInt(_cursorIndexOfRealTsNum);
        _item.declaredTsNum = _cursor.getInt(_cursorIndexOfDeclaredTsNum);
        _item.isEncrypt = _cursor.getInt(_cursorIndexOfIsEncrypt);
        _item.videoType = _cursor.getInt(_cursorIndexOfVideoType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Writes one row in its own transaction; an exception from the adapter skips
   * setTransactionSuccessful, so endTransaction rolls back.
   */
  @Override
  public void insert(final Video video) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.insertAdapter.insert(video);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * All rows go in one transaction, so a failure on any row discards the whole batch instead of
   * leaving the earlier rows written.
   */
  @Override
  public void insertAll(final List<Video> videos) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.insertAdapter.insert(videos);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Deletes each object by its path in one transaction; objects whose path matches no row change
   * nothing and raise no error.
   */
  @Override
  public void deleteAll(final List<Video> videos) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.deleteAdapter.handleMultiple(videos);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void delete(final Video video) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.deleteAdapter.handle(video);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * An object whose path matches no row updates nothing and raises no error; the affected-row
   * count is discarded.
   */
  @Override
  public void update(final Video video) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.updateAdapter.handle(video);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Works like update for each element, but all updates commit together or roll back together.
   */
  @Override
  public void updateAll(final List<Video> videos) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.updateAdapter.handleMultiple(videos);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }
}

package com.torveren.videoconvert.model.local;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.torveren.videoconvert.bean.Video;

import java.util.ArrayList;
import java.util.List;

import l0.d_2;

import n0.b_2;
import n0.c_2;

import o0.f_2;

/**
 * DAO for the `video` table. The three statement objects are built once per instance and reused
 * for every call on the given database.
 */
public final class VideoDaoImpl implements VideoDao {
  private final RoomDatabase database;

  private final l0.b_2<Video> insertAdapter;

  private final l0.a_2<Video> deleteAdapter;

  private final l0.a_2<Video> updateAdapter;

  public VideoDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertAdapter = new l0.b_2<Video>(__db) {
      @Override
      public String d() {
        // The column order here fixes the placeholder numbers bound below (1 is abs_path, 17 is
        // video_type). A new column must be added to this string, the update string and both
        // binders in the same order. OR ABORT makes a conflicting row fail the statement instead
        // of replacing it.
        return "INSERT OR ABORT INTO `video` (`abs_path`,`name`,`size`,`dir_path`,`dir_name`,`total_time`,`play_time`,`last_modified`,`is_new`,`is_converted`,`creation`,`file_type`,`first_ts_path`,`ts_num`,`declared_ts_num`,`is_encrypt`,`video_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void g(final f_2 stmt, final Video value) {
        if (value.absPath == null) {
          stmt.h(1);
        } else {
          stmt.a(1, value.absPath);
        }
        if (value.name == null) {
          stmt.h(2);
        } else {
          stmt.a(2, value.name);
        }
        stmt.e(3, value.size);
        if (value.dirPath == null) {
          stmt.h(4);
        } else {
          stmt.a(4, value.dirPath);
        }
        if (value.dirName == null) {
          stmt.h(5);
        } else {
          stmt.a(5, value.dirName);
        }
        stmt.e(6, value.totalTime);
        stmt.e(7, value.playTime);
        stmt.e(8, value.lastModified);
        // Booleans are stored as 1 or 0, and getAll reads any nonzero value back as true.
        final int _tmp = value.isNew ? 1 : 0;
        stmt.e(9, _tmp);
        final int _tmp_1 = value.isConverted ? 1 : 0;
        stmt.e(10, _tmp_1);
        stmt.e(11, value.creation);
        if (value.fileType == null) {
          stmt.h(12);
        } else {
          stmt.a(12, value.fileType);
        }
        if (value.firstTsPath == null) {
          stmt.h(13);
        } else {
          stmt.a(13, value.firstTsPath);
        }
        // The field realTsNum is stored in the column ts_num, not in a column of its own name.
        stmt.e(14, value.realTsNum);
        stmt.e(15, value.declaredTsNum);
        stmt.e(16, value.isEncrypt);
        stmt.e(17, value.videoType);
      }
    };
    this.deleteAdapter = new l0.a_2<Video>(__db) {
      @Override
      public String d() {
        // Rows are matched only by abs_path, so the other fields of the passed Video play no part
        // in which row is removed.
        return "DELETE FROM `video` WHERE `abs_path` = ?";
      }

      @Override
      public void g(final f_2 stmt, final Video value) {
        if (value.absPath == null) {
          stmt.h(1);
        } else {
          stmt.a(1, value.absPath);
        }
      }
    };
    this.updateAdapter = new l0.a_2<Video>(__db) {
      @Override
      public String d() {
        // Placeholders 1 to 17 set every column, including abs_path itself, and placeholder 18 is
        // the WHERE key. Both get the same absPath, so this statement never changes a row's
        // abs_path.
        return "UPDATE OR ABORT `video` SET `abs_path` = ?,`name` = ?,`size` = ?,`dir_path` = ?,`dir_name` = ?,`total_time` = ?,`play_time` = ?,`last_modified` = ?,`is_new` = ?,`is_converted` = ?,`creation` = ?,`file_type` = ?,`first_ts_path` = ?,`ts_num` = ?,`declared_ts_num` = ?,`is_encrypt` = ?,`video_type` = ? WHERE `abs_path` = ?";
      }

      @Override
      public void g(final f_2 stmt, final Video value) {
        if (value.absPath == null) {
          stmt.h(1);
        } else {
          stmt.a(1, value.absPath);
        }
        if (value.name == null) {
          stmt.h(2);
        } else {
          stmt.a(2, value.name);
        }
        stmt.e(3, value.size);
        if (value.dirPath == null) {
          stmt.h(4);
        } else {
          stmt.a(4, value.dirPath);
        }
        if (value.dirName == null) {
          stmt.h(5);
        } else {
          stmt.a(5, value.dirName);
        }
        stmt.e(6, value.totalTime);
        stmt.e(7, value.playTime);
        stmt.e(8, value.lastModified);
        final int _tmp = value.isNew ? 1 : 0;
        stmt.e(9, _tmp);
        final int _tmp_1 = value.isConverted ? 1 : 0;
        stmt.e(10, _tmp_1);
        stmt.e(11, value.creation);
        if (value.fileType == null) {
          stmt.h(12);
        } else {
          stmt.a(12, value.fileType);
        }
        if (value.firstTsPath == null) {
          stmt.h(13);
        } else {
          stmt.a(13, value.firstTsPath);
        }
        stmt.e(14, value.realTsNum);
        stmt.e(15, value.declaredTsNum);
        stmt.e(16, value.isEncrypt);
        stmt.e(17, value.videoType);
        // Placeholder 18 fills WHERE `abs_path` = ?, so the row to change is located by absPath
        // alone.
        if (value.absPath == null) {
          stmt.h(18);
        } else {
          stmt.a(18, value.absPath);
        }
      }
    };
  }

  @Override
  public List<Video> getAll() {
    // There is no ORDER BY, so row order is whatever SQLite returns.
    final String _sql = "SELECT * FROM video";
    final d_2 _statement = d_2.j(_sql, 0);
    this.database.b();
    final Cursor _cursor = c_2.b(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfAbsPath = b_2.b(_cursor, "abs_path");
      final int _cursorIndexOfName = b_2.b(_cursor, "name");
      final int _cursorIndexOfSize = b_2.b(_cursor, "size");
      final int _cursorIndexOfDirPath = b_2.b(_cursor, "dir_path");
      final int _cursorIndexOfDirName = b_2.b(_cursor, "dir_name");
      final int _cursorIndexOfTotalTime = b_2.b(_cursor, "total_time");
      final int _cursorIndexOfPlayTime = b_2.b(_cursor, "play_time");
      final int _cursorIndexOfLastModified = b_2.b(_cursor, "last_modified");
      final int _cursorIndexOfIsNew = b_2.b(_cursor, "is_new");
      final int _cursorIndexOfIsConverted = b_2.b(_cursor, "is_converted");
      final int _cursorIndexOfCreation = b_2.b(_cursor, "creation");
      final int _cursorIndexOfFileType = b_2.b(_cursor, "file_type");
      final int _cursorIndexOfFirstTsPath = b_2.b(_cursor, "first_ts_path");
      final int _cursorIndexOfRealTsNum = b_2.b(_cursor, "ts_num");
      final int _cursorIndexOfDeclaredTsNum = b_2.b(_cursor, "declared_ts_num");
      final int _cursorIndexOfIsEncrypt = b_2.b(_cursor, "is_encrypt");
      final int _cursorIndexOfVideoType = b_2.b(_cursor, "video_type");
      // The list is sized to the row count, and an empty table yields an empty list rather than
      // null.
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
      // The cursor is closed and the statement released even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final Video video) {
    this.database.b();
    this.database.c();
    try {
      this.updateAdapter.h(video);
      this.database.r();
    } finally {
      this.database.g();
    }
  }

  @Override
  public void insertAll(final List<Video> videos) {
    this.database.b();
    this.database.c();
    try {
      this.insertAdapter.h(videos);
      this.database.r();
    } finally {
      this.database.g();
    }
  }

  @Override
  public void deleteAll(final List<Video> videos) {
    this.database.b();
    this.database.c();
    try {
      this.deleteAdapter.i(videos);
      this.database.r();
    } finally {
      this.database.g();
    }
  }

  @Override
  public void delete(final Video video) {
    this.database.b();
    this.database.c();
    try {
      this.insertAdapter.i(video);
      this.database.r();
    } finally {
      this.database.g();
    }
  }
}

/*
 * Room DAO implementation that turns each VideoStatusDao call into SQLite work on the given
 * RoomDatabase. The constructor prepares four reusable pieces: an insert-or-replace adapter, an
 * update adapter, and shared statements for the bulk delete and the read-flag reset. Reads take a
 * pooled RoomSQLiteQuery, bind arguments, map each cursor row into a new VideoStatus, then close
 * the cursor and release the query in finally. Every write runs in its own transaction and is
 * marked successful only after its statement completes, so an exception ends the transaction
 * without committing.
 */
package video.status.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class VideoStatusDaoImpl implements VideoStatusDao {
  /**
   * Each method first asserts it is not inside a suspending transaction, then runs its statement
   * against this database.
   */
  public final RoomDatabase __db;

  /**
   * Binds a VideoStatus in column order. Placeholders 1 to 10 follow the column list in
   * createQuery exactly, so a new field means changing both together.
   */
  public final EntityInsertionAdapter<VideoStatus> __insertionAdapterOfVideoStatus;

  public final EntityDeletionOrUpdateAdapter<VideoStatus> __updateAdapterOfVideoStatus;

  /**
   * Reused across calls; acquire and release must stay paired, which deleteBefore and markAllRead
   * do in finally.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteBefore;

  public final SharedSQLiteStatement __preparedStmtOfMarkAllRead;

  /**
   * Nothing runs against the database here. Each adapter and statement builds its SQL from
   * createQuery when first used.
   */
  public VideoStatusDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoStatus = new EntityInsertionAdapter<VideoStatus>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `video_status` (`id`,`video`,`cover`,`duration`,`width`,`height`,`is_new`,`downloaded`,`deleted`,`time`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoStatus value) {
        // A null id is bound as SQL NULL rather than 0. insertAndReturnId then returns the row id
        // SQLite recorded for the inserted row.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        // Null strings map to NULL. The int and long fields have no null form and are always
        // bound, the ints widened to long.
        if (value.video == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.video);
        }
        if (value.cover == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.cover);
        }
        stmt.bindLong(4, value.duration);
        stmt.bindLong(5, value.width);
        stmt.bindLong(6, value.height);
        stmt.bindLong(7, value.isNew);
        stmt.bindLong(8, value.downloaded);
        stmt.bindLong(9, value.deleted);
        stmt.bindLong(10, value.time);
      }
    };
    // Matches the row by its id. Under OR ABORT, a constraint conflict throws out of update before
    // the transaction is marked successful.
    this.__updateAdapterOfVideoStatus = new EntityDeletionOrUpdateAdapter<VideoStatus>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `video_status` SET `id` = ?,`video` = ?,`cover` = ?,`duration` = ?,`width` = ?,`height` = ?,`is_new` = ?,`downloaded` = ?,`deleted` = ?,`time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoStatus value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.video == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.video);
        }
        if (value.cover == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.cover);
        }
        stmt.bindLong(4, value.duration);
        stmt.bindLong(5, value.width);
        stmt.bindLong(6, value.height);
        stmt.bindLong(7, value.isNew);
        stmt.bindLong(8, value.downloaded);
        stmt.bindLong(9, value.deleted);
        stmt.bindLong(10, value.time);
        // Placeholder 11 is the WHERE id. A null id binds NULL, and since id = NULL is never true
        // in SQL, such an update changes no row.
        if (value.id == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.id);
        }
      }
    };
    this.__preparedStmtOfDeleteBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM video_status WHERE time<=?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAllRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE video_status SET is_new=0";
        return _query;
      }
    };
  }

  @Override
  public List<VideoStatus> getAll() {
    final String _sql = "SELECT * FROM video_status ORDER BY time DESC";
    // No arguments. The query object comes from a shared pool and goes back through release in
    // finally, even when mapping throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query and reused for every row. A missing
      // column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "video");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "is_new");
      final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // Presized from the row count; an empty table yields an empty list, never null.
      final List<VideoStatus> _result = new ArrayList<VideoStatus>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoStatus _item;
        _item = new VideoStatus();
        // id gets its own NULL check because the field is a boxed Long that can hold null; the
        // primitive fields take whatever the cursor returns.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item.video = _cursor.getString(_cursorIndexOfVideo);
        _item.cover = _cursor.getString(_cursorIndexOfCover);
        _item.duration = _cursor.getInt(_cursorIndexOfDuration);
        _item.width = _cursor.getInt(_cursorIndexOfWidth);
        _item.height = _cursor.getInt(_cursorIndexOfHeight);
        _item.isNew = _cursor.getInt(_cursorIndexOfIsNew);
        _item.downloaded = _cursor.getInt(_cursorIndexOfDownloaded);
        _item.deleted = _cursor.getInt(_cursorIndexOfDeleted);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<VideoStatus> getSince(long time) {
    final String _sql = "SELECT * FROM video_status WHERE time>=? AND deleted=0 ORDER BY time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Inclusive bound, and rows with deleted other than 0 are left out. With time 1000, undeleted
    // rows at 1000 and 1500 come back newest first, while one at 999 does not.
    _statement.bindLong(_argIndex, time);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "video");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "is_new");
      final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final List<VideoStatus> _result = new ArrayList<VideoStatus>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoStatus _item;
        _item = new VideoStatus();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item.video = _cursor.getString(_cursorIndexOfVideo);
        _item.cover = _cursor.getString(_cursorIndexOfCover);
        _item.duration = _cursor.getInt(_cursorIndexOfDuration);
        _item.width = _cursor.getInt(_cursorIndexOfWidth);
        _item.height = _cursor.getInt(_cursorIndexOfHeight);
        _item.isNew = _cursor.getInt(_cursorIndexOfIsNew);
        _item.downloaded = _cursor.getInt(_cursorIndexOfDownloaded);
        _item.deleted = _cursor.getInt(_cursorIndexOfDeleted);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void markAllRead() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllRead.acquire();
    // One statement resets is_new to 0 on every row, deleted rows included, inside its own
    // transaction.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAllRead.release(_stmt);
    }
  }

  @Override
  public long insert(VideoStatus videoStatus) {
    __db.assertNotSuspendingTransaction();
    // With REPLACE, an existing row with the same id is removed and the new one written in its
    // place, so no column of the old row survives.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfVideoStatus.insertAndReturnId(videoStatus);
      __db.setTransactionSuccessful();
      // Returned from inside the try; the finally still ends the transaction, which commits
      // because setTransactionSuccessful ran first.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(VideoStatus videoStatus) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The number of rows changed is dropped here, so callers cannot tell whether any row
      // matched.
      __updateAdapterOfVideoStatus.handle(videoStatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBefore(long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBefore.acquire();
    int _argIndex = 1;
    // Inclusive bound: time 1000 deletes a row stamped 1000 as well as older ones, whatever its
    // deleted flag.
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBefore.release(_stmt);
    }
  }

  @Override
  public VideoStatus getById(long id) {
    // id is the primary key, so at most one row can match.
    final String _sql = "SELECT * FROM video_status WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "video");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "is_new");
      final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final VideoStatus _result;
      // Only the first row is read. With no matching id the result is null, and callers must check
      // for it.
      if(_cursor.moveToFirst()) {
        _result = new VideoStatus();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        _result.video = _cursor.getString(_cursorIndexOfVideo);
        _result.cover = _cursor.getString(_cursorIndexOfCover);
        _result.duration = _cursor.getInt(_cursorIndexOfDuration);
        _result.width = _cursor.getInt(_cursorIndexOfWidth);
        _result.height = _cursor.getInt(_cursorIndexOfHeight);
        _result.isNew = _cursor.getInt(_cursorIndexOfIsNew);
        _result.downloaded = _cursor.getInt(_cursorIndexOfDownloaded);
        _result.deleted = _cursor.getInt(_cursorIndexOfDeleted);
        _result.time = _cursor.getLong(_cursorIndexOfTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

package com.hd.deebplayer.Daos;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hd.deebplayer.entities.VideoPlaylist;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of VideoPlaylistDao, written by hand in the form Room's annotation processor
 * gives (no processor runs in this build). Every method blocks the calling thread, refuses to run
 * inside a suspending transaction, and opens its own cursor or transaction per call.
 */
public final class VideoPlaylistDao_Impl implements VideoPlaylistDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VideoPlaylist> __insertionAdapterOfVideoPlaylist;

  private final EntityDeletionOrUpdateAdapter<VideoPlaylist> __deletionAdapterOfVideoPlaylist;

  private final SharedSQLiteStatement __preparedStmtOfDeletePlaylistById;

  public VideoPlaylistDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Writes all three columns. The column order in the SQL fixes bind indices 1 to 3 below.
    this.__insertionAdapterOfVideoPlaylist = new EntityInsertionAdapter<VideoPlaylist>(__db) {
      @Override
      public String createQuery() {
        // @Insert without a strategy aborts on conflict. nullif(?, 0) turns an id of 0 into NULL,
        // so SQLite assigns a fresh rowid; any other id is stored as given, and a clash aborts.
        return "INSERT OR ABORT INTO `VideoPlaylist` (`id`,`name`,`songCount`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoPlaylist value) {
        stmt.bindLong(1, value.id);
        // bindString does not accept null, so a missing name binds SQL NULL.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindLong(3, value.songCount);
      }
    };
    // Matches on id alone; the other fields of the passed entity are ignored. An id with no row
    // deletes nothing.
    this.__deletionAdapterOfVideoPlaylist = new EntityDeletionOrUpdateAdapter<VideoPlaylist>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `VideoPlaylist` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoPlaylist value) {
        stmt.bindLong(1, value.id);
      }
    };
    // Compiled once and reused across calls, so every acquire needs a matching release.
    this.__preparedStmtOfDeletePlaylistById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM videoplaylist WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(VideoPlaylist videoPlayList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite stored, which differs from videoPlayList.id when that was 0. If
      // the insert throws, endTransaction rolls it back.
      long _result = __insertionAdapterOfVideoPlaylist.insertAndReturnId(videoPlayList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(VideoPlaylist videoPlayList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same insert as above with the generated id discarded.
      __insertionAdapterOfVideoPlaylist.insert(videoPlayList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(VideoPlaylist videoPlayList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The number of deleted rows is not reported to the caller. The playlist's PlaylistVideo
      // rows are left alone.
      __deletionAdapterOfVideoPlaylist.handle(videoPlayList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<VideoPlaylist> getAll() {
    final String _sql = "SELECT * FROM videoplaylist";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSongCount = CursorUtil.getColumnIndexOrThrow(_cursor, "songCount");
      // Presized to the row count. An empty table yields an empty list, never null.
      final List<VideoPlaylist> _result = new ArrayList<VideoPlaylist>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoPlaylist _item;
        _item = new VideoPlaylist();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.songCount = _cursor.getInt(_cursorIndexOfSongCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<VideoPlaylist> loadAllByIds(int[] videoPlaylistIds) {
    // One placeholder per id: ids {4, 9} give "id IN (?,?)" with 2 bound arguments. A null array
    // throws NullPointerException; an empty one gives "IN ()", which matches nothing.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM videoplaylist WHERE id IN (");
    final int _inputSize = videoPlaylistIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : videoPlaylistIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSongCount = CursorUtil.getColumnIndexOrThrow(_cursor, "songCount");
      final List<VideoPlaylist> _result = new ArrayList<VideoPlaylist>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoPlaylist _item_1;
        _item_1 = new VideoPlaylist();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        _item_1.name = _cursor.getString(_cursorIndexOfName);
        _item_1.songCount = _cursor.getInt(_cursorIndexOfSongCount);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VideoPlaylist findById(int id) {
    final String _sql = "SELECT * FROM videoplaylist WHERE id IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSongCount = CursorUtil.getColumnIndexOrThrow(_cursor, "songCount");
      final VideoPlaylist _result;
      // Only the first row is read. Returns null when no row has that id.
      if(_cursor.moveToFirst()) {
        _result = new VideoPlaylist();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.songCount = _cursor.getInt(_cursorIndexOfSongCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VideoPlaylist findByName(String playlistName) {
    // The SQL is the DAO's annotation as written. LIKE ignores ASCII case, and % and _ in the
    // argument act as wildcards.
    final String _sql = "SELECT * FROM videoplaylist WHERE playlistName LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds SQL NULL. LIKE NULL matches no row, so the method returns null.
    if (playlistName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlistName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSongCount = CursorUtil.getColumnIndexOrThrow(_cursor, "songCount");
      final VideoPlaylist _result;
      // Only the first matching row is read; further matches are ignored, and none gives null.
      if(_cursor.moveToFirst()) {
        _result = new VideoPlaylist();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.songCount = _cursor.getInt(_cursorIndexOfSongCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deletePlaylistById(long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlaylistById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The number of rows removed, 0 when no row has that id. The playlist's PlaylistVideo rows
      // are left alone.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the shared statement goes back for reuse even when the
      // delete throws.
      __preparedStmtOfDeletePlaylistById.release(_stmt);
    }
  }
}

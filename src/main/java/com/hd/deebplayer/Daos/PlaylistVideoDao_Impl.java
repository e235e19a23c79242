/*
 * Implements PlaylistVideoDao on a RoomDatabase: the constructor builds three reusable statement
 * helpers (insert, delete by id, delete by playlist), and each write method runs one of them
 * between beginTransaction and endTransaction. Writes commit only when setTransactionSuccessful is
 * reached, so an exception from the statement leaves endTransaction to roll the change back. Each
 * read acquires a pooled RoomSQLiteQuery, binds its arguments from index 1, resolves column
 * indexes by name once, copies the eight columns of each row into a new PlaylistVideo, and in a
 * finally block closes the cursor and releases the query.
 */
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

import com.hd.deebplayer.entities.PlaylistVideo;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistVideoDao_Impl implements PlaylistVideoDao {
  /**
   * Database that every statement and transaction here runs on; the three helpers built in the
   * constructor are tied to it.
   */
  private final RoomDatabase __db;

  /**
   * Supplies the INSERT text and binds a PlaylistVideo to it; both insert and insertAll go through
   * it.
   */
  private final EntityInsertionAdapter<PlaylistVideo> __insertionAdapterOfPlaylistVideo;

  /**
   * Deletes by primary key only; every other field of the passed entity is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<PlaylistVideo> __deletionAdapterOfPlaylistVideo;

  /**
   * Reusable statement for deleteByPlaylistId; it must be acquired before use and released
   * afterwards so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByPlaylistId;

  public PlaylistVideoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlaylistVideo = new EntityInsertionAdapter<PlaylistVideo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh row id; any other id
        // is stored as given, and an id already in the table makes OR ABORT fail the statement
        // with a constraint error.
        return "INSERT OR ABORT INTO `PlaylistVideo` (`id`,`videoId`,`videoTitle`,`videoChannelName`,`videoThumbnailUrl`,`videoUrl`,`videoType`,`playlistId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlaylistVideo value) {
        // Parameter indexes follow the column list above, from id at 1 to playlistId at 8;
        // changing the order on either side breaks the mapping.
        stmt.bindLong(1, value.id);
        // Null text fields are bound as SQL NULL explicitly; the same check repeats for columns 3
        // to 7.
        if (value.videoId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.videoId);
        }
        if (value.videoTitle == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.videoTitle);
        }
        if (value.videoChannelName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.videoChannelName);
        }
        if (value.videoThumbnailUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.videoThumbnailUrl);
        }
        if (value.videoUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.videoUrl);
        }
        if (value.videoType == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.videoType);
        }
        // playlistId is bound as a number with no null branch, like id.
        stmt.bindLong(8, value.playlistId);
      }
    };
    this.__deletionAdapterOfPlaylistVideo = new EntityDeletionOrUpdateAdapter<PlaylistVideo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PlaylistVideo` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlaylistVideo value) {
        // Only the id is bound, so an entity whose id matches no row deletes nothing.
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfDeleteByPlaylistId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Its single ? receives the playlist id bound in deleteByPlaylistId.
        final String _query = "DELETE FROM playlistvideo WHERE playlistId = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the id reported by insertAndReturnId; for an entity with id 0 this is the id SQLite
   * assigned.
   */
  @Override
  public long insert(PlaylistVideo playlistVideo) {
    // Throws if the caller is inside a suspending Room transaction; every method here opens with
    // the same check.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPlaylistVideo.insertAndReturnId(playlistVideo);
      // Marks the transaction to commit; if the insert threw, this line is skipped and
      // endTransaction rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same transaction pattern as insert but discards the row id; it takes one entity only.
   */
  @Override
  public void insertAll(PlaylistVideo playlistVideo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlaylistVideo.insert(playlistVideo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the id-based delete in a transaction; the deleted-row count returned by handle is not
   * passed on.
   */
  @Override
  public void delete(PlaylistVideo playlistVideo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPlaylistVideo.handle(playlistVideo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPlaylistId(long playlistRoomId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and its id bound at index 1 before the transaction begins.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPlaylistId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, playlistRoomId);
    __db.beginTransaction();
    try {
      // Removes every row of the playlist; no matching rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction inside finally, so the statement goes back for reuse even
      // when the delete throws.
      __preparedStmtOfDeleteByPlaylistId.release(_stmt);
    }
  }

  @Override
  public List<PlaylistVideo> getAll() {
    final String _sql = "SELECT * FROM playlistvideo";
    // Pooled query with no arguments; the release in the finally block returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is used as returned rather than copied, and null means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up once by name so the loop does not rely on the column order of SELECT
      // *; a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "videoTitle");
      final int _cursorIndexOfVideoChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "videoChannelName");
      final int _cursorIndexOfVideoThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoThumbnailUrl");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
      final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoType");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<PlaylistVideo> _result = new ArrayList<PlaylistVideo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlaylistVideo _item;
        _item = new PlaylistVideo();
        // id is read as an int and playlistId as a long; a NULL text column comes back as a null
        // String.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.videoId = _cursor.getString(_cursorIndexOfVideoId);
        _item.videoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
        _item.videoChannelName = _cursor.getString(_cursorIndexOfVideoChannelName);
        _item.videoThumbnailUrl = _cursor.getString(_cursorIndexOfVideoThumbnailUrl);
        _item.videoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _item.videoType = _cursor.getString(_cursorIndexOfVideoType);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PlaylistVideo> loadAllByIds(int[] playlistIds) {
    // The IN list is built at run time because its number of placeholders must equal the array
    // length. Example: {3, 7} gives IN (?,?) with 3 bound at index 1 and 7 at index 2.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM playlistvideo WHERE id IN (");
    // A null array throws NullPointerException here, before any query runs.
    final int _inputSize = playlistIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each int is widened to long for binding, in array order.
    for (int _item : playlistIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "videoTitle");
      final int _cursorIndexOfVideoChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "videoChannelName");
      final int _cursorIndexOfVideoThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoThumbnailUrl");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
      final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoType");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      // Ids with no row are simply absent, duplicate ids in the array do not duplicate rows, and
      // row order follows SQLite, not the array.
      final List<PlaylistVideo> _result = new ArrayList<PlaylistVideo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlaylistVideo _item_1;
        _item_1 = new PlaylistVideo();
        _item_1.id = _cursor.getInt(_cursorIndexOfId);
        _item_1.videoId = _cursor.getString(_cursorIndexOfVideoId);
        _item_1.videoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
        _item_1.videoChannelName = _cursor.getString(_cursorIndexOfVideoChannelName);
        _item_1.videoThumbnailUrl = _cursor.getString(_cursorIndexOfVideoThumbnailUrl);
        _item_1.videoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _item_1.videoType = _cursor.getString(_cursorIndexOfVideoType);
        _item_1.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PlaylistVideo findById(int id) {
    // IN (?) with one value behaves as id = ?.
    final String _sql = "SELECT * FROM playlistvideo WHERE id IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "videoTitle");
      final int _cursorIndexOfVideoChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "videoChannelName");
      final int _cursorIndexOfVideoThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoThumbnailUrl");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
      final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoType");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final PlaylistVideo _result;
      // Only the first row is read; when nothing matches, the method returns null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new PlaylistVideo();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.videoId = _cursor.getString(_cursorIndexOfVideoId);
        _result.videoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
        _result.videoChannelName = _cursor.getString(_cursorIndexOfVideoChannelName);
        _result.videoThumbnailUrl = _cursor.getString(_cursorIndexOfVideoThumbnailUrl);
        _result.videoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _result.videoType = _cursor.getString(_cursorIndexOfVideoType);
        _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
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
  public List<PlaylistVideo> findByVideoType(String videoType) {
    // LIKE treats the argument as a pattern: % and _ are wildcards, and SQLite compares ASCII
    // letters case-insensitively by default. Example: "mus%" matches a stored type "Music".
    final String _sql = "SELECT * FROM playlistvideo WHERE videoType LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null type binds NULL, and LIKE NULL is never true, so the result is an empty list.
    if (videoType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, videoType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "videoTitle");
      final int _cursorIndexOfVideoChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "videoChannelName");
      final int _cursorIndexOfVideoThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoThumbnailUrl");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
      final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoType");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final List<PlaylistVideo> _result = new ArrayList<PlaylistVideo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlaylistVideo _item;
        _item = new PlaylistVideo();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.videoId = _cursor.getString(_cursorIndexOfVideoId);
        _item.videoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
        _item.videoChannelName = _cursor.getString(_cursorIndexOfVideoChannelName);
        _item.videoThumbnailUrl = _cursor.getString(_cursorIndexOfVideoThumbnailUrl);
        _item.videoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _item.videoType = _cursor.getString(_cursorIndexOfVideoType);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PlaylistVideo> findByPlaylistId(long playlistRoomId) {
    // Returns every video of one playlist, in no guaranteed order since the query has no ORDER BY.
    final String _sql = "SELECT * FROM playlistvideo WHERE playlistId IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistRoomId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "videoTitle");
      final int _cursorIndexOfVideoChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "videoChannelName");
      final int _cursorIndexOfVideoThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoThumbnailUrl");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
      final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoType");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final List<PlaylistVideo> _result = new ArrayList<PlaylistVideo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlaylistVideo _item;
        _item = new PlaylistVideo();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.videoId = _cursor.getString(_cursorIndexOfVideoId);
        _item.videoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
        _item.videoChannelName = _cursor.getString(_cursorIndexOfVideoChannelName);
        _item.videoThumbnailUrl = _cursor.getString(_cursorIndexOfVideoThumbnailUrl);
        _item.videoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _item.videoType = _cursor.getString(_cursorIndexOfVideoType);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long countByPlaylistId(long playlistRoomId) {
    // COUNT(*) returns one row even when nothing matches, so an unknown playlist id gives 0.
    final String _sql = "SELECT COUNT(*) FROM playlistvideo WHERE playlistId IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistRoomId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // Reads column 0, the only one; the else branch falls back to 0 if the cursor has no row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

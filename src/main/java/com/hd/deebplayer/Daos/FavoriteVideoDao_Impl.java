/*
 * Maps FavoriteVideo objects to and from rows of the FavoriteVideo table through a RoomDatabase.
 * The constructor builds three reusable statement helpers: an insert adapter, a delete-by-id
 * adapter and a shared delete-by-videoId statement. The write methods run these helpers inside a
 * transaction that commits only when no exception is thrown. The read methods bind their argument
 * into a pooled query, resolve every column index by name, and copy each column into a new
 * FavoriteVideo, turning publishedAt back into a Date through DateTypeConverter. Cursors and
 * pooled statements are closed or released in finally blocks, so a failure part way through does
 * not leak them.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hd.deebplayer.entities.FavoriteVideo;
import com.hd.deebplayer.typeconverters.DateTypeConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class FavoriteVideoDao_Impl implements FavoriteVideoDao {
  /**
   * Database that all three helpers and every transaction and query below run against.
   */
  private final RoomDatabase __db;

  /**
   * Compiles its INSERT once and rebinds it on each call; only insert uses it.
   */
  private final EntityInsertionAdapter<FavoriteVideo> __insertionAdapterOfFavoriteVideo;

  /**
   * Deletes by the primary key id, so only the entity's id, not its videoId, decides which row is
   * removed.
   */
  private final EntityDeletionOrUpdateAdapter<FavoriteVideo> __deletionAdapterOfFavoriteVideo;

  /**
   * Shared compiled DELETE by videoId; each acquire must be paired with a release so that later
   * calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByVideoId;

  public FavoriteVideoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavoriteVideo = new EntityInsertionAdapter<FavoriteVideo>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a constraint violation abort the statement and surface as an
        // exception, instead of replacing the existing row. nullif(?, 0) turns an id of 0 into
        // NULL, which SQLite treats as a request for a fresh row id when id is an integer primary
        // key; any other id is inserted as given.
        return "INSERT OR ABORT INTO `FavoriteVideo` (`id`,`duration`,`etag`,`kind`,`channelId`,`playlistId`,`videoId`,`channelTitle`,`description`,`liveBroadcastContent`,`publishedAt`,`title`,`height`,`url`,`width`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteVideo value) {
        // Parameter indexes start at 1 and must follow the column order of the query above. The id
        // is a primitive, so it is always bound, including 0.
        stmt.bindLong(1, value.id);
        // Each nullable field is bound as SQL NULL when it is null, because bindString does not
        // accept null.
        if (value.getDuration() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDuration());
        }
        if (value.getEtag() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEtag());
        }
        if (value.getKind() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getKind());
        }
        if (value.getChannelId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getChannelId());
        }
        if (value.getPlaylistId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPlaylistId());
        }
        if (value.getVideoId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVideoId());
        }
        if (value.getChannelTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getChannelTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDescription());
        }
        if (value.getLiveBroadcastContent() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLiveBroadcastContent());
        }
        // publishedAt is stored as the long that DateTypeConverter produces; a null from the
        // converter is stored as NULL.
        final Long _tmp = DateTypeConverter.toLong(value.getPublishedAt());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        if (value.getTitle() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTitle());
        }
        // height and width are stored as integers; a null value stays NULL instead of becoming 0.
        if (value.getHeight() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getHeight());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUrl());
        }
        if (value.getWidth() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getWidth());
        }
      }
    };
    // Binds only the entity's id, so an entity whose id matches no row deletes nothing.
    this.__deletionAdapterOfFavoriteVideo = new EntityDeletionOrUpdateAdapter<FavoriteVideo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FavoriteVideo` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteVideo value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfDeleteByVideoId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With a single parameter, IN (?) matches the same rows as videoId = ?.
        final String _query = "DELETE FROM favoritevideo WHERE videoId IN (?)";
        return _query;
      }
    };
  }

  @Override
  public long insert(final FavoriteVideo favoriteVideo) {
    // Throws when called inside a coroutine-based Room transaction, which this blocking call
    // cannot take part in.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id. A conflict throws here and skips setTransactionSuccessful, so
      // endTransaction rolls the insert back.
      final long _result = __insertionAdapterOfFavoriteVideo.insertAndReturnId(favoriteVideo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final FavoriteVideo favoriteVideo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's id and runs the DELETE; the affected-row count is not passed on
      // to the caller.
      __deletionAdapterOfFavoriteVideo.handle(favoriteVideo);
      // Without this mark, endTransaction would roll the delete back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByVideoId(final String videoId) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. The release in the finally block returns it; skipping
    // that release would keep it from being reused.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByVideoId.acquire();
    int _argIndex = 1;
    // A null videoId binds NULL, and videoId IN (NULL) is never true in SQL, so nothing is deleted
    // and 0 is returned.
    if (videoId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, videoId);
    }
    __db.beginTransaction();
    try {
      // Returns the number of rows removed; for example 2 if two favorites share the videoId, or 0
      // if none do.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released only after the transaction ends, so the statement is not handed out while it is
      // still in use.
      __preparedStmtOfDeleteByVideoId.release(_stmt);
    }
  }

  @Override
  public List<FavoriteVideo> getAll() {
    final String _sql = "SELECT * FROM favoritevideo";
    // Takes a query object with zero bind arguments from Room's pool; it goes back to the pool in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Opens a cursor without starting a transaction of its own; the cursor is closed in the
    // finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once, before the loop, so the physical column order
      // does not matter; a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
      final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfChannelTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channelTitle");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfLiveBroadcastContent = CursorUtil.getColumnIndexOrThrow(_cursor, "liveBroadcastContent");
      final int _cursorIndexOfPublishedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedAt");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      // Sized to the row count up front; an empty table yields an empty list, never null.
      final List<FavoriteVideo> _result = new ArrayList<FavoriteVideo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavoriteVideo _item;
        _item = new FavoriteVideo();
        final int _tmpId;
        // id is read as an int to match the int field that insert binds with bindLong.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpDuration;
        // getString returns null for a NULL column, so the string fields need no isNull check.
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final String _tmpEtag;
        _tmpEtag = _cursor.getString(_cursorIndexOfEtag);
        _item.setEtag(_tmpEtag);
        final String _tmpKind;
        _tmpKind = _cursor.getString(_cursorIndexOfKind);
        _item.setKind(_tmpKind);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        _item.setChannelId(_tmpChannelId);
        final String _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
        _item.setPlaylistId(_tmpPlaylistId);
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        _item.setVideoId(_tmpVideoId);
        final String _tmpChannelTitle;
        _tmpChannelTitle = _cursor.getString(_cursorIndexOfChannelTitle);
        _item.setChannelTitle(_tmpChannelTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpLiveBroadcastContent;
        _tmpLiveBroadcastContent = _cursor.getString(_cursorIndexOfLiveBroadcastContent);
        _item.setLiveBroadcastContent(_tmpLiveBroadcastContent);
        final Long _tmp;
        // getLong cannot report NULL, so isNull decides between null and the stored number before
        // the conversion back to a Date.
        if (_cursor.isNull(_cursorIndexOfPublishedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfPublishedAt);
        }
        final Date _tmpPublishedAt;
        _tmpPublishedAt = DateTypeConverter.toDate(_tmp);
        _item.setPublishedAt(_tmpPublishedAt);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final Long _tmpHeight;
        // The same check keeps an absent height or width null instead of 0.
        if (_cursor.isNull(_cursorIndexOfHeight)) {
          _tmpHeight = null;
        } else {
          _tmpHeight = _cursor.getLong(_cursorIndexOfHeight);
        }
        _item.setHeight(_tmpHeight);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final Long _tmpWidth;
        if (_cursor.isNull(_cursorIndexOfWidth)) {
          _tmpWidth = null;
        } else {
          _tmpWidth = _cursor.getLong(_cursorIndexOfWidth);
        }
        _item.setWidth(_tmpWidth);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released; both steps run even if mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FavoriteVideo findByVideoId(final String id) {
    final String _sql = "SELECT * FROM favoritevideo WHERE videoId IN (?)";
    // Pooled query with one bind argument, the videoId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so the method returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
      final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfChannelTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channelTitle");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfLiveBroadcastContent = CursorUtil.getColumnIndexOrThrow(_cursor, "liveBroadcastContent");
      final int _cursorIndexOfPublishedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedAt");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final FavoriteVideo _result;
      // Only the first cursor row is mapped. If several rows share the videoId, the rest are
      // ignored, and with no ORDER BY the chosen row is not fixed.
      if(_cursor.moveToFirst()) {
        _result = new FavoriteVideo();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.id = _tmpId;
        final String _tmpDuration;
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final String _tmpEtag;
        _tmpEtag = _cursor.getString(_cursorIndexOfEtag);
        _result.setEtag(_tmpEtag);
        final String _tmpKind;
        _tmpKind = _cursor.getString(_cursorIndexOfKind);
        _result.setKind(_tmpKind);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        _result.setChannelId(_tmpChannelId);
        final String _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
        _result.setPlaylistId(_tmpPlaylistId);
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        _result.setVideoId(_tmpVideoId);
        final String _tmpChannelTitle;
        _tmpChannelTitle = _cursor.getString(_cursorIndexOfChannelTitle);
        _result.setChannelTitle(_tmpChannelTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _result.setDescription(_tmpDescription);
        final String _tmpLiveBroadcastContent;
        _tmpLiveBroadcastContent = _cursor.getString(_cursorIndexOfLiveBroadcastContent);
        _result.setLiveBroadcastContent(_tmpLiveBroadcastContent);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfPublishedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfPublishedAt);
        }
        final Date _tmpPublishedAt;
        _tmpPublishedAt = DateTypeConverter.toDate(_tmp);
        _result.setPublishedAt(_tmpPublishedAt);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final Long _tmpHeight;
        if (_cursor.isNull(_cursorIndexOfHeight)) {
          _tmpHeight = null;
        } else {
          _tmpHeight = _cursor.getLong(_cursorIndexOfHeight);
        }
        _result.setHeight(_tmpHeight);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.setUrl(_tmpUrl);
        final Long _tmpWidth;
        if (_cursor.isNull(_cursorIndexOfWidth)) {
          _tmpWidth = null;
        } else {
          _tmpWidth = _cursor.getLong(_cursorIndexOfWidth);
        }
        _result.setWidth(_tmpWidth);
      } else {
        // No matching row gives null rather than an empty object, so callers must check for null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query object to the pool after the cursor is closed, whether the lookup found
      // a row or not.
      _statement.release();
    }
  }
}

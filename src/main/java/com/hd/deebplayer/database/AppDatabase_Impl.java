/*
 * Builds and opens the SQLite file behind AppDatabase. createOpenHelper wires a RoomOpenHelper
 * delegate that creates the three tables and the identity row in a new file, checks each table's
 * layout in an existing one, and passes create and open events on to the builder's callbacks. The
 * invalidation tracker watches the same three tables, and clearAllTables empties them together in
 * one transaction. Each DAO getter builds its DAO once on first use and keeps it in a volatile
 * field, so later callers on any thread share that instance.
 */
package com.hd.deebplayer.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.hd.deebplayer.Daos.FavoriteVideoDao;
import com.hd.deebplayer.Daos.FavoriteVideoDao_Impl;
import com.hd.deebplayer.Daos.PlaylistVideoDao;
import com.hd.deebplayer.Daos.PlaylistVideoDao_Impl;
import com.hd.deebplayer.Daos.VideoPlaylistDao;
import com.hd.deebplayer.Daos.VideoPlaylistDao_Impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of AppDatabase, written by hand in the form Room's annotation processor gives
 * (no processor runs in this build). Room.databaseBuilder finds it by name beside AppDatabase.
 * It creates the three tables, checks an existing file against them when opening it, and hands
 * out one DAO of each kind, created on first use.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Written into room_master_table when the file is created and compared on every open. A file
   * made for another schema fails that check. Change it whenever a table below changes.
   */
  private static final String IDENTITY_HASH = "3f1c2a9e6b7d48e0a5c4d2b1e9f07a61";

  /**
   * Set once by favoriteVideoDao(). It is volatile, so a thread that reads it as non-null also
   * sees the fully built object, which the unlocked first check in the getter relies on.
   */
  private volatile FavoriteVideoDao _favoriteVideoDao;

  private volatile PlaylistVideoDao _playlistVideoDao;

  private volatile VideoPlaylistDao _videoPlaylistDao;

  /**
   * Room opens every connection through the helper returned here. configuration.name is the file
   * name given to the builder, and configuration.sqliteOpenHelperFactory picks the SQLite
   * implementation.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries the schema version, which matches version = 1 on AppDatabase.
    // IDENTITY_HASH is passed as both the current and the legacy hash, so a file whose stored hash
    // equals neither is refused when it is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column lists match the INSERT statements of the DAO implementations. id is an
        // INTEGER PRIMARY KEY AUTOINCREMENT, so the nullif(?, 0) of those inserts gets a fresh
        // rowid that is never reused.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoPlaylist` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `songCount` INTEGER NOT NULL)");
        // playlistId is a plain INTEGER with no foreign key, so deleting a VideoPlaylist row
        // leaves its PlaylistVideo rows in place unless the caller deletes them too.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlaylistVideo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `videoId` TEXT, `videoTitle` TEXT, `videoChannelName` TEXT, `videoThumbnailUrl` TEXT, `videoUrl` TEXT, `videoType` TEXT, `playlistId` INTEGER NOT NULL)");
        // publishedAt holds DateTypeConverter's long; height and width stay nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FavoriteVideo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `duration` TEXT, `etag` TEXT, `kind` TEXT, `channelId` TEXT, `playlistId` TEXT, `videoId` TEXT, `channelTitle` TEXT, `description` TEXT, `liveBroadcastContent` TEXT, `publishedAt` INTEGER, `title` TEXT, `height` INTEGER, `url` TEXT, `width` INTEGER)");
        // Holds the single identity row that RoomOpenHelper reads back on each open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id makes INSERT OR REPLACE overwrite the one identity row, so running creation
        // again never adds a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      // Runs when Room discards the file's contents during a destructive migration. Only the three
      // entity tables are dropped; createAllTables then recreates them and rewrites the identity
      // row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `VideoPlaylist`");
        _db.execSQL("DROP TABLE IF EXISTS `PlaylistVideo`");
        _db.execSQL("DROP TABLE IF EXISTS `FavoriteVideo`");
        // The null check covers a database that was built with no callback list.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file, so callbacks that seed rows find the
      // tables already in place.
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
        // The open database becomes the one RoomDatabase works on, and the invalidation tracker
        // installs its bookkeeping table in it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        // Callbacks run last, once mDatabase is set and the tracker is ready.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes FTS sync triggers before migrations run. No table here uses FTS, so there are none
      // to find.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Empty because there are no FTS tables or views to rebuild after a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // The checks run in table order and return at the first mismatch. RoomOpenHelper then
      // refuses the file, and the message shows both the expected and the found layout of that one
      // table.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table as found in the file must equal the one described here: same columns, with
        // the same type affinity, nullability and primary key position.
        final HashMap<String, TableInfo.Column> _columnsVideoPlaylist = new HashMap<String, TableInfo.Column>(3);
        // The arguments after the type are notNull and the primary key position: id is (true, 1),
        // while name below is (false, 0) because the column is nullable and outside the key.
        _columnsVideoPlaylist.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoPlaylist.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoPlaylist.put("songCount", new TableInfo.Column("songCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean the file's table must have no foreign keys or indices either, or equals
        // fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoPlaylist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoPlaylist = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoPlaylist = new TableInfo("VideoPlaylist", _columnsVideoPlaylist, _foreignKeysVideoPlaylist, _indicesVideoPlaylist);
        // TableInfo.read describes the table as it really exists in the file. A missing table
        // reads with no columns and so fails the comparison.
        final TableInfo _existingVideoPlaylist = TableInfo.read(_db, "VideoPlaylist");
        if (! _infoVideoPlaylist.equals(_existingVideoPlaylist)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoPlaylist(com.hd.deebplayer.entities.VideoPlaylist).\n"
                  + " Expected:\n" + _infoVideoPlaylist + "\n"
                  + " Found:\n" + _existingVideoPlaylist);
        }
        // Eight entries, one for each column in the PlaylistVideo CREATE statement. Changing
        // either one without the other makes opening an existing file fail here.
        final HashMap<String, TableInfo.Column> _columnsPlaylistVideo = new HashMap<String, TableInfo.Column>(8);
        _columnsPlaylistVideo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistVideo.put("videoId", new TableInfo.Column("videoId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistVideo.put("videoTitle", new TableInfo.Column("videoTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistVideo.put("videoChannelName", new TableInfo.Column("videoChannelName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistVideo.put("videoThumbnailUrl", new TableInfo.Column("videoThumbnailUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistVideo.put("videoUrl", new TableInfo.Column("videoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistVideo.put("videoType", new TableInfo.Column("videoType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistVideo.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylistVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlaylistVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlaylistVideo = new TableInfo("PlaylistVideo", _columnsPlaylistVideo, _foreignKeysPlaylistVideo, _indicesPlaylistVideo);
        final TableInfo _existingPlaylistVideo = TableInfo.read(_db, "PlaylistVideo");
        if (! _infoPlaylistVideo.equals(_existingPlaylistVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "PlaylistVideo(com.hd.deebplayer.entities.PlaylistVideo).\n"
                  + " Expected:\n" + _infoPlaylistVideo + "\n"
                  + " Found:\n" + _existingPlaylistVideo);
        }
        // Fifteen entries, one for each FavoriteVideo column. Adding a field to the entity means
        // editing the CREATE statement, this map and IDENTITY_HASH together.
        final HashMap<String, TableInfo.Column> _columnsFavoriteVideo = new HashMap<String, TableInfo.Column>(15);
        _columnsFavoriteVideo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteVideo.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteVideo.put("etag", new TableInfo.Column("etag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteVideo.put("kind", new TableInfo.Column("kind", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteVideo.put("channelId", new TableInfo.Column("channelId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteVideo.put("playlistId", new TableInfo.Column("playlistId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteVideo.put("videoId", new TableInfo.Column("videoId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteVideo.put("channelTitle", new TableInfo.Column("channelTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteVideo.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteVideo.put("liveBroadcastContent", new TableInfo.Column("liveBroadcastContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteVideo.put("publishedAt", new TableInfo.Column("publishedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteVideo.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteVideo.put("height", new TableInfo.Column("height", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteVideo.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteVideo.put("width", new TableInfo.Column("width", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoriteVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoriteVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavoriteVideo = new TableInfo("FavoriteVideo", _columnsFavoriteVideo, _foreignKeysFavoriteVideo, _indicesFavoriteVideo);
        final TableInfo _existingFavoriteVideo = TableInfo.read(_db, "FavoriteVideo");
        if (! _infoFavoriteVideo.equals(_existingFavoriteVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "FavoriteVideo(com.hd.deebplayer.entities.FavoriteVideo).\n"
                  + " Expected:\n" + _infoFavoriteVideo + "\n"
                  + " Found:\n" + _existingFavoriteVideo);
        }
        // All three tables matched, so the result carries no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // Only the file name and the callback are set. The factory supplies everything else about the
    // connection.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Writes to the tables named here notify observers. The names must match the table names created
   * above exactly, or those observers never fire.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "VideoPlaylist","PlaylistVideo","FavoriteVideo");
  }

  /**
   * Empties the tables but keeps the schema and the identity row, so the file still passes the
   * checks on its next open.
   */
  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction. If any of them throws, setTransactionSuccessful
      // is skipped and endTransaction rolls back, so the tables are either all emptied or all left
      // as they were.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `VideoPlaylist`");
      _db.execSQL("DELETE FROM `PlaylistVideo`");
      _db.execSQL("DELETE FROM `FavoriteVideo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint writes the deletions back into the main database file before VACUUM
      // compacts it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If this call is nested in an outer
      // transaction, endTransaction only closes the inner level and VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // DateTypeConverter has static methods only, so no DAO needs a converter instance supplied to
    // the builder: every list is empty.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // One entry per DAO, each naming no converter classes.
    _typeConvertersMap.put(FavoriteVideoDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(PlaylistVideoDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(VideoPlaylistDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  /**
   * The unlocked read is the fast path once the DAO exists. For example, if threads A and B both
   * read null, A builds the DAO inside the lock, and B then finds it set and returns A's instance
   * instead of building a second one.
   */
  @Override
  public FavoriteVideoDao favoriteVideoDao() {
    if (_favoriteVideoDao != null) {
      return _favoriteVideoDao;
    } else {
      synchronized(this) {
        if(_favoriteVideoDao == null) {
          _favoriteVideoDao = new FavoriteVideoDao_Impl(this);
        }
        return _favoriteVideoDao;
      }
    }
  }

  /**
   * Same double-checked pattern as favoriteVideoDao, guarded by the same lock on this.
   */
  @Override
  public PlaylistVideoDao playlistVideoDao() {
    if (_playlistVideoDao != null) {
      return _playlistVideoDao;
    } else {
      synchronized(this) {
        if(_playlistVideoDao == null) {
          _playlistVideoDao = new PlaylistVideoDao_Impl(this);
        }
        return _playlistVideoDao;
      }
    }
  }

  /**
   * Same double-checked pattern, which gives one VideoPlaylistDao_Impl per database instance.
   */
  @Override
  public VideoPlaylistDao videoPlaylistDao() {
    if (_videoPlaylistDao != null) {
      return _videoPlaylistDao;
    } else {
      synchronized(this) {
        if(_videoPlaylistDao == null) {
          _videoPlaylistDao = new VideoPlaylistDao_Impl(this);
        }
        return _videoPlaylistDao;
      }
    }
  }
}

package com.hd.deebplayer.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.hd.deebplayer.Daos.FavoriteVideoDao;
import com.hd.deebplayer.Daos.PlaylistVideoDao;
import com.hd.deebplayer.Daos.VideoPlaylistDao;
import com.hd.deebplayer.entities.FavoriteVideo;
import com.hd.deebplayer.entities.PlaylistVideo;
import com.hd.deebplayer.entities.VideoPlaylist;
import com.hd.deebplayer.typeconverters.DateTypeConverter;

/**
 * The app's own database: video playlists, the videos in them and favourite videos. Room finds
 * the hand-written AppDatabase_Impl beside this class by its name. DeebApp builds the one
 * instance; its queries must run off the main thread.
 */
@Database(entities = {VideoPlaylist.class, PlaylistVideo.class, FavoriteVideo.class}, version = 1, exportSchema = false)
@TypeConverters(DateTypeConverter.class)
public abstract class AppDatabase extends RoomDatabase {

    public abstract FavoriteVideoDao favoriteVideoDao();

    public abstract PlaylistVideoDao playlistVideoDao();

    public abstract VideoPlaylistDao videoPlaylistDao();
}

/*
 * Declares the Room operations on playlist rows: insert, delete by entity or by id, and lookups of
 * all rows, several ids, one id or a name pattern.
 */
package com.hd.deebplayer.Daos;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.hd.deebplayer.entities.VideoPlaylist;

import java.util.List;

@Dao
public interface VideoPlaylistDao{

    @Insert
    long insert(VideoPlaylist videoPlayList);

    /**
     * Inserts one playlist and returns no id; use insert to get the new row id.
     */
    @Insert
    void insertAll(VideoPlaylist videoPlayList);

    @Delete
    void delete(VideoPlaylist videoPlayList);

    @Query("SELECT * FROM videoplaylist")
    List<VideoPlaylist> getAll();

    @Query("SELECT * FROM videoplaylist WHERE id IN (:videoPlaylistIds)")
    List<VideoPlaylist> loadAllByIds(int[] videoPlaylistIds);

    @Query("SELECT * FROM videoplaylist WHERE id IN (:id)")
    VideoPlaylist findById(int id);

    /**
     * A LIKE pattern can match several playlists, but only one is returned, or null when none
     * match.
     */
    @Query("SELECT * FROM videoplaylist WHERE playlistName LIKE :playlistName")
    VideoPlaylist findByName(String playlistName);

    /**
     * Returns the number of rows removed, 0 when no playlist has that id.
     */
    @Query("DELETE FROM videoplaylist WHERE id = :id")
    public int deletePlaylistById(long id);
}

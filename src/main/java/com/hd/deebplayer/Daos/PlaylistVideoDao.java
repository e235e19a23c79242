/*
 * Declares the Room data access operations for playlist video rows: single inserts, deletes by
 * entity or by owning playlist, and lookups by id, id set, video type pattern or playlist, plus a
 * per-playlist count.
 */
package com.hd.deebplayer.Daos;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.hd.deebplayer.entities.PlaylistVideo;

import java.util.List;

@Dao
public interface PlaylistVideoDao{

    /**
     * Returns the row id of the inserted video; an id of 0 on the entity lets SQLite choose it.
     */
    @Insert
    long insert(PlaylistVideo playlistVideo);

    /**
     * Inserts a single entity despite the plural name and returns no id.
     */
    @Insert
    void insertAll(PlaylistVideo playlistVideo);

    @Delete
    void delete(PlaylistVideo playlistVideo);

    @Query("DELETE FROM playlistvideo WHERE playlistId = :playlistRoomId")
    void deleteByPlaylistId(long playlistRoomId);

    @Query("SELECT * FROM playlistvideo")
    List<PlaylistVideo> getAll();

    @Query("SELECT * FROM playlistvideo WHERE id IN (:playlistIds)")
    List<PlaylistVideo> loadAllByIds(int[] playlistIds);

    @Query("SELECT * FROM playlistvideo WHERE id IN (:id)")
    PlaylistVideo findById(int id);

    /**
     * The argument is a LIKE pattern, so % and _ act as wildcards.
     */
    @Query("SELECT * FROM playlistvideo WHERE videoType LIKE :videoType")
    List<PlaylistVideo> findByVideoType(String videoType);

    @Query("SELECT * FROM playlistvideo WHERE playlistId IN (:playlistRoomId)")
    List<PlaylistVideo> findByPlaylistId(long playlistRoomId);

    /**
     * Counts without loading rows; a playlist with no videos gives 0.
     */
    @Query("SELECT COUNT(*) FROM playlistvideo WHERE playlistId IN (:playlistRoomId)")
    long countByPlaylistId(long playlistRoomId);
}

/*
 * Declares the Room data-access contract for the favoritevideo table. It inserts with abort on
 * conflict, deletes either by entity or by videoId, and reads all rows or the one row for a
 * videoId.
 */
package com.hd.deebplayer.Daos;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.hd.deebplayer.entities.FavoriteVideo;

import java.util.List;

@Dao
public interface FavoriteVideoDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insert(FavoriteVideo favoriteVideo);

    @Delete
    void delete(FavoriteVideo favoriteVideo);

    @Query("DELETE FROM favoritevideo WHERE videoId IN (:videoId)")
    int deleteByVideoId(String videoId);

    @Query("SELECT * FROM favoritevideo")
    List<FavoriteVideo> getAll();

    /**
     * Returns at most one row, or null when no row has that videoId.
     */
    @Query("SELECT * FROM favoritevideo WHERE videoId IN (:id)")
    FavoriteVideo findByVideoId(String id);
}

package com.hd.deebplayer.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A YouTube video playlist the user created. Its videos are PlaylistVideo rows whose playlistId is
 * this id. An id of 0 lets SQLite pick a fresh one on insert.
 */
@Entity(tableName = "VideoPlaylist")
public class VideoPlaylist {

    @PrimaryKey(autoGenerate = true)
    public long id;

    public String name;

    /**
     * Stored as given; CreatePlaylistDialog writes -1. The shown count comes from
     * PlaylistVideoDao.countByPlaylistId, not from here.
     */
    public int songCount;

    public void setName(String name) {
        this.name = name;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }
}

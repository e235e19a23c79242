package com.hd.deebplayer.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One video stored in a video playlist. playlistId is the id of its VideoPlaylist row. An id of 0
 * lets SQLite pick a fresh one on insert.
 */
@Entity(tableName = "PlaylistVideo")
public class PlaylistVideo {

    @PrimaryKey(autoGenerate = true)
    public int id;

    public String videoId;
    public String videoTitle;
    public String videoChannelName;
    public String videoThumbnailUrl;
    public String videoUrl;

    /**
     * Where the video comes from, for example "youtube".
     */
    public String videoType;

    public long playlistId;

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void setVideoChannelName(String videoChannelName) {
        this.videoChannelName = videoChannelName;
    }

    public void setVideoThumbnailUrl(String videoThumbnailUrl) {
        this.videoThumbnailUrl = videoThumbnailUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }
}

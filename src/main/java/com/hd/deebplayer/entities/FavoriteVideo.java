/*
 * A Room entity whose private fields become columns through their getter and setter pairs;
 * FloatingYTPlayer builds one when the user stars the playing video.
 */
package com.hd.deebplayer.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A YouTube video the user marked as favourite, keyed by its own row id and found by videoId.
 * publishedAt is stored through DateTypeConverter; height and width are wrappers so a missing
 * size stays null.
 */
@Entity(tableName = "FavoriteVideo")
public class FavoriteVideo {

    /**
     * Left at 0 on a new object, so SQLite picks a fresh one on insert; toFavoriteVideo never sets
     * it.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    /**
     * toFavoriteVideo never fills this, so rows stored from the floating player keep it null.
     */
    private String duration;
    private String etag;
    /**
     * Like the snippet fields below, this is copied only when the saved current video is the one
     * being starred; otherwise the row holds just videoId.
     */
    private String kind;
    private String channelId;
    private String playlistId;
    /**
     * The only field always set. Rows are found and deleted by it, and toggleFavorite inserts only
     * when findByVideoId finds none, so that path adds at most one row per videoId.
     */
    private String videoId;
    private String channelTitle;
    private String description;
    private String liveBroadcastContent;
    /**
     * Built from the snippet's DateTime value in milliseconds; null when the snippet has no
     * publish time.
     */
    private Date publishedAt;
    private String title;
    /**
     * Taken, with url and width, from the high thumbnail; all three stay null when there is none.
     */
    private Long height;
    private String url;
    private Long width;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLiveBroadcastContent() {
        return liveBroadcastContent;
    }

    public void setLiveBroadcastContent(String liveBroadcastContent) {
        this.liveBroadcastContent = liveBroadcastContent;
    }

    public Date getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(Date publishedAt) {
        this.publishedAt = publishedAt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getHeight() {
        return height;
    }

    public void setHeight(Long height) {
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getWidth() {
        return width;
    }

    public void setWidth(Long width) {
        this.width = width;
    }
}

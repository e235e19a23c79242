package com.hd.deebplayer.bus;

/**
 * Posted on the EventBus when a video is chosen while the floating YouTube player is already
 * running, so the player switches to that video instead of being started again.
 */
public class ChangeVideoEvent {

    private final String videoId;

    public ChangeVideoEvent(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }
}

package com.hd.deebplayer.bus;

/**
 * Posted on the EventBus when the favourite videos change. event is "ADD" or "DELETE";
 * PlaylistFragment reloads on either.
 */
public class FavoriteVideoUpdateEvent {

    private final String event;

    public FavoriteVideoUpdateEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}

package com.hd.deebplayer.models;

/**
 * An artist of the device's music. SearchAdapter only tells it apart from the other result types.
 */
public class Artist {

    public final long id;
    public final String name;

    public Artist(long id, String name) {
        this.id = id;
        this.name = name;
    }
}

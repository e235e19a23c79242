package com.hd.deebplayer.models;

import android.graphics.drawable.Drawable;

/**
 * One genre tile of the Discover tab: its label, its background picture, its colour (a
 * "#RRGGBB" string) and the YouTube topic id that its detail screen searches.
 */
public class DiscoverDataModel {

    private final String text;
    private final Drawable drawable;
    private final String color;
    private final String topicId;

    public DiscoverDataModel(String text, Drawable drawable, String color, String topicId) {
        this.text = text;
        this.drawable = drawable;
        this.color = color;
        this.topicId = topicId;
    }

    public String getText() {
        return text;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getColor() {
        return color;
    }

    public String getTopicId() {
        return topicId;
    }
}

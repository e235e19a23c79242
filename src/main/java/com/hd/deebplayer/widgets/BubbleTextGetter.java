package com.hd.deebplayer.widgets;

/**
 * Implemented by adapters whose rows the FastScroller bubble can label.
 */
public interface BubbleTextGetter {

    String getTextToShowInBubble(int pos);
}

package com.hd.deebplayer.search;

/**
 * Implemented by the search screen's tabs (SearchYoutubeFragment, SearchGalleryFragment). The
 * activity calls onTextQuery on every registered tab when the user submits a query.
 */
public interface Search {

    /**
     * Called with the submitted query text; it may be null or empty, which the tabs ignore.
     */
    void onTextQuery(String query);
}

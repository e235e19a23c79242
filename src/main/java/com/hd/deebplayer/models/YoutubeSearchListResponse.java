package com.hd.deebplayer.models;

import com.google.api.services.youtube.model.SearchListResponse;

/**
 * Carries one page of a YouTube search from a background task to its onPostExecute, which reads
 * the next page token from it.
 */
public class YoutubeSearchListResponse {

    private SearchListResponse searchListResponse;

    public SearchListResponse getSearchListResponse() {
        return searchListResponse;
    }

    public void setSearchListResponse(SearchListResponse searchListResponse) {
        this.searchListResponse = searchListResponse;
    }
}

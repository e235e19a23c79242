package com.hd.deebplayer.models;

import com.google.api.services.youtube.model.SearchResult;

/**
 * One YouTube result as the lists show it: the search result and its duration, already formatted
 * for display by DeebUtils.getFormatedDuration (for example "4:13").
 */
public class SearchVideoModel {

    private SearchResult searchResult;
    private String duration;

    public SearchResult getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(SearchResult searchResult) {
        this.searchResult = searchResult;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}

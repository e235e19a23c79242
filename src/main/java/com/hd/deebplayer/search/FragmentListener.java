package com.hd.deebplayer.search;

/**
 * Implemented by the activity that hosts the search tabs (SearchTabActivity). A tab registers
 * itself in onAttach and unregisters in onDetach, so only attached tabs receive queries.
 */
public interface FragmentListener {

    /**
     * Adds a tab to the ones told about submitted queries.
     */
    void addSearch(Search search);

    /**
     * Removes a tab added with addSearch.
     */
    void removeSearch(Search search);
}

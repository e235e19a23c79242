package com.hd.deebplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.hd.deebplayer.models.SearchVideoModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings and the YouTube state that outlives a screen. The instance part lives in the
 * default SharedPreferences; the last search results and query are kept in memory only (static),
 * for the floating player to show again.
 */
public final class PreferencesUtility {

    private static final String TAG = "PreferencesUtility";

    private static final String PLAYLIST_VIEW = "playlist_view";
    private static final String TOGGLE_SHOW_AUTO_PLAYLIST = "toggle_show_auto_playlist";
    private static final String CURRENT_VIDEO = "current_video";
    private static final String VIDEO_SEARCH_RESPONSE = "video_search_response";

    private static PreferencesUtility sInstance;

    private static List<SearchVideoModel> sSearchVideos = new ArrayList<>();
    private static String sSearchString;

    private final Context mContext;
    private final SharedPreferences mPreferences;

    private PreferencesUtility(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * One instance per application object; a new application object (as a test host makes) gets a
     * fresh one bound to its own preferences.
     */
    public static synchronized PreferencesUtility getInstance(Context context) {
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new PreferencesUtility(appContext);
        }
        return sInstance;
    }

    /**
     * Stores the last page of a YouTube search as its JSON. Null removes it.
     */
    public void setVideoSearchResponse(SearchListResponse response) {
        putJson(VIDEO_SEARCH_RESPONSE, response);
    }

    /**
     * Stores the video the user chose last, as JSON, for the floating player to read back. Null
     * removes it.
     */
    public void setCurrentVideo(SearchResult result) {
        putJson(CURRENT_VIDEO, result);
    }

    /**
     * The video stored by setCurrentVideo, or null when none is stored or it cannot be read.
     */
    public SearchResult getCurrentVideo() {
        final String json = mPreferences.getString(CURRENT_VIDEO, null);
        if (json == null) {
            return null;
        }
        try {
            return new GsonFactory().fromString(json, SearchResult.class);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "getCurrentVideo: cannot read the stored video", e);
            return null;
        }
    }

    /**
     * 1 is the list layout (the default), 2 the grid.
     */
    public int getPlaylistView() {
        return mPreferences.getInt(PLAYLIST_VIEW, 1);
    }

    public void setPlaylistView(int view) {
        mPreferences.edit().putInt(PLAYLIST_VIEW, view).apply();
    }

    public void setToggleShowAutoPlaylist(boolean show) {
        mPreferences.edit().putBoolean(TOGGLE_SHOW_AUTO_PLAYLIST, show).apply();
    }

    /**
     * Keeps a copy of the results list the screens built, so a later search that clears the
     * screen's own list does not empty it; null is kept as an empty list.
     */
    public static synchronized void setSearchVideos(List<SearchVideoModel> searchVideos) {
        sSearchVideos = searchVideos != null
                ? new ArrayList<SearchVideoModel>(searchVideos) : new ArrayList<SearchVideoModel>();
    }

    /**
     * A copy of the results kept by setSearchVideos; an empty list, never null, before any.
     */
    public static synchronized List<SearchVideoModel> getSearchVideos() {
        return new ArrayList<SearchVideoModel>(sSearchVideos);
    }

    public static void setSearchString(String searchString) {
        sSearchString = searchString;
    }

    /**
     * The query kept by setSearchString, null before any.
     */
    public static String getSearchString() {
        return sSearchString;
    }

    private void putJson(String key, Object value) {
        if (value == null) {
            mPreferences.edit().remove(key).apply();
            return;
        }
        try {
            mPreferences.edit().putString(key, new GsonFactory().toString(value)).apply();
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "putJson: cannot store " + key, e);
        }
    }
}

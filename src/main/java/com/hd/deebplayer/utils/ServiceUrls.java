package com.hd.deebplayer.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The one place that says where the app's YouTube clients and the search suggestions go. Each
 * address is read from a System property when asked for, so a run on this machine can point the
 * app at a stand-in server (set the properties before the screens are opened); without the
 * properties the real services are used.
 */
public class ServiceUrls {

    /**
     * System property holding the YouTube Data API root url, ending in "/". The client library
     * appends its service path "youtube/v3/" to it.
     */
    public static final String PROPERTY_YOUTUBE_ROOT = "deeb.youtube.root";
    /**
     * System property holding the suggestion service address up to and including "q=", so that the
     * encoded text only has to be appended.
     */
    public static final String PROPERTY_SUGGEST_URL = "deeb.suggest.url";

    private static final String DEFAULT_YOUTUBE_ROOT = "https://www.googleapis.com/";
    private static final String DEFAULT_SUGGEST_URL =
            "https://suggestqueries.google.com/complete/search?client=firefox&ds=yt&q=";

    private ServiceUrls() {
    }

    /**
     * Root url for YouTube.Builder.setRootUrl, for example "https://www.googleapis.com/".
     */
    public static String youtubeRootUrl() {
        return System.getProperty(PROPERTY_YOUTUBE_ROOT, DEFAULT_YOUTUBE_ROOT);
    }

    /**
     * Full suggestion request url for the text, which is URL-encoded here (UTF-8), so "rock & roll"
     * ends in "q=rock+%26+roll". A null text counts as empty.
     */
    public static String suggestionUrl(String query) {
        String encoded;
        try {
            encoded = URLEncoder.encode(query == null ? "" : query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported; this cannot happen.
            throw new IllegalStateException(e);
        }
        return System.getProperty(PROPERTY_SUGGEST_URL, DEFAULT_SUGGEST_URL) + encoded;
    }
}

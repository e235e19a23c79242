package com.hd.deebplayer.suggestion;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.hd.deebplayer.utils.ServiceUrls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Fetches search suggestions for a text from the suggestion service (ServiceUrls.suggestionUrl),
 * off the main thread. The caller observes the returned LiveData, which receives the response
 * body, a JSON array, once it has arrived.
 */
public class SuggestionRepository {
    private static final String TAG = SuggestionRepository.class.getSimpleName();

    private static final int TIMEOUT_MILLIS = 10000;

    private static SuggestionRepository sInstance;

    /**
     * One background thread, so requests run in the order they were made; a later text's answer
     * never arrives before an earlier one's.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();

    private SuggestionRepository() {
    }

    public static synchronized SuggestionRepository getInstance() {
        if (sInstance == null) {
            sInstance = new SuggestionRepository();
        }
        return sInstance;
    }

    /**
     * Returns a new LiveData for this text. It receives the response body through postValue, so
     * observers see it on the main thread. It stays null when the text is empty (there is nothing
     * to suggest) or when the request fails or answers with an error status.
     */
    public LiveData<String> getSuggestions(final String text) {
        final MutableLiveData<String> result = new MutableLiveData<>();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        final String url = ServiceUrls.suggestionUrl(text);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String body = fetch(url);
                if (body != null) {
                    result.postValue(body);
                }
            }
        });
        return result;
    }

    /**
     * GETs the url and returns the body decoded as UTF-8, or null on any failure or on a status
     * other than 200.
     */
    private static String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Suggestions failed with HTTP " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Suggestions failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Shows videos for one topic from the YouTube Data API, ten per page and newest first, and hands a
 * tapped video to a floating player service. onCreate builds the API client, sets up the list and
 * its scroll listener, then starts the first page with the "text" extra as title and trigger and
 * the "topicId" extra as search filter. Each page runs on an AsyncTask: the background step
 * searches, then asks for each result's duration and fills a shared list, and onPostExecute on the
 * main thread stores the next-page token, sets isLastPage and feeds the adapter. Scrolling to the
 * end starts the next-page task, which appends its page to the accumulated list and saves it.
 */
package com.hd.deebplayer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.common.io.BaseEncoding;
import com.hd.deebplayer.R;
import com.hd.deebplayer.adapters.SearchYoutubeAdaptor;
import com.hd.deebplayer.bus.ChangeVideoEvent;
import com.hd.deebplayer.floatingpopup.FloatingYTPlayer;
import com.hd.deebplayer.models.SearchVideoModel;
import com.hd.deebplayer.models.YoutubeSearchListResponse;
import com.hd.deebplayer.utils.DeebUtils;
import com.hd.deebplayer.utils.PreferencesUtility;
import com.hd.deebplayer.utils.ServiceUrls;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DiscoverDetailActivity extends AppCompatActivity implements SearchYoutubeAdaptor.OnItemClickListener {

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.progress_middle)
    ProgressBar mProgressBarMiddle;
    @BindView(R.id.progress_root)
    LinearLayout mProgressBarRoot;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Latest page response from either task; replaced on every successful fetch.
     */
    private YoutubeSearchListResponse mYoutubeSearchListResponse;
    private SearchYoutubeAdaptor mSearchYoutubeAdaptor;
    private String queryString;
    private YouTube mYoutubeDataApi;
    private final GsonFactory mJsonFactory = new GsonFactory();
    private final HttpTransport mTransport = AndroidHttp.newCompatibleTransport();
    /**
     * Written by each onPostExecute and read by GetNextDataAsyncTask in the background; null or
     * empty means there is no further page.
     */
    private String nextPageToken;
    /**
     * Holds only the most recent follow-up page, cleared and refilled by GetNextDataAsyncTask and
     * passed to the adapter's loadMoreData.
     */
    private List<SearchVideoModel> mSearchNextVideos = new ArrayList<>();
    /**
     * The first page plus every later page appended to it; this whole list is what gets saved to
     * PreferencesUtility.
     */
    private List<SearchVideoModel> mSearchVideos = new ArrayList<>();
    /**
     * Blocks the scroll listener from starting a second page request while one is running; set and
     * cleared only by the next-page task.
     */
    private boolean isLoading = false;
    /**
     * Set from the page token after each successful response; stops further page loads when true.
     */
    private boolean isLastPage = false;
    private PreferencesUtility mPreferencesUtility;
    private String mTopicId;
    private String mRegionCode;
    /**
     * The running tasks are kept so a new fetch can cancel the one before it.
     */
    private GetPlaylistDataAsyncTask mGetPlaylistDataAsyncTask;
    private GetNextDataAsyncTask mGetNextDataAsyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_discover);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        mPreferencesUtility = PreferencesUtility.getInstance(this);

        //***** Network country code of the device, upper-cased ******//
        mRegionCode = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getNetworkCountryIso();
        if (!TextUtils.isEmpty(mRegionCode))
            mRegionCode = mRegionCode.toUpperCase();
        // The initializer runs for every request and adds the package name and signing-certificate
        // hash headers, which the API uses to match a key restricted to this Android app.
        mYoutubeDataApi = new YouTube.Builder(mTransport, mJsonFactory, new HttpRequestInitializer() {

            @Override
            public void initialize(HttpRequest request) throws IOException {
                String packageName = getPackageName();
                // Recomputed on each request; getSHA1 can return null.
                String sHA1 = getSHA1(packageName);
                request.getHeaders().set("X-Android-Package", packageName);
                request.getHeaders().set("X-Android-Cert", sHA1);
            }
        }).setRootUrl(ServiceUrls.youtubeRootUrl()).setApplicationName(getResources().getString(R.string.app_name)).build();

        // Runs after the client is built, because the adapter is given mYoutubeDataApi in its
        // constructor.
        initRecyclerView();
        setRecyclerAdapter(mRecyclerView);
        if (getIntent() != null) {
            queryString = getIntent().getStringExtra("text");
            mTopicId = getIntent().getStringExtra("topicId");
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(queryString);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // fetchData returns at once when the "text" extra is missing or empty, so no list loads in
        // that case even if a topic id was passed.
        fetchData(queryString);
    }

    /**
     * Hashes the first signing certificate with SHA-1 and returns it as uppercase hex, 40
     * characters for the 20-byte digest; returns null when there are no signatures, the package is
     * not found or SHA-1 is unavailable.
     */
    private String getSHA1(String packageName) {

        try {
            Signature[] signatures = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures.length > 0) {
                byte[] cert = signatures[0].toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(cert);
                return BaseEncoding.base16().encode(md.digest());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void initRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Children currently laid out, total items in the adapter, and index of the first
                // visible one.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Both flags gate the load so a fast scroll does not start a request per scroll
                // event or ask beyond the last page.
                if (!isLoading && !isLastPage) {
                    // Fires once the last item is visible: with 10 items, first visible 4 and 6
                    // visible, 4 + 6 >= 10 starts a load; firstVisible is -1 when nothing is
                    // shown, which the second test excludes.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0) {
                        loadMoreItems();
                    }
                }
            }
        });
    }

    private void loadMoreItems() {
        // Any earlier page task is cancelled so two pages cannot write mSearchNextVideos at once.
        if (mGetNextDataAsyncTask != null)
            mGetNextDataAsyncTask.cancel(true);
        mGetNextDataAsyncTask = new GetNextDataAsyncTask(mYoutubeDataApi) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Set on the main thread before the background work starts, so the next scroll
                // event already sees it.
                isLoading = true;
                mProgressBarRoot.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(YoutubeSearchListResponse youtubeSearchListResponse) {
                super.onPostExecute(youtubeSearchListResponse);
                // Cleared even when the result is null, so a failed page is retried on the next
                // scroll.
                isLoading = false;
                if (youtubeSearchListResponse != null) {
                    mYoutubeSearchListResponse = youtubeSearchListResponse;
                    SearchListResponse searchListResponse = mYoutubeSearchListResponse.getSearchListResponse();
                    mPreferencesUtility.setVideoSearchResponse(searchListResponse);

                    if (searchListResponse != null) {
                        nextPageToken = searchListResponse.getNextPageToken();
                        // A missing or empty token marks the end; a present one re-enables paging.
                        if (TextUtils.isEmpty(nextPageToken))
                            isLastPage = true;
                        else
                            isLastPage = false;
                        // Only the new page goes to the adapter here; the full list was already
                        // extended in the background step.
                        mSearchYoutubeAdaptor.loadMoreData(mSearchNextVideos);
                    }
                }
                // Hidden in every case, including a failed request.
                mProgressBarRoot.setVisibility(View.GONE);
            }
        };
        mGetNextDataAsyncTask.execute(queryString);
    }

    private void setRecyclerAdapter(RecyclerView mRecyclerView) {
        // The activity is the click listener; the adapter also gets the API client and fragment
        // manager.
        mSearchYoutubeAdaptor = new SearchYoutubeAdaptor(this, this, mYoutubeDataApi, getSupportFragmentManager());
        mRecyclerView.setAdapter(mSearchYoutubeAdaptor);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(int position, SearchResult searchResult) {
        // The clicked result and query are saved before the permission check, so they are stored
        // even if the user declines the overlay permission.
        mPreferencesUtility.setCurrentVideo(searchResult);
        PreferencesUtility.setSearchString(queryString);
        String videoId = searchResult.getId().getVideoId();
        // Overlay permission is a runtime setting from API 23 (M); below that it is granted at
        // install and the player opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.permission_msg))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION
                                        , Uri.parse("package:" + getPackageName()));
                                // Opens the system screen where the user grants this package the
                                // draw-over-apps permission.
                                startActivityForResult(intent, Main2player.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            // Cancel only dismisses the dialog; no video is opened.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            } else {
                openPopupPlayer(videoId);
            }
        } else {
            openPopupPlayer(videoId);
        }
    }

    private void openPopupPlayer(String videoId) {
        // If the floating player is already running, an event switches its video instead of
        // starting a second service.
        if (DeebUtils.isServiceRunning(this, FloatingYTPlayer.class)) {
            EventBus.getDefault().post(new ChangeVideoEvent(videoId));
        } else {
            Intent intent = new Intent(this, FloatingYTPlayer.class)
                    .putExtra("activity_background", true);
            intent.putExtra("videoId", videoId);
            startService(intent);
        }
    }

    /**
     * Loads the first page; both tasks are cancelled first so a late page from an earlier query
     * cannot append to the new list.
     */
    private void fetchData(String query) {
        if (TextUtils.isEmpty(query))
            return;
        if (mGetNextDataAsyncTask != null)
            mGetNextDataAsyncTask.cancel(true);
        if (mGetPlaylistDataAsyncTask != null)
            mGetPlaylistDataAsyncTask.cancel(true);

        mGetPlaylistDataAsyncTask = new GetPlaylistDataAsyncTask(mYoutubeDataApi) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The first page uses the middle progress bar; follow-up pages use the other one.
                mProgressBarMiddle.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(YoutubeSearchListResponse youtubeSearchListResponse) {
                super.onPostExecute(youtubeSearchListResponse);
                if (youtubeSearchListResponse != null) {
                    mYoutubeSearchListResponse = youtubeSearchListResponse;
                    SearchListResponse searchListResponse = mYoutubeSearchListResponse.getSearchListResponse();
                    mPreferencesUtility.setVideoSearchResponse(searchListResponse);

                    if (searchListResponse != null) {
                        // Same token handling as the next-page task, so paging can continue or
                        // stop from the first page on.
                        nextPageToken = searchListResponse.getNextPageToken();
                        if (TextUtils.isEmpty(nextPageToken))
                            isLastPage = true;
                        else
                            isLastPage = false;
                        // loadData replaces the adapter contents with the first page, and the same
                        // list is saved for later use.
                        mSearchYoutubeAdaptor.loadData(mSearchVideos);
                        PreferencesUtility.setSearchVideos(mSearchVideos);
                    }
                }
                mProgressBarMiddle.setVisibility(View.GONE);
            }

        };

        mGetPlaylistDataAsyncTask.execute(queryString);

    }

    /**
     * Fetches the first page: one search request, then one video-details request per result to get
     * its duration, so up to 11 network calls. As an inner class it reads mTopicId and rebuilds
     * the activity's mSearchVideos from the background thread.
     */
    public class GetPlaylistDataAsyncTask extends AsyncTask<String, Void, YoutubeSearchListResponse> {

        private YouTube mYouTubeDataApi;

        public GetPlaylistDataAsyncTask(YouTube mYouTubeDataApi) {
            this.mYouTubeDataApi = mYouTubeDataApi;
        }

        @Override
        protected YoutubeSearchListResponse doInBackground(String... strings) {

            YoutubeSearchListResponse youtubeSearchListResponse = new YoutubeSearchListResponse();
            try {

                // Asks for the snippet part, at most 10 results, newest first, limited to the
                // topic, the category id and to videos only.
                YouTube.Search.List searchList = mYouTubeDataApi.search().list("snippet")
                        .setMaxResults(10L)
                        .setOrder("date")
                        .setTopicId(mTopicId)
                        .setVideoCategoryId("10")
                        .setType("video")
                        .setKey("YOUR_YOUTUBE_API_KEY");

                // Blocking network call; an IOException here makes the task return null.
                SearchListResponse searchListResult = searchList.execute();

                List<SearchResult> searchResultList = searchListResult.getItems();
                youtubeSearchListResponse.setSearchListResponse(searchListResult);
                // Cleared before refilling so a repeated fetch replaces the list instead of
                // growing it.
                mSearchVideos.clear();
                for (SearchResult searchResult : searchResultList) {
                    try {
                        // One details request per result, asking only for contentDetails, which
                        // carries the duration.
                        VideoListResponse videoListResponse = mYoutubeDataApi.videos().
                                list("contentDetails").setId(searchResult.getId().getVideoId()).setKey("YOUR_YOUTUBE_API_KEY").execute();
                        Video video = videoListResponse.getItems().get(0);
                        // The API reports durations in ISO 8601 form, for example "PT4M13S", which
                        // DeebUtils turns into the display string.
                        String duration = DeebUtils.getFormatedDuration(video.getContentDetails().getDuration());
                        SearchVideoModel searchVideoModel = new SearchVideoModel();
                        searchVideoModel.setSearchResult(searchResult);
                        searchVideoModel.setDuration(duration);
                        mSearchVideos.add(searchVideoModel);
                    } catch (IOException | IndexOutOfBoundsException e) {
                        // A video removed or made private since the search has no details and is
                        // left out.
                        e.printStackTrace();
                    }

                }
                return youtubeSearchListResponse;

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only when the search itself fails; onPostExecute then just hides the
            // progress bar.
            return null;
        }
    }

    /**
     * Fetches the following page with nextPageToken, filling mSearchNextVideos the same way as the
     * first-page task, then appends that page to mSearchVideos and saves the whole list, all on
     * the background thread.
     */
    public class GetNextDataAsyncTask extends AsyncTask<String, Void, YoutubeSearchListResponse> {

        private YouTube mYouTubeDataApi;

        public GetNextDataAsyncTask(YouTube mYouTubeDataApi) {
            this.mYouTubeDataApi = mYouTubeDataApi;
        }

        @Override
        protected YoutubeSearchListResponse doInBackground(String... strings) {

            YoutubeSearchListResponse youtubeSearchListResponse = new YoutubeSearchListResponse();
            try {
                YouTube.Search.List search = mYouTubeDataApi.search().list("snippet")
                        .setMaxResults(10L)
                        .setPageToken(nextPageToken)
                        .setOrder("date")
                        .setTopicId(mTopicId)
                        .setVideoCategoryId("10")
                        .setType("video")
                        .setKey("YOUR_YOUTUBE_API_KEY");

                SearchListResponse searchListResult = search.execute();

                youtubeSearchListResponse.setSearchListResponse(searchListResult);
                // Holds only this page, because the adapter appends it as new items.
                mSearchNextVideos.clear();
                for (SearchResult searchResult : searchListResult.getItems()) {
                    try {
                        VideoListResponse videoListResponse = mYoutubeDataApi.videos().
                                list("contentDetails").setId(searchResult.getId().getVideoId()).setKey("YOUR_YOUTUBE_API_KEY").execute();
                        Video video = videoListResponse.getItems().get(0);
                        String duration = DeebUtils.getFormatedDuration(video.getContentDetails().getDuration());
                        SearchVideoModel searchVideoModel = new SearchVideoModel();
                        searchVideoModel.setSearchResult(searchResult);
                        searchVideoModel.setDuration(duration);
                        mSearchNextVideos.add(searchVideoModel);
                    } catch (IOException | IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                }
                // For example, 10 videos from the first page and 9 usable ones from this page
                // leave 19 in the saved list.
                mSearchVideos.addAll(mSearchNextVideos);
                PreferencesUtility.setSearchVideos(mSearchVideos);
                return youtubeSearchListResponse;

            } catch (IOException e) {
                e.printStackTrace();
            }
            // A null result leaves isLastPage and the token as they were.
            return null;
        }
    }
}

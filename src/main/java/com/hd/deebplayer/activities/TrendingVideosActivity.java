/*
 * Shows a scrollable list of most-popular videos for a region passed in the launching intent,
 * loads it from the YouTube Data API one page at a time, and plays a tapped video in a floating
 * player service. onCreate builds the API client, sets up the list and calls fetchData, whose task
 * loads the first page. Scrolling to the bottom calls loadMoreItems, whose task loads the page
 * named by nextPageToken. Both tasks turn chart videos into SearchResult objects, fetch each
 * video's duration with a second request, and fill shared lists that go to the adapter and
 * PreferencesUtility. The fields isLoading, isLastPage and nextPageToken, set around the tasks,
 * decide whether scrolling starts another load.
 */
package com.hd.deebplayer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.SearchResultSnippet;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Row taps arrive through SearchYoutubeAdaptor.OnItemClickListener, because setRecyclerAdapter
 * passes this activity to the adapter as its listener.
 */
public class TrendingVideosActivity extends AppCompatActivity implements SearchYoutubeAdaptor.OnItemClickListener {
    /**
     * Passed with setKey on every videos().list request in both tasks, including each per-video
     * duration request.
     */
    private static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";

    /**
     * The JSON factory and the HTTP transport are handed to YouTube.Builder in onCreate and serve
     * every request this activity makes.
     */
    private final GsonFactory mJsonFactory = new GsonFactory();
    private final HttpTransport mTransport = AndroidHttp.newCompatibleTransport();

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.progress_middle)
    ProgressBar mProgressBarMiddle;
    @BindView(R.id.progress_root)
    LinearLayout mProgressBarRoot;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    private YouTube mYoutubeDataApi;
    private SearchYoutubeAdaptor mSearchYoutubeAdaptor;
    /**
     * Holds the latest wrapped response from either task; it is replaced only when a task returns
     * non-null.
     */
    private YoutubeSearchListResponse mYoutubeSearchListResponse;
    private GetPlaylistDataAsyncTask mGetPlaylistDataAsyncTask;
    /**
     * Token for the next chart page, copied from the last response; GetNextDataAsyncTask reads it
     * when its background work runs. An empty or null token sets isLastPage.
     */
    private String nextPageToken;
    private GetNextDataAsyncTask mGetNextDataAsyncTask;
    private String mRegionCode;
    /**
     * Videos of the most recent extra page only; cleared at the start of each GetNextDataAsyncTask
     * and handed to the adapter's loadMoreData.
     */
    private List<SearchVideoModel> mSearchNextVideos = new ArrayList<>();
    /**
     * Every video loaded so far: the first-page task clears and refills it, later pages are
     * appended, and the whole list is saved with PreferencesUtility.setSearchVideos after each
     * load.
     */
    private List<SearchVideoModel> mSearchVideos = new ArrayList<>();
    /**
     * True from a next-page task's onPreExecute until its onPostExecute; while it is true, or once
     * isLastPage is true, scrolling starts no new load.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private PreferencesUtility mPreferencesUtility;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_discover);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        //noinspection ConstantConditions
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.trending);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Preference Utility instance for interacting with preferences.
        mPreferencesUtility = PreferencesUtility.getInstance(this);
        // Region code for every chart request; it is also written into each built
        // SearchListResponse in place of the response's own value.
        mRegionCode = getIntent().getStringExtra("mRegionCode");
        // Each request carries the app's package name and the certificate SHA-1 from
        // DeebUtils.getSHA1 as X-Android-Package and X-Android-Cert, the headers Google APIs check
        // when a key is restricted to Android apps. The initializer runs once per request, so the
        // hash is computed again for every call.
        mYoutubeDataApi = new YouTube.Builder(mTransport, mJsonFactory, new HttpRequestInitializer() {
            public void initialize(HttpRequest request) throws IOException {
                final String packageName = getPackageName();
                final String sha1 = DeebUtils.getSHA1(TrendingVideosActivity.this, packageName);
                request.getHeaders().set("X-Android-Package", packageName);
                request.getHeaders().set("X-Android-Cert", sha1);
            }
        }).setRootUrl(ServiceUrls.youtubeRootUrl()).setApplicationName(getResources().getString(R.string.app_name)).build();
        // The client has to exist before this point, because setRecyclerAdapter hands it to the
        // adapter and fetchData gives it to the first task.
        initRecyclerView();
        setRecyclerAdapter(mRecyclerView);
        fetchData();
    }

    private void initRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with 10 rows loaded, the first visible row at position 6 and 4 rows on
                // screen, 6 + 4 >= 10, so the last row is showing and the next page is requested.
                final int visibleItemCount = layoutManager.getChildCount();
                final int totalItemCount = layoutManager.getItemCount();
                final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (!isLoading && !isLastPage) {
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0) {
                        loadMoreItems();
                    }
                }
            }
        });
    }

    /**
     * Cancels any earlier next-page task, then starts one for the page after nextPageToken. In
     * onPostExecute, on the main thread, the token and isLastPage are updated and only the new
     * page is appended to the adapter. A null result, meaning the chart request failed, only
     * clears isLoading and hides the footer progress.
     */
    private void loadMoreItems() {
        if (mGetNextDataAsyncTask != null) {
            mGetNextDataAsyncTask.cancel(true);
        }

        mGetNextDataAsyncTask = new GetNextDataAsyncTask(mYoutubeDataApi) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Set before the background work starts, so scroll callbacks during the request do
                // nothing.
                isLoading = true;
                // Next pages show progress in mProgressBarRoot, while the first page uses
                // mProgressBarMiddle.
                mProgressBarRoot.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(YoutubeSearchListResponse youtubeSearchListResponse) {
                super.onPostExecute(youtubeSearchListResponse);
                isLoading = false;
                if (youtubeSearchListResponse != null) {
                    mYoutubeSearchListResponse = youtubeSearchListResponse;
                    SearchListResponse searchListResponse = mYoutubeSearchListResponse.getSearchListResponse();

                    // The raw response is stored on every page, so the stored value is the most
                    // recent page's response.
                    mPreferencesUtility.setVideoSearchResponse(searchListResponse);

                    if (searchListResponse != null) {
                        nextPageToken = searchListResponse.getNextPageToken();

                        if (TextUtils.isEmpty(nextPageToken)) {
                            isLastPage = true;
                        } else {
                            isLastPage = false;
                        }

                        mSearchYoutubeAdaptor.loadMoreData(mSearchNextVideos);
                    }
                }
                // Hidden whether or not the result was null.
                mProgressBarRoot.setVisibility(View.GONE);
            }
        };
        mGetNextDataAsyncTask.execute();
    }

    private void setRecyclerAdapter(RecyclerView recyclerView) {
        mSearchYoutubeAdaptor = new SearchYoutubeAdaptor(this, this, mYoutubeDataApi, getSupportFragmentManager());
        recyclerView.setAdapter(mSearchYoutubeAdaptor);
    }

    /**
     * The toolbar's up arrow, enabled in onCreate, closes the activity.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onItemClick(int position, SearchResult searchResult) {
        mPreferencesUtility.setCurrentVideo(searchResult);
        String videoId = searchResult.getId().getVideoId();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.permission_msg))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, Main2player.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();


            } else {
                openPopupPlayer(videoId);
            }

        } else {
            openPopupPlayer(videoId);
        }

    }
    /**
     * When the FloatingYTPlayer service is already running, the new id goes to it as a
     * ChangeVideoEvent on the default EventBus rather than by starting the service again.
     * Otherwise the service is started with the id and an "activity_background" flag of true.
     */
    private void openPopupPlayer(String videoId) {
        if(DeebUtils.isServiceRunning(this, FloatingYTPlayer.class))
            EventBus.getDefault().post(new ChangeVideoEvent(videoId));
        else {
            Intent intent = new Intent(this, FloatingYTPlayer.class).putExtra("activity_background", true);
            intent.putExtra("videoId", videoId);
            startService(intent);
        }

    }

    /**
     * Loads the first page. Both earlier tasks are cancelled first, and by the AsyncTask contract
     * a cancelled task's onPostExecute does not run, so a late result from either one cannot
     * update the list after this call.
     */
    private void fetchData() {
        if (mGetNextDataAsyncTask != null) {
            mGetNextDataAsyncTask.cancel(true);
        }


        if (mGetPlaylistDataAsyncTask != null) {
            mGetPlaylistDataAsyncTask.cancel(true);
        }

        mGetPlaylistDataAsyncTask = new GetPlaylistDataAsyncTask(mYoutubeDataApi) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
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
                        nextPageToken = searchListResponse.getNextPageToken();

                        if (TextUtils.isEmpty(nextPageToken)) {
                            isLastPage = true;
                        } else {
                            isLastPage = false;
                        }

                        // The first page replaces the adapter's contents through loadData with the
                        // whole mSearchVideos list, which is then saved through setSearchVideos.
                        mSearchYoutubeAdaptor.loadData(mSearchVideos);

                        // set search videos
                        PreferencesUtility.setSearchVideos(mSearchVideos);
                    }
                }
                // Hidden whether or not the result was null.
                mProgressBarMiddle.setVisibility(View.GONE);
            }
        };
        mGetPlaylistDataAsyncTask.execute();
    }

    /**
     * Runs the first-page request off the main thread. It returns a YoutubeSearchListResponse that
     * wraps a SearchListResponse built from the chart response. If the chart request throws
     * IOException it returns null, and onPostExecute then changes nothing but the progress bar.
     */
    public class GetPlaylistDataAsyncTask extends AsyncTask<String, Void, YoutubeSearchListResponse> {

        private YouTube mYouTubeDataApi;

        public GetPlaylistDataAsyncTask(final YouTube youTubeDataApi) {
            mYouTubeDataApi = youTubeDataApi;
        }

        protected YoutubeSearchListResponse doInBackground(final String... params) {

            SearchListResponse searchListResponse = new SearchListResponse();
            YoutubeSearchListResponse youtubeSearchListResponse = new YoutubeSearchListResponse();

            try {
                YouTube.Videos.List videoRequest = mYouTubeDataApi.videos()
                        .list("localizations,snippet");

                // Asks for the mostPopular chart, 10 videos per page, in mRegionCode, limited to
                // video category id "10".
                VideoListResponse videoResponse = videoRequest.setChart("mostPopular")
                        .setMaxResults(10l).setRegionCode(mRegionCode)
                        .setVideoCategoryId("10").setKey(YOUTUBE_API_KEY).execute();

                // Fields are copied one by one because setVideoSearchResponse and
                // YoutubeSearchListResponse take a SearchListResponse, while the chart arrives as
                // a VideoListResponse.
                searchListResponse.setEtag(videoResponse.getEtag());
                searchListResponse.setEventId(videoResponse.getEventId());
                searchListResponse.setKind(videoResponse.getKind());
                searchListResponse.setNextPageToken(videoResponse.getNextPageToken());
                searchListResponse.setPageInfo(videoResponse.getPageInfo());
                searchListResponse.setPrevPageToken(videoResponse.getPrevPageToken());
                searchListResponse.setRegionCode(mRegionCode);
                searchListResponse.setTokenPagination(videoResponse.getTokenPagination());
                searchListResponse.setVisitorId(videoResponse.getVisitorId());

                // Cleared on the background thread, so each fetchData starts the full list from
                // empty.
                mSearchVideos.clear();
                List<SearchResult> searchResults = new ArrayList<>();
                for (Video video : videoResponse.getItems()) {
                    SearchResult searchResult = new SearchResult();
                    searchResult.setEtag(video.getEtag());

                    // The video id goes into ResourceId's videoId, which onItemClick reads back
                    // with searchResult.getId().getVideoId().
                    ResourceId resourceId = new ResourceId();
                    resourceId.setVideoId(video.getId());
                    searchResult.setId(resourceId);
                    searchResult.setKind(video.getKind());
                    VideoSnippet snippet = video.getSnippet();

                    SearchResultSnippet searchResultSnippet = new SearchResultSnippet();
                    searchResultSnippet.setChannelId(snippet.getChannelId());
                    searchResultSnippet.setChannelTitle(snippet.getChannelTitle());
                    searchResultSnippet.setDescription(snippet.getDescription());
                    searchResultSnippet.setLiveBroadcastContent(snippet.getLiveBroadcastContent());
                    searchResultSnippet.setPublishedAt(snippet.getPublishedAt());
                    searchResultSnippet.setThumbnails(snippet.getThumbnails());
                    searchResultSnippet.setTitle(snippet.getTitle());

                    searchResult.setSnippet(searchResultSnippet);
                    searchResults.add(searchResult);

                    // If the duration request fails, or the video has no details (removed or made
                    // private since the chart), the video is left out of mSearchVideos but stays in
                    // searchResults, so the two lists can differ in length.
                    try {
                        // One extra request per video for contentDetails, because the chart
                        // request asks only for localizations and snippet; a page of 10 videos
                        // therefore costs up to 11 requests.
                        VideoListResponse mSingleResourceResponse = mYoutubeDataApi.videos()
                                .list("contentDetails").setId(video.getId()).setKey(YOUTUBE_API_KEY).execute();

                        String duration;

                        // get(0) throws IndexOutOfBoundsException when no item comes back, and the
                        // catch below handles it.
                        Video singleResource = mSingleResourceResponse.getItems().get(0);
                        duration = singleResource.getContentDetails().getDuration();

                        SearchVideoModel searchVideoModel = new SearchVideoModel();
                        searchVideoModel.setSearchResult(searchResult);
                        // The raw contentDetails duration is formatted by
                        // DeebUtils.getFormatedDuration before it is stored.
                        searchVideoModel.setDuration(DeebUtils.getFormatedDuration(duration));
                        mSearchVideos.add(searchVideoModel);

                        // The list is shuffled again after every add, so the page reaches the
                        // adapter in random order rather than in chart order.
                        Collections.shuffle(mSearchVideos);
                    } catch (IOException | IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
                searchListResponse.setItems(searchResults);
                youtubeSearchListResponse.setSearchListResponse(searchListResponse);

                return youtubeSearchListResponse;
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Works like GetPlaylistDataAsyncTask, but it requests the page named by nextPageToken and
     * fills mSearchNextVideos, then appends that page to mSearchVideos.
     */
    public class GetNextDataAsyncTask extends AsyncTask<String, Void, YoutubeSearchListResponse> {

        private YouTube mYouTubeDataApi;

        public GetNextDataAsyncTask(final YouTube youTubeDataApi) {
            mYouTubeDataApi = youTubeDataApi;
        }

        protected YoutubeSearchListResponse doInBackground(final String... params) {

            SearchListResponse searchListResponse = new SearchListResponse();
            YoutubeSearchListResponse youtubeSearchListResponse = new YoutubeSearchListResponse();

            try {
                YouTube.Videos.List videoRequest = mYouTubeDataApi.videos()
                        .list("localizations,snippet");

                // nextPageToken is read here, on the background thread, at the moment the request
                // is built.
                VideoListResponse videoResponse = videoRequest.setChart("mostPopular")
                        .setMaxResults(10l).setPageToken(nextPageToken).setRegionCode(mRegionCode)
                        .setVideoCategoryId("10").setKey(YOUTUBE_API_KEY).execute();

                searchListResponse.setEtag(videoResponse.getEtag());
                searchListResponse.setEventId(videoResponse.getEventId());
                searchListResponse.setKind(videoResponse.getKind());
                searchListResponse.setNextPageToken(videoResponse.getNextPageToken());
                searchListResponse.setPageInfo(videoResponse.getPageInfo());
                searchListResponse.setPrevPageToken(videoResponse.getPrevPageToken());
                searchListResponse.setRegionCode(mRegionCode);
                searchListResponse.setTokenPagination(videoResponse.getTokenPagination());
                searchListResponse.setVisitorId(videoResponse.getVisitorId());

                // Only the new page is built here, and mSearchVideos keeps the earlier pages.
                mSearchNextVideos.clear();
                List<SearchResult> searchResults = new ArrayList<>();
                for (Video video : videoResponse.getItems()) {
                    SearchResult searchResult = new SearchResult();
                    searchResult.setEtag(video.getEtag());

                    ResourceId resourceId = new ResourceId();
                    resourceId.setVideoId(video.getId());
                    searchResult.setId(resourceId);
                    searchResult.setKind(video.getKind());
                    VideoSnippet snippet = video.getSnippet();

                    SearchResultSnippet searchResultSnippet = new SearchResultSnippet();
                    searchResultSnippet.setChannelId(snippet.getChannelId());
                    searchResultSnippet.setChannelTitle(snippet.getChannelTitle());
                    searchResultSnippet.setDescription(snippet.getDescription());
                    searchResultSnippet.setLiveBroadcastContent(snippet.getLiveBroadcastContent());
                    searchResultSnippet.setPublishedAt(snippet.getPublishedAt());
                    searchResultSnippet.setThumbnails(snippet.getThumbnails());
                    searchResultSnippet.setTitle(snippet.getTitle());

                    searchResult.setSnippet(searchResultSnippet);
                    searchResults.add(searchResult);

                    try {
                        VideoListResponse mSingleResourceResponse = mYoutubeDataApi.videos()
                                .list("contentDetails").setId(video.getId()).setKey(YOUTUBE_API_KEY).execute();

                        String duration;

                        Video singleResource = mSingleResourceResponse.getItems().get(0);
                        duration = singleResource.getContentDetails().getDuration();

                        SearchVideoModel searchVideoModel = new SearchVideoModel();
                        searchVideoModel.setSearchResult(searchResult);
                        searchVideoModel.setDuration(DeebUtils.getFormatedDuration(duration));
                        mSearchNextVideos.add(searchVideoModel);

                        // The shuffle reorders only this page, so earlier pages keep their order.
                        Collections.shuffle(mSearchNextVideos);
                    } catch (IOException | IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
                searchListResponse.setItems(searchResults);
                youtubeSearchListResponse.setSearchListResponse(searchListResponse);

                // The new page is appended to the full list and the list is saved here in the
                // background, before onPostExecute adds the same page to the adapter.
                mSearchVideos.addAll(mSearchNextVideos);
                // set search videos
                PreferencesUtility.setSearchVideos(mSearchVideos);
                return youtubeSearchListResponse;
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}

/*
 * Searches YouTube for videos and shows them in a paged list whose items open a floating player.
 * The host, as a FragmentListener, passes each typed query to onTextQuery, which runs
 * GetPlaylistDataAsyncTask for the first page. Scrolling to the end runs GetNextDataAsyncTask with
 * the saved page token to append the next page. Both tasks call the search API and then make one
 * video lookup per result to attach a formatted duration. They share the fragment's video lists,
 * page token and loading flags with the UI callbacks. The accumulated list is saved through
 * PreferencesUtility, so a fragment created with fromPlayer shows it again without searching.
 */
package com.hd.deebplayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoContentDetails;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.common.io.BaseEncoding;
import com.hd.deebplayer.R;
import com.hd.deebplayer.activities.Main2player;
import com.hd.deebplayer.adapters.SearchYoutubeAdaptor;
import com.hd.deebplayer.bus.ChangeVideoEvent;
import com.hd.deebplayer.floatingpopup.FloatingYTPlayer;
import com.hd.deebplayer.models.SearchVideoModel;
import com.hd.deebplayer.models.YoutubeSearchListResponse;
import com.hd.deebplayer.search.FragmentListener;
import com.hd.deebplayer.search.Search;
import com.hd.deebplayer.utils.DeebUtils;
import com.hd.deebplayer.utils.PreferencesUtility;
import com.hd.deebplayer.utils.ServiceUrls;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * A simple {@link Fragment } subclass.
 */

public class SearchYoutubeFragment extends Fragment implements Search, SearchYoutubeAdaptor.OnItemClickListener {


    private static final String ARG_SEARCHTERM = "search_term";
    /**
     * Page size for each search request; each page costs one search call plus up to this many
     * video lookups.
     */
    private static final int MAX_ITEM_SIZE = 10;

    /**
     * The framework re-creates fragments through this constructor, so the search term and
     * fromPlayer flag travel in the arguments Bundle that newInstance sets.
     */
    public SearchYoutubeFragment() {
        // Required empty public constructor
    }


    private FragmentListener mFragmentListener = null;
    private String mSearchTerm = null;
    private List<SearchResult> mSearchListResponses= new ArrayList<>();
    /**
     * Every video shown so far for the current query: the first page replaces it, each later page
     * extends it, and the list is saved to preferences.
     */
    private List<SearchVideoModel> mSearchVideos= new ArrayList<>();
    private YouTube mYoutubeDataApi;
    private RecyclerView mRecyclerView;
    private SearchYoutubeAdaptor mSearchYoutubeAdaptor;
    private final static Long MAX_RESULTS = 20L;
    private View rootView;
    private PreferencesUtility mPreferencesUtility;
    private Activity mActivity;
    private String queryString;
    /**
     * Set while a next-page task runs, so repeated scroll events start only one load.
     */
    private boolean isLoading = false;
    /**
     * True once a response has no next page token, or when a saved list is restored; it blocks
     * scroll paging.
     */
    private boolean isLastPage = false;
    /**
     * Only the most recent page: each next-page task clears it, and it is then handed to the
     * adapter's loadMoreData.
     */
    private List<SearchVideoModel> mSearchNextVideos= new ArrayList<>();
    /**
     * Token from the latest search response, read on the background thread by
     * GetNextDataAsyncTask.
     */
    private String nextPageToken;
    private boolean mFromPlayer;
    private ProgressBar mProgressBarMiddle;
    private LinearLayout mProgressBar;

    public static SearchYoutubeFragment newInstance(String searchTerm,boolean boolFromPlayer) {
        SearchYoutubeFragment fragment = new SearchYoutubeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SEARCHTERM, searchTerm);
        args.putBoolean("fromPlayer",boolFromPlayer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity)
            mActivity = (Activity) context;

        // The host must implement FragmentListener; any other context makes this cast throw
        // ClassCastException. Registering here lets the host route queries to onTextQuery until
        // onDetach removes this fragment.
        mFragmentListener = (FragmentListener)context;

        mFragmentListener.addSearch(this);

        mPreferencesUtility = PreferencesUtility.getInstance(mActivity);

    }

    @Override
    public void onDetach() {
        super.onDetach();

        if(null != mFragmentListener)
            mFragmentListener.removeSearch(this);
    }

    @Override
    public void onTextQuery(String query) {
        fetchData(query);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The transport and JSON factory are instance field initializers, so they already exist
        // here although they are declared at the end of the class. The initializer runs on every
        // request, adding the package name and signing-certificate hash that Google APIs check for
        // keys restricted to an Android app.
        mYoutubeDataApi = new YouTube.Builder(mTransport, mJsonFactory, new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) throws IOException {
                //set package name and sha1
                String packageName = mActivity.getPackageName();
                String sha1 = getSHA1(packageName);
                request.getHeaders().set("X-Android-Package",  packageName);
                request.getHeaders().set("X-Android-Cert", sha1);
            }
        }).setRootUrl(ServiceUrls.youtubeRootUrl()).setApplicationName(getResources().getString(R.string.app_name)).build();
    }

    /**
     * Hashes the first signing certificate with SHA-1 and hex-encodes it with Guava's base16,
     * giving 40 uppercase characters for the 20-byte digest. Returns null if the package is not
     * found, SHA-1 is unavailable or no signature is listed.
     */
    private String getSHA1(String packageName) {
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info != null && info.signatures.length > 0) {
                return BaseEncoding.base16().encode(
                        MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray()));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_youtube_search, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recyclerview);
        mProgressBarMiddle = view.findViewById(R.id.progress_middle);
        mProgressBar = view.findViewById(R.id.progress_root);
        initRecyclerView();
        setRecyclerAdapter(mRecyclerView);

        // The arguments are read only after the adapter exists. newInstance always stores
        // fromPlayer, so the Boolean cast has a value to unbox.
        if (getArguments() != null) {
            mSearchTerm = (String) getArguments().get(ARG_SEARCHTERM);
            mFromPlayer = (Boolean) getArguments().get("fromPlayer");
        }

        if(mFromPlayer){
            // Restores the list last saved by the search tasks instead of running a new query.
            mSearchVideos = PreferencesUtility.getSearchVideos();
            mSearchYoutubeAdaptor.loadData(mSearchVideos);
            // No page token is saved with the list, so it is shown as it is; paging on from here
            // would search without a query and append unrelated videos.
            isLastPage = true;
        }

    }

    private void initRecyclerView(){
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (!isLoading && !isLastPage) {
                    // With 5 rows visible starting at position 15 of 20 items, 5 + 15 = 20 reaches
                    // the total, so the next page loads. The position is -1 while nothing is laid
                    // out, and the second check excludes that case.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                        loadMoreItems();
                    }
                }
            }
        });
    }

    private GetNextDataAsyncTask mGetNextDataAsyncTask;
    private void loadMoreItems(){
        // A running next-page task is cancelled before a new one starts, so at most one appends at
        // a time.
        if(mGetNextDataAsyncTask != null){
            mGetNextDataAsyncTask.cancel(true);
        }

        mGetNextDataAsyncTask = new GetNextDataAsyncTask(mYoutubeDataApi) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isLoading = true;
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(YoutubeSearchListResponse youtubeSearchListResponse) {
                super.onPostExecute(youtubeSearchListResponse);
                isLoading = false;
                // On a failed search the loading flag and progress bar reset but isLastPage keeps
                // its value, so scrolling to the end again retries the same token.
                if(youtubeSearchListResponse != null ){
                    mYoutubeSearchListResponse = youtubeSearchListResponse;
                    SearchListResponse searchListResponse = mYoutubeSearchListResponse.getSearchListResponse();
                    mPreferencesUtility.setVideoSearchResponse(searchListResponse);
                    if(searchListResponse != null){
                        nextPageToken = searchListResponse.getNextPageToken();
                        if(TextUtils.isEmpty(nextPageToken)){
                            isLastPage = true;
                        }else{
                            isLastPage = false;
                        }

                        // Only the new page goes to the adapter; doInBackground has already
                        // appended it to mSearchVideos.
                        mSearchYoutubeAdaptor.loadMoreData(mSearchNextVideos);
                    }
                }
                mProgressBar.setVisibility(View.GONE);
            }
        };

        // queryString is the last non-empty query taken by fetchData; the page token comes from
        // the field, not from this argument.
        mGetNextDataAsyncTask.execute(queryString);
    }


    private void setRecyclerAdapter(RecyclerView recyclerView){
        // Runs in onViewCreated, after onCreate has built the YouTube client that the adapter
        // receives.
        mSearchYoutubeAdaptor = new SearchYoutubeAdaptor(mActivity,SearchYoutubeFragment.this,mYoutubeDataApi,getFragmentManager());
        recyclerView.setAdapter(mSearchYoutubeAdaptor);
    }

    @Override
    public void onItemClick(int position, SearchResult searchResult) {
        // The chosen video and query are saved before the permission check, so they are stored
        // even when the dialog appears and nothing plays.
        mPreferencesUtility.setCurrentVideo(searchResult);
        PreferencesUtility.setSearchString(queryString);
        final String videoId = searchResult.getId().getVideoId();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6.0, drawing over other apps needs a runtime grant. Without it, the
            // dialog offers the system settings screen for this package, and the result goes to
            // the activity under Main2player's request code.
            if (!Settings.canDrawOverlays(getActivity())) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getActivity().getString(R.string.permission_msg))
                        .setPositiveButton(getActivity().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent myIntent = new Intent( Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                                        getActivity().startActivityForResult(myIntent, Main2player.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                                    }
                                })
                        .setNegativeButton(getActivity().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
            }else{
                openPopupPlayer(videoId);
            }
        } else {
            // Before Android 6.0 the overlay permission is granted with the manifest, so playback
            // starts directly.
            openPopupPlayer(videoId);
        }
    }

    private void openPopupPlayer(String videoId){
        // If the floating player service is not running, it is started with the video id as an
        // extra. Otherwise the running player is told through EventBus to switch to this video
        // instead of a second service being started.
        if (!DeebUtils.isServiceRunning(mActivity, FloatingYTPlayer.class)){
            Intent serviceIntent = new Intent(mActivity, FloatingYTPlayer.class).putExtra("activity_background", true);
            serviceIntent.putExtra("videoId",videoId);
            mActivity.startService(serviceIntent);
        }
        else{
            EventBus.getDefault().post(new ChangeVideoEvent(videoId));
        }
    }

    /**
     * Loads the first page for a query in the background: one search request for up to
     * MAX_ITEM_SIZE videos, then one contentDetails request per result to read its duration. It
     * fills the fragment's mSearchVideos directly, so the list is ready when onPostExecute hands
     * it to the adapter.
     */
    public class GetPlaylistDataAsyncTask extends AsyncTask<String,Void,YoutubeSearchListResponse> {

        private YouTube mYouTubeDataApi;

        public GetPlaylistDataAsyncTask(YouTube youTubeDataApi){
            this.mYouTubeDataApi = youTubeDataApi;
        }

        @Override
        protected YoutubeSearchListResponse doInBackground(String... strings) {
            String query = strings[0];
            YoutubeSearchListResponse youtubeSearchListResponse = new YoutubeSearchListResponse();
            try{
                YouTube.Search.List request = mYouTubeDataApi.search().list("snippet");
                // Search results can also be channels or playlists; type video limits them to
                // items that carry a video id for the duration lookup.
                SearchListResponse searchListResponse = request.setMaxResults((long) MAX_ITEM_SIZE).setQ(query).setType("video").setKey("YOUR_API_KEY").execute();
                List<SearchResult> listSearchResultResponses = searchListResponse.getItems();
                youtubeSearchListResponse.setSearchListResponse(searchListResponse);
                // Clearing here makes a new query replace the previous query's videos rather than
                // extend them.
                mSearchVideos.clear();
                for (SearchResult searchResult : listSearchResultResponses){
                    try{
                        // This lookup uses the fragment's client field rather than the one passed
                        // to the constructor; fetchData passes that same client, so both calls
                        // share it.
                        YouTube.Videos.List videosRequest = mYoutubeDataApi.videos().list("contentDetails");
                        VideoListResponse youtubeVideoListResponse = videosRequest.setId(searchResult.getId().getVideoId()).setKey("YOUR_API_KEY").execute();
                        List<Video> videoResult = youtubeVideoListResponse.getItems();
                        // An empty item list makes get(0) throw IndexOutOfBoundsException, which
                        // is caught below.
                        Video video = videoResult.get(0);
                        VideoContentDetails videoContentDetails = video.getContentDetails();
                        String duration = videoContentDetails.getDuration();
                        // The API returns the duration as an ISO 8601 string such as PT4M13S;
                        // DeebUtils turns it into the display text.
                        String formatedDuration = DeebUtils.getFormatedDuration(duration);
                        SearchVideoModel searchVideoModel = new SearchVideoModel();
                        searchVideoModel.setSearchResult(searchResult);
                        searchVideoModel.setDuration(formatedDuration);
                        mSearchVideos.add(searchVideoModel);
                        // Shuffling after each add leaves the page in random order rather than in
                        // search ranking order.
                        Collections.shuffle(mSearchVideos);
                    }catch (IOException | IndexOutOfBoundsException e){
                        // A failed duration lookup, or a video that returns no details (removed
                        // or restricted), only drops that one result; the rest of the page still
                        // loads.
                        e.printStackTrace();
                    }
                }
            }catch (IOException e){
                e.printStackTrace();
                // Null means the search itself failed; onPostExecute then only hides the progress
                // bar, and the old list stays shown.
                return null;
            }
            // Returned even when some duration lookups failed, so the page may hold fewer than
            // MAX_ITEM_SIZE videos.
            return youtubeSearchListResponse;
        }
    }

    /**
     * Loads the page after nextPageToken for the same query. It builds that page in
     * mSearchNextVideos and appends it to mSearchVideos on the background thread.
     */
    public class GetNextDataAsyncTask extends AsyncTask<String,Void,YoutubeSearchListResponse> {

        private YouTube mYouTubeDataApi;

        public GetNextDataAsyncTask(YouTube youTubeDataApi){
            this.mYouTubeDataApi = youTubeDataApi;
        }

        @Override
        protected YoutubeSearchListResponse doInBackground(String... strings) {
            String query = strings[0];
            YoutubeSearchListResponse youtubeSearchListResponse = new YoutubeSearchListResponse();
            try{
                YouTube.Search.List request = mYouTubeDataApi.search().list("snippet");
                // nextPageToken is read when the task runs, so it must still hold the token from
                // the last completed response.
                SearchListResponse searchListResponse = request.setMaxResults((long) MAX_ITEM_SIZE).setPageToken(nextPageToken).setQ(query).setType("video").setKey("YOUR_API_KEY").execute();
                List<SearchResult> listSearchResultResponses = searchListResponse.getItems();
                youtubeSearchListResponse.setSearchListResponse(searchListResponse);
                mSearchNextVideos.clear();
                for (SearchResult videoSearch : listSearchResultResponses){
                    try{
                        YouTube.Videos.List videosRequest = mYoutubeDataApi.videos().list("contentDetails");
                        VideoListResponse youtubeVideoListResponse = videosRequest.setId(videoSearch.getId().getVideoId()).setKey("YOUR_API_KEY").execute();
                        List<Video> videoResult = youtubeVideoListResponse.getItems();
                        Video video = videoResult.get(0);
                        VideoContentDetails videoContentDetails = video.getContentDetails();
                        String duration = videoContentDetails.getDuration();
                        String formatedDuration = DeebUtils.getFormatedDuration(duration);
                        SearchVideoModel searchVideoModel = new SearchVideoModel();
                        searchVideoModel.setSearchResult(videoSearch);
                        searchVideoModel.setDuration(formatedDuration);
                        mSearchNextVideos.add(searchVideoModel);
                        // The shuffle covers only this page, so earlier pages keep their order.
                        Collections.shuffle(mSearchNextVideos);
                    }catch (IOException | IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                }
                mSearchVideos.addAll(mSearchNextVideos);
                // The whole accumulated list is saved, not just this page, so a fromPlayer
                // fragment restores every loaded video.
                PreferencesUtility.setSearchVideos(mSearchVideos);
            }catch (IOException e){
                e.printStackTrace();
                return null;
            }
            return youtubeSearchListResponse;
        }
    }

    private GetPlaylistDataAsyncTask mGetPlaylistDataAsyncTask;
    private YoutubeSearchListResponse mYoutubeSearchListResponse;
    private void fetchData(String query){

        // Before onCreateView has run there are no views to update, so a query arriving then is
        // dropped, as is an empty one.
        if(rootView == null){
            return;
        }

        if(!TextUtils.isEmpty(query)){
            queryString = query;
            // With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so a
            // cancelled task never updates the adapter, nor ends its page load: that is done here.
            if(mGetNextDataAsyncTask != null){
                mGetNextDataAsyncTask.cancel(true);
                isLoading = false;
                mProgressBar.setVisibility(View.GONE);
            }
            // Cancelling the previous first-page task keeps its onPostExecute from showing results
            // for an older query over the new ones.
            if(mGetPlaylistDataAsyncTask != null){
                mGetPlaylistDataAsyncTask.cancel(true);
            }

            mGetPlaylistDataAsyncTask = new GetPlaylistDataAsyncTask(mYoutubeDataApi){

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    mProgressBarMiddle.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(YoutubeSearchListResponse youtubeSearchListResponse) {
                    super.onPostExecute(youtubeSearchListResponse);
                    if(youtubeSearchListResponse != null ){
                        mYoutubeSearchListResponse = youtubeSearchListResponse;
                        SearchListResponse searchListResponse = mYoutubeSearchListResponse.getSearchListResponse();
                        mPreferencesUtility.setVideoSearchResponse(searchListResponse);
                        if(searchListResponse != null){
                            nextPageToken = searchListResponse.getNextPageToken();
                            if(TextUtils.isEmpty(nextPageToken)){
                                isLastPage = true;
                            }else{
                                isLastPage = false;
                            }
                            // loadData receives the whole list for the new query; paging then
                            // continues from nextPageToken.
                            mSearchYoutubeAdaptor.loadData(mSearchVideos);
                            PreferencesUtility.setSearchVideos(mSearchVideos);

                        }
                    }
                    mProgressBarMiddle.setVisibility(View.GONE);
                }
            };
            mGetPlaylistDataAsyncTask.execute(queryString);
        }
    }

    /**
     * Created at construction, before onCreate builds the client from them.
     */
    private final GsonFactory mJsonFactory = new GsonFactory();
    private final HttpTransport mTransport = AndroidHttp.newCompatibleTransport();
}

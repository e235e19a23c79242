/*
 * Shows a two-column grid of music genre tiles above a tile for the region's trending music chart.
 * onAttach keeps the host activity. onCreate takes the region code and country name from the
 * network and builds the YouTube client. Each onResume calls update, which rebuilds the grid and
 * starts a background fetch of one trending video's thumbnail; the task reads mRegionCode and
 * writes into mTrendingImage, and onPause cancels it. Tapping a genre opens a detail screen with
 * its label and topic id, and tapping the trending tile opens the trending list for the region.
 */
package com.hd.deebplayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.hd.deebplayer.R;
import com.hd.deebplayer.activities.DiscoverDetailActivity;
import com.hd.deebplayer.activities.TrendingVideosActivity;
import com.hd.deebplayer.adapters.DiscoverAdapter;
import com.hd.deebplayer.models.DiscoverDataModel;
import com.hd.deebplayer.utils.DeebUtils;
import com.hd.deebplayer.utils.ServiceUrls;
import com.hd.deebplayer.widgets.BaseRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class DiscoverFragment extends Fragment implements DiscoverAdapter.ItemListener {

    /**
     * Rebuilt on each update and cleared first, so repeated resumes do not append duplicate tiles;
     * the adapter is given this same list.
     */
    private ArrayList<DiscoverDataModel> arrayList = new ArrayList<>();
    /**
     * Set in onAttach, so onCreate and every later callback depend on attach having run first; the
     * cast fails if the host context is not an Activity.
     */
    private Activity mActivity;
    /**
     * Upper-cased ISO country of the current network, e.g. "us" becomes "US"; it stays empty when
     * no network country is known and is then passed on unchanged.
     */
    private String mRegionCode;
    private String mCountryName;

    @BindView(R.id.tv_country)
    TextView mTvCountry;
    @BindView(R.id.list_empty)
    View mEmptyView;
    @BindView(R.id.nestedScrollView)
    NestedScrollView mNestedScrollView;
    @BindView(R.id.recyclerview)
    BaseRecyclerView recyclerView;

    @BindView(R.id.iv_trending)
    ImageView mTrendingImage;
    @BindView(R.id.relativeLayout)
    RelativeLayout mTrendingLayout;

    private final HttpTransport mTransport = AndroidHttp.newCompatibleTransport();
    private final GsonFactory mJsonFactory = new GsonFactory();
    private YouTube mYoutubeDataApi;
    /**
     * Holds the most recently started thumbnail task, so that onPause can cancel it.
     */
    private AsyncTask<Void, Void, Void> mTrendTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkCountryIso can return an empty string, which is why only a non-empty value is
        // upper-cased.
        mRegionCode = tm.getNetworkCountryIso();
        if (!TextUtils.isEmpty(mRegionCode))
            mRegionCode = mRegionCode.toUpperCase();
        // The trending tile names the country of the chart it opens; an empty code names none.
        mCountryName = new Locale("", mRegionCode).getDisplayCountry();

        // Built once per fragment instance and shared by every thumbnail task; the initializer
        // runs for each request, so the package name and certificate hash are read on every call.
        mYoutubeDataApi = new YouTube.Builder(mTransport, mJsonFactory,
                new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest hr) throws IOException {
                        // Identify the app to the API by package name and signing certificate
                        String packageName = mActivity.getPackageName();
                        String SHA1 = DeebUtils.getSHA1(mActivity, packageName);
                        hr.getHeaders().set("X-Android-Package", packageName);
                        hr.getHeaders().set("X-Android-Cert", SHA1);
                    }
                }).setRootUrl(ServiceUrls.youtubeRootUrl()).setApplicationName(getResources().getString(R.string.app_name)).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    private void initRecyclerView() {
        // Twenty cached item views are more than the ten tiles, so scrolling the grid does not
        // rebind any of them.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        // Two columns, so the ten tiles form five rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onItemClick(DiscoverDataModel item) {
        Intent intent = new Intent(mActivity, DiscoverDetailActivity.class);
        intent.putExtra("text", item.getText());
        intent.putExtra("topicId", item.getTopicId());
        startActivity(intent);

    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The thumbnail must not be loaded into a screen that is left or destroyed; the next
        // resume starts a new request.
        if (mTrendTask != null)
            mTrendTask.cancel(true);
    }

    /**
     * Public and called on every resume, so it resets the whole screen: country label, focus,
     * empty view, layout manager, tiles, click handler, thumbnail request and adapter. It must run
     * after onCreateView, because it uses the bound views.
     */
    public void update() {

        mTvCountry.setText(mCountryName);

        // Focus goes to the trending tile rather than the grid, and the scrollTo at the end puts
        // the view back at its top.
        recyclerView.setFocusable(false);
        mTrendingLayout.requestFocus();
        recyclerView.setEmptyView(mActivity, mEmptyView, getString(R.string.no_media_found));
        initRecyclerView();
        arrayList.clear();

        // Each tile holds a label, a background drawable, a colour string and a topic id; several
        // genres appear twice with a different drawable, and both hip-hop tiles share one topic
        // id.
        arrayList.add(new DiscoverDataModel(getString(R.string.hip_hop), mActivity.getDrawable(R.drawable.discover_shape1), "#09A9FF", "/m/0glt670"));
        arrayList.add(new DiscoverDataModel(getString(R.string.pop_music), mActivity.getDrawable(R.drawable.discover_shape2), "#4BAA50", "/m/064t9"));
        arrayList.add(new DiscoverDataModel(getString(R.string.rock_music), mActivity.getDrawable(R.drawable.discover_shape3), "#673BB7", "/m/06by7"));
        arrayList.add(new DiscoverDataModel(getString(R.string.best_hip_hop), mActivity.getDrawable(R.drawable.discover_shape4), "#09A9FF", "/m/0glt670"));
        arrayList.add(new DiscoverDataModel(getString(R.string.jazz), mActivity.getDrawable(R.drawable.discover_shape1), "#3E51B1", "/m/03_d0"));
        arrayList.add(new DiscoverDataModel(getString(R.string.rock_music), mActivity.getDrawable(R.drawable.discover_shape2), "#673BB7", "/m/06by7"));
        arrayList.add(new DiscoverDataModel(getString(R.string.pop_music), mActivity.getDrawable(R.drawable.discover_shape3), "#4BAA50", "/m/064t9"));
        arrayList.add(new DiscoverDataModel(getString(R.string.country_music), mActivity.getDrawable(R.drawable.discover_shape4), "#3E51B1", "/m/01lyv"));
        arrayList.add(new DiscoverDataModel(getString(R.string.electronic_music), mActivity.getDrawable(R.drawable.discover_shape1), "#F94336", "/m/02lkt"));
        arrayList.add(new DiscoverDataModel(getString(R.string.classical_music), mActivity.getDrawable(R.drawable.discover_shape2), "#0A9B88", "/m/0ggq0m"));

        mTrendingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, TrendingVideosActivity.class);
                // The region goes under the key "mRegionCode" and may be empty when the network
                // country is unknown.
                intent.putExtra("mRegionCode", mRegionCode);
                startActivity(intent);
            }
        });

        // Runs on the thread pool rather than the default serial executor, so it does not queue
        // behind other AsyncTasks.
        mTrendTask = new GetTrendThumbnailAsyncTask(mYoutubeDataApi).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        final DiscoverAdapter adapter = new DiscoverAdapter(mActivity, arrayList, this);
        recyclerView.setAdapter(adapter);
        // Returns to the top once the list is rebuilt.
        mNestedScrollView.scrollTo(0, 0);

    }

    /**
     * As an inner class it reads the fragment's mRegionCode, mActivity and mTrendingImage
     * directly; doInBackground only sets thumbnailUrl, and onPostExecute applies it on the main
     * thread.
     */
    public class GetTrendThumbnailAsyncTask extends AsyncTask<Void, Void, Void> {

        private String thumbnailUrl;
        private YouTube mYouTubeDataApi;

        public GetTrendThumbnailAsyncTask(YouTube youTubeDataApi) {
            this.mYouTubeDataApi = youTubeDataApi;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Requests one most-popular video in category "10" for the region with only the
                // snippet part, so one high-resolution thumbnail URL is the whole useful result.
                VideoListResponse video = mYouTubeDataApi
                        .videos().list("snippet").setChart("mostPopular")
                        .setMaxResults(1L).setRegionCode(mRegionCode).setVideoCategoryId("10")
                        .setKey("YOUR_API_KEY").execute();

                // An empty or missing list leaves thumbnailUrl null, and the tile keeps its
                // current image.
                if(video.getItems() != null && video.getItems().size() > 0){
                    thumbnailUrl = video.getItems().get(0).getSnippet().getThumbnails().getHigh().getUrl();
                }

                return null;

            } catch (IOException e) {
                // A failed request is logged and then treated like an empty result.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask skips this callback after cancel, so a paused fragment does not load the
            // image.
            super.onPostExecute(result);

            if (!TextUtils.isEmpty(thumbnailUrl)) {
                // The fourth tile shape is shown if loading fails; dontAnimate stops a fade from
                // being drawn over the previous image.
                Glide.with(mActivity).load(thumbnailUrl).centerCrop().dontAnimate().error(R.drawable.discover_shape4).into(mTrendingImage);
            }

        }
    }

}

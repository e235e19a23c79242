/*
 * Lists the device's videos from the media store, lets the user play one or mark several, and
 * shows native ads in the same list. onViewCreated sets up the RecyclerView, then LoadVideos reads
 * the store on a pool thread and, back on the main thread, builds a VideosAdapter from the two
 * parallel path lists. Taps and long clicks come back through the adapter's ClickListener;
 * selection is tracked in mShareVideos and datalist, which setimage keeps in step. A plain tap
 * stops other players and opens Main2player on the chosen path.
 */
package com.hd.deebplayer.whatsappvideo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.legacy.content.WakefulBroadcastReceiver;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.hd.deebplayer.MusicPlayer;
import com.hd.deebplayer.MusicService;
import com.hd.deebplayer.R;
import com.hd.deebplayer.activities.Main2player;
import com.hd.deebplayer.background.MediaItem;
import com.hd.deebplayer.background.UtilFunctions;
import com.hd.deebplayer.floatingpopup.FloatingYTPlayer;
import com.hd.deebplayer.floatingpopup.PopupVideoPlayerService;
import com.hd.deebplayer.utils.DeebUtils;
import com.hd.deebplayer.widgets.BaseRecyclerView;
import com.hd.deebplayer.widgets.FastScroller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Owns the list state for one screen; the adapter holds selection flags, while this class holds
 * the selected paths and where each one sits.
 */
public class VideosDownload extends Fragment implements VideosAdapter.ViewHolder.ClickListener {

    View videos;
    BaseRecyclerView mRecyclerView_allvideo;
    VideosAdapter mAdapter_video;

    /**
     * Selected paths by slot. A deselected slot holds the text "null" rather than being removed,
     * so the list does not shrink and the 1-based slot numbers kept in datalist stay valid.
     */
    public ArrayList<String> mShareVideos = new ArrayList<>();
    private File[] listFile;
    ArrayList<String> FilePathStrings = new ArrayList<>();
    ArrayList<String> FileNameStrings = new ArrayList<>();
    ArrayList<MediaItem> mVideoList = new ArrayList<>();
    /**
     * Maps each selected file path to its 1-based slot in mShareVideos, so a deselect can find and
     * free the right slot.
     */
    ArrayList<data_path> datalist;
    /**
     * flag picks the branch in setimage (1 adds, 0 frees); video_count is the number of slots
     * holding a real path, not counting "null" ones.
     */
    int flag, video_count;
    private int video_pos;
    String myAppName, path, org_path;
    File file;

    RelativeLayout lyout_novideo;
    private Activity mActivity;
    /**
     * Once set by a long click, taps go to selection instead of playback.
     */
    public Boolean longclick = false;
    private AdLoader adLoader;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    /**
     * Number of native ads asked for in the single loadAds request.
     */
    private static final int NUMBER_OF_ADS = 2;
    /**
     * Adapter position that setimage flips in the adapter; set by both click handlers before any
     * selection change.
     */
    int videoselectedpos;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // stores a reference to the host activity
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        videos = inflater.inflate(R.layout.video_download, container, false);
        return videos;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // main must run first: LoadVideos ends by setting the adapter on mRecyclerView_allvideo,
        // which main looks up.
        main();
        new LoadVideos().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Binds the views, creates datalist and configures the list; the layout manager is set later,
     * once the list has been measured.
     */
    private void main() {
        myAppName = getResources().getString(R.string.app_name);
        mRecyclerView_allvideo = videos.findViewById(R.id.my_recycler_view_allvideos);
        lyout_novideo = videos.findViewById(R.id.lyout_novideo);
        datalist = new ArrayList<>();
        mRecyclerView_allvideo.setHasFixedSize(true);
        mRecyclerView_allvideo.setItemViewCacheSize(20);
        mRecyclerView_allvideo.setDrawingCacheEnabled(true);
        mRecyclerView_allvideo.setEmptyView(mActivity, videos.findViewById(R.id.list_empty), "No media found");
        FastScroller fastScroller = videos.findViewById(R.id.fastscroller);

        // Connect the recycler to the scroller (to let the scroller scroll the list)
        fastScroller.setRecyclerView(mRecyclerView_allvideo);
        // Optional: set it to only show the scroller when scrolling
        fastScroller.setOnlyScroll(true);

        // The width is only known after the first layout pass, so the listener removes itself on
        // its first call and runs once. Either branch sets a vertical LinearLayoutManager.
        mRecyclerView_allvideo.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mRecyclerView_allvideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int columns = (int) Math.floor((mRecyclerView_allvideo.getMeasuredWidth() /
                                getResources().getDimension(R.dimen.column_width_category)));
                        if (columns == 0)
                            mRecyclerView_allvideo.setLayoutManager(new LinearLayoutManager(getContext()));
                        else
                            mRecyclerView_allvideo.setLayoutManager(new LinearLayoutManager(getContext()));
                    }
                });
    }

    /**
     * Pairs the i-th entries of FilePathStrings and FileNameStrings; fn_video fills both in the
     * same loop, so they have the same size and order as the rows.
     */
    private ArrayList<ImagesAlbum> getAlbumvideos() {
        ArrayList<ImagesAlbum> al_album = new ArrayList<>();

        for (int i = 0; i < FileNameStrings.size(); i++) {
            ImagesAlbum obj_album = new ImagesAlbum();

            obj_album.setAlbumImages(FilePathStrings.get(i));
            obj_album.setImagename(FileNameStrings.get(i));
            al_album.add(obj_album);
        }
        return al_album;
    }

    /**
     * A long click on a selected row frees its slot; on an unselected row it adds the row.
     * Returning true consumes the event.
     */
    @Override
    public boolean onItemLongClicked(int pos) {
        videoselectedpos=pos;
        // The path passed in is only a fallback: setimage replaces it with the slot found in
        // datalist for org_path.
        if (mAdapter_video.isSelected(pos)) {
            flag=0;
            path = mShareVideos.get(video_count-1);
            org_path = Uri.parse(mAdapter_video.getAlbumImagesList().get(pos).getAlbumImages()).getPath();
            setimage(path,flag);
        } else {
            toggleSelection(pos);
        }
        // From here on onItemClicked treats taps as selection toggles too.
        longclick=true;
        return true;
    }

    /**
     * Takes the file path from the row's URI and hands it to setimage in add mode. The media-store
     * lookup result is not kept, and the loop only leaves i at the first "null" slot.
     */
    private void toggleSelection(int pos) {
        org_path = Uri.parse(mAdapter_video.getAlbumImagesList().get(pos).getAlbumImages()).getPath();
        flag=1;
        File file = new File(org_path);
        getImageContentUri(file);
        int i = 0;
        for (i = 0; i < mShareVideos.size(); i++) {
            if (mShareVideos.get(i).equalsIgnoreCase("null")) {
                break;
            }
        }
        setimage(org_path,1);
    }
    /**
     * Finds the image row whose DATA column equals the absolute path and builds its content URI
     * from the row id. If there is no row, it inserts one when the file exists, and otherwise
     * returns null.
     */
    private Uri getImageContentUri(File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = mActivity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null)
                cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return mActivity.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Flips the adapter's selection at videoselectedpos, then updates the slot list to match.
     * Callers must set org_path and videoselectedpos first.
     */
    private void setimage(String sendimage, int flag) {
        mAdapter_video.toggleSelection(videoselectedpos);
        Boolean freeSlotFound = false;
        if (flag == 1) {
            int i = 0;
            for (i = 0; i < mShareVideos.size(); i++) {
                if (mShareVideos.get(i).equalsIgnoreCase("null")) {
                    freeSlotFound = true;
                    break;
                }
            }
            int pos = 0;
            // Reuses the first free slot. Example: [a, "null", c] with count 2, adding d: i is 1,
            // the "null" is removed to give [a, c], d goes in at index 1 to give [a, d, c], pos is
            // 2 and count is 3.
            if (freeSlotFound == true) {
                pos = i;
                mShareVideos.remove("null");
                pos = pos + 1;
                video_count++;
                mShareVideos.add(pos - 1, sendimage);
            } else {
                mShareVideos.add(sendimage);
                video_count++;
                pos = video_count;
            }
            // Records the slot so that a later deselect of the same file can find it.
            datalist.add(new data_path(org_path, pos));
        } else if (flag == 0) {
            // The match ignores case and takes the first entry; if none matches, sendimage stays
            // as passed in and video_pos keeps its earlier value.
            for (int j = 0; j < datalist.size(); j++) {
                if (org_path.equalsIgnoreCase(datalist.get(j).video_path)) {
                    video_pos = datalist.get(j).video_no;
                    sendimage = mShareVideos.get(video_pos - 1);
                    datalist.remove(j);
                    break;

                }
            }
            // Example: [a, d, c] with d in slot 2: d is removed to give [a, c], then "null" goes
            // in at index 1 to give [a, "null", c], and count drops to 2, so the other slots keep
            // their numbers.
            video_count--;
            mShareVideos.remove(sendimage);
            mShareVideos.add(video_pos - 1, "null");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void fn_video() {

        // Runs on the LoadVideos worker thread and refills all lists from scratch, so each reload
        // replaces the earlier results.
        mShareVideos.clear();
        // The new adapter starts with nothing selected, so the slot bookkeeping starts again too.
        video_count = 0;
        datalist.clear();
        FileNameStrings.clear();
        FilePathStrings.clear();
        mVideoList.clear();
        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name;
        String pathOfVideo = null;
        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media._ID, MediaStore.Video.Thumbnails.DATA};
        // Newest first by capture date; row order here sets adapter positions and the pos values
        // passed to the click handlers.
        cursor = getContext().getContentResolver().query(uri, projection, null,
                null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        column_index_folder_name = cursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        int column_id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        // Thumbnails.DATA names the same _data column as MediaColumns.DATA, so this index reads
        // the file path as well.
        int thumb = cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);

        while (cursor.moveToNext()) {
            pathOfVideo = cursor.getString(column_index_data);
            Log.e("Column", pathOfVideo);
            // A file at the storage root has no bucket name, and Log takes no null message.
            Log.e("Folder", String.valueOf(cursor.getString(column_index_folder_name)));
            Log.e("column_id", cursor.getString(column_id));
            Log.e("thum", cursor.getString(thumb));
            FilePathStrings.add(pathOfVideo);
            FileNameStrings.add(cursor.getString(thumb));

            MediaItem mediaItem = new MediaItem();
            mediaItem.setTitle("");
            mediaItem.setAlbum("");
            mediaItem.setArtist("");
            mediaItem.setPath(pathOfVideo);
            mVideoList.add(mediaItem);
        }
        cursor.close();
    }


    /**
     * Reads the media store off the main thread and builds the adapter in onPostExecute, which
     * runs on the main thread. Every run, including reloads after a removal, makes a new adapter
     * and loads ads again.
     */
    class LoadVideos extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            fn_video();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Shares the freshly read MediaItem list through UtilFunctions.
            UtilFunctions.setMediaItems(mVideoList);

            ArrayList<ImagesAlbum> albumvideos = getAlbumvideos();
            mAdapter_video = new VideosAdapter(mActivity, albumvideos, albumvideos, VideosDownload.this);
            // A row deleted from its menu is gone from the media store: reading it again keeps
            // FilePathStrings and the audio list in step with the rows.
            mAdapter_video.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    new LoadVideos().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
            mRecyclerView_allvideo.setAdapter(mAdapter_video);
            loadNativeAds();
        }
    }

    /**
     * One datalist entry: a selected file's path and its 1-based slot in mShareVideos.
     */
    class data_path {
        String video_path;
        int video_no;

        public data_path(String path, int pos) {
            this.video_path = path;
            this.video_no = pos;
        }
    }

    /**
     * In selection mode this does the same as onItemLongClicked; otherwise it starts playback of
     * the tapped file.
     */
    @Override
    public void onItemClicked(int pos) {
        if (longclick) {
            videoselectedpos=pos;
            if (mAdapter_video.isSelected(pos)) {
                flag=0;
                path = mShareVideos.get(video_count-1);
                org_path = Uri.parse(mAdapter_video.getAlbumImagesList().get(pos).getAlbumImages()).getPath();
                setimage(path,flag);
            } else {
                toggleSelection(pos);
            }
        } else {

            //--- stop service if its running ---//
            if (DeebUtils.isServiceRunning(mActivity, MusicService.class)) {
                Intent in1 = new Intent(mActivity, MusicService.class);
                in1.setAction("com.hd.deebplayer.musicservicecommand");
                in1.putExtra("command", "stop");
                in1.putExtra("frommediabutton", true);
                WakefulBroadcastReceiver.startWakefulService(mActivity, in1);
            }
            if (DeebUtils.isServiceRunning(mActivity, PopupVideoPlayerService.class)) {
                mActivity.stopService(new Intent(mActivity, PopupVideoPlayerService.class));
            }
            if (DeebUtils.isServiceRunning(mActivity, FloatingYTPlayer.class)) {
                mActivity.stopService(new Intent(mActivity, FloatingYTPlayer.class));
            }
            // pos indexes FilePathStrings directly, which relies on row order matching the order
            // fn_video read.
            path = FilePathStrings.get(pos);
            String fileNameWithOutExt = FilenameUtils.removeExtension(new File(path).getName());
            Intent i = new Intent(mActivity, Main2player.class);
            i.putExtra("url", path);
            i.putExtra("intVariableName", pos);
            i.putExtra("videoName", fileNameWithOutExt);
            i.putExtra("fromService", false);
            startActivity(i);
            // The in-app music player is paused after the video screen is started.
            MusicPlayer.pause();
            Log.d("pathhhhpath1", path);
        }
    }

    /**
     * Asks for NUMBER_OF_ADS ads in one request; each success is added to mNativeAds. The list
     * goes to the adapter only once the loader reports it is no longer loading, whether the last
     * result was a success or a failure.
     */
    private void loadNativeAds() {

        AdLoader.Builder builder = new AdLoader.Builder(mActivity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    // OnUnifiedNativeAdLoadedListener implementation.
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Ads arrive one at a time, so this may run more than once before the
                        // batch is done.
                        mNativeAds.add(unifiedNativeAd);
                        if (!adLoader.isLoading()) {
                            insertAdsInList();
                        }
                    }
                }).withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A native ad failed to load, check if the ad loader has finished loading
                        // and if so, insert the ads into the list.
                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                                + " load another.");
                        if (!adLoader.isLoading()) {
                            insertAdsInList();
                        }
                    }
                }).build();

        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAds(adRequest, NUMBER_OF_ADS);
    }

    /**
     * Hands the loaded NativeAds to the RecyclerView's adapter.
     */
    private void insertAdsInList() {
        // If every ad failed, the adapter is left unchanged.
        if (mNativeAds.size() <= 0) {
            return;
        }
        mAdapter_video.addNativeAd(mNativeAds);
    }

    /**
     * Back presses reported through the click listener are ignored on this screen.
     */
    @Override
    public void onBackPressed() {
    }

}

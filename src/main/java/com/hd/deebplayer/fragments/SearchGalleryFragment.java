/*
 * Searches the device's songs and videos for the text query that the host activity passes in
 * through the Search callback, and shows each set of hits in its own list. On attach it registers
 * with the host as a FragmentListener, so the host can deliver queries. On view creation it loads
 * every video from MediaStore into ImagesAlbum items. Each non-blank query then starts two
 * background jobs: a song search whose rows go to SearchAdapter, and a name filter over the loaded
 * videos whose hits fill the list that VideosAdapter shows. Tapping a video opens Main2player.
 */
package com.hd.deebplayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hd.deebplayer.R;
import com.hd.deebplayer.activities.Main2player;
import com.hd.deebplayer.adapters.SearchAdapter;
import com.hd.deebplayer.dataloaders.SongLoader;
import com.hd.deebplayer.models.Song;
import com.hd.deebplayer.search.FragmentListener;
import com.hd.deebplayer.search.Search;
import com.hd.deebplayer.whatsappvideo.ImagesAlbum;
import com.hd.deebplayer.whatsappvideo.VideosAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.io.FilenameUtils;

/**
 * A {@link Fragment} that searches songs and device videos by name.
 * Uses {@link SearchAdapter} for songs and {@link VideosAdapter} for videos.
 */
public class SearchGalleryFragment extends Fragment implements
		VideosAdapter.ViewHolder.ClickListener, Search {

	// Fragment argument
	private static final String ARG_SEARCHTERM = "search_term";
	private TextView section_header;
	private VideosAdapter mAdapter_video;
	/**
	 * FilePathStrings and FileNameStrings are parallel lists: entry i of each comes from the same
	 * MediaStore row.
	 */
	private ArrayList<String> FilePathStrings = new ArrayList<>();
	private ArrayList<String> FileNameStrings = new ArrayList<>();
	private ArrayList<ImagesAlbum> imagesAlbumArrayList = new ArrayList<>();
	/**
	 * This list is handed to VideosAdapter and then only cleared and refilled in place, so the
	 * adapter always reads its current contents. Assigning a new list here would leave the adapter
	 * showing stale items.
	 */
	private ArrayList<ImagesAlbum> filteredVideoList = new ArrayList<>();

	private RecyclerView mRecyclerView_allvideo;
	private View rootView;
	private Activity mActivity;

	// Adapter, async task, and list of search results
	private SearchAdapter adapter;
	/**
	 * Tracks only the song search. It is cleared once that search delivers, and cancelled when a
	 * newer query arrives.
	 */
	private AsyncTask mSearchTask;
	/**
	 * This field is never reassigned, so it stays empty and serves only to blank the song results.
	 */
	private List<Object> searchResults = Collections.emptyList();

	// Factory method to create new SearchGalleryFragment objects
	public static SearchGalleryFragment newInstance(final String searchTerm) {
		final SearchGalleryFragment f = new SearchGalleryFragment();
		final Bundle args = new Bundle();
		args.putString(ARG_SEARCHTERM, searchTerm);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
		// Attach FragmentListener and add search operations
		mFragmentListener = (FragmentListener) context;
		mFragmentListener.addSearch(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mFragmentListener != null)
			mFragmentListener.removeSearch(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Replays the term from the arguments each time the fragment resumes. By then
		// onViewCreated has built the lists.
		if (mSearchTerm != null)
			onTextQuery(mSearchTerm);
	}

	@Override
	public void onTextQuery(final String query) {
		filterData(query);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_gallery_search, container, false);
		if (getArguments() != null) {
			mSearchTerm = (String) getArguments().get(ARG_SEARCHTERM);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		// getVideos must run first, because initializeView builds the video items from the lists
		// it fills.
		getVideos();
		initializeView(rootView);
	}

	private void initializeView(View rootView) {
		RecyclerView mRecyclerView = rootView
				.findViewById(R.id.recyclerview);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setItemViewCacheSize(20);
		mRecyclerView.setDrawingCacheEnabled(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
		adapter = new SearchAdapter(mActivity);
		mRecyclerView.setAdapter(adapter);
		section_header = rootView
				.findViewById(R.id.section_header);
		mRecyclerView_allvideo = rootView
				.findViewById(R.id.my_recycler_view_allvideos);
		mRecyclerView_allvideo.setHasFixedSize(true);
		mRecyclerView_allvideo.setItemViewCacheSize(20);
		mRecyclerView_allvideo.setDrawingCacheEnabled(true);
		mRecyclerView_allvideo.setLayoutManager(new LinearLayoutManager(mActivity));
		// The full list is rebuilt here, and VideosAdapter receives both it and the shared
		// filtered list.
		imagesAlbumArrayList = getAlbumvideos();
		mAdapter_video = new VideosAdapter(this.mActivity, imagesAlbumArrayList, filteredVideoList, this);
		mRecyclerView_allvideo.setAdapter(mAdapter_video);
	}

	/**
	 * Pairs entries by index, so it relies on getVideos having added to both lists in step.
	 */
	private ArrayList<ImagesAlbum> getAlbumvideos() {
		ArrayList<ImagesAlbum> list = new ArrayList<>();
		for (int i = 0; i < FileNameStrings.size(); i++) {
			ImagesAlbum imagesAlbum = new ImagesAlbum();
			imagesAlbum.setAlbumImages(FilePathStrings.get(i));
			imagesAlbum.setImagename(FileNameStrings.get(i));
			list.add(imagesAlbum);
		}
		return list;
	}

	public void getVideos() {
		FileNameStrings.clear();
		FilePathStrings.clear();
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media._ID, MediaStore.Video.Thumbnails.DATA};
		@SuppressWarnings("deprecation")
		Cursor cursor = mActivity.getContentResolver().query(uri, projection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
		try {
			int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
			int column_id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			int thum = cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);
			while (cursor.moveToNext()) {
				String absolutePathOfVideo = cursor.getString(column_index_data);
				Log.e("Column", absolutePathOfVideo);
				// A video at the storage root has no bucket name; Log throws on a null message.
				Log.e("Folder", String.valueOf(cursor.getString(column_index_folder_name)));
				Log.e("column_id", cursor.getString(column_id));
				Log.e("thum", cursor.getString(thum));
				FilePathStrings.add(absolutePathOfVideo);
				// The value kept as the image name comes from the thumbnail data column, not from
				// the display name.
				FileNameStrings.add(cursor.getString(thum));
			}
		} finally {
			cursor.close();
		}
	}


	@Override
	public void onBackPressed() {

	}

	@Override
	public void onItemClicked(int position) {

		// The position counts within the filtered list, so it is mapped back to the item's index
		// in the full list. That index is what goes out as "intVariableName".
		int pos = imagesAlbumArrayList.indexOf(filteredVideoList.get(position));
		ImagesAlbum imagesAlbum = imagesAlbumArrayList.get(pos);
		String path = imagesAlbum.getAlbumImages();
		// Gives the bare file name, e.g. "/videos/clip.mp4" becomes "clip".
		String name = FilenameUtils.removeExtension(new File(path).getName());
		final Intent intent = new Intent(mActivity, Main2player.class);
		intent.putExtra("url", path);
		intent.putExtra("intVariableName", pos);
		intent.putExtra("videoName", name);
		intent.putExtra("fromService", false);
		startActivity(intent);
		Log.d("pathhhhpath1", path);

	}

	@Override
	public boolean onItemLongClicked(int position) {
		// Returning false leaves the long click unconsumed.
		return false;
	}

	@Override
	public void onDestroy() {
		// cancel(false) lets a running search finish its work, but AsyncTask then skips
		// onPostExecute, so no result reaches a destroyed view. The video filter task is not
		// tracked and is not cancelled here.
		if (mSearchTask != null && mSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
			mSearchTask.cancel(false);
		}
		super.onDestroy();
	}

	private String mSearchTerm = null;
	private FragmentListener mFragmentListener = null;
	/**
	 * With a single thread, song searches run one at a time in the order they were started.
	 */
	private final Executor mSearchExecutor = Executors.newSingleThreadExecutor();

	private void filterData(String query) {

		// Null or empty queries do nothing. A query of only spaces gets past this check and is
		// handled as blank below.
		if (rootView == null || TextUtils.isEmpty(query)) {//safety check
			return;
		}

		// Builds the views and loads the videos if the lists are not set up yet.
		if (adapter == null) {
			getVideos();
			initializeView(rootView);
		}

		// Cancelling the older song search stops its results from overwriting those of this newer
		// query.
		if (mSearchTask != null) {
			mSearchTask.cancel(false);
			mSearchTask = null;
		}

		// A query such as "   " clears both result lists. The header and the video list are then
		// hidden, because the filtered list is now empty.
		if (query.trim().equals("")) {
			searchResults.clear();
			adapter.updateSearchResults(searchResults);
			adapter.notifyDataSetChanged();

			filteredVideoList.clear();
			mAdapter_video.notifyDataSetChanged();
			if (mAdapter_video.getItemCount() > 0) {
				section_header.setVisibility(View.VISIBLE);
				mRecyclerView_allvideo.setVisibility(View.VISIBLE);
			} else {
				section_header.setVisibility(View.GONE);
				mRecyclerView_allvideo.setVisibility(View.GONE);
			}
		} else {

			mSearchTask = new SearchTask().executeOnExecutor(mSearchExecutor,
					query);

			// Runs on AsyncTask's default executor, not mSearchExecutor, and no reference is kept.
			// So the song search and the video filter may finish in either order, and every filter
			// that completes applies its result.
			new GetFilterVideoAsync(new Listener() {
				@Override
				public void onResult(ArrayList<ImagesAlbum> list) {
					filteredVideoList.clear();
					filteredVideoList.addAll(list);
					mAdapter_video.notifyDataSetChanged();
					if (mAdapter_video.getItemCount() > 0) {
						section_header.setVisibility(View.VISIBLE);
						mRecyclerView_allvideo.setVisibility(View.VISIBLE);
					} else {
						section_header.setVisibility(View.GONE);
						mRecyclerView_allvideo.setVisibility(View.GONE);
					}
				}
			}).execute(query);
		}
	}

	private class SearchTask extends AsyncTask<String, Void, ArrayList<Object>> {
		@Override
		protected ArrayList<Object> doInBackground(final String... params) {
			// Rows are mixed: a string header first, then Song objects. SongLoader is asked for at
			// most 10 songs.
			final ArrayList<Object> results = new ArrayList<>(27);

			// Search songs
			final List<Song> songs = SongLoader.searchSongs(mActivity,
					params[0], 10);
			// The header is added only when songs were found, so zero hits give an empty list.
			if (!songs.isEmpty()) {
				results.add(getString(R.string.songs));
				results.addAll(songs);
			}

			// Returning null makes onPostExecute skip the adapter update.
			if (isCancelled())
				return null;


			return results;
		}

		@Override
		protected void onPostExecute(final ArrayList<Object> result) {
			super.onPostExecute(result);
			mSearchTask = null;
			if (result != null) {
				adapter.updateSearchResults(result);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Receives the filtered videos on the main thread, from GetFilterVideoAsync.onPostExecute.
	 */
	public interface Listener {
		void onResult(ArrayList<ImagesAlbum> list);
	}

	public class GetFilterVideoAsync extends AsyncTask<String, Void, ArrayList<ImagesAlbum>> {

		Listener listener;

		public GetFilterVideoAsync(Listener listener) {
			this.listener = listener;
		}

		@Override
		protected ArrayList<ImagesAlbum> doInBackground(String... params) {
			String keyword = params[0];
			ArrayList<ImagesAlbum> list = new ArrayList<>();
			if (imagesAlbumArrayList != null && imagesAlbumArrayList.size() > 0) {
				for (int i = 0; i < imagesAlbumArrayList.size(); i++) {
					File file = new File(imagesAlbumArrayList.get(i).getImagename());
					// The match ignores case and the extension. For example, keyword "Cat" matches
					// "/v/My Cat.mp4", because "my cat" contains "cat".
					String name = FilenameUtils.removeExtension(file.getName()).toLowerCase();
					if (name.contains(keyword.toLowerCase())) {
						list.add(imagesAlbumArrayList.get(i));
					}
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<ImagesAlbum> list) {
			super.onPostExecute(list);
			// Runs on the main thread, so the listener can touch the views directly.
			listener.onResult(list);
		}
	}

}

/*
 * Shows a list dialog for adding items to a playlist. It works in one of two modes, picked by the
 * argument bundle that a factory method fills in. In song mode it lists the audio playlists and
 * adds the given song ids through MusicPlayer. In video mode it lists the YouTube playlists and
 * writes one PlaylistVideo row to the Room database on a background thread. In both modes the
 * first row opens CreatePlaylistDialog and passes on the same data, and any other row maps to the
 * playlist at one position lower.
 */
package com.hd.deebplayer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hd.deebplayer.DeebApp;
import com.hd.deebplayer.MusicPlayer;
import com.hd.deebplayer.R;
import com.hd.deebplayer.database.AppDatabase;
import com.hd.deebplayer.dataloaders.PlaylistLoader;
import com.hd.deebplayer.entities.PlaylistVideo;
import com.hd.deebplayer.entities.VideoPlaylist;
import com.hd.deebplayer.models.Playlist;
import com.hd.deebplayer.models.Song;

import java.util.List;

public class AddPlaylistDialog extends DialogFragment {

    /**
     * Keys under which the video factory stores the video's details. addToPlaylist reads the same
     * keys back, and CreatePlaylistDialog reads them from the bundle forwarded to it.
     */
    public static final String EXTRA_KEY_YOUTUBE_VIDEO_TITLE = "youtube_video_title";
    public static final String EXTRA_KEY_YOUTUBE_VIDEO_ID = "youtube_video_id";
    public static final String EXTRA_KEY_YOUTUBE_VIDEO_THUMBNAIL_URL = "youtube_video_thumbnail_url";
    public static final String EXTRA_KEY_YOUTUBE_VIDEO_URL = "youtube_video_url";
    public static final String EXTRA_KEY_YOUTUBE_VIDEO_TYPE = "youtube_video_type";
    public static final String EXTRA_KEY_YOUTUBE_VIDEO_CHANNEL_NAME = "youtube_video_channel_name";
    /**
     * EXTRA_KEY_SONGS holds the song ids as a long array; EXTRA_KEY_IS_SONG decides which list
     * onCreateDialog builds.
     */
    public static final String EXTRA_KEY_SONGS = "songs";
    public static final String EXTRA_KEY_IS_SONG = "is_song";

    /**
     * Built in onCreateDialog by whichever branch matches the arguments; if none matches it stays
     * null until the empty fallback dialog is assigned.
     */
    private MaterialDialog materialDialog;

    /**
     * Wraps the single song's id in a one-element array, so both song paths share the long[]
     * factory.
     */
    public static AddPlaylistDialog newInstance(Song song) {
        return newInstance(new long[]{song.id});
    }

    public static AddPlaylistDialog newInstance(Context context,
                                                String videoTitle, String channelName,
                                                String youtubeVideoId, String thumbnailUrl,
                                                String videoType) {
        // The caller does not supply the URL; it is formatted from a string resource with the
        // video id filled in.
        String videoUrl = context.getString(R.string.share_youtube_video_url, youtubeVideoId);
        final AddPlaylistDialog dialog = new AddPlaylistDialog();
        final Bundle bundle = new Bundle();
        // IS_SONG false together with the non-null URL below is what routes onCreateDialog into
        // the YouTube branch.
        bundle.putBoolean(EXTRA_KEY_IS_SONG, false);
        bundle.putString(EXTRA_KEY_YOUTUBE_VIDEO_TITLE, videoTitle);
        bundle.putString(EXTRA_KEY_YOUTUBE_VIDEO_CHANNEL_NAME, channelName);
        bundle.putString(EXTRA_KEY_YOUTUBE_VIDEO_ID, youtubeVideoId);
        bundle.putString(EXTRA_KEY_YOUTUBE_VIDEO_THUMBNAIL_URL, thumbnailUrl);
        bundle.putString(EXTRA_KEY_YOUTUBE_VIDEO_URL, videoUrl);
        bundle.putString(EXTRA_KEY_YOUTUBE_VIDEO_TYPE, videoType);
        dialog.setArguments(bundle);

        return dialog;
    }

    public static AddPlaylistDialog newInstance(long[] songs) {
        final AddPlaylistDialog dialog = new AddPlaylistDialog();
        final Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_KEY_IS_SONG, true);
        bundle.putLongArray(EXTRA_KEY_SONGS, songs);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        if (getArguments() != null) {
            final Bundle bundle = getArguments();
            if (bundle.getBoolean(EXTRA_KEY_IS_SONG, false)) {
                final List<Playlist> playlists = PlaylistLoader.getPlaylists(getActivity(), false);
                // Slot 0 holds the create-new entry, so the array is one longer than the list. For
                // example, 3 playlists give 4 items, and tapping item 2 maps to playlists.get(1).
                CharSequence[] cs = new CharSequence[playlists.size() + 1];
                cs[0] = getString(R.string.create_new_playlist);
                for (int i = 0; i < playlists.size(); i++) {
                    cs[i + 1] = playlists.get(i).name;
                }
                materialDialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.add_to_playlist)
                        .items(cs)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int i, CharSequence charSequence) {
                                final long[] ids = getArguments().getLongArray(EXTRA_KEY_SONGS);
                                // Index 0 opens CreatePlaylistDialog with the same ids and returns
                                // without dismissing, so this list stays open underneath it.
                                if (i == 0) {
                                    CreatePlaylistDialog.newInstance(ids).show(getActivity().getSupportFragmentManager(), "CREATE_PLAYLIST");
                                    return;
                                }
                                MusicPlayer.addToPlaylist(getActivity(), ids, playlists.get(i - 1).id);
                                dialog.dismiss();
                            }
                        }).build();
            } else if (getArguments().getString(EXTRA_KEY_YOUTUBE_VIDEO_URL) != null) {
                final List<VideoPlaylist> playlists = PlaylistLoader.getYoutubePlayLists(getActivity(), false);
                CharSequence[] cs = new CharSequence[playlists.size() + 1];
                cs[0] = getString(R.string.create_new_youtube_playlist);
                for (int i = 0; i < playlists.size(); i++) {
                    cs[i + 1] = playlists.get(i).name;
                }
                materialDialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.add_to_youtube_playlist)
                        .items(cs)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int position, CharSequence charSequence) {
                                if (position == 0) {
                                    // Forwards the whole argument bundle with no listener. Because
                                    // IS_SONG is false in it, CreatePlaylistDialog takes its video
                                    // branch and adds this video to the playlist it creates.
                                    CreatePlaylistDialog.newInstance(getArguments(), null).show(getActivity().getSupportFragmentManager(), "CREATE_YOUTUBE_PLAYLIST");
                                    return;
                                }
                                // position - 1 undoes the create-new offset. The bundle captured
                                // above supplies the video fields.
                                addToPlaylist(getActivity(), bundle, playlists.get(position - 1).id);
                                dialog.dismiss();
                            }
                        }).build();
            }
        }
        // Null arguments, or a bundle matching neither branch, yield a bare dialog, so this method
        // never returns null.
        if (materialDialog == null) {
            materialDialog = new MaterialDialog.Builder(getActivity()).build();
        }

        return materialDialog;
    }

    /**
     * Copies every video field from the bundle into a PlaylistVideo tied to playlistId. The insert
     * runs in doInBackground, and the result toast runs afterwards in onPostExecute on the main
     * thread.
     */
    private void addToPlaylist(Context c, Bundle videoDetails,
                               final long playlistId) {
        final String mYoutubeVideoId = videoDetails.getString(EXTRA_KEY_YOUTUBE_VIDEO_ID);
        final String mYoutubeVideoTitle = videoDetails.getString(EXTRA_KEY_YOUTUBE_VIDEO_TITLE);
        final String mYoutubeVideoChannelName = videoDetails.getString(EXTRA_KEY_YOUTUBE_VIDEO_CHANNEL_NAME);
        final String mYoutubeVideoThumbnailUrl = videoDetails.getString(EXTRA_KEY_YOUTUBE_VIDEO_THUMBNAIL_URL);
        final String mYoutubeVideoUrl = videoDetails.getString(EXTRA_KEY_YOUTUBE_VIDEO_URL);
        final String mYoutubeVideoType = videoDetails.getString(EXTRA_KEY_YOUTUBE_VIDEO_TYPE);

        final PlaylistVideo playlistVideo = new PlaylistVideo();
        playlistVideo.setVideoId(mYoutubeVideoId);
        playlistVideo.setVideoTitle(mYoutubeVideoTitle);
        playlistVideo.setVideoChannelName(mYoutubeVideoChannelName);
        playlistVideo.setVideoThumbnailUrl(mYoutubeVideoThumbnailUrl);
        playlistVideo.setVideoUrl(mYoutubeVideoUrl);
        playlistVideo.setVideoType(mYoutubeVideoType);
        playlistVideo.setPlaylistId(playlistId);

        final AppDatabase db = DeebApp.getInstance().getDB();
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... voids) {
                return db.playlistVideoDao().insert(playlistVideo);
            }

            @Override
            protected void onPostExecute(Long aLong) {
                // A returned row id of -1 is treated as a failed insert, and no message is shown.
                // On success the plural string is formatted with a quantity of 1, because exactly
                // one row was added.
                if (aLong != -1) {
                    String text = c.getResources().getQuantityString(R.plurals.NNNtrackstoplaylist, 1, 1);
                    Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(aLong);
            }
        }.execute();
    }

}

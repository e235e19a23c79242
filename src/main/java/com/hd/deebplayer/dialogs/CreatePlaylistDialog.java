/*
 * Prompts for a playlist name and creates either an audio playlist or a YouTube video playlist,
 * depending on the argument bundle. Audio playlists are created synchronously through MusicPlayer,
 * and any song ids passed in are added to them. Video playlists are inserted into the Room
 * database on a background thread; when that finishes, the forwarded video (if any) is added as a
 * second background insert, and the listener, a PlaylistFragment parent and a
 * MyYoutubeVideoPlaylistActivity host are told the new id. Every factory and onCreateDialog
 * refresh the shared static database handle before any insert uses it.
 */
package com.hd.deebplayer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hd.deebplayer.DeebApp;
import com.hd.deebplayer.MusicPlayer;
import com.hd.deebplayer.R;
import com.hd.deebplayer.activities.MyYoutubeVideoPlaylistActivity;
import com.hd.deebplayer.database.AppDatabase;
import com.hd.deebplayer.dataloaders.PlaylistLoader;
import com.hd.deebplayer.entities.PlaylistVideo;
import com.hd.deebplayer.entities.VideoPlaylist;
import com.hd.deebplayer.fragments.PlaylistFragment;
import com.hd.deebplayer.models.Song;

public class CreatePlaylistDialog extends DialogFragment {

    /**
     * mDB is static, so every instance shares it; the factories and onCreateDialog set it, the
     * latter also for a dialog the framework restores. mListener belongs to the dialog built by
     * the Bundle factory; the other factories and a restored dialog have none.
     */
    private static AppDatabase mDB;
    private OnCreatePlaylistListener mListener;

    /**
     * Reported to OnCreatePlaylistListener. Both callbacks receive SUCCESS; failures show a toast
     * instead of calling the listener.
     */
    public enum CreatePlaylistStatus {
        SUCCESS,
        FAIL
    }

    /**
     * With no song this ends as an empty id array, so confirming creates an empty audio playlist
     * and shows the created toast.
     */
    public static CreatePlaylistDialog newInstance() {
        return newInstance((Song) null);
    }

    public static CreatePlaylistDialog newInstance(final Song song) {
        final long[] mSongList;
        if (song != null) {
            mSongList = new long[]{song.id};
        } else {
            // An empty array rather than null keeps EXTRA_KEY_SONGS present in the bundle.
            mSongList = new long[]{};
        }
        return newInstance(mSongList);
    }

    public static CreatePlaylistDialog newInstance(long[] songList) {
        final CreatePlaylistDialog dialog = new CreatePlaylistDialog();
        final Bundle bundle = new Bundle();
        // IS_SONG is set true even for an empty list, so every song-path dialog takes the audio
        // branch in onInput.
        bundle.putBoolean(AddPlaylistDialog.EXTRA_KEY_IS_SONG, true);
        bundle.putLongArray(AddPlaylistDialog.EXTRA_KEY_SONGS, songList);
        dialog.setArguments(bundle);
        mDB = DeebApp.getInstance().getDB();
        return dialog;
    }

    /**
     * The bundle is used as given. If it lacks IS_SONG, getBoolean defaults to false and the video
     * branch runs. AddPlaylistDialog passes its YouTube bundle here.
     */
    public static CreatePlaylistDialog newInstance(final Bundle bundle, final OnCreatePlaylistListener onCreatePlaylistListener) {
        final CreatePlaylistDialog dialog = new CreatePlaylistDialog();
        dialog.setArguments(bundle);
        mDB = DeebApp.getInstance().getDB();
        dialog.mListener = onCreatePlaylistListener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDB = DeebApp.getInstance().getDB();
        return new MaterialDialog.Builder(getActivity())
                .positiveText(R.string.dialog_positive_text_create)
                .negativeText(R.string.dialog_negative_text_cancel)
                .input(getString(R.string.enter_playlist_name), "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        final Bundle bundle = getArguments();
                        // Only an explicit true selects the audio branch; any other bundle is
                        // handled as a video playlist request.
                        if (bundle.getBoolean(AddPlaylistDialog.EXTRA_KEY_IS_SONG, false)) {
                            final long[] mSongList = getArguments().getLongArray(AddPlaylistDialog.EXTRA_KEY_SONGS);
                            final long id = MusicPlayer.createPlaylist(getActivity(), input.toString());
                            // -1 from createPlaylist is treated as failure. On failure only the
                            // unable-to-create toast runs, and neither the parent nor the listener
                            // hears of it.
                            if (id != -1) {
                                // When songs are given, MusicPlayer.addToPlaylist handles them and
                                // this branch shows no created toast; an empty or missing list
                                // shows the created toast instead.
                                if (mSongList != null && mSongList.length != 0) {
                                    MusicPlayer.addToPlaylist(getActivity(), mSongList, id);
                                } else {
                                    Toast.makeText(getActivity(), R.string.created_playlist, Toast.LENGTH_SHORT).show();
                                }
                                // The parent fragment is refreshed with the new id, synchronously
                                // and before the listener call.
                                if (getParentFragment() instanceof PlaylistFragment) {
                                    ((PlaylistFragment) getParentFragment()).updatePlaylists(id);
                                }
                                if (mListener != null) {
                                    mListener.createdAudioPlaylist(CreatePlaylistStatus.SUCCESS);
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.unable_to_create_playlist, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Empty input creates nothing and shows no message.
                            if (input != null && input.length() > 0) {
                                final VideoPlaylist videoPlaylist = new VideoPlaylist();
                                videoPlaylist.setName(input.toString());
                                videoPlaylist.setSongCount(-1);
                                final FragmentActivity activity = getActivity();
                                new AsyncTask<Void, Void, Long>() {

                                    @Override
                                    protected Long doInBackground(Void... voids) {
                                        // The returned row id becomes the new playlist's id, and
                                        // onPostExecute passes it to addToPlaylist and the refresh
                                        // calls.
                                        return mDB.videoPlaylistDao().insert(videoPlaylist);
                                    }

                                    @Override
                                    protected void onPostExecute(final Long id) {
                                        // The insert can finish after the dialog has closed and
                                        // the fragment has been detached, so the follow-up steps
                                        // use the activity taken before the insert started.
                                        if (activity != null) {
                                            if (id != -1) {
                                                Toast.makeText(activity, R.string.created_playlist, Toast.LENGTH_SHORT).show();
                                                PlaylistLoader.preFetchYoutubePlayList(activity, false);
                                                // The video row is inserted only after the playlist
                                                // row exists, because it needs the playlist's id. A
                                                // bundle without a video id makes addToPlaylist
                                                // return early and leaves the playlist empty.
                                                addToPlaylist(activity, bundle, id);
                                                if (mListener != null) {
                                                    mListener.createdVideoPlaylist(CreatePlaylistStatus.SUCCESS);
                                                }
                                                if (getParentFragment() instanceof PlaylistFragment) {
                                                    ((PlaylistFragment) getParentFragment()).updatePlaylists(id);
                                                }
                                                // Host activities of this type are refreshed
                                                // directly with the new id, in addition to any
                                                // parent fragment.
                                                if (activity instanceof MyYoutubeVideoPlaylistActivity) {
                                                    ((MyYoutubeVideoPlaylistActivity) activity).updatePlaylists(id);
                                                }
                                            } else {
                                                Toast.makeText(activity, R.string.unable_to_create_playlist, Toast.LENGTH_SHORT).show();
                                            }
                                            super.onPostExecute(id);
                                        }
                                    }
                                }.execute();
                            }
                        }
                    }
                }).build();
    }

    /**
     * Builds one PlaylistVideo row from the bundle, like AddPlaylistDialog.addToPlaylist, but does
     * nothing for a null or empty video id. It writes through the static mDB.
     */
    private void addToPlaylist(Context c, final Bundle videoDetails,
                               final long playlistId) {
        final String mYoutubeVideoId = videoDetails.getString(AddPlaylistDialog.EXTRA_KEY_YOUTUBE_VIDEO_ID);
        final String mYoutubeVideoTitle = videoDetails.getString(AddPlaylistDialog.EXTRA_KEY_YOUTUBE_VIDEO_TITLE);
        final String mYoutubeVideoChannelName = videoDetails.getString(AddPlaylistDialog.EXTRA_KEY_YOUTUBE_VIDEO_CHANNEL_NAME);
        final String mYoutubeVideoThumbnailUrl = videoDetails.getString(AddPlaylistDialog.EXTRA_KEY_YOUTUBE_VIDEO_THUMBNAIL_URL);
        final String mYoutubeVideoUrl = videoDetails.getString(AddPlaylistDialog.EXTRA_KEY_YOUTUBE_VIDEO_URL);
        final String mYoutubeVideoType = videoDetails.getString(AddPlaylistDialog.EXTRA_KEY_YOUTUBE_VIDEO_TYPE);

        if (TextUtils.isEmpty(mYoutubeVideoId))
            return;

        final PlaylistVideo playlistVideo = new PlaylistVideo();
        playlistVideo.setVideoId(mYoutubeVideoId);
        playlistVideo.setVideoTitle(mYoutubeVideoTitle);
        playlistVideo.setVideoChannelName(mYoutubeVideoChannelName);
        playlistVideo.setVideoThumbnailUrl(mYoutubeVideoThumbnailUrl);
        playlistVideo.setVideoUrl(mYoutubeVideoUrl);
        playlistVideo.setVideoType(mYoutubeVideoType);
        playlistVideo.setPlaylistId(playlistId);


        // This is a second background insert started from the first one's onPostExecute, so the
        // create toast can appear before the track-added toast.
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... voids) {
                return mDB.playlistVideoDao().insert(playlistVideo);
            }

            @Override
            protected void onPostExecute(Long aLong) {
                if (aLong != -1) {
                    String text = c.getResources().getQuantityString(R.plurals.NNNtrackstoplaylist, 1, 1);
                    Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(aLong);
            }
        }.execute();
    }

    /**
     * Both callbacks run on the main thread. createdAudioPlaylist runs right after createPlaylist
     * returns; createdVideoPlaylist runs only after the background insert finishes, which can be
     * after the dialog has closed.
     */
    public interface OnCreatePlaylistListener {
        void createdAudioPlaylist(final CreatePlaylistDialog.CreatePlaylistStatus createPlaylistStatus);

        void createdVideoPlaylist(final CreatePlaylistDialog.CreatePlaylistStatus createPlaylistStatus);
    }

}

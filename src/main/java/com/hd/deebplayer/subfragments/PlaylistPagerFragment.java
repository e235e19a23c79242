package com.hd.deebplayer.subfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hd.deebplayer.R;
import com.hd.deebplayer.dataloaders.PlaylistLoader;
import com.hd.deebplayer.models.Playlist;

import java.util.List;

/**
 * One page of PlaylistFragment's pager: the name and song count of the audio playlist at the
 * page's position in PlaylistLoader.getPlaylists(context, false).
 */
public class PlaylistPagerFragment extends Fragment {

    private static final String ARG_PAGE_NUMBER = "pageNumber";

    public PlaylistPagerFragment() {
    }

    public static PlaylistPagerFragment newInstance(int position) {
        PlaylistPagerFragment fragment = new PlaylistPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_PAGE_NUMBER, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist_pager, container, false);
        TextView name = rootView.findViewById(R.id.playlist_name);
        TextView songCount = rootView.findViewById(R.id.playlist_song_count);

        int position = getArguments() != null ? getArguments().getInt(ARG_PAGE_NUMBER) : 0;
        // The list is read again here, so a page shows the playlist now at its position; a
        // position past the end (a playlist deleted meanwhile) shows a placeholder.
        List<Playlist> playlists = PlaylistLoader.getPlaylists(getActivity(), false);
        if (position >= 0 && position < playlists.size()) {
            Playlist playlist = playlists.get(position);
            name.setText(playlist.name);
            songCount.setText(getResources().getQuantityString(R.plurals.playlists_song_count,
                    playlist.songCount, playlist.songCount));
        } else {
            name.setText(R.string.playlists_no_playlist);
        }
        return rootView;
    }
}

/*
 * Pager adapter behind ShowVideo that makes one page per file in the given array, each showing a
 * small thumbnail taken from the video. Tapping a page looks the file up in the media store's
 * video list through MainActivity.indexInVideoList. When the file is found, it opens Main2player
 * with the file's path, that index and its name, then pauses MusicPlayer. Pages are added to the
 * container and removed from it as the pager asks.
 */
package com.hd.deebplayer.whatsappvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.hd.deebplayer.MusicPlayer;
import com.hd.deebplayer.R;
import com.hd.deebplayer.activities.Main2player;
import com.hd.deebplayer.activities.MainActivity;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class VideoAdapter extends PagerAdapter {

    Activity mContext;
    LayoutInflater mLayoutInflater;
    File[] mFiles;
    String path;

    VideoAdapter(Activity context, File[] videoFiles, String path) {
        mContext = context;
        mFiles = videoFiles;
        this.path = path;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        // One page per array entry; the adapter reads the array it was given and keeps no copy of
        // its own.
        return mFiles.length;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the inflated root view itself, so that
        // root must be a LinearLayout for this cast and the one in destroyItem.
        return view == ((LinearLayout) object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View itemView = mLayoutInflater.inflate(R.layout.viewpager_item_video, container, false);

        ImageView imageView = itemView.findViewById(R.id.videoItem);
        FrameLayout frameLayout = itemView.findViewById(R.id.frameLayout);

        // The thumbnail is decoded on the main thread as each page is built; MINI_KIND asks for
        // the smaller of the two thumbnail sizes.
        imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(mFiles[position]
                .getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String filePath = mFiles[position].getAbsolutePath();
                // The player plays the media store's video list, so the index is the file's in it;
                // a file the store does not list yet has none, and no other video opens.
                int index = MainActivity.indexInVideoList(mContext, filePath);
                if (index < 0) {
                    return;
                }
                // For example, "clip.mp4" becomes "clip".
                String videoName = FilenameUtils.removeExtension(new File(filePath).getName());
                Intent i = new Intent(mContext, Main2player.class);
                i.putExtra("url", filePath);
                i.putExtra("intVariableName", index);
                i.putExtra("videoName", videoName);
                i.putExtra("fromService", false);
                mContext.startActivity(i);
                // Pauses the music player once the video activity has been asked to start.
                MusicPlayer.pause();
            }
        });

        container.addView(itemView);
        return itemView;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}

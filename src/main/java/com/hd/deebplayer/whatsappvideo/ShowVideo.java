/*
 * Shows the video files of a fixed folder under the shared Movies directory as full-screen pages.
 * The user can swipe between them or step with two arrow images. onCreate reads the starting index
 * from the "pos" extra, fills videoFiles through CreateFileArray, hands that array to VideoAdapter
 * and opens the pager at that index. A page-change listener keeps mPosition equal to the shown
 * page, since the arrow clicks step from it, and hides each arrow at its end of the list.
 */
package com.hd.deebplayer.whatsappvideo;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.hd.deebplayer.R;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class ShowVideo extends AppCompatActivity {
    String myAppName;
    VideoAdapter mCustomPagerAdapter;
    ViewPager mViewPager;
    ImageView leftplay;
    String path;
    ImageView rightplay;
    File[] videoFiles = new File[0];

    File file;
    int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, which is why this
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);
        this.mViewPager = findViewById(R.id.pager);

        // Index of the page to open first; it is 0 when the caller sends no "pos" extra.
        mPosition = getIntent().getIntExtra("pos", 0);

        // Fills videoFiles, which the adapter below reads, so it must run first.
        CreateFileArray();

        leftplay = findViewById(R.id.leftplay);
        rightplay = findViewById(R.id.rightplay);

        // Hidden at the start; onPageScrolled shows it once the pager is past page 0.
        leftplay.setVisibility(View.GONE);
        rightplay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Steps one page on from mPosition, which onPageSelected keeps equal to the page
                // on screen.
                ShowVideo.this.mViewPager.setCurrentItem(ShowVideo.this.mPosition + 1, true);
            }
        });
        leftplay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ShowVideo.this.mViewPager.setCurrentItem(ShowVideo.this.mPosition - 1, true);
            }
        });
        mCustomPagerAdapter = new VideoAdapter(this, videoFiles, path);

        mViewPager.setAdapter(mCustomPagerAdapter);
        mViewPager.setCurrentItem(mPosition, true);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {


            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                Log.d("positon", "/" + position);
                // With 5 files, position 4 gives 5, which equals getCount, so the right arrow
                // hides on the last page; position 0 falls to the else branch below and hides the
                // left arrow.
                int currentPagePlus1 = position+1;

                if(currentPagePlus1 == mCustomPagerAdapter.getCount()) {
                    rightplay.setVisibility(View.GONE);
                } else {
                    rightplay.setVisibility(View.VISIBLE);
                }
                if (currentPagePlus1 == mCustomPagerAdapter.getCount()) {
                    rightplay.setVisibility(View.GONE);
                }
                if (position >= 2) {
                    leftplay.setVisibility(View.VISIBLE);
                }
                if (position >= 1) {
                    leftplay.setVisibility(View.VISIBLE);
                } else {
                    leftplay.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                // Only this activity sees the new value; the adapter keeps the string reference it
                // received when it was built.
                path = videoFiles[mViewPager.getCurrentItem()].getAbsolutePath();


            }
        });
    }

        /**
         * Lists the folder's entries, newest first, into videoFiles, and creates the folder first
         * when storage is mounted. Without mounted storage it shows a toast, file stays null
         * unless it was set earlier, and videoFiles keeps its empty initial array.
         */
        private void CreateFileArray() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getApplicationContext(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        } else {
            file = new File("/storage/emulated/0/Movies/NewPipe/");
            file.mkdirs();
        }
        // Without storage there is no folder, and the pager stays empty.
        if (file != null && file.isDirectory()) {
            videoFiles = file.listFiles();
            // LASTMODIFIED_REVERSE puts the most recently modified file at index 0, so a "pos" of
            // 0 opens the newest file.
            Arrays.sort(videoFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

        }
    }

}

package com.hd.deebplayer;

import android.app.Application;

import androidx.room.Room;

import com.hd.deebplayer.database.AppDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application object. It keeps itself reachable through getInstance, holds the one
 * AppDatabase, and sets up Universal Image Loader, whose displayImage throws until it is
 * initialised.
 */
public class DeebApp extends Application {

    private static DeebApp sInstance;

    private AppDatabase mDB;

    public static DeebApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        // ImageLoader is a process-wide singleton that ignores a second init. When an earlier
        // application object of this process already initialised it (a test host creates one per
        // test), it is reset so that its caches belong to this application.
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Built on first use, then the same instance every time. Building does not open the file, so
     * this may be called on the main thread; the queries themselves must run off it (main-thread
     * queries are not allowed).
     */
    public synchronized AppDatabase getDB() {
        if (mDB == null) {
            mDB = Room.databaseBuilder(this, AppDatabase.class, "deeb.db").build();
        }
        return mDB;
    }
}

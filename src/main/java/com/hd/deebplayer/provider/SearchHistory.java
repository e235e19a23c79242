package com.hd.deebplayer.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * Keeps the texts searched on the search screen in a small SQLite table, newest kept, oldest
 * dropped past MAX_ITEMS. Column names match SearchTabActivity.FIELD_ID and FIELD_NAME.
 */
public class SearchHistory {

    private static final String DATABASE_NAME = "searchhistory.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_NAME = "searchhistory";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_TIME = "time";

    /**
     * At most this many texts are kept; adding one more drops the oldest.
     */
    private static final int MAX_ITEMS = 25;

    private static SearchHistory sInstance;

    private final Helper mHelper;

    private SearchHistory(Context context) {
        mHelper = new Helper(context);
    }

    /**
     * Returns the one instance, built over the application context so no activity is kept alive.
     */
    public static synchronized SearchHistory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SearchHistory(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Stores the text with the current time. A text already stored is refreshed instead of added
     * twice, and then only the newest MAX_ITEMS texts are kept. A null or empty text is ignored.
     */
    public synchronized void addSearchString(String searchString) {
        if (TextUtils.isEmpty(searchString)) {
            return;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME, searchString);
            values.put(COLUMN_TIME, System.currentTimeMillis());
            // name is UNIQUE, so REPLACE drops the old row of the same text and inserts a new one.
            db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            // Newest first by time; the later row wins a tie within the same millisecond.
            db.delete(TABLE_NAME, COLUMN_ID + " NOT IN (SELECT " + COLUMN_ID + " FROM " + TABLE_NAME
                            + " ORDER BY " + COLUMN_TIME + " DESC, " + COLUMN_ID + " DESC LIMIT ?)",
                    new String[]{String.valueOf(MAX_ITEMS)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_NAME + " TEXT NOT NULL UNIQUE, "
                    + COLUMN_TIME + " INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists so far; the history can simply start over.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}

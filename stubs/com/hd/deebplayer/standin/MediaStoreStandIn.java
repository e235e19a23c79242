/*
 * Stand-in for the device's MediaStore provider (authority media), which the host (Robolectric)
 * lacks. It keeps audio, video, images and audio playlist rows (with their members) in an
 * in-memory SQLite database and answers content://media/external/... with the standard MediaStore
 * column names. Register it with Robolectric.buildContentProvider(MediaStoreStandIn.class)
 * .create("media"); fill it with scanFolder, as a device's media scanner would.
 */
package com.hd.deebplayer.standin;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

public class MediaStoreStandIn extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final String AUDIO = "audio";
    private static final String VIDEO = "video";
    private static final String IMAGES = "images";
    private static final String PLAYLISTS = "audio_playlists";
    private static final String MEMBERS = "audio_playlists_map";

    private static final int AUDIO_MEDIA = 1;
    private static final int AUDIO_MEDIA_ID = 2;
    private static final int VIDEO_MEDIA = 3;
    private static final int VIDEO_MEDIA_ID = 4;
    private static final int IMAGES_MEDIA = 5;
    private static final int IMAGES_MEDIA_ID = 6;
    private static final int AUDIO_PLAYLISTS = 7;
    private static final int AUDIO_PLAYLISTS_ID = 8;
    private static final int AUDIO_PLAYLISTS_ID_MEMBERS = 9;
    private static final int AUDIO_PLAYLISTS_ID_MEMBERS_ID = 10;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the external volume and these collections are matched, so other MediaStore URIs,
        // such as internal ones or the albums and artists collections, match nothing here, though
        // the device's store answers them.
        MATCHER.addURI(AUTHORITY, "external/audio/media", AUDIO_MEDIA);
        MATCHER.addURI(AUTHORITY, "external/audio/media/#", AUDIO_MEDIA_ID);
        MATCHER.addURI(AUTHORITY, "external/video/media", VIDEO_MEDIA);
        MATCHER.addURI(AUTHORITY, "external/video/media/#", VIDEO_MEDIA_ID);
        MATCHER.addURI(AUTHORITY, "external/images/media", IMAGES_MEDIA);
        MATCHER.addURI(AUTHORITY, "external/images/media/#", IMAGES_MEDIA_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists", AUDIO_PLAYLISTS);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists/#", AUDIO_PLAYLISTS_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists/#/members", AUDIO_PLAYLISTS_ID_MEMBERS);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists/#/members/#", AUDIO_PLAYLISTS_ID_MEMBERS_ID);
    }

    /** Columns of the audio, video and images tables besides _id, in the device's names. */
    private static final String[] MEDIA_COLUMNS = {
            "_data", "_display_name", "title", "mime_type", "bucket_display_name", "bucket_id",
            "date_added", "date_modified", "datetaken", "duration", "artist", "album", "album_id",
            "artist_id", "track", "is_music", "size"};

    private static final String MEDIA_TABLE_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT,"
            + " bucket_display_name TEXT, bucket_id INTEGER, date_added INTEGER,"
            + " date_modified INTEGER, datetaken INTEGER, duration INTEGER, artist TEXT,"
            + " album TEXT, album_id INTEGER, artist_id INTEGER, track INTEGER, is_music INTEGER,"
            + " size INTEGER)";

    private static final String[] AUDIO_EXTENSIONS = {"mp3", "m4a", "aac", "ogg", "wav", "flac"};
    private static final String[] AUDIO_MIME_TYPES = {"audio/mpeg", "audio/mp4", "audio/aac",
            "audio/ogg", "audio/x-wav", "audio/flac"};
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "mkv", "3gp", "webm", "avi"};
    private static final String[] VIDEO_MIME_TYPES = {"video/mp4", "video/x-matroska",
            "video/3gpp", "video/webm", "video/x-msvideo"};
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "webp"};
    private static final String[] IMAGE_MIME_TYPES = {"image/jpeg", "image/jpeg", "image/png",
            "image/gif", "image/webp"};

    private SQLiteOpenHelper mHelper;

    public MediaStoreStandIn() {
    }

    @Override
    public boolean onCreate() {
        // A null name keeps the database in memory: every start begins with an empty store.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : new String[]{AUDIO, VIDEO, IMAGES}) {
                    db.execSQL("CREATE TABLE " + table + " " + MEDIA_TABLE_COLUMNS);
                }
                db.execSQL("CREATE TABLE " + PLAYLISTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " name TEXT, _data TEXT, date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE " + MEMBERS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " audio_id INTEGER, playlist_id INTEGER, play_order INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // ContentProvider
    // ---------------------------------------------------------------------------------------

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Target target = target(uri);
        if (target == null) {
            // As the host does for an authority it does not know: no cursor.
            return null;
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(target.queryTable);
        Cursor cursor = builder.query(mHelper.getReadableDatabase(), projection,
                target.where(selection), target.args(selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        Target target = target(uri);
        if (target == null) {
            return null;
        }
        switch (MATCHER.match(uri)) {
            case AUDIO_MEDIA_ID:
            case VIDEO_MEDIA_ID:
            case IMAGES_MEDIA_ID:
                Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null);
                try {
                    return cursor.moveToFirst() ? cursor.getString(0) : null;
                } finally {
                    cursor.close();
                }
            default:
                // Directory and item types are built from the table name, so images and playlists
                // get images and audio_playlists, where MediaStore's constants name image and
                // playlist.
                return target.itemId == null ? "vnd.android.cursor.dir/" + target.table
                        : "vnd.android.cursor.item/" + target.table;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Target target = target(uri);
        if (target == null || target.itemId != null) {
            throw new IllegalArgumentException("Invalid URI for insert: " + uri);
        }
        ContentValues values = initialValues == null ? new ContentValues() : new ContentValues(initialValues);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long now = System.currentTimeMillis();
        if (target.isMedia()) {
            // The device's store fills what the caller leaves out from the file itself.
            String path = values.getAsString("_data");
            if (path != null) {
                describeFile(new File(path), target.table, values);
            }
        } else if (PLAYLISTS.equals(target.table)) {
            putIfAbsent(values, "date_added", now / 1000);
            putIfAbsent(values, "date_modified", now / 1000);
        } else {
            // Members always belong to the playlist of their URI; a missing order goes last.
            values.put("playlist_id", target.playlistId);
            if (!values.containsKey("play_order")) {
                values.put("play_order", DatabaseUtils.longForQuery(db,
                        "SELECT COALESCE(MAX(play_order), 0) + 1 FROM " + MEMBERS + " WHERE playlist_id = ?",
                        new String[]{target.playlistId}));
            }
        }
        long rowId = db.insert(target.table, null, values);
        if (rowId < 0) {
            return null;
        }
        Uri result = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = target(uri);
        if (target == null) {
            throw new IllegalArgumentException("Invalid URI for update: " + uri);
        }
        int count = mHelper.getWritableDatabase().update(target.table, values,
                target.where(selection), target.args(selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = target(uri);
        if (target == null) {
            throw new IllegalArgumentException("Invalid URI for delete: " + uri);
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String where = target.where(selection);
        String[] args = target.args(selectionArgs);

        // The rows that go, read first: media rows take their files with them, audio rows and
        // playlists their memberships.
        List<String> ids = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        boolean readPaths = target.isMedia();
        Cursor cursor = db.query(target.table, readPaths ? new String[]{"_id", "_data"} : new String[]{"_id"},
                where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
                if (readPaths && !cursor.isNull(1)) {
                    paths.add(cursor.getString(1));
                }
            }
        } finally {
            cursor.close();
        }

        int count;
        db.beginTransaction();
        try {
            count = db.delete(target.table, where, args);
            String memberColumn = AUDIO.equals(target.table) ? "audio_id"
                    : PLAYLISTS.equals(target.table) ? "playlist_id" : null;
            if (memberColumn != null) {
                for (String id : ids) {
                    db.delete(MEMBERS, memberColumn + " = ?", new String[]{id});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        for (String path : paths) {
            new File(path).delete();
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    // ---------------------------------------------------------------------------------------
    // Helpers for the host
    // ---------------------------------------------------------------------------------------

    /**
     * Adds every audio and video file below the folder, as a device's media scanner would, and
     * returns how many rows it added. Files already in the store and other files are skipped.
     */
    public static int scanFolder(ContentResolver resolver, File folder) {
        List<File> files = new ArrayList<>();
        collectFiles(folder, files);
        int added = 0;
        for (File file : files) {
            String extension = extensionOf(file.getName());
            Uri collection;
            String table;
            if (indexOf(AUDIO_EXTENSIONS, extension) >= 0) {
                collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                table = AUDIO;
            } else if (indexOf(VIDEO_EXTENSIONS, extension) >= 0) {
                collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                table = VIDEO;
            } else {
                continue;
            }
            if (uriForPath(resolver, file.getAbsolutePath()) != null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            describeFile(file, table, values);
            if (resolver.insert(collection, values) != null) {
                added++;
            }
        }
        return added;
    }

    /**
     * The content Uri of the audio, video or images row whose _data is the path, or null when
     * the store has none; what the device's scanner hands back for a scanned file.
     */
    public static Uri uriForPath(ContentResolver resolver, String path) {
        Uri[] collections = {MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI};
        for (Uri collection : collections) {
            Cursor cursor = resolver.query(collection, new String[]{"_id"}, "_data = ?",
                    new String[]{path}, null);
            if (cursor == null) {
                continue;
            }
            try {
                if (cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(collection, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Internals
    // ---------------------------------------------------------------------------------------

    /**
     * Puts the scanner's values for the file where the values lack them: names from the file
     * name, MIME type by extension, bucket and album from the folder, dates and size from the
     * file (now, when the file does not exist).
     */
    private static void describeFile(File file, String table, ContentValues values) {
        String name = file.getName();
        String extension = extensionOf(name);
        File parent = file.getAbsoluteFile().getParentFile();
        String folderName = parent == null ? "" : parent.getName();
        long modified = file.exists() ? file.lastModified() : System.currentTimeMillis();
        String title = extension.isEmpty() ? name : name.substring(0, name.length() - extension.length() - 1);

        putIfAbsent(values, "_display_name", name);
        putIfAbsent(values, "title", title);
        String mimeType = AUDIO.equals(table) ? mimeOf(AUDIO_EXTENSIONS, AUDIO_MIME_TYPES, extension)
                : VIDEO.equals(table) ? mimeOf(VIDEO_EXTENSIONS, VIDEO_MIME_TYPES, extension)
                : mimeOf(IMAGE_EXTENSIONS, IMAGE_MIME_TYPES, extension);
        if (mimeType != null) {
            putIfAbsent(values, "mime_type", mimeType);
        }
        putIfAbsent(values, "bucket_display_name", folderName);
        putIfAbsent(values, "bucket_id", parent == null ? 0L
                : (long) parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        // date_added comes from the file's modification time (or now when the file is missing),
        // unlike the device's store, which records when the row was first added.
        putIfAbsent(values, "date_added", modified / 1000);
        putIfAbsent(values, "date_modified", modified / 1000);
        putIfAbsent(values, "datetaken", modified);
        putIfAbsent(values, "size", file.exists() ? file.length() : 0L);
        if (!IMAGES.equals(table)) {
            // Tags are not read from the file as the device's scanner reads them: unless the
            // caller gives them, duration and track stay 0 and artist is
            // MediaStore.UNKNOWN_STRING, and the album falls back to the folder name.
            putIfAbsent(values, "duration", 0L);
            putIfAbsent(values, "artist", MediaStore.UNKNOWN_STRING);
            putIfAbsent(values, "album", folderName);
            // Artist and album ids are CRC32 values of the names rather than rows of MediaStore's
            // artists and albums collections, so two files with the same artist text share an id
            // and no URI here leads to it.
            putIfAbsent(values, "artist_id", stableId(values.getAsString("artist")));
            putIfAbsent(values, "album_id", stableId(values.getAsString("album")));
            putIfAbsent(values, "track", 0L);
            putIfAbsent(values, "is_music", AUDIO.equals(table) ? 1L : 0L);
        }
    }

    private static void putIfAbsent(ContentValues values, String key, Object value) {
        if (values.containsKey(key)) {
            return;
        }
        if (value instanceof String) {
            values.put(key, (String) value);
        } else {
            values.put(key, ((Number) value).longValue());
        }
    }

    /** The same name always gives the same non-negative id. */
    private static long stableId(String name) {
        CRC32 crc = new CRC32();
        crc.update(String.valueOf(name).getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }

    private static void collectFiles(File folder, List<File> out) {
        File[] children = folder == null ? null : folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(child, out);
            } else {
                out.add(child);
            }
        }
    }

    private static String extensionOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static int indexOf(String[] array, String value) {
        return Arrays.asList(array).indexOf(value);
    }

    private static String mimeOf(String[] extensions, String[] mimeTypes, String extension) {
        int i = indexOf(extensions, extension);
        return i < 0 ? null : mimeTypes[i];
    }

    private static Target target(Uri uri) {
        List<String> segments = uri.getPathSegments();
        switch (MATCHER.match(uri)) {
            case AUDIO_MEDIA:
                return new Target(AUDIO, null, null);
            case AUDIO_MEDIA_ID:
                return new Target(AUDIO, null, segments.get(3));
            case VIDEO_MEDIA:
                return new Target(VIDEO, null, null);
            case VIDEO_MEDIA_ID:
                return new Target(VIDEO, null, segments.get(3));
            case IMAGES_MEDIA:
                return new Target(IMAGES, null, null);
            case IMAGES_MEDIA_ID:
                return new Target(IMAGES, null, segments.get(3));
            case AUDIO_PLAYLISTS:
                return new Target(PLAYLISTS, null, null);
            case AUDIO_PLAYLISTS_ID:
                return new Target(PLAYLISTS, null, segments.get(3));
            case AUDIO_PLAYLISTS_ID_MEMBERS:
                return new Target(MEMBERS, segments.get(3), null);
            case AUDIO_PLAYLISTS_ID_MEMBERS_ID:
                return new Target(MEMBERS, segments.get(3), segments.get(5));
            default:
                return null;
        }
    }

    /**
     * The table a URI names, and the row (and playlist, for members) it narrows the selection
     * to. The narrowing goes in as parameters after the caller's own.
     */
    private static final class Target {
        final String table;
        final String playlistId;
        final String itemId;
        /** What queries read: members are read joined with their audio rows. */
        final String queryTable;

        Target(String table, String playlistId, String itemId) {
            this.table = table;
            this.playlistId = playlistId;
            this.itemId = itemId;
            this.queryTable = MEMBERS.equals(table) ? membersJoin() : table;
        }

        boolean isMedia() {
            return AUDIO.equals(table) || VIDEO.equals(table) || IMAGES.equals(table);
        }

        String where(String selection) {
            StringBuilder where = new StringBuilder();
            if (selection != null && !selection.trim().isEmpty()) {
                where.append('(').append(selection).append(')');
            }
            if (playlistId != null) {
                where.append(where.length() > 0 ? " AND " : "").append("playlist_id = ?");
            }
            if (itemId != null) {
                where.append(where.length() > 0 ? " AND " : "").append("_id = ?");
            }
            return where.length() == 0 ? null : where.toString();
        }

        String[] args(String[] selectionArgs) {
            List<String> args = new ArrayList<>();
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            if (playlistId != null) {
                args.add(playlistId);
            }
            if (itemId != null) {
                args.add(itemId);
            }
            return args.isEmpty() ? null : args.toArray(new String[0]);
        }

        /**
         * Members with the columns of their songs, as one table whose column names need no
         * qualifying: _id is the member row's, the rest of the audio row comes under its own
         * names.
         */
        private static String membersJoin() {
            StringBuilder sql = new StringBuilder("(SELECT m._id AS _id, m.audio_id AS audio_id,"
                    + " m.playlist_id AS playlist_id, m.play_order AS play_order");
            for (String column : MEDIA_COLUMNS) {
                sql.append(", a.").append(column).append(" AS ").append(column);
            }
            sql.append(" FROM " + MEMBERS + " m JOIN " + AUDIO + " a ON a._id = m.audio_id)");
            return sql.toString();
        }
    }
}

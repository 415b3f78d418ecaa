/*
 * Stand-in for the device's media store (not part of the app): a ContentProvider that tests and the start
 * register for MediaStore's authority ("media"). It holds a row (id, path, size, mime type, bucket, dates,
 * size in pixels) for each image or video file put in a folder with scan(), and answers the queries,
 * inserts, deletes and file opens the app makes on the images, video and files tables of the "external" volume.
 */
package com.elsadex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * Keeps its rows in an in-memory SQLite database, so, unlike the device's store, nothing outlives
 * the provider's process, and the volume name in a uri is never read: every volume reaches the one
 * table.
 */
public class MediaStoreStandIn extends ContentProvider {
    private static final String FILES = "files";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " _size INTEGER, mime_type TEXT, media_type INTEGER, bucket_id TEXT, bucket_display_name TEXT,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, width INTEGER, height INTEGER,"
                + " duration INTEGER, orientation INTEGER DEFAULT 0)");
        return true;
    }

    /** Adds a row for each image or video file in the folder (and its sub-folders); returns how many. */
    public int scan(File folder) {
        int added = 0;
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                added += scan(f);
                continue;
            }
            String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString()).toLowerCase(Locale.US);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (mime == null || !(mime.startsWith("image/") || mime.startsWith("video/"))) {
                continue;
            }
            ContentValues v = new ContentValues();
            v.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
            v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            if (insert(MediaStore.Files.getContentUri("external"), v) != null) {
                added++;
            }
        }
        return added;
    }

    private static int mediaType(Uri uri) {
        String path = uri.getPath();
        if (path.contains("/images/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        return path.contains("/video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : -1;
    }

    /** The selection narrowed to the table the uri names and, for ".../<id>" uris, to that row. */
    private static String where(Uri uri, String selection) {
        StringBuilder sb = new StringBuilder("1");
        int type = mediaType(uri);
        if (type >= 0) {
            sb.append(" AND media_type = ").append(type);
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            sb.append(" AND _id = ").append(Long.parseLong(last));
        }
        if (selection != null && !selection.trim().isEmpty()) {
            sb.append(" AND (").append(selection).append(")");
        }
        return sb.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // like the device's store, it forgets files that were deleted behind its back
        try (Cursor all = db.query(FILES, new String[]{"_id", "_data"}, null, null, null, null, null)) {
            while (all.moveToNext()) {
                if (!new File(all.getString(1)).exists()) {
                    db.delete(FILES, "_id = ?", new String[]{all.getString(0)});
                }
            }
        }
        return db.query(FILES, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        File f = new File(v.getAsString(MediaStore.MediaColumns.DATA));
        String mime = v.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        int type = mediaType(uri);
        if (type < 0) {
            type = mime != null && mime.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        File parent = f.getParentFile();
        long now = System.currentTimeMillis();
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        v.put("media_type", type);
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
        putIfAbsent(v, MediaStore.MediaColumns.SIZE, f.length());
        putIfAbsent(v, "bucket_id", parent == null ? "0" : String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.US).hashCode()));
        putIfAbsent(v, "bucket_display_name", parent == null ? "" : parent.getName());
        putIfAbsent(v, MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        putIfAbsent(v, MediaStore.MediaColumns.DATE_MODIFIED, f.lastModified() / 1000);
        putIfAbsent(v, "datetaken", f.lastModified());
        // Sizes come only from BitmapFactory's bounds, so a video row gets width and height 0 and
        // no duration, while the device's store reads these from the video's metadata.
        putIfAbsent(v, MediaStore.MediaColumns.WIDTH, Math.max(o.outWidth, 0));
        putIfAbsent(v, MediaStore.MediaColumns.HEIGHT, Math.max(o.outHeight, 0));
        long id = db.insertWithOnConflict(FILES, null, v, SQLiteDatabase.CONFLICT_IGNORE);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    private static void putIfAbsent(ContentValues v, String key, Object value) {
        if (!v.containsKey(key)) {
            v.put(key, String.valueOf(value));
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = db.delete(FILES, where(uri, selection), selectionArgs);
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike insert and delete here, and unlike the device's store, an update sends observers
        // no change notification.
        return db.update(FILES, values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}

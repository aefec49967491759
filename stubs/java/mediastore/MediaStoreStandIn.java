package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Stand-in for the device's media provider (authority "media"), which the Robolectric host lacks:
 * video, video thumbnail and audio rows in SQLite, with the columns the app reads. A test or run
 * registers it and indexes its own media files into it, as the device's media scanner would.
 */
public class MediaStoreStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // With a null name the database is held in memory, so rows last only as long as this
        // provider, unlike the device's media store, which keeps them.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, mime_type TEXT,"
                        + " _size INTEGER, duration INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                        + " datetaken INTEGER, _display_name TEXT)");
                db.execSQL("CREATE TABLE video_thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, video_id INTEGER, kind INTEGER)");
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _size INTEGER,"
                        + " mime_type TEXT, artist TEXT, duration INTEGER, is_ringtone INTEGER,"
                        + " is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /**
     * content://media/external/{video/media, video/thumbnails, audio/media}[/id]
     */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // The volume segment is ignored, so internal and external URIs reach the same tables,
        // unlike the device's provider, which keeps its volumes apart.
        return segments.get(1).equals("audio") ? "audio"
                : segments.get(2).equals("thumbnails") ? "video_thumbnails" : "video";
    }

    private static String id(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 3 ? segments.get(3) : null;
    }

    private static String where(Uri uri, String selection) {
        return id(uri) == null ? selection : DatabaseUtils.concatenateWhere("_id=?", selection);
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return id(uri) == null ? selectionArgs : selectionArgs == null ? new String[]{id(uri)}
                : DatabaseUtils.appendSelectionArgs(new String[]{id(uri)}, selectionArgs);
    }

    /**
     * The selection is wrapped in parentheses, as the device's provider does, so a selection
     * such as "1) GROUP BY 1,(2" groups the rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(uri));
        return builder.query(db, projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the device's media provider, which reports a MIME type
        // for its collection and item URIs.
        return null;
    }

    /**
     * A video's thumbnail, as the device serves it to MediaStore's getThumbnail: the file of its
     * video_thumbnails row.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        Cursor cursor = db.query("video_thumbnails", new String[]{"_data"}, "video_id=?", new String[]{id(uri)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException("no thumbnail for " + uri);
            }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(new File(cursor.getString(0)),
                    ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } finally {
            cursor.close();
        }
    }
}

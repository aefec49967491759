/*
 * Snapshot of the row the video cursor is on. The constructor reads six columns by name and, when
 * the thumbnails cursor has a row, decodes that file into a bitmap. Neither cursor is closed here:
 * the caller owns both, and the video cursor is not moved.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

/**
 * One video row of MediaStore. The thumbnail comes from the first row of the thumbnails cursor,
 * where it has one.
 */
public class Video {
    private final int id;
    private final String title;
    private final String moviePath;
    private final String mimeType;
    private final long size;
    private final long duration;
    private Bitmap thumb;

    public Video(Cursor video, Cursor thumbnails, Context context) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
        // cursor must come from a query that includes all six columns.
        id = video.getInt(video.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        title = video.getString(video.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
        moviePath = video.getString(video.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        mimeType = video.getString(video.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
        size = video.getLong(video.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
        duration = video.getLong(video.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        // A null or empty thumbnails cursor leaves thumb null. BitmapFactory.decodeFile also
        // returns null for a file it cannot decode.
        if (thumbnails != null && thumbnails.moveToFirst()) {
            thumb = BitmapFactory.decodeFile(thumbnails.getString(thumbnails.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA)));
        }
    }

    public int getid() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMoviePath() {
        return moviePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    /**
     * In milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }
}

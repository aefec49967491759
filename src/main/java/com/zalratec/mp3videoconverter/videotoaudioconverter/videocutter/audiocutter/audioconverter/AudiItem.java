/*
 * Holds one audio row's display data for the list adapters. SavedAdapter.bind reads the name, size
 * text and cover. The path is a separate file handle that the three-argument constructor leaves
 * null until setPath is called.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.graphics.Bitmap;

import java.io.File;

/**
 * One audio file of a list: its name, size text, cover (null without one) and file.
 */
public class AudiItem {
    private String name;
    /**
     * Already formatted text, not a byte count; the lists expect whole kilobytes such as "2KB".
     */
    private String size;
    private Bitmap art;
    private File path;

    public AudiItem() {
    }

    public AudiItem(String name, String size, Bitmap art) {
        this.name = name;
        this.size = size;
        this.art = art;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Bitmap getArt() {
        return art;
    }

    public void setArt(Bitmap art) {
        this.art = art;
    }

    public File getPath() {
        return path;
    }

    public void setPath(File path) {
        this.path = path;
    }
}

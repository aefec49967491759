package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

/**
 * One folder (bucket) of videos: its id, name, newest date taken, the path of a video in it and
 * its video count.
 */
public class GalleryVideoAlbum {
    private long bucketId;
    private String bucketName;
    private String dateTaken;
    private String data;
    private int totalCount;

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}

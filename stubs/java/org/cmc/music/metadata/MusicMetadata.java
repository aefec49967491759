package org.cmc.music.metadata;

import java.util.Vector;

/**
 * Stand-in for the tag library's editable tag (see MyID3). A field left null is not written.
 */
public class MusicMetadata implements IMusicMetadata {
    public String artist, album, songTitle, genre, year;
    public Vector<ImageData> pictureList;

    public MusicMetadata(String name) {
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setPictureList(Vector pictureList) {
        this.pictureList = pictureList;
    }
}

package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Stand-in for the ID3 tag library, which no registry serves: reads and writes an mp3's ID3v2
 * tag through com.mpatric:mp3agic.
 */
public class MyID3 {

    /**
     * The file's tag, or null when the file is no mp3 or carries no tag.
     */
    public MusicMetadataSet read(File file) throws IOException {
        Mp3File mp3 = open(file);
        if (mp3 == null || !(mp3.hasId3v2Tag() || mp3.hasId3v1Tag())) {
            return null;
        }
        MusicMetadata simplified = new MusicMetadata("mp3");
        if (mp3.hasId3v2Tag()) {
            ID3v2 tag = mp3.getId3v2Tag();
            simplified.setArtist(tag.getArtist());
            simplified.setAlbum(tag.getAlbum());
            simplified.setSongTitle(tag.getTitle());
            simplified.setGenre(tag.getGenreDescription());
            simplified.setYear(tag.getYear());
        }
        return new MusicMetadataSet(simplified);
    }

    /**
     * Writes meta's fields over the file's ID3v2 tag; frames that meta leaves unset or empty
     * stay. A picture list replaces all pictures.
     */
    public void update(File file, MusicMetadataSet set, MusicMetadata meta) throws IOException, ID3WriteException {
        Mp3File mp3 = open(file);
        if (mp3 == null) {
            throw new ID3WriteException("not an mp3: " + file, null);
        }
        ID3v2 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
        if (given(meta.artist)) tag.setArtist(meta.artist);
        if (given(meta.album)) tag.setAlbum(meta.album);
        if (given(meta.songTitle)) tag.setTitle(meta.songTitle);
        if (given(meta.genre)) tag.setGenreDescription(meta.genre);
        if (given(meta.year)) tag.setYear(meta.year);
        if (meta.pictureList != null) {
            tag.clearAlbumImage();
            for (ImageData image : meta.pictureList) {
                tag.setAlbumImage(image.imageData, mimeType(image), (byte) image.pictureType, image.description);
            }
        }
        mp3.setId3v2Tag(tag);
        File temp = new File(file.getParentFile(), file.getName() + ".tag");
        try {
            mp3.save(temp.getAbsolutePath());
        } catch (NotSupportedException e) {
            temp.delete();
            throw new ID3WriteException(e.getMessage(), e);
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot replace " + file);
        }
    }

    /**
     * The picture's MIME type; an empty one is read from the image's first bytes.
     */
    private static String mimeType(ImageData image) throws IOException {
        String type = given(image.mimeType) ? image.mimeType
                : URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(image.imageData));
        return type != null ? type : "image/jpeg";
    }

    private static boolean given(String value) {
        return value != null && !value.isEmpty();
    }

    private static Mp3File open(File file) throws IOException {
        try {
            return new Mp3File(file);
        } catch (InvalidDataException | UnsupportedTagException e) {
            return null;
        }
    }
}

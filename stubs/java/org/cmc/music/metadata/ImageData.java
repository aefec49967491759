package org.cmc.music.metadata;

/**
 * Stand-in for the tag library's picture (see MyID3): image bytes, MIME type, description and
 * ID3 picture type.
 */
public class ImageData {
    public final byte[] imageData;
    public final String mimeType;
    public final String description;
    public final int pictureType;

    public ImageData(byte[] imageData, String mimeType, String description, int pictureType) {
        this.imageData = imageData;
        this.mimeType = mimeType;
        this.description = description;
        this.pictureType = pictureType;
    }
}

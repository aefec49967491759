package org.cmc.music.metadata;

/**
 * Stand-in for the tag library's set of tags read from a file (see MyID3).
 */
public class MusicMetadataSet {
    private final MusicMetadata simplified;

    public MusicMetadataSet(MusicMetadata simplified) {
        this.simplified = simplified;
    }

    public IMusicMetadata getSimplified() {
        return simplified;
    }
}

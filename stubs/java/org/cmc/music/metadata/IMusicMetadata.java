package org.cmc.music.metadata;

/**
 * Stand-in for the tag library's view of a tag (see MyID3).
 */
public interface IMusicMetadata {
}

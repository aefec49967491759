package org.cmc.music.common;

/**
 * Stand-in for the tag library's write error (see MyID3): the tag could not be written.
 */
public class ID3WriteException extends Exception {
    public ID3WriteException(String message, Throwable cause) {
        super(message, cause);
    }
}

package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

/**
 * The folder's videos for the converter: a row opens MainActivity with the video's position.
 */
public class AlbumWiseVideos_2 extends AlbumWiseVideos {

    @Override
    Class<?> rowTarget() {
        return MainActivity.class;
    }
}

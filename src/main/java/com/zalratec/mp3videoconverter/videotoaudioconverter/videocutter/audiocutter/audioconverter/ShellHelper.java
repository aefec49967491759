package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

/**
 * Holds the callback through which FfmpegTrimmer reports an ffmpeg run.
 */
public class ShellHelper {

    public interface ShellCallback {
        /**
         * One output line of ffmpeg (its log, which carries "Duration:" and "time=").
         */
        void shellOut(String msg);

        /**
         * The process ended with this exit value; 0 is success.
         */
        void processComplete(int exitValue);

        /**
         * Called with false when the process could not be started.
         */
        void processNotStartedCheck(boolean started);
    }
}

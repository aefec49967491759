/*
 * Application subclass whose onCreate only calls the superclass and adds no startup work.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.app.Application;

public class YourApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
        }

}

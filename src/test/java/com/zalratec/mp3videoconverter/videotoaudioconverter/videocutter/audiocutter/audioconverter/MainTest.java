package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J1: the launcher starts Main, and each button opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() throws Exception {
        Media.registerMediaStore();
    }

    @Test
    public void launcherStartsMainAndEachButtonOpensItsScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter");
        assertEquals(Main.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        Main main = Robolectric.buildActivity(Main.class, launcher).setup().get();

        int[] buttons = {R.id.video_to_audio, R.id.video_cutter, R.id.audio_list, R.id.saved_audio, R.id.created_videos};
        Class<?>[] screens = {Video_Folder_2.class, Video_Folder_2.class, AudioList.class, ActivityS2.class, Add_music_created.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Media.next(main, (Class) screens[i]);
        }
        main.findViewById(R.id.preview_conversion).performClick();
        Media.next(main, MoviePlayerActivity.class);
    }
}

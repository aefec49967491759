/*
 * Checks that the launcher intent resolves to Main and that each of Main's buttons starts the
 * expected screen; Media.next asserts the started class. It also opens MainActivity through
 * Media.openConverter, brought to visible, and checks that the conversion button is fully inside
 * the window.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The launcher starts Main, and each button opens its screen; the converter reached from Main
 * shows its content inside the window, below its banner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        // Paired with buttons by index; the first two buttons both lead to Video_Folder_2.
        Class<?>[] screens = {Video_Folder_2.class, Video_Folder_2.class, AudioList.class, ActivityS2.class, Add_music_created.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Each click's started intent is consumed here, so the next iteration sees only the
            // next button's intent.
            Media.next(main, (Class) screens[i]);
        }
        main.findViewById(R.id.preview_conversion).performClick();
        // The preview button starts the video picker directly.
        Media.next(main, MoviePlayerActivity.class);
    }

    @Test
    public void converterReachedFromMainShowsItsButtonInsideTheWindow() throws Exception {
        // openConverter needs at least one indexed video to click in the first folder.
        Media.index(Robolectric.setupActivity(Activity.class),
                Media.video(new File(Environment.getExternalStorageDirectory(), "Movies"), "clip.mp4", 1), "Movies", 1000);
        // visible() attaches and lays out the window, so view heights and visible rects are
        // measured.
        MainActivity converter = Media.openConverter().visible().get();

        View button = converter.findViewById(R.id.conversion);
        Rect shown = new Rect();
        // A visible rect as tall as the button means no part of it is clipped.
        assertTrue("Conversion button not shown", button.getGlobalVisibleRect(shown) && shown.height() == button.getHeight());
        // A zero-height button fails here, as does one whose bottom lies below the decor view.
        assertTrue(button.getHeight() > 0 && shown.bottom <= converter.getWindow().getDecorView().getHeight());
    }
}

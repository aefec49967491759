/*
 * Checks the created-videos screen, Add_music_created, opened from Main. With nothing indexed, its
 * empty view shows. Two videos are then indexed under "Video to Mp3 Extractor", one in its Trimmed
 * subfolder, and one under Movies with the newest date. The list must show only the two
 * output-folder videos, newest dateTaken first, each with its size in KB and duration. A row click
 * opens a dialog whose first item plays the video through a chooser and whose second deletes it
 * after confirmation.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The created-videos list.
 */
@RunWith(RobolectricTestRunner.class)
public class CreatedVideosTest {

    /**
     * Opens the screen fresh from Main and waits until the list has an adapter, which is set on
     * the main looper.
     */
    private static Add_music_created open() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.created_videos).performClick();
        final Add_music_created created = Media.next(main, Add_music_created.class);
        Media.idleUntil(() -> ((ListView) created.findViewById(R.id.list_trim)).getAdapter() != null);
        return created;
    }

    /**
     * Renders each adapter row and joins its name and size texts, so a whole list can be compared
     * as one string.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " / " + ((TextView) row.findViewById(R.id.size)).getText());
        }
        return rows;
    }

    @Test
    public void listsTheOutputFolderVideosNewestFirstPlaysAndDeletes() throws Exception {
        // This class has no setUp, so the provider is registered before the first open.
        Media.registerMediaStore();
        Add_music_created empty = open();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());

        File external = Environment.getExternalStorageDirectory();
        File output = new File(external, "Video to Mp3 Extractor");
        File older = Media.video(output, "cut_a.mp4", 2);
        File newer = Media.video(new File(output, "Trimmed"), "cut_b.mp4", 3);
        Media.index(empty, older, "Video to Mp3 Extractor", 1000);
        Media.index(empty, newer, "Video to Mp3 Extractor", 2000);
        // elsewhere.mp4 has the newest date but lies outside the output folder, so it must not
        // appear.
        Media.index(empty, Media.video(new File(external, "Movies"), "elsewhere.mp4", 1), "Movies", 3000);

        // Reopened so the list is loaded again after the new rows.
        Add_music_created created = open();
        assertEquals(View.GONE, created.findViewById(R.id.empty).getVisibility());
        ListView list = created.findViewById(R.id.list_trim);
        String size = "Size | Duration : ";
        // Size is length/1024 with integer division, followed by the duration as HH:MM:SS, e.g.
        // 00:00:03 for the 3-second cut_b.
        assertEquals("[cut_b.mp4 / " + size + newer.length() / 1024 + " | 00:00:03, cut_a.mp4 / " + size
                + older.length() / 1024 + " | 00:00:02]", rows(list).toString());
        View row = list.getAdapter().getView(0, null, list);
        // The date must look like "Date : Jan 2, 1970 00:00".
        assertTrue(((TextView) row.findViewById(R.id.date)).getText().toString().matches("Date : \\w+ \\d+, \\d{4} \\d\\d:\\d\\d"));

        list.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent play = shadowOf(created).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The space in the folder name is percent-encoded in the FileProvider URI.
        assertEquals("content://" + created.getPackageName() + ".fileprovider/external/Video%20to%20Mp3%20Extractor/Trimmed/cut_b.mp4",
                play.getData().toString());

        list.performItemClick(null, 0, 0);
        // The second item asks for confirmation; the positive button below performs the delete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Media.idleUntilQuiet();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Media.idleUntilQuiet();
        assertFalse(newer.exists());
        // The same list view must drop the deleted row without being reopened.
        assertEquals("[cut_a.mp4 / " + size + older.length() / 1024 + " | 00:00:02]", rows(list).toString());
    }
}

/*
 * Walks the video side of the app under Robolectric: Main opens Video_Folder_2, a folder row opens
 * AlbumWiseVideos, and a video row opens Video_cutter. The cutter's output file, notification and
 * return intent are then checked. Every activity reads the media indexed in setUp, and the lists
 * fill asynchronously, so each check first waits on Media.idleUntil for an adapter or a finished
 * process. RangeSeekBar is also tested on its own, in a bare activity, for clamping and thumb
 * ordering.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Video folders, a folder's sorted videos, and the video cutter.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCutterTest {

    /**
     * The folder the cutter writes into; the file-provider URI checked in the cutter test points
     * at the same folder.
     */
    private File output;

    @Before
    public void setUp() throws Exception {
        Media.registerMediaStore();
        Activity context = Robolectric.setupActivity(Activity.class);
        File external = Environment.getExternalStorageDirectory();
        output = new File(external, "Video to Mp3 Extractor");
        File movies = new File(external, "Movies");
        // The third argument is the duration in seconds and the last one orders the recent sort.
        // For example, beta is 2 s long with 3000, so it shows "00:00:02" and comes first among
        // the recent.
        Media.index(context, Media.video(movies, "alpha.mp4", 4), "Movies", 1000);
        Media.index(context, Media.video(movies, "beta.mp4", 2), "Movies", 3000);
        Media.index(context, Media.video(movies, "gamma.mp4", 3), "Movies", 2000);
        // Camera holds one video and Movies three, which gives the counts 1 and 3 checked on the
        // folder list.
        Media.index(context, Media.video(new File(external, "Camera"), "delta.mp4", 1), "Camera", 4000);
    }

    /**
     * Reads the text of a row's TextView by id; it throws ClassCastException if the view with that
     * id is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The text of each row's view with this id.
     */
    private static List<String> column(ListView list, int id) {
        // Each row is built fresh through getView with no recycled view, so the texts come
        // straight from the adapter's data, not from what is on screen.
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return texts;
    }

    private static List<String> sortedBy(AlbumWiseVideos videos, int menuItem) throws Exception {
        final ListView list = videos.findViewById(R.id.album_wise_images_gridview);
        // The adapter in place before the click is kept so that the wait below ends only once the
        // menu action has installed a different adapter; a sort that reordered the old adapter in
        // place would never end that wait.
        final ListAdapter before = list.getAdapter();
        shadowOf(videos).clickMenuItem(menuItem);
        Media.idleUntil(() -> list.getAdapter() != before);
        return column(list, R.id.title);
    }

    @Test
    public void foldersListOneRowPerBucketWithCountAndOpenTheCutterList() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.video_cutter).performClick();
        Video_Folder_2 folders = Media.next(main, Video_Folder_2.class);
        ListView list = folders.findViewById(R.id.listViewAlbum);
        // The folder list fills asynchronously, and its adapter stays null until then.
        Media.idleUntil(() -> list.getAdapter() != null);
        assertEquals("[Camera, Movies]", column(list, R.id.album_name).toString());
        assertEquals("[1, 3]", column(list, R.id.album_count).toString());
        // Position 1 is Movies, as ordered above; the null view and the id are passed only to fire
        // the item-click listener.
        list.performItemClick(null, 1, 1);
        AlbumWiseVideos videos = Media.next(folders, AlbumWiseVideos.class);
        assertEquals("Movies", videos.getIntent().getStringExtra("Bucket name"));
    }

    @Test
    public void folderVideosShowTheirDetailsInEachMenuOrder() throws Exception {
        AlbumWiseVideos videos = Robolectric.buildActivity(AlbumWiseVideos.class,
                new Intent().putExtra("Bucket name", "Movies")).setup().get();
        ListView list = videos.findViewById(R.id.album_wise_images_gridview);
        Media.idleUntil(() -> list.getAdapter() != null);
        // The default order matches the recent sort: beta 3000, gamma 2000, then alpha 1000.
        assertEquals("[beta, gamma, alpha]", column(list, R.id.title).toString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("00:00:02", text(row, R.id.durations));
        // The expected size comes from the same readableFileSize helper and the static videoList,
        // so this checks the wiring; the unit is checked on the next line.
        assertEquals(AlbumWiseVideos.readableFileSize(new File(AlbumWiseVideos.videoList.get(0).getMoviePath()).length()), text(row, R.id.size));
        assertTrue(text(row, R.id.size).endsWith(" KB"));
        // Date and time are checked only against a pattern, not a fixed value.
        assertTrue(text(row, R.id.date).matches("\\w+ \\d\\d, \\d{4}"));
        assertTrue(text(row, R.id.time).matches("\\d\\d:\\d\\d [AP]M"));

        assertEquals("[alpha, beta, gamma]", sortedBy(videos, R.id.menu_sort_by_az).toString());
        assertEquals("[gamma, beta, alpha]", sortedBy(videos, R.id.menu_sort_by_za).toString());
        // Longest first: alpha 4 s, gamma 3 s, then beta 2 s.
        assertEquals("[alpha, gamma, beta]", sortedBy(videos, R.id.menu_sort_by_duration).toString());
        assertEquals("[beta, gamma, alpha]", sortedBy(videos, R.id.menu_sort_recent).toString());
    }

    private static void awaitTrim(final Video_cutter cutter) throws Exception {
        // The wait ends only when the ffmpeg process exists and has exited, and when the cutter
        // has also started its next activity. Checking the process alone could end the wait before
        // the cutter has handled the result.
        Media.idleUntil(() -> cutter.ffmpeg != null && cutter.ffmpeg.process != null && !cutter.ffmpeg.process.isAlive()
                && shadowOf(cutter).peekNextStartedActivity() != null);
    }

    @Test
    public void cutterWritesTheChosenRangeNotifiesAndReturnsToMain() throws Exception {
        AlbumWiseVideos videos = Robolectric.buildActivity(AlbumWiseVideos.class,
                new Intent().putExtra("Bucket name", "Movies")).setup().get();
        final ListView list = videos.findViewById(R.id.album_wise_images_gridview);
        Media.idleUntil(() -> list.getAdapter() != null);
        // Position 2 in the recent order is alpha, so its ll1 view opens the cutter for alpha.
        list.getAdapter().getView(2, null, list).findViewById(R.id.ll1).performClick();
        ActivityController<Video_cutter> controller = Media.start(videos, Video_cutter.class);
        Video_cutter cutter = controller.get();
        assertEquals("alpha", cutter.video_name);

        View bar = ((RelativeLayout) cutter.findViewById(R.id.seeklayout_new)).getChildAt(0);
        Media.idleUntil(() -> bar.getWidth() > 0);
        // The thumb radius is taken as a third of the bar height, and the track as the width less
        // two radii. On the 4000 ms alpha, moving the min thumb a quarter along gives 1000, and
        // moving the max thumb back to three quarters gives 3000.
        float radius = bar.getHeight() / 3f;
        float span = bar.getWidth() - 2 * radius;
        Media.drag(bar, radius, radius + span / 4);
        Media.drag(bar, radius + span, radius + span * 3 / 4);
        assertEquals(1000, cutter.prog_min);
        assertEquals(3000, cutter.prog_max);
        assertEquals("00:00:01", ((TextView) cutter.findViewById(R.id.min_dur)).getText().toString());
        assertEquals("00:00:03", ((TextView) cutter.findViewById(R.id.max_dur)).getText().toString());

        cutter.findViewById(R.id.trim).performClick();
        awaitTrim(cutter);
        File cut = new File(output, "alpha.mp4");
        // The duration of the cut file must be within one second of the 2-second range.
        assertEquals(2.0, Media.seconds(cut), 1.0);
        Intent home = shadowOf(cutter).getNextStartedActivity();
        assertEquals(Main.class.getName(), home.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked, so other flags on the intent may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Notification done = shadowOf((NotificationManager) cutter.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The space in the folder name is escaped as %20 in the URI.
        assertEquals("content://" + cutter.getPackageName() + ".fileprovider/external/Video%20to%20Mp3%20Extractor/alpha.mp4",
                open.getData().toString());

        shadowOf(cutter).clickMenuItem(R.id.save);
        awaitTrim(cutter);
        // A second save of the same video is written as 1_alpha.mp4 instead of over alpha.mp4.
        assertEquals(2.0, Media.seconds(new File(output, "1_alpha.mp4")), 1.0);
        controller.destroy();
        // Destroying the cutter must remove every pending message with what 0 from mHandler.
        assertFalse("position updates stop with the screen", cutter.mHandler.hasMessages(0));
    }

    @Test
    public void rangeSeekBarReportsDragsKeepsMinBelowMaxAndStaysInBounds() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The bar covers 100 to 1100, so the span is 1000.
        RangeSeekBar<Integer> bar = new RangeSeekBar<Integer>(100, 1100, activity);
        activity.setContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final List<Integer> seen = new ArrayList<Integer>();
        // The list is cleared on each callback, so each assert sees only the values from the
        // latest drag.
        bar.setOnRangeSeekBarChangeListener((RangeSeekBar<?> b, Integer min, Integer max) -> {
            seen.clear();
            seen.add(min);
            seen.add(max);
        });
        Media.idleUntil(() -> bar.getWidth() > 0);
        float radius = bar.getHeight() / 3f;
        float span = bar.getWidth() - 2 * radius;

        // Moving the min thumb from the left end to the middle gives 100 + 1000 × 0.5 = 600.
        Media.drag(bar, radius, radius + span / 2);
        assertEquals("[600, 1100]", seen.toString());
        // Moving the max thumb to a fifth of the span would give 300, but the max is held at the
        // min of 600.
        Media.drag(bar, radius + span, radius + span / 5);
        assertEquals("max stops at min", "[600, 600]", seen.toString());
        // With both thumbs at 600, starting just left of the middle picks the min thumb, and
        // dragging past the left edge clamps it to 100.
        Media.drag(bar, radius + span / 2 - 1, -50);
        assertEquals("[100, 600]", seen.toString());
        // Starting just right of the middle picks the max thumb, and dragging past the right edge
        // clamps it to 1100.
        Media.drag(bar, radius + span / 2 + 1, bar.getWidth() + 50);
        assertEquals("[100, 1100]", seen.toString());
        // Moving the min thumb to the right end would pass the max; instead the min stops at 1100,
        // equal to the max.
        Media.drag(bar, radius, radius + span);
        assertEquals("min stops at max", "[1100, 1100]", seen.toString());
    }
}

package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreStandIn;

/**
 * Test helpers: media files made with ffmpeg, indexed into the MediaStore stand-in as the
 * device's media scanner would, and the main looper idled until a result shows.
 */
final class Media {

    /**
     * Also forgets FileProvider's roots, which it keeps across tests while each test has its own
     * external storage folder.
     */
    static void registerMediaStore() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        assertEquals(out.toString(), 0, process.waitFor());
        return out.toString().trim();
    }

    /**
     * A video of a test pattern with a 440 Hz sound track.
     */
    static File video(File dir, String name, int seconds) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-f", "lavfi",
                "-i", "sine=frequency=440", "-t", String.valueOf(seconds), "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-c:a", "aac", file.getPath());
        return file;
    }

    /**
     * An audio file of a 440 Hz tone, encoded by its extension.
     */
    static File audio(File dir, String name, int seconds) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds),
                file.getPath());
        return file;
    }

    static Uri index(Context context, File video, String bucket, long dateTaken) throws Exception {
        String name = video.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.DATA, video.getAbsolutePath());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.SIZE, video.length());
        values.put(MediaStore.Video.Media.DURATION, Math.round(1000 * Double.parseDouble(probe(video, "format=duration"))));
        values.put(MediaStore.Video.Media.BUCKET_ID, bucket.hashCode());
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * One entry of ffprobe, e.g. "format=duration" or the sound's "stream=codec_name".
     */
    static String probe(File file, String entry) throws Exception {
        return run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries", entry, "-of", "default=nw=1:nk=1", file.getPath());
    }

    /**
     * The mp3's ID3v2 tag, or null while it can't be read.
     */
    static ID3v2 tag(File mp3) {
        try {
            return new Mp3File(mp3).getId3v2Tag();
        } catch (Exception e) {
            return null;
        }
    }

    static double seconds(File file) throws Exception {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleUntilQuiet() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the activity that the given one started last, as the system would.
     */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        return start(from, expected).get();
    }

    /**
     * As next, keeping the controller to take the activity further, e.g. to visible.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /**
     * Main -> Video_Folder_2 -> AlbumWiseVideos_2 -> MainActivity for the first video of the first folder.
     */
    static ActivityController<MainActivity> openConverter() throws InterruptedException {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.video_to_audio).performClick();
        Video_Folder_2 folders = next(main, Video_Folder_2.class);
        final ListView folderList = folders.findViewById(R.id.listViewAlbum);
        idleUntil(() -> folderList.getAdapter() != null);
        folderList.performItemClick(null, 0, 0);
        AlbumWiseVideos_2 videos = next(folders, AlbumWiseVideos_2.class);
        final ListView videoList = videos.findViewById(R.id.album_wise_images_gridview);
        idleUntil(() -> videoList.getAdapter() != null && videoList.getAdapter().getCount() > 0);
        videoList.getAdapter().getView(0, null, videoList).findViewById(R.id.ll1).performClick();
        return start(videos, MainActivity.class);
    }

    /**
     * Drags from one x to another across the middle of the view, as a finger would.
     */
    static void drag(View view, float fromX, float toX) {
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    static List<File> files(File dir) {
        File[] files = dir.listFiles();
        return files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
    }
}

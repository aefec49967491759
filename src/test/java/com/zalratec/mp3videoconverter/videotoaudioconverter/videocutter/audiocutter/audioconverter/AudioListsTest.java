/*
 * Robolectric tests that reach the audio screens as a user would, through Main's buttons, list
 * rows and option dialogs, and then check the files in the output folder. setUp puts three audio
 * files and one text file into "Video to Mp3 Extractor" with distinct modification times, and
 * makes a cover image. In the option dialogs, 0 opens, 1 renames, 2 deletes after confirmation, 3
 * shares, 4 edits ID3 tags and 5 starts the cutter. The cutter tests drag the RangeSeekBar and
 * wait for the ffmpeg run to end.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mpatric.mp3agic.ID3v2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The converted-audio lists, their actions on the files, and the audio cutter.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioListsTest {

    private File output, song1, song2, tone, cover;

    /**
     * Registers the file's duration and title with the metadata reader, as the device reads them.
     */
    static File registered(File file, int seconds) {
        // Registers both the plain path and the file Uri, so the metadata is found whichever form
        // the code reads it through.
        for (DataSource source : new DataSource[]{DataSource.toDataSource(file.getPath()),
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file))}) {
            // Duration goes in as milliseconds in text, e.g. "2000" for 2 s.
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, file.getName());
        }
        return file;
    }

    /**
     * Runs before each test, so every test starts from the same files and times.
     */
    @Before
    public void setUp() throws Exception {
        Media.registerMediaStore();
        output = new File(Environment.getExternalStorageDirectory(), "Video to Mp3 Extractor");
        song1 = registered(Media.audio(output, "song1.mp3", 2), 2);
        song2 = registered(Media.audio(output, "song2.mp3", 3), 3);
        tone = registered(Media.audio(output, "tone.wav", 1), 1);
        // Not audio; the lists show three rows, which checks that other files are left out.
        new File(output, "notes.txt").createNewFile();
        // Ascending times song1 < tone < song2 give the newest-first order song2, tone, song1 that
        // the saved list is checked against.
        song1.setLastModified(1000000);
        tone.setLastModified(2000000);
        song2.setLastModified(3000000);
        cover = new File(Environment.getExternalStorageDirectory(), "cover.png");
        // A one-frame 32x32 image from ffmpeg's lavfi colour source, used as the album cover
        // picked in editTags.
        Media.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=blue:s=32x32", "-frames:v", "1", cover.getPath());
    }

    private static void choose(int which) {
        // Clicks the given entry of the latest list dialog, then lets queued work finish before
        // the next step.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        Media.idleUntilQuiet();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Media.idleUntilQuiet();
    }

    private static void rename(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_Folder_name1)).setText(name);
        dialog.findViewById(R.id.button_ok1).performClick();
        Media.idleUntilQuiet();
    }

    /**
     * Fills the tag dialog, picks the cover through request 10 and confirms.
     */
    private void editTags(Activity activity, String... values) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int[] fields = {R.id.id3_et_artist, R.id.id3_et_title, R.id.id3_et_album, R.id.id3_et_genre, R.id.id3_et_year};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        // The cover button starts an ACTION_PICK; answering it with the cover's Uri plays the
        // gallery's part.
        dialog.findViewById(R.id.id3_img_btn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Media.idleUntilQuiet();
    }

    private void assertTagged(File mp3, String... values) throws Exception {
        ID3v2 tag = Media.tag(mp3);
        // Same order as editTags' values: artist, title, album, genre, year. The cover must be
        // stored byte for byte.
        assertArrayEquals(values, new String[]{tag.getArtist(), tag.getTitle(), tag.getAlbum(), tag.getGenreDescription(), tag.getYear()});
        assertArrayEquals(Files.readAllBytes(cover.toPath()), tag.getAlbumImage());
    }

    private String contentUri(File file) {
        // FileProvider form of a file in the output folder, with the space in the folder name
        // escaped as %20.
        return "content://" + RuntimeEnvironment.getApplication().getPackageName()
                + ".fileprovider/external/Video%20to%20Mp3%20Extractor/" + file.getName();
    }

    private static Intent chosen(Activity activity, String action) {
        // Opening and sharing go through a chooser; the real intent is carried in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        return intent;
    }

    private static void assertOpensTrim(Activity activity, File file, int millis) {
        Intent trim = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MusicPlayer.class.getName(), trim.getComponent().getClassName());
        assertEquals(file.getPath(), trim.getStringExtra("path_to_trim"));
        // The default of 0 makes a missing extra fail for any nonzero length.
        assertEquals(millis, trim.getIntExtra("duration_to_trim", 0));
    }

    /**
     * Each item's name and size text.
     */
    private static List<String> rows(List<AudiItem> items) {
        List<String> rows = new ArrayList<String>();
        for (AudiItem item : items) {
            // Size text is whole kilobytes, e.g. a 2500-byte file shows "2KB", matching the
            // expectations built from length() / 1024.
            rows.add(item.getName() + " " + item.getSize());
        }
        return rows;
    }

    private void row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AudiItem) list.getAdapter().getItem(i)).getName().equals(name)) {
                // Rows are found by name because the AudioList order is not fixed here.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void audioListActsOnTheFolderFiles() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.audio_list).performClick();
        AudioList audio = Media.next(main, AudioList.class);
        ListView list = audio.findViewById(R.id.listView1);
        List<AudiItem> items = new ArrayList<AudiItem>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((AudiItem) list.getAdapter().getItem(i));
        }
        List<String> seen = rows(items);
        // Sorted first, since only the set of files is checked here, not their order.
        java.util.Collections.sort(seen);
        assertEquals("[song1.mp3 " + song1.length() / 1024 + "KB, song2.mp3 " + song2.length() / 1024 + "KB, tone.wav "
                + tone.length() / 1024 + "KB]", seen.toString());
        // Builds row 0 directly to check that the adapter puts the item's name into R.id.name.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(((AudiItem) list.getAdapter().getItem(0)).getName(), ((TextView) row.findViewById(R.id.name)).getText().toString());

        row(list, "tone.wav");
        // A wav row offers four options.
        assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        choose(0);
        assertEquals(contentUri(tone), chosen(audio, Intent.ACTION_VIEW).getData().toString());
        row(list, "tone.wav");
        choose(3);
        assertEquals(contentUri(tone), chosen(audio, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM).toString());
        row(list, "tone.wav");
        choose(1);
        // An empty name leaves the file as it was.
        rename("");
        assertTrue(tone.exists());
        row(list, "tone.wav");
        choose(1);
        // The extension is kept, so tone.wav becomes bell.wav.
        rename("bell");
        assertFalse(tone.exists());
        assertTrue(new File(output, "bell.wav").exists());

        row(list, "song1.mp3");
        choose(4);
        editTags(audio, "Ann", "First", "Demo", "Ambient Test", "2023");
        assertTagged(song1, "Ann", "First", "Demo", "Ambient Test", "2023");
        row(list, "song1.mp3");
        choose(5);
        // song1 is 2 s long, so the cutter must receive 2000 ms.
        assertOpensTrim(audio, song1, 2000);
        // the cover picked for song1 does not go into the next file tagged
        row(list, "song2.mp3");
        choose(4);
        confirm();
        // The dialog is confirmed without picking a cover, so song2 must end up with no image.
        assertNull(Media.tag(song2).getAlbumImage());

        row(list, "song2.mp3");
        choose(2);
        confirm();
        assertFalse(song2.exists());
        // song1 and bell.wav remain.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void savedAudioListsNewestFirstAndActsOnTheFiles() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.saved_audio).performClick();
        ActivityS2 saved = Media.next(main, ActivityS2.class);
        RecyclerView list = saved.findViewById(R.id.recyclerViewMediaSaved);
        // The saved list fills through queued work, so this waits before reading AudioListAr.
        Media.idleUntilQuiet();
        assertEquals("[song2.mp3 " + song2.length() / 1024 + "KB, tone.wav " + tone.length() / 1024 + "KB, song1.mp3 "
                + song1.length() / 1024 + "KB]", rows(saved.AudioListAr).toString());

        // Position 1 is tone.wav in the newest-first order.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        choose(0);
        assertEquals(contentUri(tone), chosen(saved, Intent.ACTION_VIEW).getData().toString());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        choose(3);
        assertEquals(contentUri(tone), chosen(saved, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM).toString());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        choose(1);
        rename("bell");
        assertTrue(new File(output, "bell.wav").exists());

        // Position 0 is song2, the newest file.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        choose(4);
        editTags(saved, "Bo", "Second", "Demo", "Ambient Test", "2022");
        assertTagged(song2, "Bo", "Second", "Demo", "Ambient Test", "2022");
        Media.idleUntilQuiet();
        // song1 is still last, at position 2, after song2 was tagged.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        choose(5);
        assertOpensTrim(saved, song1, 2000);
        // the cover picked for song2 does not go into the next file tagged, which then lists first
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        choose(4);
        confirm();
        assertNull(Media.tag(song1).getAlbumImage());

        // Tagging song1 updates its file, so it sits at 0 if the list has been reordered and at 2
        // if not.
        list.findViewHolderForAdapterPosition(rows(saved.AudioListAr).get(0).startsWith("song1.mp3") ? 0 : 2).itemView.performClick();
        choose(2);
        confirm();
        assertFalse(song1.exists());
        // Deleting leaves two rows: song2 and bell.wav.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void savedAudioShowsNothingSavedWhenTheFolderCannotBeListed() {
        // Points the saved location at the cover image, which is a file, so listing it as a folder
        // yields nothing. commit() writes before the activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("location", 0).edit().putString("changed_loc", cover.getPath()).commit();
        ActivityS2 saved = Robolectric.buildActivity(ActivityS2.class).setup().get();
        assertEquals(View.VISIBLE, saved.findViewById(R.id.no_saved).getVisibility());
    }

    /**
     * Opens the audio cutter as the lists do, with RECORD_AUDIO granted and the file's length
     * known to the player.
     */
    private static MusicPlayer cutter(Intent trim, File file, int millis) {
        // Granted for the Visualizer, which Android ties to RECORD_AUDIO.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Registers the length with zero preparation delay, so the player is prepared at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
        return Robolectric.buildActivity(MusicPlayer.class, trim).setup().get();
    }

    /**
     * Drags the range of a 3 s file to 1000..2000 ms and trims it.
     */
    private static void trimMiddleSecond(final MusicPlayer player) throws Exception {
        View bar = ((ViewGroup) player.findViewById(R.id.seeklayout_new)).getChildAt(0);
        // The bar is three radii tall, so this recovers the radius and the track span the same way
        // RangeSeekBar computes them.
        float radius = bar.getHeight() / 3f;
        float span = bar.getWidth() - 2 * radius;
        // Grabs the min thumb at 0 and drops it at 1/3, which is 1000 ms for a 3000 ms file.
        Media.drag(bar, radius, radius + span / 3);
        // Starting at 1 grabs max, which is nearer than min at 1/3, and drops it at 2/3, i.e. 2000
        // ms.
        Media.drag(bar, radius + span, radius + span * 2 / 3);
        player.findViewById(R.id.trim).performClick();
        // Returns only once ffmpeg has started and exited and the cutter has started its next
        // activity.
        Media.idleUntil(() -> player.ffmpeg != null && player.ffmpeg.process != null && !player.ffmpeg.process.isAlive()
                && shadowOf(player).peekNextStartedActivity() != null);
    }

    /**
     * The device's Visualizer capture sizes, which Robolectric's Visualizer lacks.
     */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Smallest and largest capture sizes.
            return new int[]{128, 1024};
        }
    }

    @Test
    @Config(shadows = DeviceVisualizer.class)
    public void audioCutterPlaysDrawsTheWaveAndTrimsTheChosenRange() throws Exception {
        AudioList audio = Robolectric.buildActivity(AudioList.class).setup().get();
        row((ListView) audio.findViewById(R.id.listView1), "song2.mp3");
        choose(5);
        // Opened with the intent the list built for song2, which is 3000 ms long.
        final MusicPlayer player = cutter(shadowOf(audio).getNextStartedActivityForResult().intent, song2, 3000);
        // Playback starts when the cutter opens; the button toggles pause and resume.
        assertTrue(player.mMediaPlayer.isPlaying());
        player.findViewById(R.id.play_pause_button).performClick();
        assertFalse(player.mMediaPlayer.isPlaying());
        player.findViewById(R.id.play_pause_button).performClick();
        assertTrue(player.mMediaPlayer.isPlaying());

        shadowOf(player.mVisualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    // A sine around 128, the midpoint of the Visualizer's unsigned 8-bit samples,
                    // ranging from 28 to 228.
                    waveform[i] = (byte) (128 + 100 * Math.sin(i / 4.0));
                }
                return Visualizer.SUCCESS;
            }
        });
        shadowOf(player.mVisualizer).triggerDataCapture();
        View wave = player.findViewById(R.id.myvisualizerview);
        Bitmap drawn = Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(drawn));
        // Counts strongly blue, low-red pixels; more than one per column on average shows that the
        // wave was drawn.
        int lit = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                lit += Color.blue(drawn.getPixel(x, y)) > 128 && Color.red(drawn.getPixel(x, y)) < 64 ? 1 : 0;
            }
        }
        assertTrue(lit > drawn.getWidth());

        player.findViewById(R.id.trim).performClick();
        // Trimming before any drag is refused with this toast.
        assertEquals("Please Select Duration", ShadowToast.getTextOfLatestToast());
        trimMiddleSecond(player);
        // The two labels show the ends of the range as hh:mm:ss.
        assertEquals("00:00:01", ((TextView) player.findViewById(R.id.textView1)).getText().toString());
        assertEquals("00:00:02", ((TextView) player.findViewById(R.id.textView2)).getText().toString());
        // The output is named after the source with "-0" appended and lasts about one second.
        assertEquals(1.0, Media.seconds(new File(output, "song2-0.mp3")), 0.5);
        // After trimming, the cutter goes back to Main.
        assertEquals(Main.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = DeviceVisualizer.class)
    public void audioCutterKeepsAFourLetterExtension() throws Exception {
        // A four-letter extension, opened with a hand-built intent rather than through a list.
        File flac = Media.audio(output, "tune.flac", 3);
        MusicPlayer player = cutter(new Intent().putExtra("path_to_trim", flac.getPath()).putExtra("duration_to_trim", 3000), flac, 3000);
        trimMiddleSecond(player);
        // The ".flac" extension survives in the output name.
        assertEquals(1.0, Media.seconds(new File(output, "tune-0.flac")), 0.5);
    }
}

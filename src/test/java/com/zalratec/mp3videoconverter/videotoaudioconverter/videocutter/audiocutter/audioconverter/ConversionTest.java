/*
 * Checks that the app turns a video's sound track into audio files, running real ffmpeg and
 * ffprobe under Robolectric. setUp writes a 3-second clip into Movies, indexes it with dateTaken
 * 1000, and inserts a thumbnail row that points at a PNG of its first frame. Each test reaches
 * MainActivity either through Media.openConverter or through a share intent. It then triggers a
 * conversion and idles the main looper until the progress dialog has closed or an output file
 * shows. Outputs in "Video to Mp3 Extractor" are inspected with ffprobe and mp3agic. Tests also
 * cover the preview path through Main2Activity and FfmpegTrimmer.vbrQuality.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.mpatric.mp3agic.ID3v2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;


/**
 * Converting a video's sound track to audio files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConversionTest {

    /**
     * movies holds the source clips; output is the folder where the tests expect converted files.
     */
    private File movies, output;
    /**
     * The last path segment of this URI is the clip's row id, used as the thumbnail's VIDEO_ID and
     * as a shared stream.
     */
    private Uri clipUri;

    @Before
    public void setUp() throws Exception {
        // Must run before any insert so the "media" authority has a provider and FileProvider
        // resolves roots under this test's storage.
        Media.registerMediaStore();
        File external = Environment.getExternalStorageDirectory();
        movies = new File(external, "Movies");
        output = new File(external, "Video to Mp3 Extractor");
        clipUri = Media.index(Robolectric.setupActivity(Activity.class), Media.video(movies, "clip.mp4", 3), "Movies", 1000);
        File thumb = new File(movies, "clip.png");
        // Writes only the first video frame, as a PNG; -y overwrites a file left from an earlier
        // run.
        Media.run("ffmpeg", "-y", "-v", "error", "-i", new File(movies, "clip.mp4").getPath(), "-frames:v", "1", thumb.getPath());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Thumbnails.DATA, thumb.getAbsolutePath());
        // Links the thumbnail to the clip's row id, so the converter can find it as the default
        // cover.
        row.put(MediaStore.Video.Thumbnails.VIDEO_ID, clipUri.getLastPathSegment());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, row);
    }

    /**
     * Idling after setSelection lets the spinner's selection listener run before the next click
     * reads it.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        Media.idleUntilQuiet();
    }

    private static void awaitConversion(final MainActivity activity) throws Exception {
        // Returns only once a progress dialog exists and is no longer showing; idleUntil fails
        // with "timed out" after 60 seconds.
        Media.idleUntil(() -> activity.dialogP != null && !activity.dialogP.isShowing());
    }

    @Test
    public void convertsToEachFormatWithUniqueNamesProgressAndNotification() throws Exception {
        MainActivity activity = Media.openConverter().get();
        // Parallel arrays indexed by mp3_aac position: formats[i] is the expected extension and
        // codecs[i] the codec ffprobe must report, e.g. position 2 gives clip.wav holding
        // pcm_s16le.
        String[] formats = {"mp3", "aac", "wav", "m4a", "wma"};
        String[] codecs = {"mp3", "aac", "pcm_s16le", "aac", "wmav2"};
        // The test expects spin position 3 to give the 128000 bit/s mp3 checked below.
        select((Spinner) activity.findViewById(R.id.spin), 3);
        for (int i = 0; i < formats.length; i++) {
            select((Spinner) activity.findViewById(R.id.mp3_aac), i);
            activity.findViewById(R.id.conversion).performClick();
            awaitConversion(activity);
            File file = new File(output, "clip." + formats[i]);
            assertEquals(codecs[i], Media.probe(file, "stream=codec_name"));
            // A 3-second clip is expected to set the progress maximum to 3.
            assertEquals(3, activity.dialogP.getMax());
        }
        final File mp3 = new File(output, "clip.mp3");
        assertEquals("128000", Media.probe(mp3, "stream=bit_rate"));
        // without a picked cover, the video's thumbnail is the picture
        Media.idleUntil(() -> Media.tag(mp3).getAlbumImage() != null);
        // image/png matches the first-frame thumbnail that setUp extracted.
        assertEquals("image/png", Media.tag(mp3).getAlbumImageMimeType());
        // Takes the first posted notification; its text must be the completed string.
        Notification completed = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(activity.getString(R.string.completed), completed.extras.getString(Notification.EXTRA_TEXT));

        // the save menu, with a VBR entry, under the next free name
        select((Spinner) activity.findViewById(R.id.mp3_aac), 0);
        // Spin position 7 is the entry expected to yield a VBR mp3.
        select((Spinner) activity.findViewById(R.id.spin), 7);
        shadowOf(activity).clickMenuItem(R.id.action_saveMp3);
        awaitConversion(activity);
        // clip.mp3 already exists from the loop, so the menu save is expected under clip-0.mp3.
        File vbr = new File(output, "clip-0.mp3");
        assertEquals("mp3", Media.probe(vbr, "stream=codec_name"));
        // ISO-8859-1 maps each byte to one char, so the raw file can be searched for the Xing
        // header that marks the VBR mp3.
        assertTrue(new String(Files.readAllBytes(vbr.toPath()), "ISO-8859-1").contains("Xing"));
    }

    /**
     * Fills all five ID3 fields, picks a cover through an ACTION_PICK result and confirms the
     * dialog; the next conversion must carry those tags and the picked image.
     */
    @Test
    public void metaDialogTagsAndPickedCoverAreWrittenIntoTheMp3() throws Exception {
        MainActivity activity = Media.openConverter().get();
        activity.findViewById(R.id.meta).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int[] fields = {R.id.id3_et_artist, R.id.id3_et_title, R.id.id3_et_album, R.id.id3_et_genre, R.id.id3_et_year};
        String[] values = {"The Artist", "The Title", "The Album", "Synth Pop Test", "2024"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        dialog.findViewById(R.id.id3_img_btn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File cover = new File(movies, "cover.png");
        // Makes a 32x32 red PNG with ffmpeg's lavfi color source, so it differs from the clip's
        // thumbnail.
        Media.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=32x32", "-frames:v", "1", cover.getPath());
        // Hands the cover's file URI back as if a gallery had returned it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the positive button's handler finishes before conversion starts.
        Media.idleUntilQuiet();

        activity.findViewById(R.id.conversion).performClick();
        final File mp3 = new File(output, "clip.mp3");
        final byte[] picture = Files.readAllBytes(cover.toPath());
        // Polls until the embedded picture equals the cover file byte for byte; the null check
        // covers an mp3 that can't be parsed yet.
        Media.idleUntil(() -> Media.tag(mp3) != null && Arrays.equals(picture, Media.tag(mp3).getAlbumImage()));
        ID3v2 tag = Media.tag(mp3);
        // The order matches fields, and genre is read back by its description, so "Synth Pop Test"
        // must survive as text.
        assertArrayEquals(values, new String[]{tag.getArtist(), tag.getTitle(), tag.getAlbum(), tag.getGenreDescription(), tag.getYear()});
    }

    @Test
    public void convertsAVideoSharedFromAnotherAppAndRefusesAnEmptyOne() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, clipUri);
        // The manifest must resolve an ACTION_SEND of video/mp4 to MainActivity first.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(send, 0).get(0).activityInfo.name);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        activity.findViewById(R.id.conversion).performClick();
        awaitConversion(activity);
        // A shared video keeps its extension in the output name: clip.mp4 becomes clip.mp4.mp3.
        assertEquals("mp3", Media.probe(new File(output, "clip.mp4.mp3"), "stream=codec_name"));
        activity.findViewById(R.id.meta).performClick();
        // The tag dialog must also open for a shared video.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.id3_et_artist).isShown());

        File empty = new File(movies, "empty.mp4");
        // A zero-byte file indexed with only its DATA path, so it has a row but no sound to
        // convert.
        empty.createNewFile();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, empty.getAbsolutePath());
        Uri emptyUri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        MainActivity refusing = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, emptyUri)).setup().get();
        refusing.findViewById(R.id.conversion).performClick();
        assertEquals(refusing.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        // The refused conversion must leave no output behind.
        assertFalse(new File(output, "empty.mp4.mp3").exists());
    }

    /**
     * A share with no stream and a share of a row the test never inserted must both leave no video
     * chosen, which the select_vid toast shows.
     */
    @Test
    public void sharedStreamThatCannotBeReadLeavesNoVideoChosen() {
        Intent[] shares = {new Intent(Intent.ACTION_SEND),
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/99"))};
        for (Intent share : shares) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
            activity.findViewById(R.id.conversion).performClick();
            assertEquals(activity.getString(R.string.select_vid), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void imagePicksAVideoWhenNoneIsLoadedThenOffersAPlayer() throws Exception {
        // A second video with the later dateTaken 2000, so the picker lists two entries.
        Media.index(RuntimeEnvironment.getApplication(), Media.video(movies, "other.mp4", 1), "Movies", 2000);
        // videoList is static, so clearing it stops a list built by an earlier test from carrying
        // over.
        AlbumWiseVideos.videoList = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.imageView1).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        MoviePlayerActivity picker = Robolectric.buildActivity(MoviePlayerActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.movie_list);
        assertEquals(2, list.getCount());
        ((EditText) picker.findViewById(R.id.search)).setText("OTH");
        // "OTH" matches only other.mp4, so the search filter is expected to ignore case.
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // Passes the picker's result code and intent back, as the system would on finish.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The name is shown without its extension.
        assertEquals("other", ((TextView) activity.findViewById(R.id.tvMainName)).getText().toString());

        // With a video loaded, the same image starts a chooser for a player instead of the picker.
        activity.findViewById(R.id.imageView1).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is exposed through the app's FileProvider, with Movies/other.mp4 under its
        // "external" root.
        assertEquals("content://" + activity.getPackageName() + ".fileprovider/external/Movies/other.mp4", view.getData().toString());
    }

    /**
     * Picks the clip from Main's preview button, checks that Main2Activity starts playing it, and
     * then saves three variants into AudioVideoMixer.
     */
    @Test
    public void previewConversionPlaysTheVideoAndWritesCbrVbrAndAac() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.preview_conversion).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        MoviePlayerActivity picker = Robolectric.buildActivity(MoviePlayerActivity.class, pick).setup().get();
        ((ListView) picker.findViewById(R.id.movie_list)).performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        final Main2Activity preview = Media.next(main, Main2Activity.class);
        VideoView videoView = preview.findViewById(R.id.videoView);
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        assertTrue(shadowOf(videoView).getVideoPath().endsWith("Movies/clip.mp4"));

        File mixer = new File(Environment.getExternalStorageDirectory(), "AudioVideoMixer");
        Spinner bitrate = preview.findViewById(R.id.spinnerBitrate);
        String[] expected = {"mp3 128000", "mp3 Xing", "aac"};
        // Each pair is {mp3_aac position, bitrate position}: {0,3} expects a 128000 bit/s mp3,
        // {0,8} a VBR mp3 with a Xing header, {1,0} an aac.
        int[][] choices = {{0, 3}, {0, 8}, {1, 0}};
        for (int i = 0; i < choices.length; i++) {
            select((Spinner) preview.findViewById(R.id.mp3_aac), choices[i][0]);
            select(bitrate, choices[i][1]);
            // Clearing ffmpeg makes the wait below see the object created by this save, not the
            // one left from the previous pass.
            preview.ffmpeg = null;
            shadowOf(preview).clickMenuItem(R.id.action_saveMp3);
            Media.idleUntil(() -> preview.ffmpeg != null && preview.ffmpeg.process != null && !preview.ffmpeg.process.isAlive());
            File out = new File(preview.save_path + (choices[i][0] == 0 ? ".mp3" : ".aac"));
            // Waits until the media scanner has been given the file's path, after the ffmpeg
            // process has exited.
            Media.idleUntil(() -> ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));
            assertEquals(mixer, out.getParentFile());
            String seen = Media.probe(out, "stream=codec_name");
            // Only the first pass checks bit rate and only the second the Xing header, matching
            // the expected strings.
            if (i == 0) seen += " " + Media.probe(out, "stream=bit_rate");
            if (i == 1) seen += new String(Files.readAllBytes(out.toPath()), "ISO-8859-1").contains("Xing") ? " Xing" : "";
            assertEquals(expected[i], seen);
        }
    }

    /**
     * Bit rate strings in either k case map to quality 0 to 9, where higher bit rates give lower
     * numbers, e.g. "245k" gives 0 and "32K" gives 9.
     */
    @Test
    public void vbrBitratesMapToTheNearestMp3Quality() {
        assertEquals(0, FfmpegTrimmer.vbrQuality("245k"));
        assertEquals(1, FfmpegTrimmer.vbrQuality("225K"));
        assertEquals(2, FfmpegTrimmer.vbrQuality("190k"));
        assertEquals(7, FfmpegTrimmer.vbrQuality("100K"));
        assertEquals(9, FfmpegTrimmer.vbrQuality("32K"));
    }
}

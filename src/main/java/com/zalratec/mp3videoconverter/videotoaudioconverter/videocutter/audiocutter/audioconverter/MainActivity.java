/*
 * Lets the user pick or receive a video, choose an output audio format and bitrate, and extract
 * the audio into a file in a folder kept in shared preferences. A video comes from another
 * screen's static list by position, from a picker screen through an activity result, or from a
 * shared content URI resolved through MediaStore. A convert click or the save menu item picks a
 * free output name, then FfmpegTask calls ffmpegJob, which runs the trimmer on its own thread and
 * reports output lines and the exit code through JobCallback. On success, mp3 output gets cover
 * art and text tags written with MyID3 and is passed to a media scan. Fields such as con_type,
 * outputFile, dialogP and the notification builder are shared by the UI thread, the job thread and
 * the callbacks.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.IMusicMetadata;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

/**
 * Serves as its own listener for the format spinner and for clicks on the tag button, the convert
 * button and the preview image; onClick dispatches by view id and onItemSelected by spinner
 * position.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Set to this activity in onCreate; retrieveBitrateValuesFromSpinner reads the bitrate arrays
     * through it, so it must be set before a conversion starts.
     */
    public static Context activityContext;
    /**
     * Index into the static video list, read from the "position" extra or from the picker's
     * result; it defaults to -1 when the extra is absent.
     */
    int pos;
    boolean copy;
    Button meta,convertBtn2;
    /**
     * Output folder, read from the "changed_loc" key of the "location" preferences at each
     * conversion, with a folder under external storage as the default.
     */
    String aud_path;
    File videoFile;
    /**
     * Image picked in the tag dialog through request code 10; the dialog's Cancel clears it, and
     * after a successful mp3 conversion a non-null value is embedded as the cover.
     */
    Uri coverart_uri;
    /**
     * MediaStore micro thumbnail of the selected video; it may be null, in which case the preview
     * is left unchanged and coverart embeds nothing.
     */
    Bitmap thumbnail;
    TextView tvOutput, tvbitrate;
    /**
     * Tag values that start empty in onCreate, are set by the tag dialog's OK, cleared by its
     * Cancel, and written by addId3Tags only for mp3 output.
     */
    String tagArtist, tagAlbum, tagTitle, tagGenre, tagYear;
    ImageView imgView;
    ImageView imv_id3;
    /**
     * Seconds reached by the job, parsed from the last "time=" field seen in the output.
     */
    int currentTime = 0;
    Spinner bitrateSpinner, formatSpinner;
    /**
     * fileNmeExt is null until a video is chosen and is then its extension or mime subtype;
     * basename names non-mp3 outputs and the notification, and nmeExt, always given the same text,
     * names mp3 outputs.
     */
    String fileNmeExt, basename, nmeExt;
    /**
     * outputFile is static so the static writeimage can reach the current output file.
     */
    static File outputFile;
    /**
     * Set to 1 when a job exits with code 0.
     */
    static int converted;
    int durrr1;
    /**
     * Created anew for each run in doInBackground; the cancel button and the failure branch
     * destroy its process.
     */
    FfmpegTrimmer ffmpeg = null;
    /**
     * Two entries, the CBR or VBR type and the mapped bitrate value; filled only when the output
     * is mp3.
     */
    String[] bitrateData;
    String tvName;
    int position_clicked1;
    TextView filenameText;
    FfmpegTask ffmpegTask;
    /**
     * True from the start of a conversion until a successful exit or a start failure resets it.
     */
    boolean converting = false;
    private Toolbar toolbar;
    /**
     * Progress dialog created in onPreExecute; the cancel button and the callbacks dismiss it and
     * getAudioJobProgress updates it.
     */
    ProgressDialog dialogP;
    /**
     * The manager and builder are created on the job thread in ffmpegJob, replaced on success, and
     * reused by the progress updates and the cancel path.
     */
    private NotificationManager aNotificationManager;
    private NotificationCompat.Builder aBuilder;
    /**
     * Spinner position of the output format; the naming branches map 0 to mp3, 1 to aac, 2 to wav,
     * 3 to m4a and 4 to wma.
     */
    int con_type = 0;
    private LinearLayout adView_lin;
    MediaScannerConnection scanner = null;
    AdView adView;
    /**
     * Counts automatic restarts after a failed start.
     */
    int retries = 0;
    /**
     * When true, closing the interstitial finishes this screen; when false, onAdClosed opens Main
     * instead.
     */
    boolean mfinish_ = false;
    /**
     * Starts at 1 and becomes 0 only on a successful exit; processNotStartedCheck acts only while
     * it is non-zero.
     */
    private int exit_value = 1;
    /**
     * Absolute path of the selected video; while it is null, a tap on the preview opens the picker
     * instead of a player.
     */
    String pathNew;
    /**
     * MediaStore id of the selected video, used for its thumbnail and also as the notification id.
     */
    int id;
    /**
     * Interstitial shown on back, home, cancel, failure and success, in each case only if it has
     * loaded.
     */
    InterstitialAd adds;
    File outFile;
    MediaMetadataRetriever metaRetriver;
    int duration_new1;

    /**
     * The framework creates the activity through this no-argument constructor.
     */
    public MainActivity() {
    }

    /**
     * A pos given here is overwritten when load_data or a picker result runs.
     */
    public MainActivity(int pos) {
        this.pos = pos;
    }

    /**
     * Static so it can run from the completion callback; it works on the static outputFile. If the
     * tags cannot be read, nothing is written. A null image rewrites the tags with the picture list
     * unchanged.
     */
    public static void writeimage(byte[] image) {
        // A thrown IOException and a null result both leave src_set null, which skips the write.
        MusicMetadataSet src_set = null;
        try {
            src_set = new MyID3().read(outputFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (src_set != null) {
            IMusicMetadata metadata = src_set.getSimplified();
            if (image != null) {
                // The new list holds only this image, so it replaces any picture list already in
                // the tags instead of adding to it.
                Vector<ImageData> pictures = new Vector<ImageData>();
                pictures.add(new ImageData(image,"", "", 1));
                ((MusicMetadata) metadata).setPictureList(pictures);
            }
            try {
                // The tags read above serve as the base and the simplified metadata as the new
                // values; each failure of the update is printed and dropped.
                new MyID3().update(outputFile, src_set, (MusicMetadata) metadata);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (ID3WriteException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Loaded up front so isLoaded can be true by the time back, home, cancel or a finished job
        // asks for it; show is called only after that check.
        adds = new InterstitialAd(this);
        adds.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adsrequest = new AdRequest.Builder().build();
        adds.loadAd(adsrequest);
        adds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Back, home, cancel and failure set mfinish_, so closing the ad just finishes;
                // after a success it stays false and Main is started with CLEAR_TOP and the EXIT
                // and audio extras.
                if (mfinish_) {
                    finish();
                } else {
                    Intent ik = new Intent(getApplicationContext(), Main.class);
                    ik.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ik.putExtra("EXIT", true);
                    ik.putExtra("audio", true);
                    startActivity(ik);
                }
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }
        });


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.video_to_audio));
            // Any failure while installing the action bar is caught so the screen still opens.
            try {
                setSupportActionBar(toolbar);
                //to display toolbar icon
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } catch (Throwable t) {
            }
        }
        Fonts.changeToolbarFont(toolbar, this);

        // Starting the tags empty means an mp3 converted without opening the tag dialog still gets
        // empty artist, album and title written.
        tagArtist = "";
        tagAlbum = "";
        tagTitle = "";
        tagGenre = "";
        tagYear = "";

        AdView adView = (AdView) findViewById(R.id.adView);
        String compare_android_id = "";
        adView.loadAd(new AdRequest.Builder().addTestDevice(compare_android_id).build());

        meta = (Button) findViewById(R.id.meta);
        filenameText = (TextView) findViewById(R.id.tvMainName);
        tvOutput = (TextView) findViewById(R.id.tvOutput);
        tvbitrate = (TextView) findViewById(R.id.tvbitrate);
        imgView = (ImageView) findViewById(R.id.imageView1);
        convertBtn2 = (Button) findViewById(R.id.conversion);
        bitrateSpinner = (Spinner) findViewById(R.id.spin);
        formatSpinner = (Spinner) findViewById(R.id.mp3_aac);

        // Only the format spinner gets a listener; the bitrate spinner is read when a conversion
        // starts.
        formatSpinner.setOnItemSelectedListener(this);
        imgView.setOnClickListener(this);
        activityContext = this;

        convertBtn2.setOnClickListener(this);

        // checking for type intent filter
        if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            // handle this intent
            Uri contentUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);

            // A shared video arrives as a content URI. Its file path comes from the DATA column,
            // and the MediaStore id for the thumbnail is looked up from that path. The id is 0 if
            // the path is not indexed. Without a path the screen stays as with no video chosen.
            meta.setOnClickListener(this);
            pathNew = getRealPathFromURI(MainActivity.this, contentUri);
            if (pathNew != null) {
                id = getVideoContentUri(MainActivity.this, new File(pathNew));
                // Example: /sdcard/Movies/clip.mp4 gives basename clip.mp4 and fileNmeExt mp4; a
                // name with no dot gives lastIndexOf -1, so fileNmeExt becomes the whole name.
                basename = pathNew.substring(pathNew.lastIndexOf("/") + 1);
                fileNmeExt = basename.substring(basename.lastIndexOf(".") + 1);
                // Called even when the path is not indexed and id is 0; a null thumbnail leaves
                // the preview as it was.
                thumbnail = MediaStore.Video.Thumbnails.getThumbnail(this.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                if (thumbnail != null)
                    imgView.setImageBitmap(thumbnail);

                filenameText.setText(basename);
                // Here nmeExt keeps the extension, so the mp3 output for clip.mp4 is named
                // clip.mp4.mp3.
                nmeExt = basename;
            }

        } else {
            // Without a share action, the video comes from the list position passed in the intent.
            load_data();

        }
        // Applies the shared fonts to the three text views and the two buttons.
        setTypeface();
    }

    private void setTypeface() {
        Fonts.setfont(this, filenameText);
        Fonts.setfont(this, tvOutput);
        Fonts.setfont(this, tvbitrate);
        Fonts.setButtonfont(this, meta);
        Fonts.setButtonfont(this, convertBtn2);
    }

    /**
     * Resolves a shared stream URI to pathNew and runs the MediaStore id lookup for that path; a
     * null URI leaves pathNew as it was.
     */
    private void handleSendVideo(Intent intent) {
        Uri contentUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        if (contentUri != null) {
            pathNew = getRealPathFromURI(MainActivity.this, contentUri);

            getVideoContentUri(MainActivity.this, new File(pathNew));
        }
    }

    /**
     * Returns the DATA column of the first row, or null without a URI, a row or that column. The
     * cursor is closed even when the lookup throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Audio.Media.DATA};
            cursor = contentUri == null ? null : context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            if (column_index < 0 || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the id of the first MediaStore video row whose DATA column equals the file's
     * absolute path exactly, or 0 when no row matches or no cursor comes back; the cursor is
     * closed on both paths.
     */
    public int getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return id;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }
    }

    /**
     * Runs the same exact-path query as getVideoContentUri and returns the id of the first
     * matching row, or 0.
     */
    public int getVideoContentThumbIdUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return id;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }
    }

    /**
     * Returns the TITLE of the first video row whose path matches exactly, or an empty string when
     * no row matches or no cursor comes back.
     */
    public String getVideoContentTitleUri(Context context, File videoFile) {
        String title = "";
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.TITLE},
                MediaStore.Video.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            title = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Video.Media.TITLE));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return title;

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu show.
        getMenuInflater().inflate(R.menu.search, menu);

        return true;
    }

    /**
     * The convert branch and the save menu item in onOptionsItemSelected run the same checks and
     * naming steps, so a change to one has to be made in both.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.meta:
                // The tag dialog opens only for mp3 output, the one format that gets tags.
                if (con_type == 0)
                    editId3Tags();
                break;
            case R.id.conversion:
                // A null fileNmeExt means no video is chosen; File.length returns 0 both for an
                // empty file and for a missing one, so both get the no-data toast.
                if (fileNmeExt != null) {
                    videoFile = new File(pathNew);
                    if (videoFile.length() > 0) {
                        // An extension or mime subtype that contains the text avi is refused with
                        // a toast.
                        if (!fileNmeExt.contains("avi")) {
                            SharedPreferences pref2 = getSharedPreferences("location", MODE_PRIVATE);
                            aud_path = pref2.getString("changed_loc", Environment.getExternalStorageDirectory() + "/Video to Mp3 Extractor");
                            File filename = new File(aud_path);
                            if (!filename.exists()) {
                                filename.mkdirs();
                            }

                            // pick a name that is not taken yet by appending a counter
                            if (con_type == 0) {
                                // The bitrate spinner is read only for mp3; other formats keep the
                                // old bitrateData, and ffmpegJob gets nulls for them.
                                bitrateData = retrieveBitrateValuesFromSpinner(bitrateSpinner);
                                outputFile = new File(aud_path + File.separator + nmeExt + ".mp3");
                                int cntrr = 0;
                                while (outputFile.exists()) {
                                    // Example: if song.mp3 exists, the loop tries song-0.mp3 and
                                    // then song-1.mp3, and keeps the first name that does not
                                    // exist.
                                    outputFile = new File(aud_path + File.separator + nmeExt + "-" + String.valueOf(cntrr) + ".mp3");
                                    cntrr++;
                                }

                            } else if (con_type == 1) {
                                // Non-mp3 names come from basename, which holds the same text as
                                // nmeExt.
                                outputFile = new File(aud_path + File.separator + basename + ".aac");
                                int cntrr = 0;
                                while (outputFile.exists()) {
                                    outputFile = new File(aud_path + File.separator + basename + "-" + String.valueOf(cntrr) + ".aac");
                                    cntrr++;
                                }
                            } else if (con_type == 2) {
                                outputFile = new File(aud_path + File.separator + basename + ".wav");
                                int cntrr = 0;
                                while (outputFile.exists()) {
                                    outputFile = new File(aud_path + File.separator + basename + "-" + String.valueOf(cntrr) + ".wav");
                                    cntrr++;
                                }
                            } else if (con_type == 3) {
                                outputFile = new File(aud_path + File.separator + basename + ".m4a");
                                int cntrr = 0;
                                while (outputFile.exists()) {
                                    outputFile = new File(aud_path + File.separator + basename + "-" + String.valueOf(cntrr) + ".m4a");
                                    cntrr++;
                                }
                            } else if (con_type == 4) {
                                outputFile = new File(aud_path + File.separator + basename + ".wma");
                                int cntrr = 0;
                                while (outputFile.exists()) {
                                    outputFile = new File(aud_path + File.separator + basename + "-" + String.valueOf(cntrr) + ".wma");
                                    cntrr++;
                                }
                            }

                            // outputFile has to be chosen before execute, because onPreExecute
                            // shows its path and the job writes to it.
                            converting = true;
                            ffmpegTask = new FfmpegTask();
                            ffmpegTask.execute();

                        } else {
                            Toast.makeText(this, getResources().getString(R.string.not_support), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.select_vid), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.imageView1:
                // The picker is started with request code 2, and onActivityResult recognises its
                // answer by result code 2.
                if (pathNew == null) {
                    startActivityForResult(new Intent(MainActivity.this, MoviePlayerActivity.class), 2);
                } else {
                    File fileContUri = new File(pathNew);
                    // The file is shared through a FileProvider whose authority is the package
                    // name plus .fileprovider, and the read grant lets the chosen player open it.
                    Uri uriContent = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", fileContUri);
                    Intent playVideoInt = new Intent(Intent.ACTION_VIEW);
                    playVideoInt.setDataAndType(uriContent, "video/*");
                    playVideoInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(playVideoInt, null));
                }
                break;
        }


    }

    /**
     * onPreExecute shows the progress dialog on the UI thread before doInBackground creates the
     * trimmer and calls ffmpegJob.
     */
    private class FfmpegTask extends AsyncTask<String, Integer, String> {

        /**
         * This only creates the job object and hands off to ffmpegJob, which starts its own
         * thread. It therefore returns at once, and onPostExecute does not mean the conversion has
         * ended. A job object that cannot be created is reported as not started.
         */
        protected String doInBackground(String... params) {
            try {

                // A fresh trimmer for each run; the cancel button and the failure branch reach its
                // process through this field.
                ffmpeg = new FfmpegTrimmer(MainActivity.this);
                if (con_type == 0) {
                    // Only mp3 passes the CBR or VBR type and value; other formats pass nulls.
                    ffmpegJob(videoFile, bitrateData[0], bitrateData[1]);
                } else {
                    ffmpegJob(videoFile, null, null);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A new JobCallback is enough here, since its retry logic reads only the
                // activity's fields.
                new JobCallback().processNotStartedCheck(false);
            } catch (IOException e) {
                e.printStackTrace();
                new JobCallback().processNotStartedCheck(false);
            }

            return null;
        }


        protected void onPreExecute() {
            super.onPreExecute();

            dialogP = new ProgressDialog(MainActivity.this);
            dialogP.setMessage(getResources().getString(R.string.destiny) + ": " + outputFile.toString());
            dialogP.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Back cannot dismiss the dialog; the Cancel button is the only way to stop the job
            // from it.
            dialogP.setCancelable(false);
            //Popup Cancel functionality
            dialogP.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Cancel stops the job only once the trimmer has a process; before that, no
                    // process is destroyed and no file is removed.
                    if (ffmpeg != null) {
                        if (ffmpeg.process != null) {
                            ffmpeg.process.destroy();

                            dialogP.dismiss();
                            // mfinish_ makes closing the ad finish the screen, and the partial
                            // output file is deleted.
                            mfinish_ = true;
                            if (outputFile.exists()) {
                                outputFile.delete();
                            }

                            if (adds.isLoaded()) {
                                adds.show();
                            }
                            // The builder and manager used here are created in ffmpegJob before
                            // the trimmer is called.
                            aBuilder.setAutoCancel(true);
                            aNotificationManager.cancel(id);
                        }
                    }
                }
            });
            dialogP.show();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    private class JobCallback implements ShellHelper.ShellCallback {

        /**
         * Each output line goes to getAudioJobProgress, which updates the dialog and the
         * notification.
         */
        public void shellOut(String msg) {
            getAudioJobProgress(msg);
        }

        public void processComplete(int exitValue) {
            // Exit code 0 is success; any other code takes the failure branch below.
            if (exitValue == 0) {
                exit_value = exitValue;
                dialogP.dismiss();
                converting = false;
                converted = 1;
                // The progress notification is cancelled and a new one, with no progress bar, is
                // posted under the same id to report completion.
                aNotificationManager.cancel(id);
                aBuilder = new NotificationCompat.Builder(MainActivity.this);
                aNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                aBuilder.setAutoCancel(true);
                aBuilder.setOngoing(false);
                aBuilder.setSmallIcon(R.mipmap.ic_launcher);
                aBuilder.setContentTitle(basename);
                aBuilder.setContentText(getResources().getString(R.string.completed));
                aNotificationManager.notify(id, aBuilder.build());

                if (MainActivity.this != null) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            // The ad is shown on the UI thread; when it is closed, mfinish_ is
                            // still false, so onAdClosed opens Main.
                            if (adds.isLoaded()) {
                                adds.show();
                            }
                        }
                    });
                }

                // ID3 tags go only into mp3 output. Order matters: the thumbnail is embedded first,
                // then the text tags. A cover the user picked is written last, and its
                // single-picture list replaces the thumbnail.
                if (con_type == 0) {
                    coverart();


                    try {
                        addId3Tags(outputFile, tagArtist, tagAlbum, tagTitle, tagGenre, tagYear);
                        InputStream iStream = null;
                        if (coverart_uri != null) {
                            try {
                                iStream = getContentResolver().openInputStream(coverart_uri);
                                // getBytes reads the whole picked image into memory before
                                // writeimage embeds it.
                                byte[] imageData = getBytes(iStream);
                                writeimage(imageData);

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // The stream is closed in finally whether the read and the write
                                // succeeded or not.
                                try {
                                    if (iStream != null) {
                                        iStream.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (ID3WriteException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The scan comes after the tags, so the library indexes the tagged file.
                ActivityS2.scanMedia(MainActivity.this, new String[]{ outputFile.getAbsolutePath()}, new String[]{ "audio/*"});
            } else {
                // On failure the UI thread destroys the process, closes the dialog, deletes the
                // partial output and marks the screen to finish after the ad; with no trimmer or
                // no process, none of this runs and the dialog stays open.
                runOnUiThread(new Runnable() {

                    public void run() {
                        if (ffmpeg != null) {
                            if (ffmpeg.process != null) {
                                ffmpeg.process.destroy();

                                dialogP.dismiss();
                                mfinish_ = true;
                                if (outputFile.exists()) {
                                    outputFile.delete();
                                }
                                if (adds.isLoaded()) {
                                    adds.show();
                                }
                                aBuilder.setAutoCancel(true);
                                aNotificationManager.cancel(id);

                            }
                        }
                    }
                });
            }
        }

        // embeds the video thumbnail as cover art
        private void coverart() {
            // Without a thumbnail no picture is embedded from the video.
            if (thumbnail == null) {
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 is ignored by compress.
            thumbnail.compress(Bitmap.CompressFormat.PNG, 0, baos);
            byte[] b = baos.toByteArray();
            writeimage(b);
        }

        /**
         * Acts only when started is false and no successful exit has been recorded; then, on the
         * UI thread, it closes the dialog and either restarts the task or shows a toast.
         */
        public void processNotStartedCheck(boolean started) {
            if (!started) {
                if (exit_value != 0) {
                    if (MainActivity.this != null) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                dialogP.dismiss();
                                converting = false;

                                // retry once before giving up
                                if (retries == 0) {
                                    // retries is never reset, so each instance of this screen
                                    // gets at most one retry. A second failure ends with a toast.
                                    ffmpegTask = new FfmpegTask();
                                    ffmpegTask.execute();
                                    retries++;
                                } else {
                                    Toast.makeText(MainActivity.this, getResources().getString(R.string.please_try), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    }
                }
            }

        }


    }

    /**
     * The selected entry's text picks the type: CBR when it contains CBR, otherwise VBR.
     * bitrateEntries and bitrateValues are parallel arrays, so the value is taken at the entry's
     * index; text that matches no entry leaves the value null.
     */
    private String[] retrieveBitrateValuesFromSpinner(Spinner spinner) {

        String spinnerString = String.valueOf(spinner.getSelectedItem());
        String[] bitrateValues = activityContext.getResources().getStringArray(R.array.bitratevalues);
        String[] bitrateEntries = activityContext.getResources().getStringArray(R.array.bitrateEntries);


        String typeOfBitrate;
        if (spinnerString.contains("CBR")) typeOfBitrate = "CBR";
        else typeOfBitrate = "VBR";

        String valueOfBitrate = null;
        // The loop runs over the values' length and indexes the entries with it, so both arrays
        // must have the same order and length; for example an entry at index 2 gives
        // bitrateValues[2].
        for (int entryN = 0; entryN < bitrateValues.length; entryN++) {
            if (spinnerString.equals(bitrateEntries[entryN])) {
                valueOfBitrate = bitrateValues[entryN];

                break;
            }
        }

        return new String[]{typeOfBitrate, valueOfBitrate};

    }

    /**
     * Runs the trimmer on a new thread so the caller returns at once; start failures from this
     * thread go to processNotStartedCheck.
     */
    private void ffmpegJob(final File input, final String bitrateType, final String bitrateValue) {
        new Thread(new Runnable() {
            public void run() {
                // Looper.prepare gives this thread a message queue. It is quit once the job call
                // has returned, so Looper.loop returns and the thread ends. A job that fails to run
                // is reported as not started.
                Looper.prepare();
                // The builder and manager are created here, before the trimmer runs, so the
                // progress updates and the cancel button find them.
                aBuilder = new NotificationCompat.Builder(MainActivity.this);
                aNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                aBuilder.setAutoCancel(true);
                aBuilder.setSmallIcon(R.mipmap.ic_launcher);
                aBuilder.setContentTitle(basename);
                aBuilder.setContentText(getResources().getString(R.string.processing));

                // The processing notification is posted under the video's id, the same id later
                // cancelled or replaced.
                aNotificationManager.notify(id, aBuilder.build());

                JobCallback callback = new JobCallback();

                try {

                    if (ffmpeg != null) {
                        // mp3 and aac use extractAudio, wav uses extractwav, and any other
                        // position, such as m4a or wma, uses extract.
                        if (con_type == 0 || con_type == 1) {
                            ffmpeg.extractAudio(input, outputFile, bitrateType, bitrateValue, callback);

                        } else if (con_type == 2) {
                            ffmpeg.extractwav(input, outputFile, bitrateType, bitrateValue, callback);
                        } else {
                            ffmpeg.extract(input, outputFile, bitrateType, bitrateValue, callback);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.processNotStartedCheck(false);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    callback.processNotStartedCheck(false);
                }
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Total length in seconds from the Duration line; while it stays 0, no progress is shown.
     */
    int totSeconds = 0;

    /**
     * Parses one output line. Example: "Duration: 00:03:25.40" sets totSeconds to 205, and a later
     * "time=00:01:10.75" sets currentTime to 71. Both values are kept across lines, so a line
     * carrying only one of them still updates the dialog and the notification.
     */
    private void getAudioJobProgress(final String soutMsg) {
        // Each group matches any two characters, and getTotSeconds parses them as integers, so the
        // fields have to be two digits each.
        String durationRegex = "Duration: (..):(..):(..)\\.(..)";
        Pattern durationPattern = Pattern.compile(durationRegex);
        Matcher durationMatcher = durationPattern.matcher(soutMsg);
        if (durationMatcher.find()) {
            totSeconds = getTotSeconds(durationMatcher);
        }
        String timeRegex = "time=(..):(..):(..)\\.(..)";
        Pattern timePattern = Pattern.compile(timeRegex);
        Matcher matcher = timePattern.matcher(soutMsg);
        if (matcher.find()) {
            currentTime = getTotSeconds(matcher);
        }
        // Progress goes to the notification and the dialog only after a duration is known.
        if (totSeconds != 0) {

            aBuilder.setProgress(totSeconds, currentTime, false);
            aNotificationManager.notify(id, aBuilder.build());

            runOnUiThread(new Runnable() {
                public void run() {
                    // totSeconds and currentTime are read when the runnable runs on the UI thread,
                    // not when it is posted.
                    dialogP.setMax(totSeconds);
                    dialogP.setProgress(currentTime);
                }
            });

        }

    }

    /**
     * Turns hh:mm:ss.cc groups into whole seconds and adds one when the last group is above 50.
     * Example: 01:02:03.51 gives 3600 + 120 + 3 + 1 = 3724, while 01:02:03.50 gives 3723.
     */
    private int getTotSeconds(Matcher matcher) {
        int hour = Integer.parseInt(matcher.group(1));

        int minute = Integer.parseInt(matcher.group(2));

        int second = Integer.parseInt(matcher.group(3));

        int milliSecond = Integer.parseInt(matcher.group(4));
        double totalsecond = TimeUnit.HOURS.toSeconds(hour) + TimeUnit.MINUTES.toSeconds(minute) + second;

        if (milliSecond > 50) {
            return (int) (totalsecond + 1);
        }
        return (int) totalsecond;
    }

    /**
     * The position is stored as con_type, so the spinner's entries have to keep the order the
     * naming code uses: mp3, aac, wav, m4a, wma. The bitrate spinner is enabled only for mp3.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


        con_type = position;

        if (con_type == 0) {
            bitrateSpinner.setEnabled(true);
        } else {
            bitrateSpinner.setEnabled(false);
        }
    }

    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Builds a dialog filled with the current tags and cover. OK stores the edited text, Cancel
     * clears every tag and the picked cover, and the image button starts an image pick with
     * request code 10, which onActivityResult shows in imv_id3.
     */
    public void editId3Tags() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = this.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_edit_id3, null);

        imv_id3 = (ImageView) v.findViewById(R.id.id3_image);
        final EditText et_artist = (EditText) v.findViewById(R.id.id3_et_artist);
        final EditText et_title = (EditText) v.findViewById(R.id.id3_et_title);
        final EditText et_album = (EditText) v.findViewById(R.id.id3_et_album);
        final EditText et_genre = (EditText) v.findViewById(R.id.id3_et_genre);
        final EditText et_year = (EditText) v.findViewById(R.id.id3_et_year);

        Button btn_img = (Button) v.findViewById(R.id.id3_img_btn);

        btn_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Intent.ACTION_PICK);
                in.setType("image/*");
                startActivityForResult(in, 10);
            }
        });

        et_title.setText(tagTitle);
        et_year.setText(tagYear);
        et_artist.setText(tagArtist);
        et_album.setText(tagAlbum);
        et_genre.setText(tagGenre);

        // With no picked cover, the dialog shows the video thumbnail, which may be null.
        if (coverart_uri == null) {
            imv_id3.setImageBitmap(thumbnail);
        } else {
            Glide.with(MainActivity.this)
                    .load(coverart_uri)
                    .centerCrop()
                    .crossFade()
                    .into(imv_id3);
        }

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v)
                // Add action buttons
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        tagArtist = et_artist.getText().toString();
                        tagAlbum = et_album.getText().toString();
                        tagTitle = et_title.getText().toString();
                        tagGenre = et_genre.getText().toString();
                        tagYear = et_year.getText().toString();
                        // A picked cover also replaces the main preview.
                        if (coverart_uri != null) {
                            Glide.with(MainActivity.this)
                                    .load(coverart_uri)
                                    .centerCrop()
                                    .crossFade()
                                    .into(imgView);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel drops the picked cover as well, so after conversion only the
                        // thumbnail is embedded.
                        coverart_uri = null;
                        tagArtist = "";
                        tagAlbum = "";
                        tagTitle = "";
                        tagGenre = "";
                        tagYear = "";
                        et_artist.setText("");
                        et_album.setText("");
                        et_title.setText("");
                        et_genre.setText("");
                        et_year.setText("");
                    }
                });
        builder.show();
    }

    /**
     * Writes a new metadata object holding only artist, album, title, genre and year, using the
     * tags read from the file as the base; a null read skips the write. Errors are thrown to the
     * caller.
     */
    public void addId3Tags(File output, String tagArtist, String tagAlbum, String tagTitle, String tagGenre, String tagYear) throws IOException, ID3WriteException {

        MyID3 id3 = new MyID3();

        MusicMetadataSet src_set = id3.read(output); // read metadata
        if (src_set != null) {
            MusicMetadata meta = new MusicMetadata("mp3");
            // Null or empty artist, album and title become empty strings; a null genre or year is
            // left unset, while an empty one is written as it is.
            meta.setArtist(tagArtist == null || tagArtist.isEmpty() ? "" : tagArtist);
            meta.setAlbum(tagAlbum == null || tagAlbum.isEmpty() ? "" : tagAlbum);
            meta.setSongTitle(tagTitle == null || tagTitle.isEmpty() ? "" : tagTitle);
            if (tagGenre != null) {
                meta.setGenre(tagGenre);
            }
            if (tagYear != null) {
                meta.setYear(tagYear);
            }

            id3.update(output, src_set, meta);
        }

    }

    /**
     * Fills the selection from AlbumWiseVideos_2's static list at the intent's position; without a
     * list the screen finishes.
     */
    public void load_data() {

        pos = getIntent().getIntExtra("position", -1);

        meta.setOnClickListener(this);
        if (!(AlbumWiseVideos_2.videoList == null)) {

            id = AlbumWiseVideos_2.videoList.get(pos).getid();
            pathNew = AlbumWiseVideos_2.videoList.get(pos).getMoviePath();
            basename = AlbumWiseVideos_2.videoList.get(pos).getTitle();
            // The mime subtype serves as fileNmeExt; for example video/mp4 gives mp4.
            fileNmeExt = AlbumWiseVideos_2.videoList.get(pos).getMimeType().split("\\/")[1];
            thumbnail = MediaStore.Video.Thumbnails.getThumbnail(this.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
            if (thumbnail != null)
                imgView.setImageBitmap(thumbnail);

            filenameText.setText(basename);
            nmeExt = basename;
        } else {

            finish();
        }
    }


    /**
     * Result code 2 brings a position into MoviePlayerActivity's static list and fills the same
     * fields as load_data; request code 10 stores the picked image as the cover.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This check uses the result code, not the request code, so any result 2 that carries data
        // is taken as a video pick.
        if (resultCode == 2) {
            if (data != null) {
                pos = data.getIntExtra("position", -1);

                meta.setOnClickListener(this);
                if (!(MoviePlayerActivity.movieList == null)) {

                    id = MoviePlayerActivity.movieList.get(pos).getid();
                    pathNew = MoviePlayerActivity.movieList.get(pos).getMoviePath();
                    basename = MoviePlayerActivity.movieList.get(pos).getTitle();
                    fileNmeExt = MoviePlayerActivity.movieList.get(pos).getMimeType().split("\\/")[1];
                    thumbnail = MediaStore.Video.Thumbnails.getThumbnail(this.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                    if (thumbnail != null)
                        imgView.setImageBitmap(thumbnail);

                    filenameText.setText(basename);
                    nmeExt = basename;
                } else {

                    finish();
                }
            }
        }
        if (requestCode == 10) {
            if (data != null) {
                // The URI is kept even when no tag dialog is open, and it is embedded at the next
                // successful mp3 conversion.
                coverart_uri = data.getData();
                if (imv_id3 != null) {
                    if (coverart_uri != null)
                        Glide.with(MainActivity.this).load(coverart_uri)
                                .centerCrop()
                                .crossFade()
                                .into(imv_id3);
                }
            }
        }
    }

    /**
     * Copies the stream into memory with reads of up to 1024 bytes until read returns -1; the
     * caller closes the stream. Example: a 2500-byte image needs at least three reads, such as
     * 1024, 1024 and 452.
     */
    public byte[] getBytes(InputStream is) throws IOException {

        int len;
        int size = 1024;
        byte[] buf;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        buf = new byte[size];
        while ((len = is.read(buf, 0, size)) != -1)
            bos.write(buf, 0, len);
        buf = bos.toByteArray();

        return buf;
    }

    /**
     * action_saveMp3 runs the convert button's checks and naming and also reads the iscopy flag;
     * home shows the ad if it has loaded and finishes when it is closed, otherwise it finishes at
     * once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_saveMp3:
                if (fileNmeExt != null) {
                    videoFile = new File(pathNew);
                    if (videoFile.length() > 0) {
                        if (!fileNmeExt.contains("avi")) {
                            SharedPreferences pref2 = getSharedPreferences("location", MODE_PRIVATE);
                            aud_path = pref2.getString("changed_loc", Environment.getExternalStorageDirectory() + "/Video to Mp3 Extractor");
                            File filename = new File(aud_path);
                            if (!filename.exists()) {
                                filename.mkdirs();
                            }

                            // pick a name that is not taken yet by appending a counter
                            if (con_type == 0) {
                                bitrateData = retrieveBitrateValuesFromSpinner(bitrateSpinner);
                                outputFile = new File(aud_path + File.separator + nmeExt + ".mp3");
                                int cntrr = 0;
                                while (outputFile.exists()) {
                                    outputFile = new File(aud_path + File.separator + nmeExt + "-" + String.valueOf(cntrr) + ".mp3");
                                    cntrr++;
                                }

                            } else if (con_type == 1) {
                                outputFile = new File(aud_path + File.separator + basename + ".aac");
                                int cntrr = 0;
                                while (outputFile.exists()) {
                                    outputFile = new File(aud_path + File.separator + basename + "-" + String.valueOf(cntrr) + ".aac");
                                    cntrr++;
                                }
                            } else if (con_type == 2) {
                                outputFile = new File(aud_path + File.separator + basename + ".wav");
                                int cntrr = 0;
                                while (outputFile.exists()) {
                                    outputFile = new File(aud_path + File.separator + basename + "-" + String.valueOf(cntrr) + ".wav");
                                    cntrr++;
                                }
                            } else if (con_type == 3) {
                                outputFile = new File(aud_path + File.separator + basename + ".m4a");
                                int cntrr = 0;
                                while (outputFile.exists()) {
                                    outputFile = new File(aud_path + File.separator + basename + "-" + String.valueOf(cntrr) + ".m4a");
                                    cntrr++;
                                }
                            } else if (con_type == 4) {
                                outputFile = new File(aud_path + File.separator + basename + ".wma");
                                int cntrr = 0;
                                while (outputFile.exists()) {
                                    outputFile = new File(aud_path + File.separator + basename + "-" + String.valueOf(cntrr) + ".wma");
                                    cntrr++;
                                }
                            }

                            SharedPreferences sharedPreferences3 = getSharedPreferences("copy", MODE_PRIVATE);
                            // Read from the "copy" preferences, defaulting to false.
                            copy = sharedPreferences3.getBoolean("iscopy", false);

                            converting = true;

                            ffmpegTask = new FfmpegTask();
                            ffmpegTask.execute();

                        } else {
                            Toast.makeText(this, getResources().getString(R.string.not_support), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.select_vid), Toast.LENGTH_SHORT).show();
                }
                break;
            case android.R.id.home:

                // mfinish_ is set after show, before the ad can be closed, so onAdClosed finishes
                // the screen.
                if (adds.isLoaded()) {
                    adds.show();
                    mfinish_ = true;
                } else {
                    finish();
                }
                break;

        }

        // Every item also goes to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * With a loaded ad, back shows it and the screen finishes when it is closed; otherwise back
     * behaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (adds.isLoaded()) {
            adds.show();
            mfinish_ = true;
        } else
            super.onBackPressed();
    }
}

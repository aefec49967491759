/*
 * Plays a chosen video and extracts its audio track to an MP3 or AAC file with FfmpegTrimmer,
 * showing progress in a dialog. onCreate takes the video either from intent extras or from an
 * index into AlbumWiseVideos_2.videoList, and builds save_path under a stored output folder. The
 * save menu item reads both spinners into bitrateType and bitrateValue. FfmpegTask then shows the
 * dialog on the UI thread and starts a plain worker thread that calls extractAudio. JobCallback
 * receives ffmpeg's text output to drive the dialog and the exit code to trigger media scanning;
 * spin_pos, save_path, ffmpeg and progressDialog are shared by all these paths.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Main2Activity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, View.OnTouchListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {


    /**
     * Created in FfmpegTask.onPreExecute and read by the worker thread and by the Cancel button,
     * which destroys its process.
     */
    FfmpegTrimmer ffmpeg = null;
    /**
     * Replaced on every save. It is dismissed when the scan completes, when a job fails or does
     * not start, or by Cancel.
     */
    ProgressDialog progressDialog;
    /**
     * Each label must start with a number followed by a space, since saving keeps only the text
     * before the first space.
     */
    private String[] bitrateOptions = { "320 kbps",  "256 kbps",  "192 kbps",  "128 kbps",  "96 kbps",  "64 kbps",  "32 kbps",  "225 kbps",  "190 kbps",  "175 kbps",  "165 kbps",  "130 kbps",  "115 kbps",  "100 kbps" };
    String state2[] = {};
    String video_name;
    /**
     * Index into AlbumWiseVideos_2.videoList from the intent, or -1 when the extra is absent.
     */
    int position;
    /**
     * Total and elapsed seconds parsed from ffmpeg output. They are kept between calls because the
     * Duration line and the time= lines arrive in separate messages.
     */
    int totSeconds;
    int currentTime;
    /**
     * Selected format in mp3_aac: 0 is MP3 with a chosen bitrate and 1 is AAC. It picks both the
     * output extension and the extractAudio arguments.
     */
    int spin_pos = 0;
    Spinner spinner;
    String bitrateType;
    String bitrateValue;
    /**
     * save_path is the output path without an extension; outFilePath appends one.
     */
    String video_path, save_path;
    String extension;
    Spinner mp3_aac;
    String video_in_path;
    String location;
    Toolbar toolbar;
    LinearLayout linearLayoutEncodingBitrate, linearLayoutVbrCbr;
    VideoView videoView;
    int vid_dur;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_accountlab);
                /*setting location*/
        SharedPreferences pref=getSharedPreferences("location",MODE_PRIVATE);
        // The output folder comes from the "changed_loc" preference and defaults to
        // AudioVideoMixer on external storage. It is created here, before any job writes to it.
        location=pref.getString("changed_loc",Environment.getExternalStorageDirectory()+"/AudioVideoMixer");
        createDirIfNotExists(location);
        // Seconds since the epoch, appended to the video name so that repeated saves of the same
        // video get distinct file names.
        String timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        videoView = findViewById(R.id.videoView);
        linearLayoutEncodingBitrate = (LinearLayout) findViewById(R.id.lenearLayoutEncodingBitrate);
        linearLayoutVbrCbr = (LinearLayout) findViewById(R.id.lenearLayoutVbrCbr);
        spinner = (Spinner) findViewById(R.id.spinnerBitrate);
        mp3_aac = (Spinner) findViewById(R.id.mp3_aac);

        setUpSpinners();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.video_to_audio));
            // Any failure while installing the toolbar as the action bar is ignored, so the screen
            // still opens.
            try {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } catch (Throwable e) {

            }
        }
        // Two sources are accepted. The videoPath and videoName extras take priority; otherwise a
        // position other than -1 selects an entry in AlbumWiseVideos_2.videoList. If neither
        // applies, no video is loaded and save_path stays null.
        Bundle bundle = getIntent().getExtras();
        position = bundle.getInt("position", -1);
        String videoFilePath = bundle.getString("videoPath");
        int videoDuration = bundle.getInt("videoDuration");
        String videoFileName = bundle.getString("videoName");
        String videoFileMimeType = bundle.getString("videoMimetype");
        if (videoFilePath != null && videoFileName != null) {
            videoView.setVideoPath(videoFilePath);
            vid_dur = videoDuration;
            video_name = videoFileName;
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);

            videoView.setMediaController(mediaController);
            videoView.start();
            videoView.setOnCompletionListener(this);
            videoView.setOnTouchListener(this);
            save_path = location + File.separator + video_name + timestamp;

            // The extension is the MIME subtype, e.g. "video/mp4" gives "mp4".
            String s[] = videoFileMimeType.split("\\/");
            extension = s[s.length - 1];
            video_in_path = videoFilePath;
        } else if (this.position != -1 && AlbumWiseVideos_2.videoList != null) {
            vid_dur = (int) AlbumWiseVideos_2.videoList.get(this.position).getDuration();
            video_path = AlbumWiseVideos_2.videoList.get(this.position).getMoviePath();
            video_in_path = video_path;
            video_name = AlbumWiseVideos_2.videoList.get(this.position).getTitle();

            String s[] = AlbumWiseVideos_2.videoList.get(this.position).getMimeType().split("\\/");
            extension = s[s.length - 1];

            videoView.setVideoPath(video_path);
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.start();
            videoView.setOnCompletionListener(this);
            videoView.setOnTouchListener(this);

            save_path = location + File.separator + video_name + timestamp;

        }

    }

    /**
     * Queries the DATA column for a content URI and returns the first row's value. The cursor is
     * closed in finally, whether or not the read succeeds.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the MediaStore video _ID whose DATA column equals the file's absolute path. It
     * returns 0 when the query gives no cursor or no row, and the cursor is closed on both paths.
     */
    public int getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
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
     * Creates the folder and any missing parents. The result is true in every case, including when
     * mkdirs does not succeed.
     */
    public static boolean createDirIfNotExists(String path) {
        boolean ret = true;

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return ret;
    }

    /**
     * Fills the bitrate spinner from bitrateOptions. It also wires mp3_aac so that a choice
     * records spin_pos, and any format after the first disables the encoding-bitrate and VBR/CBR
     * rows.
     */
    private void setUpSpinners() {
        ArrayAdapter<String> bitrate_adapter = new ArrayAdapter<String>(
                Main2Activity.this, android.R.layout.simple_spinner_item, bitrateOptions);
        bitrate_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(bitrate_adapter);
        spinner.setOnItemSelectedListener(this);
        mp3_aac.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                spin_pos= i;
                if(i>0){
                    linearLayoutEncodingBitrate.setEnabled(false);
                    linearLayoutVbrCbr.setEnabled(false);
                    linearLayoutVbrCbr.setClickable(false);
                }else {
                    linearLayoutEncodingBitrate.setEnabled(true);
                    linearLayoutVbrCbr.setEnabled(true);
                    linearLayoutVbrCbr.setClickable(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                spin_pos = 0;
            }
        });
        // Starts with the first bitrate, 320 kbps, selected.
        spinner.setSelection(0, true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_saveMp3: {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                // For MP3 the bitrate spinner decides both values. For AAC only bitrateType is
                // set; bitrateValue keeps whatever it held, but the AAC job passes null instead.
                if (spin_pos == 0) {
                    // entries after the first seven are the VBR presets
                    if (spinner.getSelectedItemPosition() > 6) {
                        bitrateType = "VBR";
                    } else {
                        bitrateType = "CBR";
                    }
                    bitrateValue = spinner.getSelectedItem().toString();
                    // E.g. position 2, "192 kbps", splits to "192" and becomes "192K".
                    bitrateValue = bitrateValue.split(" ")[0];
                    bitrateValue = bitrateValue + "K";
                } else {
                    bitrateType = "CBR";
                }
                // Each press builds a new task, and through it a new FfmpegTrimmer and a new
                // dialog.
                new FfmpegTask().execute();
            }
            break;
            // Falls through to the super call below, as the save case does after its break.
            case android.R.id.home: {
                finish();
            }
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Selects the bitrate spinner entry at the video's position index.
        spinner.setSelection(position);

    }


    /**
     * The file that a job of the selected format writes: save_path with ".mp3" for position 0,
     * else ".aac".
     */
    private String outFilePath() {
        return save_path + (spin_pos == 0 ? ".mp3" : ".aac");
    }

    /**
     * Runs the extraction on its own thread because FfmpegTask.doInBackground returns as soon as
     * this thread is started. The file paths and bitrate values are read from fields at the moment
     * the thread runs.
     */
    private void ffmpegJob() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // prepare gives this thread a message queue. It is quit once extractAudio has
                // returned, so loop returns and the thread ends. A job that fails to run is
                // reported as not started.
                Looper.prepare();
                JobCallback callback = new JobCallback();
                try {

                    // Only positions 0 and 1 call extractAudio. MP3 passes the chosen bitrate,
                    // while AAC passes null for it.
                    if (spin_pos == 0) {
                        String out_file_path = outFilePath();
                        ffmpeg.extractAudio(new File(video_in_path), new File(out_file_path), bitrateType, bitrateValue, callback);
                    } else if (spin_pos == 1) {
                        String out_file_path = outFilePath();
                        ffmpeg.extractAudio(new File(video_in_path), new File(out_file_path), bitrateType, null, callback);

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
     * Called with each chunk of ffmpeg output. A "Duration:" match sets the total and a "time="
     * match sets the elapsed value, both in whole seconds. The dialog is updated on the UI thread
     * only once a total is known, so it shows seconds done out of total seconds.
     */
    private void getAudioJobProgress(String output) {
        String regexDuration = "Duration: (..):(..):(..)\\.(..)";
        Pattern pattern = Pattern.compile(regexDuration);

        Matcher matcher = pattern.matcher(output);
        if (matcher.find()) {
            totSeconds = getTotSeconds(matcher);
        }

        String regex = "time=(..):(..):(..)\\.(..)";
        Pattern pattern1 = Pattern.compile(regex);
        Matcher matcher1 = pattern1.matcher(output);
        if (matcher1.find()) {
            currentTime = getTotSeconds(matcher1);
        }


        if (totSeconds != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMax(totSeconds);
                    progressDialog.setProgress(currentTime);
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private int getTotSeconds(Matcher matcher) {
        int totScds = 0;
        String hours = matcher.group(1);
        String min = matcher.group(2);
        String sec = matcher.group(3);
        String millisec = matcher.group(4);

        int hh = Integer.parseInt(hours);
        int mm = Integer.parseInt(min);
        int ss = Integer.parseInt(sec);
        int mmse = Integer.parseInt(millisec);

        totScds = (int) (TimeUnit.HOURS.toSeconds(hh) + TimeUnit.MINUTES.toSeconds(mm) + ss);

        // round up when the fractional part is past the half second
        if (mmse > 50) {
            totScds = totScds + 1;
        }
        return totScds;
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Reselects the item the user just picked.
        spinner.setSelection(i, true);


    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }


    /**
     * Connects ffmpeg events to the UI: shellOut text feeds the progress bar, processComplete
     * handles the exit code, and processNotStartedCheck(false) shows a retry toast and closes the
     * dialog.
     */
    private class JobCallback implements ShellHelper.ShellCallback {

        @Override
        public void shellOut(String msg) {
            getAudioJobProgress(msg);
        }

        @Override
        public void processComplete(int exitValue) {
            // Media scanning of the output file happens only on exit code 0. API 19 and above get
            // a scan-file broadcast; older versions get a media-mounted broadcast for the whole
            // external storage. A failed run that Cancel has not already closed is reported as
            // not started.
            String out_file_path = outFilePath();
            if (exitValue == 0) {
                if (Main2Activity.this != null) {
                    if (android.os.Build.VERSION.SDK_INT > 18) {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(new File(out_file_path))) );
                    }
                    if (android.os.Build.VERSION.SDK_INT < 19) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                        sendBroadcast(intent);
                    }
                    // The dialog is dismissed only when this scan finishes, so it stays up until
                    // the new file is indexed.
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{
                            out_file_path,}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    progressDialog.dismiss();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    });

                                }
                            });
                }

            } else if (progressDialog.isShowing()) {
                processNotStartedCheck(false);
            }
        }

        @Override
        public void processNotStartedCheck(boolean started) {
            // Only a false argument acts: a "Please try again" toast is posted to the UI thread
            // and the dialog is closed.
            if (!started) {
                if (Main2Activity.this != null) {
                    Main2Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Main2Activity.this, "Please try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                    progressDialog.dismiss();
                }
            }
        }
    }


    /**
     * Its background step only starts the worker thread and returns null at once, so onPostExecute
     * runs long before the job ends. The dialog is closed by JobCallback or by Cancel, not by this
     * task.
     */
    private class FfmpegTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {

            ffmpegJob();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // If FfmpegTrimmer cannot be created, the IOException is printed and ffmpeg keeps
                // its previous value, which is null on the first save.
                ffmpeg = new FfmpegTrimmer(Main2Activity.this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            progressDialog = new ProgressDialog(Main2Activity.this);
            progressDialog.setMessage(getResources().getString(R.string.pleasewaitwhileprocessing));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The back key cannot close the dialog; only the Cancel button or the job's callbacks
            // do.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // Cancel stops the running ffmpeg process if one exists and deletes
                            // the partial output. That file's path again depends on the current
                            // spin_pos.
                            progressDialog.dismiss();
                            if (ffmpeg.process != null) {
                                ffmpeg.process.destroy();
                            }
                            File out_file = new File(outFilePath());
                            if (out_file.exists()) {
                                out_file.delete();
                            }
                        }
                    });
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }


}

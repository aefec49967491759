/*
 * Plays the audio file named in the launching intent, draws its waveform, lets the user pick a
 * time range with a range bar, and writes that range to a new file through an ffmpeg trimmer.
 * onCreate gets the record-audio permission that the Visualizer needs, then initial builds the
 * views and starts playback through initAudio. A handler task runs every 100 ms to keep the
 * position bar, time label and play icon in step with the player, and to loop playback back to the
 * range start. Pressing trim picks a free output name, pauses playback and runs FfmpegTask, which
 * starts a background job; the job's shell output drives the progress dialog through JobCallback.
 * The range fields prog_min and prog_max, in milliseconds, are shared by the UI callbacks, the
 * update task and the ffmpeg job.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import static android.Manifest.permission.RECORD_AUDIO;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own listener for clicks, the position bar, the range bar and playback
 * completion, so all of these callbacks run on the UI thread and read or write the same fields.
 */
public class MusicPlayer extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, RangeSeekBar.OnRangeSeekBarChangeListener<Integer>, MediaPlayer.OnCompletionListener {
    /**
     * Null when MediaPlayer.create fails, and again after onPause releases it while finishing; the
     * update task and the play button check for null before using it.
     */
    MediaPlayer mMediaPlayer;

    Visualizerview mVisualizerView;
    Visualizer mVisualizer;

    int position_of_music;
    String path;
    SeekBar seekbar;
    /**
     * Range bar holding the trim bounds, separate from seekbar above, which only shows the
     * playback position.
     */
    RangeSeekBar<Integer> seekBar;
    private InterstitialAd adds;
    AdView adView;
    private LinearLayout adView_lin;
    ImageView play_pause_but;
    RelativeLayout seekBarLayout;
    Button trim;
    TextView max_dur, min_dur, curren_dur;
    /**
     * Created during construction on the main thread, so every Runnable posted here runs on the UI
     * thread.
     */
    Handler mHandler = new Handler();
    String name;
    File outputFile;
    /**
     * Length in milliseconds taken from the "duration_to_trim" extra, 0 when absent; it is the
     * maximum of both bars.
     */
    int duration;


    /**
     * Selected range in milliseconds; initial sets it to the whole file (0..duration), and trim is
     * refused while it still equals that.
     */
    int prog_min;
    int prog_max = 0;

    /**
     * Whole seconds parsed from ffmpeg output lines; currentTime becomes the progress dialog's
     * value.
     */
    int totSeconds;
    int currentTime;
    ProgressDialog dialogP;
    /**
     * Set by onCompletion when playback reaches the end; the next play press clears it.
     */
    boolean finish = false;

    /**
     * Created anew in FfmpegTask for each trim; the Cancel button checks it and its process before
     * destroying anything.
     */
    FfmpegTrimmer ffmpeg = null;
    FfmpegTask ffmpegTask;

    /**
     * Builds the layout and loads an interstitial ad first, so the ad has time to load before the
     * user leaves or a trim finishes.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musicplayer);


        adds = new InterstitialAd(MusicPlayer.this);
        adds.setAdUnitId("YOUR_AD_UNIT_ID");
        adds.loadAd(new AdRequest.Builder().build());
        adds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            // mfinish_ is true when the ad was shown for leaving (back, home or Cancel), so
            // closing it just finishes; otherwise the ad followed a successful trim and Main is
            // opened with CLEAR_TOP and the EXIT extra.
            @Override
            public void onAdClosed() {
                if (mfinish_) {
                    finish();
                } else {
                    Intent intent = new Intent(getApplicationContext(), Main.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXIT", true);
                    intent.putExtra("audio", true);
                    startActivity(intent);

                }
            }
        });

        // Runtime permissions apply from API 23. Until RECORD_AUDIO is granted, initial is
        // deferred to onRequestPermissionsResult with request code 11.
        if (Build.VERSION.SDK_INT > 22) {
            if (checkSelfPermission(RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(RECORD_AUDIO);
                requestPermissions(new String[]{RECORD_AUDIO}, 11);

            } else {

                initial();
            }
        } else {
            initial();
        }


    }


    /**
     * Reads the "path_to_trim", "main" and "duration_to_trim" extras and wires the views; it must
     * finish before any listener fires, because the listeners use the views and mMediaPlayer set
     * here.
     */
    private void initial() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.audio_cutter));

            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Fonts.changeToolbarFont(toolbar, MusicPlayer.this);
        trim = (Button) findViewById(R.id.trim);
        path = getIntent().getStringExtra("path_to_trim");
        main = getIntent().getBooleanExtra("main", false);
        // Precondition: the intent must carry "path_to_trim"; a null path makes the File
        // constructor throw.
        File f = new File(path);
        name = f.getName();
        duration = getIntent().getIntExtra("duration_to_trim", 0);

        seekbar = (SeekBar) findViewById(R.id.seekBar1);
        mVisualizerView = (Visualizerview) findViewById(R.id.myvisualizerview);
        play_pause_but = (ImageView) findViewById(R.id.play_pause_button);
        seekBarLayout = (RelativeLayout) findViewById(R.id.seeklayout_new);
        min_dur = (TextView) findViewById(R.id.textView1);
        max_dur = (TextView) findViewById(R.id.textView2);
        curren_dur = (TextView) findViewById(R.id.textView3);

        play_pause_but.setOnClickListener(this);


        seekbar.setProgress(0);
        seekbar.setMax(duration);

        max_dur.setText(formatTime(duration));
        min_dur.setText("00:00:00");

        // The first run comes 100 ms later on the UI thread, after initial has returned and
        // initAudio has set mMediaPlayer. If the player is null at that point, the task does not
        // re-post itself and the loop stops.
        updateProgressBar();
        seekbar.setOnSeekBarChangeListener(this);
        // Range bar built in code with bounds 0..duration and added into seekBarLayout.
        seekBar = new RangeSeekBar<>(0, duration, MusicPlayer.this);
        seekBarLayout.addView(seekBar);
        seekBar.setOnRangeSeekBarChangeListener(this);
        trim.setOnClickListener(this);
        // Starts at the full length, so onClick can tell that no range has been chosen yet.
        prog_max = duration;
        prog_min = 0;


        initAudio();


        setTypeface();


    }

    /**
     * Applies the app fonts to the three time labels and the trim button.
     */
    private void setTypeface() {
        Fonts.setfont(MusicPlayer.this, min_dur);
        Fonts.setfont(MusicPlayer.this, max_dur);
        Fonts.setfont(MusicPlayer.this, curren_dur);
        Fonts.setButtonfont(MusicPlayer.this, trim);
    }

    /**
     * Returns the superclass result after handling the home button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // When the ad is ready, it is shown and mfinish_ is set so that onAdClosed finishes
            // the activity; otherwise the activity finishes at once.
            case android.R.id.home:
                if (adds.isLoaded()) {
                    adds.show();
                    mfinish_ = true;
                } else
                    finish();

                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called on the UI thread after a successful trim. When no ad is loaded, it does directly what
     * onAdClosed would have done.
     */
    private void showInterstitial() {
        if (adds != null && adds.isLoaded()) {
            adds.show();

        } else if (mfinish_) {
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(), Main.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            intent.putExtra("video", false);
            startActivity(intent);
        }

    }

    /**
     * Schedules one run of mUpdateTimeTask after 100 ms; the task re-posts itself from then on.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Each run syncs the position bar, the current-time label and the play/pause icon with the
     * player, then keeps playback inside prog_min..prog_max.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            if (mMediaPlayer != null) {
                long currentDuration = mMediaPlayer.getCurrentPosition();

                // Updating progress bar
                seekbar.setProgress((int) currentDuration);
                curren_dur.setText(formatTime((int) currentDuration));
                // Running this task again after 100 milliseconds
                mHandler.postDelayed(this, 100);
                if (mMediaPlayer.isPlaying())
                    play_pause_but.setImageDrawable(ContextCompat.getDrawable(MusicPlayer.this, R.drawable.ic_action_pause));
                else
                    play_pause_but.setImageDrawable(ContextCompat.getDrawable(MusicPlayer.this, R.drawable.ic_action_play));

                // Pauses when the position lands exactly on the range end.
                if (prog_max != 0)
                    if (prog_max == mMediaPlayer.getCurrentPosition())
                        mMediaPlayer.pause();


                // Once the position reaches or passes the end, it jumps back to the start and
                // pauses. For example, with range 5000..15000 and position 15020, the player seeks
                // to 5000 and both progress values become 5000.
                if (prog_max == mMediaPlayer.getCurrentPosition() || prog_max < mMediaPlayer.getCurrentPosition()) {
                    mMediaPlayer.seekTo(prog_min);
                    seekbar.setProgress(prog_min);
                    seekbar.setSecondaryProgress(prog_min);
                    mMediaPlayer.pause();
                    mVisualizer.setEnabled(true);
                }

            }
        }
    };

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatTime(long duration) {
        // Splits milliseconds into hours, minutes and seconds, with hours taken mod 24; for
        // example, 3,725,000 ms gives "01:02:05".
        int hours = (int) (TimeUnit.MILLISECONDS.toHours(duration) % 24);
        int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(duration) % 60);
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(duration) % 60);

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatTimeMillis(long duration) {
        // Same split as formatTime plus a millisecond field, the timestamp form passed to ffmpeg;
        // 83,456 ms gives "00:01:23.456".
        int hours = (int) (TimeUnit.MILLISECONDS.toHours(duration) % 24);
        int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(duration) % 60);
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(duration) % 60);

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%03d", hours, minutes, seconds, duration % 1000);
    }


    private void initAudio() {


        // Makes the hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // MediaPlayer.create returns null when the file cannot be opened or prepared, so the steps
        // below are skipped in that case.
        mMediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(path)));


        // Errors from setting up the visualizer or starting playback are caught and shown as a
        // toast holding the exception text.
        try {

            if (mMediaPlayer != null) {

                // The visualizer is attached to this player's audio session, then completion is
                // registered and playback starts.
                setupVisualizerFxAndUI();
                mVisualizer.setEnabled(true);
                mMediaPlayer.setOnCompletionListener(MusicPlayer.this);
                mMediaPlayer.start();
                play_pause_but.setImageDrawable(ContextCompat.getDrawable(MusicPlayer.this, R.drawable.ic_action_pause));

            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,e.toString(),Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Releases the player only when the activity is finishing, so playback state survives an
     * ordinary pause. The visualizer is released first because it is bound to the player's
     * session, and the null lets the update task stop.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (isFinishing() && mMediaPlayer != null) {
            mVisualizer.release();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


    private void setupVisualizerFxAndUI() {

        // Waveform capture at the largest supported capture size and half the maximum rate; each
        // capture is passed to mVisualizerView for drawing, and no FFT data is requested.
        mVisualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        mVisualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    @Override
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                      int samplingRate) {
                        mVisualizerView.updateVisualizer(bytes);
                    }

                    @Override
                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    }
                }, Visualizer.getMaxCaptureRate() / 2, true, false);
    }

    /**
     * Destination of copyAssets inside the app-private "users" directory.
     */
    File outFile;
    /**
     * Set from the "main" extra, false when absent.
     */
    boolean main = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trim:
                // A trim runs only once the range differs from the full file, meaning at least one
                // thumb has moved.
                if (prog_max != duration || prog_min != 0) {
                    SharedPreferences preferences = getSharedPreferences("location", Context.MODE_PRIVATE);
                    // The output folder comes from the "changed_loc" preference in the "location"
                    // file, with a folder under external storage as the default. This local path
                    // shadows the field, so the input file is reached through this.path.
                    String path = preferences.getString("changed_loc", Environment.getExternalStorageDirectory() + "/Video to Mp3 Extractor");
                    {
                        File folder = new File(path);
                        if (!folder.exists())
                            folder.mkdirs();
                        // The base name is the text before the first dot, so "my.song.mp3" gives
                        // "my".
                        String splited[] = name.split("\\.");
                        String base_name = splited[0];
                        // The extension is the text from the last dot: "song.flac" gives ".flac".
                        String extension = this.path.substring(this.path.lastIndexOf("."));
                        outputFile = new File(path + File.separator + base_name + extension);
                        // Pick the first free name: name, name-0, name-1, ...
                        int k = 0;
                        while (outputFile.exists()) {
                            outputFile = new File(path + File.separator + base_name + "-" + k + extension);
                            k++;
                        }
                    }
                    // Playback is paused before the dialog and the job start.
                    mMediaPlayer.pause();
                    ffmpegTask = new FfmpegTask();
                    ffmpegTask.execute();
                } else {
                    Toast.makeText(MusicPlayer.this, "Please Select Duration", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.play_pause_button:
                if (mMediaPlayer != null) {
                    // After completion, a press starts playback again and clears the flag.
                    if (finish) {
                        mMediaPlayer.start();
                        mVisualizer.setEnabled(true);

                        finish = false;
                    } else if (mMediaPlayer.isPlaying()) {
                        // Pausing also disables the visualizer, so the waveform stops updating.
                        mMediaPlayer.pause();
                        mVisualizer.setEnabled(false);
                    } else {
                        mMediaPlayer.start();
                        mVisualizer.setEnabled(true);
                    }
                }
                break;


        }
    }

    /**
     * Runs the ffmpeg trim on its own thread. Looper.prepare gives it a message queue, which is
     * quit once the job has returned, so Looper.loop() returns and the thread ends. A job that
     * fails to run is reported as not started.
     */
    private void ffmpegJob(final File fileToConvert) {
        // The thread reads prog_min, prog_max and outputFile as they stand when it runs.
        new Thread(new Runnable() {

            @Override
            public void run() {

                Looper.prepare();
                ShellHelper.ShellCallback callback = new JobCallback();
                try {
                    if (ffmpeg != null) {
                        // The start and the length both use formatTimeMillis, which is the time
                        // form this job passes to the trimmer.
                        final String from = formatTimeMillis(prog_min);
                        // ffmpeg receives a start time and a length, not an end time: for range
                        // 5000..15000 ms this is from "00:00:05.000" and length "00:00:10.000".
                        String length = formatTimeMillis(prog_max - prog_min);

                        // The callback receives every line of shell output and the exit value from
                        // the trimmer.
                        ffmpeg.Trim_audio_other(fileToConvert, outputFile, from, length, callback);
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
     * Called on the job thread for each output line. A "Duration: 00:03:25.47" line sets
     * totSeconds to 205, and a "time=00:00:10.60" line sets currentTime to 11. The dialog is
     * updated only once a Duration line has been seen.
     */
    private void getAudioJobProgress(String text) {
        Matcher matcher;
        Pattern pattern = Pattern.compile("Duration: (..):(..):(..)\\.(..)");
        matcher = pattern.matcher(text);
        if (matcher.find()) {
            totSeconds = getTotSeconds(matcher);
        }
        Pattern pattern1 = Pattern.compile("time=(..):(..):(..)\\.(..)");
        matcher = pattern1.matcher(text);
        if (matcher.find()) {
            currentTime = getTotSeconds(matcher);
        }
        if (totSeconds != 0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // The maximum is the selected length in whole seconds, cast down: 5000..15000
                    // gives 10, and 5500..15000 gives 9.
                    dialogP.setMax((int) ((prog_max / 1000.0) - (prog_min / 1000.0)));
                    dialogP.setProgress(currentTime);
                }
            });


        }
    }

    /**
     * Adds hours, minutes and seconds, rounding the hundredths group up only when it is above 50:
     * "00:01:02.75" gives 63, while "00:01:02.50" gives 62. Each group must hold two digits or
     * parseInt throws.
     */
    private int getTotSeconds(Matcher matcher1) {

        int hours = Integer.parseInt(matcher1.group(1));
        int minutes = Integer.parseInt(matcher1.group(2));
        int seconds = Integer.parseInt(matcher1.group(3));
        int remainder = Integer.parseInt(matcher1.group(4));
        int tot = (int) (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + (seconds));
        if (remainder > 50)
            tot = tot + 1;

        return tot;

    }


    /**
     * Dragging the position bar leaves the player position as it is.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }


    /**
     * Stops the update loop while the user drags, so the task does not move the thumb under the
     * finger; onStopTrackingTouch starts it again.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        updateProgressBar();
    }

    /**
     * Moving the start thumb seeks to the new start. Moving the end thumb seeks 1000 ms before the
     * new end, so the user hears the last second before the update task loops back; an end of
     * 20000 seeks to 19000. If both thumbs change, the end seek is done last.
     */
    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
        if (prog_min != minValue) {

            mMediaPlayer.seekTo(minValue);
        }
        if (prog_max != maxValue) {
            mMediaPlayer.seekTo(maxValue - 1000);
        }
        max_dur.setText(formatTime(maxValue));
        min_dur.setText(formatTime(minValue));
        prog_min = minValue;
        prog_max = maxValue;
        seekbar.setSecondaryProgress(minValue);
        seekbar.setProgress(minValue);

    }


    /**
     * True when an ad was shown for leaving rather than after a trim; onAdClosed and
     * showInterstitial read it.
     */
    boolean mfinish_ = false;

    /**
     * Only sets the flag that the play button reads.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        finish = true;

    }

    /**
     * Receives output lines and the final status from the trimmer on the job thread, so any UI
     * work goes through runOnUiThread.
     */
    private class JobCallback implements ShellHelper.ShellCallback {
        @Override
        public void shellOut(String msg) {
            // Every output line goes to the progress parser.
            getAudioJobProgress(msg);
        }

        @Override
        public void processComplete(final int exitValue) {

            // Called on the ffmpeg thread: only a zero exit counts as success. The new file is
            // then passed to the media scanner so other apps can see it, and the ad or next screen
            // is opened on the UI thread. A failed run that Cancel has not already closed is
            // reported as not started.
            if (exitValue == 0) {
                dialogP.dismiss();
                ActivityS2.scanMedia(MusicPlayer.this, new String[]{outputFile.getAbsolutePath()},
                        new String[]{"audio/*"});
                // Result code 100 is returned to the activity that started this one.
                setResult(100);
                if (MusicPlayer.this != null) {
                    MusicPlayer.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitial();


                        }
                    });
                }
            } else if (dialogP.isShowing()) {
                processNotStartedCheck(false);
            }
        }

        /**
         * When started is false, it dismisses the progress dialog and shows the "please try" toast
         * on the UI thread; when started is true, it does nothing.
         */
        @Override
        public void processNotStartedCheck(final boolean started) {

            if (!started) {
                if (MusicPlayer.this != null) {
                    MusicPlayer.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogP.dismiss();
                            Toast.makeText(MusicPlayer.this, getResources().getString(R.string.please_try), Toast.LENGTH_SHORT).show();


                        }
                    });

                }
            }
        }
    }

    /**
     * Shows a non-cancelable dialog while copyAssets runs off the UI thread, then shows a confirm
     * dialog naming outputFile. OK starts FfmpegTask, so outputFile must already be set.
     */
    public class CopyFfmpeg extends AsyncTask<Void, Void, Void> {
        Dialog dialog;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MusicPlayer.this);
            pd.setMessage(getResources().getString(R.string.processing));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            copyAssets();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread once the copy returns.
            pd.dismiss();
            dialog = new Dialog(MusicPlayer.this);
            dialog.setContentView(R.layout.confirm_convert);
            dialog.setCancelable(false);

            dialog.setTitle(getResources().getString(R.string.conversion));


            TextView tv_dest = (TextView) dialog.findViewById(R.id.destination);
            Button ok_button = (Button) dialog.findViewById(R.id.button_ok1);
            Button cancel_button = (Button) dialog.findViewById(R.id.button_folder_cancel1);

            tv_dest.setText(getResources().getString(R.string.destiny) + outputFile.toString());
            dialog.show();


            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }

            });
            // Starts the trim through the same FfmpegTask path that the trim button uses.
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ffmpegTask = new FfmpegTask();
                    ffmpegTask.execute();

                    dialog.dismiss();

                }
            });

        }
    }

    /**
     * Lists the entries at the asset root and, once per entry, copies the asset named file1 into
     * outFile in the app-private "users" directory.
     */
    private void copyAssets() {

        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
        }
        int lengt = files.length;
        for (int i = 0; i < lengt; i++) {
            InputStream in;

            OutputStream out = null;
            try {
                in = assetManager.open("file1");
                // getDir returns the app-private directory, creating it if needed.
                File outDir = getDir("users", Context.MODE_PRIVATE);
                if (!outDir.exists()) {
                    outDir.mkdirs();
                }//Make dir if it doesn't exist
                outFile = new File(outDir + File.separator + "/file1");
                out = new FileOutputStream(outFile);
                copyFile(in, out);
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch (IOException e) {
            }


        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1, writing only the bytes read in each pass; the
     * caller closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    // permission request implementation
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles request code 11 from onCreate. A grant runs initial; a denial or an empty result
        // array finishes the activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initial();
            } else {
                finish();
            }
        }
    }

    /**
     * Mirrors the home button: shows the ad and marks mfinish_ when the ad is loaded, otherwise
     * goes back normally.
     */
    @Override
    public void onBackPressed() {
        if (adds.isLoaded()) {
            adds.show();
            mfinish_ = true;
        } else
            super.onBackPressed();
    }

    /**
     * Creates the trimmer and starts ffmpegJob. doInBackground returns right after the job thread
     * starts, so completion is reported through JobCallback, not onPostExecute. A trimmer that
     * cannot be created is reported as not started.
     */
    private class FfmpegTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {

            try {
                // A new trimmer is built for each run and stored in the field, so the Cancel
                // button can reach its process.
                ffmpeg = new FfmpegTrimmer(MusicPlayer.this);

                ffmpegJob(new File(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                new JobCallback().processNotStartedCheck(false);
            } catch (IOException e) {
                e.printStackTrace();
                new JobCallback().processNotStartedCheck(false);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so dialogP exists before
            // any job callback touches it.
            dialogP = new ProgressDialog(MusicPlayer.this);
            dialogP.setMessage(getResources().getString(R.string.destiny) + ":" + outputFile);
            dialogP.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogP.setCancelable(false);
            // Cancel acts only once the ffmpeg process exists. It kills the process, closes the
            // dialog, deletes the partial output, and shows the ad with mfinish_ set so that
            // closing the ad finishes the activity.
            dialogP.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ffmpeg != null && ffmpeg.process != null) {
                        ffmpeg.process.destroy();
                        dialogP.dismiss();
                        if (outputFile.exists())
                            outputFile.delete();
                        if (adds.isLoaded()) {
                            mfinish_ = true;
                            adds.show();
                        }
                    }
                }
            });


            dialogP.show();


        }

        /**
         * Runs right after the job thread has started, long before the trim ends.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


        }
    }

}

/*
 * Plays a chosen video, lets the user pick a start and end with a range bar, and writes that
 * stretch to a new file through FfmpegTrimmer. onCreate loads the video either from intent extras
 * or from AlbumWiseVideos.videoList at the given position. Range changes keep prog_min/prog_max
 * and the trim_min/trim_length strings current. The trim button or the save menu opens a progress
 * dialog, then trim() picks an unused output file and FfmpegTask starts a worker thread.
 * JobCallback turns the tool's output lines into dialog progress and, on exit code 0, shows the
 * interstitial, posts a notification and hands the file to ActivityS2.scanMedia. mfinish_ decides
 * whether closing the ad ends this screen or returns to Main.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Video_cutter extends AppCompatActivity implements MediaPlayer.OnCompletionListener, View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener, RangeSeekBar.OnRangeSeekBarChangeListener<Integer>, View.OnClickListener {

	VideoView video_view;
	MenuItem trim_item, merge_item;
	SeekBar seekbar, seekbar_of_audio;
	TextView audio_min_dur, audio_max_dur;
	TextView audio_name;
	ImageView ico_play;
	ImageView back;
	/**
	 * Seconds of output written so far, parsed from the "time=" lines and used as the dialog's
	 * progress.
	 */
	int currentTime;
	TextView min_dur1, max_dur, min_dur, name_of_video;
	ProgressDialog progDialog;
	RelativeLayout seekBarLayout, ide;
	RangeSeekBar<Integer> seekBar, seekBar_audio;
	/**
	 * finish is set when playback completes. When mfinish_ is true, closing the ad only finishes
	 * this activity; when it is false, closing the ad restarts Main with the EXIT and video
	 * extras.
	 */
	boolean finish = false, mfinish_ = false;
	Handler mHandler = new Handler(), mHandler1 = new Handler();
	FfmpegTrimmer ffmpeg = null;
	FfmpegTask ffmpegTask;
	Button trim;
	/**
	 * totSeconds is the input length in seconds, parsed from the "Duration:" line; it stays 0
	 * until that line is seen, and progress updates wait for it.
	 */
	int second, first,third, totSeconds, position;
	/**
	 * prog_min and prog_max are the selected range in milliseconds; prog_max is also the point
	 * where preview playback pauses.
	 */
	int prog_max, prog_min, vid_dur, duration_of_audio, audio_prog_max;
	/**
	 * trim_min and trim_length are passed to the trimmer as the start offset and the length of the
	 * cut.
	 */
	String trim_min, path_of_audio, name_of_audio, extension, trim_length, video_path, video_name;
	File aud_path, store_location, f1, file1;
	/**
	 * Length of the selection in ms, taken when a trim starts; the dialog max is this value
	 * divided by 1000, in seconds.
	 */
	int audio_prog_min = 0, prog_total;
	RelativeLayout seekBarLayout_audio;
	boolean is_trim_audio, is_trim_vid, has_audio;
	boolean trim_with_audio = false;
	int merge_int_var = 0;
	LinearLayout adView_lin;
	InterstitialAd adds;
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 means the screen was not opened from the album list.
		position = getIntent().getIntExtra("position", -1);
		setContentView(R.layout.activity_video_cutter);
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		trim = (Button) findViewById(R.id.trim);
		trim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Cancelling kills the running process, deletes the partial output, and, if an ad
				// is ready, shows it with mfinish_ set so that closing the ad ends this screen.
				progDialog = new ProgressDialog(Video_cutter.this);
				progDialog
						.setMessage("Please wait while progressing...");
				progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progDialog.setCancelable(false);
				progDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								progDialog.dismiss();
								if (ffmpeg.process != null)
									ffmpeg.process.destroy();
								if (store_location.exists())
									store_location.delete();
								if (adds.isLoaded()) {
									adds.show();
									mfinish_ = true;
								}
							}
						});

				progDialog.show();
				// Set before trim() because the progress callbacks read it to size the dialog.
				prog_total = (prog_max - prog_min);
				trim();
			}
		});

		if (toolbar != null) {
			toolbar.setTitle(getResources().getString(R.string.video_cutter));
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		adds=new InterstitialAd(this);
		adds.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest1 = new AdRequest.Builder().build();
		adds.loadAd(adRequest1);
		adds.setAdListener(new AdListener() {
			@Override
			public void onAdClicked() {
			}
			@Override
			public void onAdClosed() {
				// Reached after an ad shown from cancel, home, back or a finished trim; only the
				// cancel, home and back paths set mfinish_.
				if (mfinish_)
					finish();
				else {
					Intent intent = new Intent(getApplicationContext(),
							Main.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXIT", true);
					intent.putExtra("video", true);
					startActivity(intent);
				}
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
			@Override
			public void onAdLeftApplication() {
			}
			@Override
			public void onAdLoaded() {
			}
			@Override
			public void onAdOpened() {
			}
		});
		name_of_video = (TextView) findViewById(R.id.videotittle);
		video_view = (VideoView) findViewById(R.id.videoView1);
		ide = (RelativeLayout) findViewById(R.id.ide);
		ico_play = (ImageView) findViewById(R.id.pl_icon);
		seekbar = (SeekBar) findViewById(R.id.seekBar1);
		seekBarLayout = (RelativeLayout) findViewById(R.id.seeklayout_new);
		min_dur = (TextView) findViewById(R.id.min_dur);
		max_dur = (TextView) findViewById(R.id.max_dur);
		min_dur1 = (TextView) findViewById(R.id.min_dur1);
		min_dur1.setText("00:00:00");

		Bundle bundle = getIntent().getExtras();
		String filePath = bundle.getString("videoPath");
		int videoDuration = bundle.getInt("videoDuration");
		String videoName = bundle.getString("videoName");
		String mimeType = bundle.getString("videoMimetype");
		if(filePath!=null&&videoName!=null){
			vid_dur = videoDuration;
			video_path = filePath;
			video_name = videoName;
			// The output extension is the subtype of the MIME type; for example, "video/mp4" gives
			// "mp4".
			String mimeParts[] = mimeType.split("\\/");
			extension = mimeParts[mimeParts.length - 1];

			video_view.setVideoPath(video_path);
			video_view.setOnCompletionListener(this);
			video_view.setOnTouchListener(this);
			seekbar.setProgress(0);
			seekbar.setMax(vid_dur);
			updateProgressBar();
			seekbar.setOnSeekBarChangeListener(this);
			// The range starts at 0..vid_dur in milliseconds, so with no change the whole video is
			// trimmed.
			seekBar = new RangeSeekBar<Integer>(0, vid_dur, this);
			seekBarLayout.addView(seekBar);
			seekBar.setOnRangeSeekBarChangeListener(this);
			prog_max = vid_dur;
			min_dur.setText("00:00:00");
			max_dur.setText(formatTime(vid_dur));
			trim_min = "00:00.000";
			trim_length = formatTime(vid_dur );
		}
		// If the extras and the album position are both present, this block runs second and its
		// values win.
		if(position!=-1&&AlbumWiseVideos.videoList!= null){
			vid_dur = (int) AlbumWiseVideos.videoList.get(position).getDuration();
			video_path = AlbumWiseVideos.videoList.get(position).getMoviePath();
			video_name = AlbumWiseVideos.videoList.get(position).getTitle();
			name_of_video.setText(video_name);
			String mimeParts[] = AlbumWiseVideos.videoList.get(position).getMimeType().split("\\/");
			extension = mimeParts[mimeParts.length - 1];
			video_view.setVideoPath(video_path);
			video_view.setOnCompletionListener(this);
			video_view.setOnTouchListener(this);
			seekbar.setProgress(0);
			seekbar.setMax(vid_dur);
			updateProgressBar();
			seekbar.setOnSeekBarChangeListener(this);
			seekBar = new RangeSeekBar<Integer>(0, vid_dur, this);
			seekBarLayout.addView(seekBar);
			seekBar.setOnRangeSeekBarChangeListener(this);
			prog_max = vid_dur;
			min_dur.setText("00:00:00");
			max_dur.setText(formatTime(vid_dur));
			trim_min = "00:00.000";
			trim_length = formatTime(vid_dur );
		}

		setTypeface();
	}
	private void setTypeface(){
		Fonts.setfont(this, min_dur);
		Fonts.setfont(this, min_dur1);
		Fonts.setfont(this, max_dur);
		Fonts.setfont(this, name_of_video);
	}
	private void showInterstitial() {
		// Show the ad if it's ready, otherwise leave this screen directly.
		if (adds != null&&adds.isLoaded()) {
			adds.show();
		} else {
			if (mfinish_)
				finish();
			else {
				Intent intent = new Intent(getApplicationContext(),
						Main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXIT", true);
				intent.putExtra("video", true);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The task reschedules itself every 100 ms, so it should be started only once per stop;
	 * onStartTrackingTouch and onDestroy remove it.
	 */
	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Every 100 ms, shows the current position, shows the play icon only while paused, and moves
	 * the seek bar. Once playback reaches or passes prog_max, the end of the selection, it pauses
	 * the video.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			int currentPosition = video_view.getCurrentPosition();
			min_dur1.setText(formatTime(currentPosition));
			if (video_view.isPlaying()) {
				ico_play.setVisibility(View.GONE);
			} else
				ico_play.setVisibility(View.VISIBLE);

			seekbar.setProgress(currentPosition);
			mHandler.postDelayed(this, 100);
			if (prog_max != 0
					&& ((prog_max == video_view.getCurrentPosition()) || (prog_max < video_view
							.getCurrentPosition())))
				video_view.pause();
		}
	};

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String formatTimeMillis(long millis) {
		String hms = String.format(Locale.ENGLISH,
				"%02d:%02d:%02d.%03d",
				TimeUnit.MILLISECONDS.toHours(millis)
						% TimeUnit.DAYS.toHours(1),
				TimeUnit.MILLISECONDS.toMinutes(millis)
						% TimeUnit.HOURS.toMinutes(1),
				TimeUnit.MILLISECONDS.toSeconds(millis)
						% TimeUnit.MINUTES.toSeconds(1), millis % 1000);
		return hms;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String formatTime(long millis) {
		String hms = String.format(Locale.ENGLISH, "%02d:%02d:%02d",
				TimeUnit.MILLISECONDS.toHours(millis)
						% TimeUnit.DAYS.toHours(1),
				TimeUnit.MILLISECONDS.toMinutes(millis)
						% TimeUnit.HOURS.toMinutes(1),
				TimeUnit.MILLISECONDS.toSeconds(millis)
						% TimeUnit.MINUTES.toSeconds(1));
		return hms;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		finish = true;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (video_view.isPlaying()) {
			video_view.pause();
		} else {
			video_view.seekTo(prog_min);
			video_view.start();
		}
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the 100 ms refresh while the user drags, so the task does not fight the thumb.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		updateProgressBar();
	}

	@Override
	public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
			Integer minValue, Integer maxValue) {
		// Only a thumb that moved causes a seek. Moving the end thumb seeks one second before it,
		// so playing shows the last second of the cut; an end of 20000 ms seeks to 19000.
		if (prog_min != minValue) {
			min_dur.setText(formatTime(minValue));
			min_dur1.setText(formatTime(minValue));
			video_view.seekTo(minValue);
		}
		if (prog_max != maxValue) {
			max_dur.setText(formatTime(maxValue));
			video_view.seekTo(maxValue - 1000);
		}

		prog_min = minValue;
		prog_max = maxValue;
		seekbar.setSecondaryProgress(minValue);

		trim_min = formatTime(minValue);
		// The length of the range, e.g. 5000..20000 ms gives trim_min "00:00:05" and trim_length
		// "00:00:15".
		trim_length = formatTime(maxValue - minValue);
		seekbar.setProgress(minValue);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		}
	}

	/**
	 * Pauses playback, resolves the output folder from the "changed_loc" preference (default: a
	 * folder on external storage), creates it if needed, then starts the job.
	 */
	private void trim() {
		if (video_view.isPlaying())
			video_view.pause();

		SharedPreferences sharedPref = getSharedPreferences("location",
				Context.MODE_PRIVATE);
		String location = sharedPref
				.getString(
						"changed_loc",
						Environment.getExternalStorageDirectory()
								+ "/Video to Mp3 Extractor");
		aud_path = new File(location);
		if (!aud_path.exists()) {
			aud_path.mkdirs();
		}
		
		// Pick a file name that doesn't exist yet by prefixing a counter
		int j = 0;
		store_location = new File(aud_path.getAbsolutePath() + File.separator
				+ video_name + "." + extension);
		// For example, if "clip.mp4" and "1_clip.mp4" exist, the output becomes "2_clip.mp4".
		while (store_location.exists()) {
			j++;
			store_location = new File(aud_path.getAbsolutePath()
					+ File.separator + j + "_" + video_name + "." + extension);
		}

		ffmpegTask = new FfmpegTask();
		ffmpegTask.execute();
	}

	/**
	 * onPreExecute builds the trimmer on the UI thread before doInBackground runs; an IOException
	 * is only printed.
	 */
	private class FfmpegTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				ffmpeg = new FfmpegTrimmer(Video_cutter.this);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... strings) {
			// ffmpegJob only starts a thread, so this returns at once; the end of the job is
			// signalled through JobCallback, not onPostExecute.
			File src_file = new File(video_path);
			ffmpegJob(src_file);
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
		}
	}

	private void ffmpegJob(final File fileToConvert) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The looper is quit once trimvideo_withaudio returns, so Looper.loop() returns and
				// the thread ends.
				Looper.prepare();
				ShellHelper.ShellCallback sc = new JobCallback();
				ffmpeg.trimvideo_withaudio(fileToConvert, store_location, sc, trim_min, trim_length);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/* implements ShellCallback */
	private class JobCallback implements ShellHelper.ShellCallback {
		@Override
		public void shellOut(String msg) {
			getAudioJobProgress(msg);
		}

		@Override
		public void processComplete(final int exitValue) {
			// Exit value 0 is success; any other closes the dialog and drops the partial output.
			if (exitValue == 0) {
				Video_cutter.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
				showInterstitial();

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Video_cutter.this);
				NotificationManager mNotifyMgr = (NotificationManager) Video_cutter.this.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Tapping the notification opens the output as video through a FileProvider URI,
				// with read permission granted to the viewer.
				Uri videoUri = FileProvider.getUriForFile(Video_cutter.this, "com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter.fileprovider",store_location);
				intent.setDataAndType(videoUri, "video/*");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				PendingIntent pendingIntent = PendingIntent.getActivity(Video_cutter.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(pendingIntent);
				mBuilder.setAutoCancel(true);
				mBuilder.setSmallIcon(R.mipmap.ic_launcher);
				mBuilder.setContentTitle(getResources().getString(R.string.app_name));
				mBuilder.setContentText(getResources().getString(R.string.suc_trim_video));
				// A fixed id of 1 makes each successful trim replace the previous notification.
				mNotifyMgr.notify(1, mBuilder.build());
					}});
				if (Video_cutter.this != null) {
					Video_cutter.this.progDialog.dismiss();
					ActivityS2.scanMedia(Video_cutter.this, new String[] {
							store_location.getAbsolutePath()},
							new String[] { "video/*" });
				}

			} else {
				processNotStartedCheck(false);
				store_location.delete();
			}
		}

		@Override
		public void processNotStartedCheck(final boolean created) {
			if (!created) {
				if (Video_cutter.this != null) {
					Video_cutter.this.progDialog.dismiss();
				}
			}
		}
	}

	/**
	 * For example, "Duration: 00:01:30.52" sets totSeconds to 91 and "time=00:00:10.40" sets
	 * currentTime to 10. For a 5000..20000 ms selection the dialog max is 15, so progress is
	 * measured against the selected length, not the whole input.
	 */
	private void getAudioJobProgress(String line) {
		Pattern p = Pattern.compile("Duration: (..):(..):(..)\\.(..)");
		Matcher m = p.matcher(line);
		if (m.find()) {
			totSeconds = getTotSeconds(m);
		}
		Pattern p1 = Pattern.compile("time=(..):(..):(..)\\.(..)");
		Matcher m1 = p1.matcher(line);
		if (m1.find()) {
			currentTime = getTotSeconds(m1);
		}
		if (totSeconds != 0)
			Video_cutter.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progDialog.setMax(prog_total/1000);
					progDialog.setProgress(currentTime);
				}
			});

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int getTotSeconds(Matcher m) {
		int hours = Integer.parseInt(m.group(1));
		int minutes = Integer.parseInt(m.group(2));
		int seconds = Integer.parseInt(m.group(3));
		int miliseconds = Integer.parseInt(m.group(4));
		int totalSecs = (int) (TimeUnit.HOURS.toSeconds(hours)
				+ TimeUnit.MINUTES.toSeconds(minutes) + seconds);
		if (miliseconds > 50)
			totalSecs++;
		return totalSecs;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		// Same flow as the trim button: build the cancellable dialog, record the selection length,
		// start the trim.
		case R.id.save:
			progDialog = new ProgressDialog(Video_cutter.this);
			progDialog.setMessage("Please wait while progressing...");
			progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progDialog.setCancelable(false);
			progDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							progDialog.dismiss();
							if (ffmpeg.process != null)
								ffmpeg.process.destroy();
							if (store_location.exists())
								store_location.delete();
							if (adds.isLoaded()) {
								adds.show();
								mfinish_ = true;
							}
						}
					});

			progDialog.show();
			prog_total = (prog_max - prog_min);
			trim();
			break;
			case android.R.id.home:
				// mfinish_ is set first so closing the ad finishes this activity instead of going
				// to Main.
				mfinish_ = true;
				if (adds.isLoaded()) {
					adds.show();
					mfinish_ = true;
				}
				else{
					finish();
				}
				break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.video_cutter, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onBackPressed() {
		// The activity finishes right after the ad is shown, without waiting for the ad to close.
		if (adds.isLoaded()) {
			adds.show();
			mfinish_ = true;
			finish();
		} else {
			super.onBackPressed();
		}
	}
}

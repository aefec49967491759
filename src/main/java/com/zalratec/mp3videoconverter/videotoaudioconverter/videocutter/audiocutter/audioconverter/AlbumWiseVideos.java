/*
 * Lists the videos of one MediaStore bucket, named by the launching intent's "Bucket name" extra,
 * as rows showing a thumbnail, title, date, time, size and duration. onCreate sets up the toolbar
 * and banner ad, then starts LoadData, which queries MediaStore off the main thread in the order
 * held by name and hands the list to a fresh VideoListAdapter. The sort menu items change name and
 * rerun LoadData. Tapping a row stores its path in the static path field and opens the screen
 * returned by rowTarget with the path and position. The static videoList is shared by LoadData,
 * Thumbloader and the adapter code.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AlbumWiseVideos extends AppCompatActivity implements AdapterView.OnItemClickListener {
    String bucketName;
    Toolbar toolbar;
    /**
     * Static, so it outlives this instance; each LoadData run replaces it with a new list rather
     * than clearing it.
     */
    static ArrayList<Video> videoList;
    ListView album_wise_gridview;
    Thumbloader thumbload;
    static String path;
    /**
     * Set to the current instance in onCreate, which exposes this activity through a static field.
     */
    public static Activity awv;
    int ps;
    VideoListAdapter videoListAdapter;
    private AdView mAdView;
    String sorting = "recent";
    /**
     * Sort key read by LoadData: "recent", "az", "za" or "duration", compared ignoring case.
     */
    String name = "recent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_wise_videos);
        awv = this;
        album_wise_gridview = (ListView) findViewById(R.id.album_wise_images_gridview);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.select_video);
        setSupportActionBar(toolbar);
        Fonts.changeToolbarFont(toolbar, this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        album_wise_gridview.setItemsCanFocus(true);
        thumbload = new Thumbloader();
        Bundle extras = getIntent().getExtras();
        // Precondition: the launching intent must carry extras with a "Bucket name" string, or
        // this line fails before any loading starts.
        bucketName = extras.getString("Bucket name");
        album_wise_gridview.setOnItemClickListener(this);
        SharedPreferences sp = getSharedPreferences("SortingOder", MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        // Each launch resets the stored "odertype" to "recent"; commit writes synchronously, so
        // the value is in place before the menu code reads it.
        spe.putString("odertype", sorting);
        spe.commit();
        // An empty list is set first, so code that runs before LoadData finishes sees zero videos
        // rather than null.
        videoList = new ArrayList<Video>();
        new LoadData().execute();
    }


    /**
     * The screen that a row opens with the video's "position"; AlbumWiseVideos_2 opens the
     * converter instead.
     */
    Class<?> rowTarget() {
        return Video_cutter.class;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_albumwiseimages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        SharedPreferences sp1 = getSharedPreferences("SortingOder", MODE_PRIVATE);
        String localDisplayorValue = sp1.getString("odertype", null);
        // "odertype" is written in every onCreate, so this normally runs and takes name from the
        // "name" key, defaulting to "recent" when that key is absent.
        if (localDisplayorValue != null) {
            name = sp1.getString("name", "recent");
        }
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar's up arrow acts like the back button.
                onBackPressed();
                return true;
            case R.id.menu_sort_by_az:
                name = "az";
                // Each sort choice sets name first, because the new LoadData reads it from
                // doInBackground; the old adapter is replaced when the task finishes.
                new LoadData().execute();
                return true;
            case R.id.menu_sort_by_za:
                name = "za";
                new LoadData().execute();
                return true;
            case R.id.menu_sort_by_duration:
                name = "duration";
                new LoadData().execute();
                return true;
            case R.id.menu_sort_recent:
                name = "recent";
                new LoadData().execute();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Reloads videos of the bucket named by bucketName in the order chosen by name, showing a
     * progress dialog while the query runs off the main thread.
     */
    public class LoadData extends AsyncTask<String, Void, String> {
        private ProgressDialog mDialog;

        protected void onPreExecute() {
            try {

                mDialog = new ProgressDialog(AlbumWiseVideos.this);
                mDialog.setMessage(getResources().getString(R.string.loading));
                // Not cancelable, so the user cannot dismiss the dialog while the query is still
                // running.
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected String doInBackground(String... args) {

            try {
                // Matches rows whose bucket display name equals bucketName, passed as a bound
                // argument rather than spliced into the SQL.
                String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
                String[] selectionArgs = {bucketName};
                File f = new File(bucketName);
                String filenamepath = f.getAbsolutePath();
                Uri uri = Uri.parse(filenamepath);
                videoList = new ArrayList<Video>();
                String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.DATA};
                String sortOrder = "";
                // Maps name to an SQL ORDER BY clause. For example, "za" gives DISPLAY_NAME DESC,
                // and "recent" puts the newest DATE_TAKEN first.
                if (name.equalsIgnoreCase("recent")) {
                    sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
                } else if (name.equalsIgnoreCase("az")) {
                    sortOrder = MediaStore.Images.Media.DISPLAY_NAME + " ASC";
                } else if (name.equalsIgnoreCase("za")) {
                    sortOrder = MediaStore.Images.Media.DISPLAY_NAME + " DESC";
                } else if (name.equalsIgnoreCase("duration")) {
                    sortOrder = MediaStore.Video.Media.DURATION + " DESC";
                }


                String id[] = {MediaStore.Video.Thumbnails.DATA};

                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);

                if (cursor != null && cursor.moveToFirst()) {

                    do {
                        // Each video needs its own thumbnail query keyed by its _ID, so one bucket
                        // of n videos costs n + 1 queries.
                        int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));

                        Cursor thumbnails = getContentResolver().query(
                                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                id, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[]{String.valueOf(videoId)}, null);

                        // Video is built from the current row of both cursors; the thumbnail
                        // cursor is closed right after, so Video must copy what it needs in its
                        // constructor.
                        Video video1 = new Video(cursor, thumbnails, AlbumWiseVideos.this);
                        videoList.add(video1);

                        thumbnails.close();
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            try {
                // Runs on the main thread after doInBackground, so the dialog is dismissed and the
                // new adapter is attached there.
                mDialog.cancel();
                // The adapter is given the list object that exists now; a later LoadData assigns a
                // new list and builds another adapter.
                videoListAdapter = new VideoListAdapter(AlbumWiseVideos.this, videoList);
                album_wise_gridview.setAdapter(videoListAdapter);
                album_wise_gridview.invalidateViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public class VideoListAdapter extends BaseAdapter {

        RelativeLayout rl;
        private final Context context;
        private final ArrayList<Video> videoList;
        Typeface typeface;

        public VideoListAdapter(Context context, ArrayList<Video> videoList) {
            this.context = context;
            this.videoList = videoList;
            typeface = Fonts.loadfont(context);
        }

        @Override
        public int getCount() {
            return videoList.size();
        }

        @Override
        public Object getItem(int position) {
            return videoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; no stable MediaStore id is used here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // ViewHolder pattern: views are looked up and fonts applied only when a row is first
            // inflated; recycled rows reuse the holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.album_wise_video_single, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.durations = (TextView) convertView.findViewById(R.id.durations);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.size = (TextView) convertView.findViewById(R.id.size);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbimage);
                holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.ll1);
                convertView.setTag(holder);

                holder.title.setTypeface(typeface);
                holder.durations.setTypeface(typeface);
                holder.date.setTypeface(typeface);
                holder.size.setTypeface(typeface);
                holder.time.setTypeface(typeface);


            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Video video = (Video) getItem(position);

            // The listener is set again on every bind because a recycled row may now show a
            // different position; position is final, so each listener keeps its own index.
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rl = (RelativeLayout) v;
                    // Stored in the static path and ps fields before launching, so this screen
                    // remembers which row was picked last.
                    path = videoList.get(position).getMoviePath();
                    ps = position;
                    Intent intent = new Intent(AlbumWiseVideos.this, rowTarget());
                    intent.putExtra("videopath", path);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });

            if (video.getMoviePath() != null) {
                // Shows whatever bitmap Thumbloader stored, possibly null, until Glide replaces it
                // with a 200x200 center-cropped frame decoded from the file.
                holder.thumbnail.setImageBitmap(video.getThumb());
                Uri uri = Uri.fromFile(new File(video.getMoviePath()));
                Glide.with(AlbumWiseVideos.this)
                        .load(uri)
                        .override(200, 200) // resizes the image to these dimensions (in pixel)
                        .centerCrop()
                        .placeholder(getResources().getDrawable(R.mipmap.ic_launcher)) // the chosen placeholder
                        .into(holder.thumbnail); // the view in which the image will be loaded
            }
            holder.title.setText(video.getTitle());
            holder.title.setText(video.getTitle());

            String path = video.getMoviePath();
            File file = new File(path);
            // File.lastModified returns 0 when the file cannot be read, so such a row shows the
            // epoch date.
            Date lastModDate = new Date(file.lastModified());
            String date = new SimpleDateFormat("MMMM dd, yyyy").format(lastModDate);
            // "hh" and "aaa" give a 12-hour clock with an AM/PM marker, for example "03:45 PM".
            String time = new SimpleDateFormat("hh:mm aaa").format(lastModDate);

            holder.date.setText(date);
            holder.size.setText(readableFileSize(video.getSize()));

            String dura = timeconvert(video.getDuration());
            holder.durations.setText(dura);
            holder.title.setText(video.getTitle());
            holder.date.setText(date);
            holder.time.setText(time);
            holder.durations.setText(dura);

            return convertView;
        }

    }

    public static String readableFileSize(long size) {
        // Sizes of zero or less show as "0" with no unit, which also keeps Math.log10 away from
        // zero and negative input.
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Picks the unit from the base-1024 logarithm. For example, 1536 bytes gives
        // log10(1536)/log10(1024) ≈ 1.06, truncated to 1, then 1536/1024 = 1.5 and "1.5 KB"; 500
        // bytes gives 0 and "500 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public String timeconvert(long time) {

        // Each field is reduced to its clock range. For example, 3,725,000 ms gives 1 hour, 62 %
        // 60 = 2 minutes and 3725 % 60 = 5 seconds, so "01:02:05". Hours wrap at 24, so 25 hours
        // shows as "01:00:00".
        int hr = (int) TimeUnit.MILLISECONDS.toHours(time) % 24;
        int min = (int) TimeUnit.MILLISECONDS.toMinutes(time) % 60;
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(time) % 60;
        return String.format("%02d:%02d:%02d", hr, min, sec);
    }


    /**
     * Caches a row's views in its tag. Only title, date, durations, size, time, thumbnail and
     * relativeLayout are assigned by getView.
     */
    class ViewHolder {
        TextView title;
        TextView date;

        TextView durations;
        TextView size;
        TextView format;
        TextView time;
        ImageView thumbnail;
        ImageView chotatick;
        ImageView selectimage;
        int id;
        RelativeLayout relativeLayout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    class Thumbloader extends AsyncTask<Void, Void, Void> {

        Bitmap cover;

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread after each publishProgress, so the list redraws as each
            // thumbnail arrives; it needs videoListAdapter to be set already.
            videoListAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fetches a MINI_KIND thumbnail for each video by its MediaStore id, stores it on the
            // Video, and signals one progress update per video.
            for (int i = 0; i < videoList.size(); i++) {
                int id = videoList.get(i).getid();
                cover = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(),
                        id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                videoList.get(i).setThumb(cover);
                publishProgress();
            }
            return null;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a screen started with request code 1000 returns RESULT_OK, its "path" extra is
        // passed back to this screen's caller and this screen closes.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {

                String message = data.getStringExtra("path");
                Intent i = new Intent();
                i.putExtra("path", message);
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }


}

/*
 * Shows the device's video folders with the number of videos in each, and opens a folder's video
 * list when one is tapped. onCreate sets up the toolbar, the banner ad and the click listener,
 * then starts LoadAlbum. LoadAlbum runs one grouped MediaStore query on a worker thread, calls
 * videoCountByAlbum once per folder, and fills arrayListAlbums. On the main thread it then calls
 * setData to bind the list. A "path" returned under request code 100 is passed on to this
 * activity's caller.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class Video_Folder_2 extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Cleared by onItemClick when a folder is opened.
     */
    boolean onback = true;
    String sceen = "off";
    /**
     * Sent under the key "passingvariable2" with every folder that is opened.
     */
    String varfinal;

    final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    private ListView lvVideoAlbum;
    private Toolbar toolbar;

    /**
     * Reused by each videoCountByAlbum call, which closes the cursor it opens.
     */
    private Cursor mVideoCursor = null;
    private VideoAlbumAdapter videoAlbumAdapter;
    /**
     * Written on the worker thread and read on the main thread by setData and onItemClick. Its
     * indexes match ListView positions because the adapter is given this list.
     */
    private ArrayList<GalleryVideoAlbum> arrayListAlbums;

    ProgressDialog mDialog;
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static Activity videofolder2;

    /**
     * Overwritten once per folder during loading, and again by onItemClick.
     */
    String bucket;

    LinearLayout adView_lin;


    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_folder);
        videofolder2 = this;
        lvVideoAlbum = (ListView) findViewById(R.id.listViewAlbum);
        arrayListAlbums = new ArrayList<GalleryVideoAlbum>();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.SelectFolder));
        setSupportActionBar(toolbar);
        Fonts.changeToolbarFont(toolbar,this);


        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }


        mAdView = findViewById(R.id.adView);

// Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

// Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        lvVideoAlbum.setOnItemClickListener(this);
        // Until setData runs there is no adapter, so the list shows no rows to tap.
        new LoadAlbum().execute();

    }



    /**
     * Returns how many videos share the display name `album`; it returns 0 when the query finds
     * none or throws. Each call also overwrites the `bucket` field and `mVideoCursor`, and closes
     * the cursor it opened.
     */
    public int videoCountByAlbum(String album) {
        int total_count = 0;
        try {
            bucket = album;
            // The folder name is bound as an argument rather than joined into the SQL, so names
            // that contain quotes still match.
            final String where = MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + " = ?";

            mVideoCursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null,
                    where,
                    new String[]{bucket},
                    MediaStore.MediaColumns.DATE_TAKEN + " DESC");

            // Only the row count is needed, so the cursor is closed either way.
            if (mVideoCursor != null && mVideoCursor.getCount() > 0) {
                total_count = mVideoCursor.getCount();
                mVideoCursor.close();
            } else {
                if (mVideoCursor != null) {
                    mVideoCursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total_count;
    }


    /**
     * The non-cancelable dialog blocks input while doInBackground runs.
     */
    public class LoadAlbum extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String[] PROJECTION_BUCKET = {
                    MediaStore.Video.VideoColumns.BUCKET_ID,
                    MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.MediaColumns.DATE_TAKEN,
                    MediaStore.Video.VideoColumns.DATA};

            // selection trick that turns the query into a GROUP BY bucket
            String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
            // Folders are sorted by their newest video's DATE_TAKEN, so the folder with the latest
            // video comes first.
            String BUCKET_ORDER_BY = "MAX(" + MediaStore.MediaColumns.DATE_TAKEN + ") DESC";

            Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // Each row stands for one folder. Its date and data columns come from one of that
            // folder's videos, not from every video in it.
            Cursor cursor = getContentResolver().query(videos,
                    PROJECTION_BUCKET,
                    BUCKET_GROUP_BY,
                    null,
                    BUCKET_ORDER_BY);

            // On an empty result the list stays empty, and setData then leaves the ListView
            // without an adapter.
            if (cursor.moveToFirst()) {
                String bucket;
                String date;
                String data;
                long id;
                // The Images constants resolve to the same column names as the Video columns in
                // the projection, so these indexes are valid.
                int bucketColumn = cursor.getColumnIndex(
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                int dateColumn = cursor.getColumnIndex(
                        MediaStore.Images.Media.DATE_TAKEN);

                int dataColumn = cursor.getColumnIndex(
                        MediaStore.Images.Media.DATA);

                cursor.getColumnIndex(MediaStore.Images.Media._ID);

                int bucketColumnID = cursor.getColumnIndex(
                        MediaStore.Images.Media.BUCKET_ID);


                do {
                    // Get the field values
                    bucket = cursor.getString(bucketColumn);
                    date = cursor.getString(dateColumn);
                    data = cursor.getString(dataColumn);
                    id = cursor.getInt(bucketColumnID);
                    // Rows with a null or empty folder name are dropped, so those videos appear
                    // under no folder.
                    if (bucket != null && bucket.length() > 0) {
                        GalleryVideoAlbum galleryVideoAlbum = new GalleryVideoAlbum();
                        galleryVideoAlbum.setBucketId(id);
                        galleryVideoAlbum.setBucketName(bucket);
                        galleryVideoAlbum.setDateTaken(date);
                        galleryVideoAlbum.setData(data);
                        // This runs one extra count query per folder, so loading time grows with
                        // the number of folders.
                        galleryVideoAlbum.setTotalCount(videoCountByAlbum(bucket));
                        arrayListAlbums.add(galleryVideoAlbum);
                    }
                } while (cursor.moveToNext());

            }
            cursor.close();
            return null;
        }

        @Override
        protected void onPreExecute() {
            mDialog = new ProgressDialog(Video_Folder_2.this);
            mDialog.setMessage(getResources().getString(R.string.loading));
            mDialog.setCancelable(false);
            mDialog.show();
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String result) {
            // The list is bound before the dialog is dismissed. Any exception from dismiss is
            // ignored, and mDialog is cleared in every case.
            setData();
            try {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } catch (final Exception e) {

            } finally {
                mDialog = null;
            }

            super.onPostExecute(result);
        }
    }

    private void setData() {
        if (arrayListAlbums.size() > 0) {
            // On the first call the adapter is created. On later calls it is notified before the
            // new list is passed in, and then it is set on the ListView again.
            if (videoAlbumAdapter == null) {
                videoAlbumAdapter = new VideoAlbumAdapter(Video_Folder_2.this);
            } else {
                videoAlbumAdapter.notifyDataSetChanged();
            }
            videoAlbumAdapter.setData(arrayListAlbums);
            lvVideoAlbum.setAdapter(videoAlbumAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The tap position indexes arrayListAlbums directly.
        bucket = arrayListAlbums.get(position).getBucketName();
        onback = false;
        sceen = "on";
        // The boolean extra "cutter" from the launching intent picks the target screen. When it is
        // false or absent, AlbumWiseVideos_2 is used.
        Intent intent = new Intent(Video_Folder_2.this,
                getIntent().getBooleanExtra("cutter", false) ? AlbumWiseVideos.class : AlbumWiseVideos_2.class);
        // The key contains a space, and the receiving screen must read it exactly as written.
        intent.putExtra("Bucket name", bucket);
        Bundle b = new Bundle();
        b.putString("passingvariable2", varfinal);
        intent.putExtras(b);
        System.out.println(bucket);
        startActivity(intent);

        System.out.println(bucket);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 100 with RESULT_OK is handled. Its "path" extra is copied into a new
        // result, and finishing hands that result to this activity's caller.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");

            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(RESULT_OK, intent);

            finish();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar shows no extra items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

/*
 * Lists the videos in the media store whose file path contains a saved folder location, showing
 * each one's name, modified date, size and duration with a thumbnail, and lets the user play or
 * delete it. onCreate creates the per-video lists, reads the folder from shared preferences and
 * starts the Load task. Load queries the media store off the main thread, appends one entry per
 * row to each list, then attaches the adapter in onPostExecute. CustomAdapter binds row i from
 * index i of those lists. onItemClick records the tapped position for the dialog callbacks, which
 * either open the file in another app or delete it and remove that index from every list.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * vid_paths, vid_names, dates, size, duration and thumb are parallel lists filled together by
 * Load, so index i in each refers to the same video. Any removal must touch all six at the same
 * index, as the delete handler does, or rows would show mismatched data.
 */
public class Add_music_created extends AppCompatActivity implements AdapterView.OnItemClickListener {
    TextView empty;
    CustomAdapter adp;
    /**
     * Position of the last tapped row, stored by onItemClick and read later by the dialog
     * listeners, which run after onItemClick has returned.
     */
    int pos;
    /**
     * Folder path used as a substring pattern in the media store query.
     */
    String location;
    AdView mAdView;
    Bitmap thumbNail;
    ListView trim_list;
    File[] listFile;
    private LinearLayout adView_lin;
    ArrayList<String> size,dates,duration;
    ArrayList<Bitmap> thumb;
    ArrayList<String> vid_names;
    ArrayList<String> vid_paths;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_created);
        // The lists must exist before the adapter is built, because getCount reads vid_paths.size.
        vid_paths = new ArrayList<String>();
        size  = new ArrayList<String>();
        thumb  = new ArrayList<Bitmap>();
        duration  = new ArrayList<String>();
        vid_names  = new ArrayList<String>();
        dates  = new ArrayList<String>();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        trim_list = (ListView) findViewById(R.id.list_trim);
        empty = (TextView) findViewById(R.id.empty);
        adp = new CustomAdapter(this);

        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.videos));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Fonts.changeToolbarFont(toolbar, this);
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        // Saved folder under key "changed_loc" in the "location" preferences file, falling back to
        // a folder at the external storage root.
        SharedPreferences sp = getSharedPreferences("location", MODE_PRIVATE);
        String defaultt = Environment.getExternalStorageDirectory() + "/Video to Mp3 Extractor";
        this.location = sp.getString("changed_loc", defaultt);
        // Load runs asynchronously, and the adapter is attached only when it finishes, so the list
        // stays blank until the query completes.
        new Load().execute();
        trim_list.setOnItemClickListener(this);

    }

    /**
     * Each unit is wrapped into its range. For example, 3,725,000 ms gives 1 hour, 62 % 60 = 2
     * minutes and 3725 % 60 = 5 seconds, so the result is "01:02:05". Hours are taken modulo 24,
     * so a 25-hour length shows as 01:00:00.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatTime(long millis) {
        int hours = ((int) TimeUnit.MILLISECONDS.toHours(millis)) % 24;
        int minutes = ((int) TimeUnit.MILLISECONDS.toMinutes(millis)) % 60;
        int seconds = ((int) TimeUnit.MILLISECONDS.toSeconds(millis)) % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen. The method returns false for every item,
        // including home.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView textView;
        TextView p_count;
        TextView date;
    }

    public class CustomAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater mInflater;

        public CustomAdapter(Context context) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * The row count follows vid_paths alone. The other lists are assumed to have the same
         * length.
         */
        public int getCount() {
            return vid_paths.size();
        }

        public Object getItem(int i) {
            return vid_paths.get(i);
        }

        /**
         * Every row reports id 0. onItemClick relies on the position argument instead.
         */
        public long getItemId(int i) {
            return 0;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            try {
                if (view != null) {
                    viewHolder = (ViewHolder) view.getTag();
                } else {
                    view = this.mInflater.inflate(R.layout.trimmed_list_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.imageView = (ImageView) view.findViewById(R.id.vi);
                    viewHolder.textView = (TextView) view.findViewById(R.id.name);
                    viewHolder.p_count = (TextView) view.findViewById(R.id.size);
                    viewHolder.date = (TextView) view.findViewById(R.id.date);
                    view.setTag(viewHolder);
                }
                // Glide loads a frame from the file URI, showing the default audio icon until it
                // loads. The else branch sets that icon directly. Any exception while binding is
                // printed, and the view is still returned.
                if (vid_paths.size() > 0 && i < vid_paths.size()) {
                    File file = new File(vid_paths.get(i));
                    Uri fromFile = Uri.fromFile(file);
                    Glide.with(viewHolder.imageView.getContext()).load(fromFile).centerCrop().placeholder(getResources().getDrawable(R.drawable.ic_defalt_audio)).into(viewHolder.imageView);


                } else {
                    viewHolder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_defalt_audio));
                }
                viewHolder.textView.setText(vid_names.get(i));
                viewHolder.date.setText(getResources().getString(R.string.date) + " : " + dates.get(i));
                // The size number carries no unit; getsize may have scaled it to KB, MB or GB.
                viewHolder.p_count.setText(getResources().getString(R.string.size) + " | " + getResources().getString(R.string.duration) + " : " + size.get(i) + " | " + duration.get(i));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept in a field because the anonymous dialog listeners read it after this method
        // returns.
        pos=position;
        AlertDialog.Builder select = new AlertDialog.Builder(this);
        select.setIcon(R.mipmap.ic_launcher);
        select.setTitle(getResources().getString(R.string.choose_tab));
        // The order items are added fixes the `which` index: 0 is play, 1 is delete.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item);
        arrayAdapter.add(getResources().getString(R.string.play));
        arrayAdapter.add(getResources().getString(R.string.delete_tab));
        select.setAdapter(arrayAdapter,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0){
                    // The authority is the package name plus ".fileprovider". getUriForFile throws
                    // IllegalArgumentException if no matching provider is declared or the path is
                    // outside its configured roots.
                    Uri uri = FileProvider.getUriForFile(Add_music_created.this, getApplicationContext().getPackageName() + ".fileprovider", new File(vid_paths.get(pos)));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/*");
                    // Grants the receiving app read access to the content URI, which it could not
                    // open otherwise.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, null));

                }else if(which == 1){
                    final AlertDialog alertDialog = new AlertDialog.Builder(Add_music_created.this).create();
                    alertDialog.setTitle(getResources().getString(R.string.confirm));
                    alertDialog.setMessage(getResources().getString(R.string.delete_message));
                    alertDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes the file, then removes pos from all six lists so the indices
                            // stay aligned. It then refreshes the adapter and passes the deleted
                            // path with a video MIME type to ActivityS2.scanMedia.
                            File file = new File(vid_paths.get(pos));
                            file.delete();
                            vid_paths.remove(pos);
                            thumb.remove(pos);
                            dates.remove(pos);
                            vid_names.remove(pos);
                            size.remove(pos);
                            duration.remove(pos);
                            adp.notifyDataSetChanged();
                            ActivityS2.scanMedia(Add_music_created.this, new String[]{file.getAbsolutePath()}, new String[]{"video/*"});
                        }
                    });
                    // setButton and setButton2 are the legacy positive and negative button
                    // setters. Cancel only closes the confirmation.
                    alertDialog.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        });
        select.show();

    }



    public class Load extends AsyncTask<Void,Void,Void> {

        /**
         * Non-cancelable progress dialog, shown before the query and dismissed in onPostExecute.
         * It blocks interaction while loading.
         */
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Add_music_created.this);
            pd.setMessage(getResources().getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Selects external videos whose DATA path matches LIKE "%location%", newest DATE_TAKEN
            // first. The location can match anywhere in the path, so subfolders also match.
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] patterns = new String[]{"%"+location+"%"};
            String[] projection = new String[] {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DATE_TAKEN,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DURATION
            };
            final String orderBy = MediaStore.Video.Media.DATE_TAKEN+" DESC";
            String selec=MediaStore.Video.Media.DATA + " like?";
            Cursor cursor = getContentResolver().query(uri,projection,selec, patterns, orderBy);
            if (cursor != null) {
                // Column indexes are resolved once before the loop. getColumnIndexOrThrow throws
                // IllegalArgumentException if a column is absent. The DATA and DURATION constants
                // come from the Images and Audio classes but name the same columns as the video
                // projection.
                int name_cul = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                int id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                int data = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                int dur = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION);
                ContentResolver crThumb = getApplicationContext().getContentResolver();
                while (cursor.moveToNext()) {
                    String name = cursor.getString(name_cul);
                    String path = cursor.getString(data);
                    int totalTime = cursor.getInt(dur);
                    // The displayed date is the file's last-modified time, not the DATE_TAKEN
                    // column used for sorting. It is formatted as month abbreviation, day, year
                    // and 24-hour time.
                    SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy HH:mm");
                    Date date = new Date(new File(path).lastModified());
                    String dateString = formatter.format(date);
                    dates.add(dateString);
                    // The media store reports duration in milliseconds, which formatTime turns
                    // into HH:MM:SS.
                    duration.add(formatTime(totalTime));
                    size.add(getsize(new File(path)));
                    vid_paths.add(path);
                    vid_names.add(name);
                    long images_id = cursor.getInt(id);
                    // fall back to decoding a frame when MediaStore has no cached thumbnail
                    thumbNail = MediaStore.Images.Thumbnails.getThumbnail(crThumb, images_id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    if(thumbNail == null){
                        thumbNail = ThumbnailUtils.createVideoThumbnail(path,MediaStore.Images.Thumbnails.MICRO_KIND);
                    }
                    // A null is still appended when no thumbnail exists, so thumb keeps the same
                    // length as the other lists.
                    if(thumbNail != null){
                        thumb.add(thumbNail);
                    }else {
                        thumb.add(null);
                    }
                }
                cursor.close();
            }

            return null;
        }

        // Integer part of the file size, scaled to KB, MB or GB without a unit suffix
        private String getsize(File file) {
            String sval = "";
            // Integer division gives whole KB. For example, 5,000,000 bytes gives 4882 KB; that
            // exceeds 1024, so 4882 / 1024.0 is about 4.77 MB, and the split keeps "4".
            long s = file.length() / 1024;
            // The thresholds are strictly greater-than, so exactly 1024 KB stays in KB and shows
            // "1024".
            if (s > 1024) {
                double s1 = s / 1024.0;
                if (s1 > 1024) {
                    // Above 1024 MB the value is divided once more to give whole GB.
                    sval = String.valueOf(s1 / 1024).split("\\.")[0];
                } else {
                    sval = String.valueOf(s1).split("\\.")[0];
                }
            } else {
                sval = String.valueOf(s).split("\\.")[0];
            }
            return sval;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            // The empty-state text is shown only when the query returned no videos.
            if(vid_paths.size() > 0){
                empty.setVisibility(View.GONE);
            }else {
                empty.setVisibility(View.VISIBLE);
            }
            // The adapter is attached after the lists are filled, so the first layout already sees
            // every row.
            trim_list.setAdapter(adp);
        }
    }

}

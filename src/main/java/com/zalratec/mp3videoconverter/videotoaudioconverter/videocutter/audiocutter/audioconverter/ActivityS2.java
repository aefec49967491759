/*
 * Lists the audio files in a saved output folder, newest first, with each file's size and embedded
 * cover art, and offers per-file actions from a tap menu: play, rename, delete and share, plus tag
 * editing, trimming and setting as ringtone for names containing ".mp3". loader() rebuilds
 * AudioListAr and a fresh adapter from the folder, and delete, rename and tag editing call it
 * again afterwards. The tap listener stores the tapped index in position and the file in
 * selectedFile, and the later dialogs and callbacks read these fields, so they act on the last
 * tapped row. Tag editing runs mp3metadata(), the edit dialog, addId3Tags() and then writeimage(),
 * with a picked cover arriving through onActivityResult into inputData.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.IMusicMetadata;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

/**
 * Registered as the click listener of the rename dialog's two buttons, and onClick handles only
 * those two ids.
 */
public class ActivityS2 extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    /**
     * Rebuilt as a new list by every loader() call; the adapter rows are built from it in the same
     * order, so a row index is also an index into this list.
     */
    ArrayList<AudiItem> AudioListAr;
    private MediaMetadataRetriever mmr;
    String location1;
    /**
     * Preferences file "location"; its "changed_loc" key selects the folder that is listed.
     */
    private static SharedPreferences shprf;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Dialog dialog1;
    private EditText et_name2;
    private Button okrename, cancelrename;
    private TextView no_saved;
    /**
     * Set when the rename dialog opens, and read by onClick when OK is pressed.
     */
    private String song_file_ext;
    private String song_file_name1;
    /**
     * Filled by mp3metadata_forringtone(); the duration is the retriever's METADATA_KEY_DURATION
     * string, in milliseconds.
     */
    String duration_of_ring, tagTitle_ring, tagArtist_ringtone;
    SavedAdapter savedAdapter = null;
    /**
     * Index of the last tapped row, read later by the rename, tag, ringtone and trim code.
     */
    int position;
    /**
     * To get Cover art
     */
    Bitmap cover;
    /**
     * Bytes of a cover image picked in the tag dialog; editId3Tags() resets it to null, so only an
     * image picked in the current dialog is written.
     */
    byte[] inputData = null;
    /**
     * Filled from the file by mp3metadata(), then overwritten with the dialog's text when OK is
     * pressed.
     */
    String tagTitle, tagArtist, tagGenre, tagYear, tagAlbum;
    ImageView imv_id3;
    File selectedFile;
    Uri coverart_uri;

    /**
     * Builds the action menu for a tapped row. The menu index passed as which is 0 play, 1 rename,
     * 2 delete, 3 share, and for mp3 names 4 edit tags, 5 trim and 6 set as ringtone, which is
     * added only below API 22.
     */
    RecyclerViewClickListener listner = new RecyclerViewClickListener() {
        @Override
        public void onClick(View v, final int pos) {
            position = pos;
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityS2.this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(getResources().getString(R.string.app_name));
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(ActivityS2.this, android.R.layout.select_dialog_item);
            arrayAdapter.add(getResources().getString(R.string.play));
            arrayAdapter.add(getResources().getString(R.string.rename1));
            arrayAdapter.add(getResources().getString(R.string.delete1));
            arrayAdapter.add(getResources().getString(R.string.share1));
            // Matches ".mp3" anywhere in the name, so "a.mp3.wav" also gets the mp3-only entries.
            if (AudioListAr.get(position).getName().contains(".mp3")) {
                arrayAdapter.add(getResources().getString(R.string.edit_meta));
                arrayAdapter.add(getResources().getString(R.string.trim_audio));
                if (Build.VERSION.SDK_INT < 22) {
                    arrayAdapter.add(getResources().getString(R.string.set_as));
                }
            }
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    String song = AudioListAr.get(pos).getName();
                    // position equals pos here, so both fields refer to the same row.
                    selectedFile = AudioListAr.get(position).getPath(); //for metadatas

                    if (which == 0) {
                        // The authority is the package name plus ".fileprovider" and must match
                        // the provider declared for the app. The read-grant flag lets the chosen
                        // player open the content URI.
                        Uri audioUri = FileProvider.getUriForFile(ActivityS2.this, getApplicationContext().getPackageName() + ".fileprovider", AudioListAr.get(position).getPath());
                        Intent target = new Intent(Intent.ACTION_VIEW);
                        target.setDataAndType(audioUri, "audio/*");
                        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(target, null));
                    } else if (which == 1) {
                        song_file_name1 = song;
                        // Drops the last four characters to show the name without its extension,
                        // for example "track.mp3" becomes "track".
                        String song_filen = song_file_name1.substring(0, song_file_name1.length() - 4);
                        String[] sp = song.split("\\.");
                        // Takes the text after the last dot, for example "my.song.mp3" gives
                        // "mp3"; it is added back on save if the new name has no ".mp3" or ".aac".
                        song_file_ext = sp[sp.length - 1];
                        dialog1 = new Dialog(ActivityS2.this);
                        dialog1.setContentView(R.layout.dail_ren);
                        dialog1.setTitle(getResources().getString(R.string.rename1));
                        et_name2 = dialog1.findViewById(R.id.editText_Folder_name1);
                        okrename = dialog1.findViewById(R.id.button_ok1);
                        cancelrename = dialog1.findViewById(R.id.button_folder_cancel1);
                        et_name2.setText(song_filen);
                        dialog1.show();
                        okrename.setOnClickListener(ActivityS2.this);
                        cancelrename.setOnClickListener(ActivityS2.this);
                    } else if (which == 2) {
                        final AlertDialog ad = new AlertDialog.Builder(ActivityS2.this).create();
                        ad.setTitle(getResources().getString(R.string.delete1));
                        ad.setMessage(getResources().getString(R.string.delete_message));
                        ad.setButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The path is rebuilt from location1 and the file name, not taken
                                // from the list item.
                                File file = new File(location1 + File.separator + song);
                                file.delete();
                                loader();
                                // Rescans the deleted path so the media store can update its entry
                                // for it.
                                scanMedia(ActivityS2.this, new String[]{file.toString()}, new String[]{"audio/*"});
                            }
                        });
                        ad.setButton2(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ad.dismiss();
                            }
                        });
                        ad.show();

                    } else if (which == 3) {
                        String audioPath = AudioListAr.get(position).getPath().toString();

                        Uri audioUri = FileProvider.getUriForFile(ActivityS2.this, getApplicationContext().getPackageName() + ".fileprovider", new File(audioPath));

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("audio/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, audioUri);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(Intent.createChooser(shareIntent, "Share audio file"));


                    } else if (which == 6) {
                        // Above API 22 the WRITE_SETTINGS permission is checked first; if it is
                        // not granted, it is requested with code 23 and the ringtone is not set in
                        // this call.
                        if (Build.VERSION.SDK_INT > 22) {
                            int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_SETTINGS);
                            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_SETTINGS);
                                requestPermissions(new String[]{Manifest.permission.WRITE_SETTINGS}, 23);
                            } else {
                                setringtone();
                            }
                        } else {
                            setringtone();
                        }
                    } else if (which == 4) {
                        editId3Tags();

                    } else if (which == 5) {
                        // Reads the file's duration into duration_of_ring before the intent is
                        // built; Integer.valueOf throws a NumberFormatException if the duration is
                        // null or not a number.
                        mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(AudioListAr.get(pos).getPath().toString());
                        mp3metadata_forringtone(AudioListAr.get(pos).getPath().toString());
                        Intent trimmIntent = new Intent(ActivityS2.this, MusicPlayer.class);
                        trimmIntent.putExtra("path_to_trim", AudioListAr.get(pos).getPath().toString());

                        trimmIntent.putExtra("duration_to_trim", Integer.valueOf(duration_of_ring));
                        // Started with request code 100; onActivityResult reloads the list when
                        // the result code is 100.
                        startActivityForResult(trimmIntent, 100);
                    }
                }
            });
            builder.show();
        }
    };

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(R.layout.activity_audio_list);

        init();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 100 reloads the list. Any other result carrying data is taken as the
        // image chosen by the picker that editId3Tags() starts.
        if (resultCode==100){
            loader();
        }else
        if (data != null) {
            coverart_uri = data.getData();
            // Shows the picked image in the tag dialog that is still open; imv_id3 was set by that
            // dialog.
            imv_id3.setImageURI(coverart_uri);
            InputStream is = null;
            InputStream is1 = null;
            try {
                is = getContentResolver().openInputStream(coverart_uri);
                // Stores the whole image as bytes, which the dialog's OK button passes to
                // writeimage().
                inputData = getBytes(is);

                // Opens a second stream because getBytes() has already read the first one to its
                // end.
                is1 = getContentResolver().openInputStream(coverart_uri);
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                BitmapFactory.decodeStream(is1, null, options);

            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (is1 != null) {
                        is1.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read() returns -1. It does not close
     * the stream; the caller does that.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Rebuilds the row list from location1 and sets a new adapter on the RecyclerView. The
     * empty-state text is shown when the folder is missing, cannot be listed or has no matching
     * files.
     */
    private void loader() {
        ArrayList<File> audio_files = new ArrayList<File>();
        if (new File(location1).exists()) {
            try {
                // A folder that cannot be listed throws here; the error is printed and the list
                // stays empty.
                audio_files.addAll(listFilesNewestFirst(location1));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        AudioListAr = new ArrayList<>();
        if (new File(location1).exists() && audio_files.size() > 0) {
            for (int i = 0; i < audio_files.size(); i++) {
                AudiItem vm = new AudiItem();
                vm.setName(audio_files.get(i).getName());

                long l = audio_files.get(i).length();
                try {
                    // Each file gets its own retriever, which is released once the embedded
                    // picture has been read.
                    mmr = new MediaMetadataRetriever();
                    String path = audio_files.get(i).toString();
                    mmr.setDataSource(path);
                } catch (final Exception ignored) {
                }


                byte[] picture = mmr.getEmbeddedPicture();
                try {
                    mmr.release();
                } catch (IOException ignored) {
                }
                if (picture != null) {
                    final InputStream inStream = new ByteArrayInputStream(picture);
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 halves the width and height, so the thumbnail holds a
                    // quarter of the pixels.
                    options.inSampleSize = 2;
                    cover = BitmapFactory.decodeStream(inStream, null, options);


                } else {
                    cover = null;

                }
                vm.setArt(cover);
                // Integer division comes before the cast. For example, 1,536,000 bytes gives 1500
                // KB, which is over 1024, so mb = 1.46484375 and the text is "1MB"; the split on
                // the dot keeps only the whole part.
                double kb = (double) (l / 1024);
                String size;
                if (kb > 1024) {
                    double mb = kb / 1024;
                    if (mb > 1024) {
                        double gb = mb / 1024;
                        String a = String.valueOf(gb);
                        String[] b = a.split("\\.");
                        size = b[0] + "GB";
                    } else {
                        String a = String.valueOf(mb);
                        String[] b = a.split("\\.");
                        size = b[0] + "MB";
                    }

                } else {
                    String a = String.valueOf(kb);
                    String[] b = a.split("\\.");
                    size = b[0] + "KB";
                }
                vm.setSize(size);
                vm.setPath(audio_files.get(i));
                AudioListAr.add(vm);

            }
            no_saved.setVisibility(View.GONE);
        } else {
            no_saved.setVisibility(View.VISIBLE);
        }

        // A new adapter is created on each load, so any adapter held earlier no longer backs the
        // list.
        savedAdapter = new SavedAdapter(AudioListAr, ActivityS2.this, listner);
        recyclerView.setAdapter(savedAdapter);


    }

    /**
     * Views, the folder path and the layout manager are set up before loader() runs, because
     * loader() uses recyclerView, no_saved and location1.
     */
    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.audio));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.recyclerViewMediaSaved);
        shprf = getSharedPreferences("location", MODE_PRIVATE);
        // Without a saved choice, the folder under external storage is used.
        location1 = shprf.getString("changed_loc", (Environment.getExternalStorageDirectory() + "/Video to Mp3 Extractor"));
        no_saved = findViewById(R.id.no_saved);

        /**
         *slow layout manager
         */
        layoutManager = new WrapContentLinearLayoutManager(this) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                               int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(ActivityS2.this) {

                    private static final float SPEED = 300f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Returns milliseconds per pixel, so a larger numerator slows the scroll;
                        // at 480 dpi this is 300 / 480 = 0.625 ms per pixel.
                        return SPEED / displayMetrics.densityDpi;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        Fonts.setfont(this, no_saved);
        loader();
    }

    @SuppressLint("InlinedApi")
    private void mp3metadata() {
        // Reads the tags of selectedFile. A tag the file lacks comes back as null and shows as an
        // empty field in the dialog.
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(ActivityS2.this, Uri.fromFile(selectedFile));
        tagTitle = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        tagAlbum = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        tagArtist = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        tagGenre = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
        tagYear = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        try {
            metadataRetriever.release();
        } catch (IOException ignored) {
        }


    }

    public void editId3Tags() {
        mp3metadata();
        // A cover picked for an earlier file is not carried over to this one.
        inputData = null;


        final AlertDialog.Builder alertdialog = new AlertDialog.Builder(ActivityS2.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_edit_id3, null);
        imv_id3 = dialogView.findViewById(R.id.id3_image);
        final EditText et_id3_artist = dialogView.findViewById(R.id.id3_et_artist);
        final EditText et_id3_title = dialogView.findViewById(R.id.id3_et_title);
        final EditText et_id3_album = dialogView.findViewById(R.id.id3_et_album);
        final EditText et_id3_genre = dialogView.findViewById(R.id.id3_et_genre);
        final EditText et_id3_year = dialogView.findViewById(R.id.id3_et_year);
        Button bt_pic_bootom = dialogView.findViewById(R.id.id3_img_btn);
        try {
            mmr = new MediaMetadataRetriever();
            // Reads the embedded picture for the preview. Unlike the list thumbnails, it is
            // decoded at full size.
            mmr.setDataSource(AudioListAr.get(position).getPath().toString());
        } catch (final Exception ignored) {
        }

        byte[] picture = mmr.getEmbeddedPicture();
        try {
            mmr.release();
        } catch (IOException ignored) {
        }
        if (picture != null) {
            Bitmap bitmap2 = BitmapFactory.decodeByteArray(picture, 0, picture.length);
            imv_id3.setImageBitmap(bitmap2);
        } else {
            imv_id3.setImageResource(R.drawable.glossy);
        }
        bt_pic_bootom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                // Request code 10; the picked image is handled in onActivityResult.
                startActivityForResult(photoPickerIntent, 10);

            }
        });

        et_id3_title.setText(tagTitle);

        et_id3_year.setText(tagYear);
        et_id3_artist.setText(tagArtist);

        et_id3_album.setText(tagAlbum);

        et_id3_genre.setText(tagGenre);


        alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        alertdialog.setView(dialogView).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The edited field values replace the tag fields before they are written.
                tagArtist = et_id3_artist.getText().toString();
                tagAlbum = et_id3_album.getText().toString();
                tagTitle = et_id3_title.getText().toString();
                tagGenre = et_id3_genre.getText().toString();
                tagYear = et_id3_year.getText().toString();

                try {
                    // The text tags are written first. writeimage() then reads the file again, so
                    // it starts from the updated tags.
                    addId3Tags(selectedFile, tagArtist, tagAlbum, tagTitle, tagGenre, tagYear);
                } catch (ID3WriteException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // inputData holds the image picked in this dialog. If it is null, writeimage()
                // leaves the picture list as it is.
                writeimage(inputData);
                // loader() installs a new adapter, so this notify goes to that new adapter.
                loader();
                savedAdapter.notifyDataSetChanged();
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Cancel only clears the fields; nothing is written to the file.
                et_id3_artist.setText("");

                et_id3_album.setText("");

                et_id3_title.setText("");
                et_id3_genre.setText("");
                et_id3_year.setText("");
            }
        });
        alertdialog.show();
    }

    /**
     * Reads selectedFile's tags and, when foto is not null, replaces the whole picture list with
     * that single image. Then it writes the result back to the file.
     */
    public void writeimage(byte[] foto) {

        // A failed read leaves src_set null, and then nothing is written.
        MusicMetadataSet src_set = null;
        try {
            src_set = new MyID3().read(selectedFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (src_set != null) {
            IMusicMetadata metadata = src_set.getSimplified();
            if (foto != null) {
                Vector<ImageData> newImageList = new Vector<ImageData>();
                String pictureTypeDescription = "";
                String mimeType = "";
                int pictureType = 1;
                ImageData cover = new ImageData(foto, mimeType,
                        pictureTypeDescription, pictureType);
                newImageList.add(cover);
                ((MusicMetadata) metadata).setPictureList(newImageList);

            }


            try {
                // Writes the tags back to selectedFile using the set read above. The adapter is
                // notified in finally, whether or not the write succeeded.
                new MyID3().update(selectedFile, src_set, (MusicMetadata) metadata);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ID3WriteException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                savedAdapter.notifyDataSetChanged();
            }
        }
    }

    public void addId3Tags(final File mp3file, String et_id3_artist, String et_id3_album, String et_id3_title, String et_id3_genre, String et_id3_year)
            throws IOException, ID3WriteException {
        // Builds a new metadata object instead of editing the one read from the file, and sets
        // only artist, album, title, genre and year on it.
        MusicMetadataSet src_set = new MyID3().read(mp3file);
        if (src_set != null) {
            // Our new metadata
            MusicMetadata metadata = new MusicMetadata("mp3");
            // A null or empty artist, album or title is written as an empty string. Genre and year
            // are set whenever they are not null, so an empty string from the dialog is passed
            // through unchanged.
            if (et_id3_artist == null || et_id3_artist.isEmpty()) {
                et_id3_artist = "";
            }
            metadata.setArtist(et_id3_artist);

            if (et_id3_album == null || et_id3_album.isEmpty()) {
                et_id3_album = "";
            }
            metadata.setAlbum(et_id3_album);

            if (et_id3_title == null || et_id3_title.isEmpty()) {
                et_id3_title = "";
            }
            metadata.setSongTitle(et_id3_title);

            if (et_id3_genre != null) {
                metadata.setGenre(et_id3_genre);
            }
            if (et_id3_year != null) {
                metadata.setYear(et_id3_year);
            }


            MyID3 writer = new MyID3();
            writer.update(mp3file, src_set, metadata);


        }
    }

    /**
     * Returns the matching audio files in the directory, newest first. Throws an IOException if
     * listFiles() returns null.
     */
    private ArrayList<File> listFilesNewestFirst(String dirPath) throws IOException {
        ArrayList<File> list = new ArrayList<File>();
        ArrayList<File> fList = new ArrayList<>();

        // listFiles() returns null when the path is not a readable directory, which is turned into
        // the IOException.
        File[] files1 = new File(dirPath).listFiles();
        if (files1 == null) {
            throw new IOException("cannot list " + dirPath);
        }
        fList.addAll(Arrays.asList(files1));
        // The extension check is case-sensitive, so a name such as "SONG.MP3" is left out.
        for (File f : fList) {
            // only supported audio extensions are listed
            if (f.getName().endsWith(".aac") || f.getName().endsWith(".mp3") || f.getName().endsWith(".wav") || f.getName().endsWith(".m4a") || f.getName().endsWith(".wma")) {
                // Each File is added once even if it appears twice.
                if (!list.contains(f)) {
                    list.add(f);
                }

            }
        }
        // Each timestamp is read once before sorting, so the comparator sees fixed values even if
        // a file changes while the sort runs.
        final Map<File, Long> constantLastModifiedTimes = new HashMap<File, Long>();
        for (final File f : list) {
            constantLastModifiedTimes.put(f, f.lastModified());
        }

        // newest first
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(final File f1l, final File f2l) {
                // Comparing f2 to f1 reverses the order, so the largest lastModified value comes
                // first.
                return constantLastModifiedTimes.get(f2l).compareTo(constantLastModifiedTimes.get(f1l));
            }
        });
        return list;
    }

    /**
     * Passes the paths and MIME types to the media scanner; the completion callback does nothing.
     */
    public static void scanMedia(Context context, final String[] paths, String[] type) {
        MediaScannerConnection.scanFile(context, paths, type, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.button_folder_cancel1:
                dialog1.dismiss();


                break;
            case R.id.button_ok1:
                // An empty name leaves the file as it is, but the dialog is still closed and the
                // list reloaded.
                if (et_name2.length() != 0) {
                    String name = et_name2.getText().toString();
                    // A name without ".mp3" or ".aac" gets the original extension added, for
                    // example "new" with extension "wav" becomes "new.wav". A name containing
                    // ".mp3" is kept as typed even if the file was a wav.
                    if (!name.contains(".mp3") && !name.contains(".aac")) {
                        name = name + "." + song_file_ext;
                    }
                    // Both paths are built from location1 and the file names stored when the
                    // dialog opened.
                    File re = new File(location1 + File.separator + song_file_name1);
                    File re1 = new File(location1 + File.separator + name);
                    re.renameTo(re1);
                }
                dialog1.dismiss();
                loader();


                break;


        }
    }

    /**
     * Registers the tapped file in the media store as a ringtone and makes it the default
     * ringtone.
     */
    private void setringtone() {
        mmr = new MediaMetadataRetriever();
        mmr.setDataSource(AudioListAr.get(position).getPath().toString());

        // The file length in bytes is narrowed to int for the SIZE column.
        final int fileSize = (int) AudioListAr.get(position).getPath().length();
        File k = new File(AudioListAr.get(position).getPath().toString());
        mp3metadata_forringtone(AudioListAr.get(position).getPath().toString());

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
        // Uses the file name as the title when the title tag is missing or empty, and a fixed
        // artist text when the artist tag is missing or empty.
        if (tagTitle_ring != null && !tagTitle_ring.equalsIgnoreCase("")) {
            values.put(MediaStore.MediaColumns.TITLE, tagTitle_ring);
        } else {
            values.put(MediaStore.MediaColumns.TITLE, AudioListAr.get(position).getName());
        }
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        if (tagArtist_ringtone != null && !tagArtist_ringtone.equalsIgnoreCase("")) {
            values.put(MediaStore.Audio.Media.ARTIST, tagArtist_ringtone);
        } else {
            values.put(MediaStore.Audio.Media.ARTIST, "Video to mp3");
        }

        // Integer.valueOf throws a NumberFormatException if the duration string is null or not a
        // number.
        values.put(MediaStore.Audio.Media.DURATION, Integer.valueOf(duration_of_ring));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        // Chooses the internal or external audio table from the file's path.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

        // Deletes any existing row with the same DATA path first, so the insert does not add a
        // second row for this file.
        getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
        Uri newUri = getContentResolver().insert(uri, values);
        try {

            // Setting the default ringtone needs the permission to write system settings. Any
            // Throwable from this call is caught and reported with a toast.
            RingtoneManager.setActualDefaultRingtoneUri(
                    ActivityS2.this, RingtoneManager.TYPE_RINGTONE,
                    newUri
            );

            Toast.makeText(this, "Ringtone successfully changed", Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {

            Toast.makeText(this, "Ringtone not changed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads title, duration and artist of the given path into the ringtone fields; setringtone()
     * and the trim action read these fields after this call.
     */
    private void mp3metadata_forringtone(String ringPath) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(ActivityS2.this, Uri.fromFile(new File(ringPath)));

        tagTitle_ring = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        duration_of_ring = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        tagArtist_ringtone = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        try {
            metadataRetriever.release();
        } catch (IOException ignored) {
        }


    }

}

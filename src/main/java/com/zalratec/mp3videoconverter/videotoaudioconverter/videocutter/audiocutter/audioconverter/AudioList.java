/*
 * Lists the audio files in a folder chosen in shared preferences and offers actions on each file:
 * play, rename, delete and share, and for .mp3 files ID3 tag editing, trimming in MusicPlayer and,
 * on older Android, setting as ringtone. loader() rebuilds the name lists from the folder, binds
 * them to the list view and starts LoadCovers to fill in embedded cover art in the background. A
 * tapped row's index is kept in the position field, which the action dialog, the rename buttons,
 * the cover-picker result and setringtone all read, so one file is acted on at a time. After a
 * change on disk the code clears the adapter and calls loader() again.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.IMusicMetadata;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

/**
 * This class is used to show all audio files in its folder
 *
 */
public class AudioList extends AppCompatActivity implements
		AdapterView.OnItemClickListener,View.OnClickListener{
	
	String localLang;
	/**
	 * Absolute paths of every entry in the folder, audio or not, so its indices do not line up
	 * with song or send_filter.
	 */
	List<String> audio_path;
	/**
	 * Size labels for every folder entry, in the same order as audio_path.
	 */
	List<String> songsize;
	ListView songs_list;
	TextView empty;
	/**
	 * Static, so LoadCovers and the dialog callbacks reach the adapter created by the latest
	 * loader() call.
	 */
	static AudioListAdapter adapter;
	File folder,dir;
	/**
	 * Names of the audio entries only; index i here names the same file as send_filter index i and
	 * the audioList item added in the same pass.
	 */
	List<String> song ;
    EditText editsearch;
    private LinearLayout adView_lin;
	File[] filter;
	String song_file_name,song_file_name1,song_file_ext;
	EditText et_name2;
	/**
	 * Row index of the last tapped item, read later by dialog callbacks and onActivityResult.
	 */
	int position;
    private ArrayList<AudiItem> audioList;
	Dialog dialog1;
	Button okrename,cancelrename;
	/**
	 * Files whose names matched an audio extension, in folder listing order; replaced by a new
	 * list on each loader() call.
	 */
	public static ArrayList<File> send_filter;
	String selectedPath;
	File selectedFile;
	String tagArtist,tagAlbum,tagTitle,tagGenre,tagYear; 
	MediaMetadataRetriever mmr;
	
	ImageView imv_id3;
	Uri coverart_uri;
	/**
	 * Folder that every file path is built from, read from preferences in initiate().
	 */
	String location1;
	/**
	 * Filled by mp3metadata_forringtone() and read by the trim and ringtone actions.
	 */
	String duration_of_ring,tagTitle_ring,tagArtist_ringtone;

    /**
     * initiate() must run first because it sets the layout and location1 that loader() uses, and
     * loader() assigns songs_list before the listener is attached.
     */
    @SuppressLint("NewApi") @Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        initiate();
        loader();
        songs_list.setOnItemClickListener(this);
    }


	private void initiate() {
		// The folder comes from the "changed_loc" key of the "location" preferences; if that key
		// is unset, a "Video to Mp3 Extractor" folder under external storage is used.
		SharedPreferences sharedPref = getSharedPreferences("location", MODE_PRIVATE);
		location1 = sharedPref.getString("changed_loc", Environment.getExternalStorageDirectory() + "/Video to Mp3 Extractor");

		ActivityS2.scanMedia(getApplicationContext(),
				new String[] { location1 }, new String[] {
						"audio/*"});

		File file = null;
		
		localLang = Locale.getDefault().getLanguage();

        file = new File(location1);

        // Both branches set the same layout, toolbar and banner ad; only the existing-folder
        // branch rescans and creates audioList, so with no folder audioList stays null and
        // loader() finds no listing to add to it.
        if (!file.exists()) {
			setContentView(R.layout.activity_a1_11);
			Toolbar mToolbar = findViewById(R.id.toolbar);
			if (mToolbar != null) {
				mToolbar.setTitle(getResources().getString(R.string.audio));
				// Failures while installing the toolbar as action bar are swallowed so the screen
				// still opens, just without an up button.
				try {
					setSupportActionBar(mToolbar);
					getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				} catch (Throwable ignored) {
				}

			}
			Fonts.changeToolbarFont(mToolbar, this);

			AdView mAdView = findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

		} else {

			setContentView(R.layout.activity_a1_11);
			Toolbar mToolbar = findViewById(R.id.toolbar);
			if (mToolbar != null) {
				mToolbar.setTitle(getResources().getString(R.string.audio));

				try {
					setSupportActionBar(mToolbar);

					getSupportActionBar().setDisplayHomeAsUpEnabled(true);

				} catch (Throwable ignored) {
				}

			}
			Fonts.changeToolbarFont(mToolbar, this);
			AdView mAdView = findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

			ActivityS2.scanMedia(getApplicationContext(),
                    new String[] { location1 }, new String[] {
                            "audio/*"});
			audioList = new ArrayList<>();
		}

		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stored in the field because the dialog listener below runs later and resolves the file
		// from it.
		this.position=position;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AudioList.this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(getResources().getString(R.string.app_name));
        final ArrayAdapter<String> adapter1 = new ArrayAdapter<>(
				AudioList.this,
				android.R.layout.select_dialog_item);
		adapter1.add(getResources().getString(R.string.play));
		adapter1.add(getResources().getString(R.string.rename1));
		adapter1.add(getResources().getString(R.string.delete1));
		adapter1.add(getResources().getString(R.string.share1));

            // Extra entries are added only for names containing ".mp3", so the menu indices are 0
            // play, 1 rename, 2 delete, 3 share, then 4 edit tags, 5 trim and, below API 22, 6 set
            // as ringtone.
            if(send_filter.get(this.position).toString().contains(".mp3")){
				adapter1.add(getResources().getString(R.string.edit_meta));
				adapter1.add(getResources().getString(R.string.trim_audio));
				if (android.os.Build.VERSION.SDK_INT < 22) {
					adapter1.add(getResources().getString(R.string.set_as));
				}
            }

		builder.setAdapter(adapter1,
				new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi") @Override
					public void onClick(DialogInterface dialog,
							int which) {
						// selectedPath and selectedFile are set before any branch, since
						// editId3Tags(), mp3metadata() and writeimage() read them.
						selectedPath = folder.getAbsolutePath().toString()
								+ File.separator + song.get(AudioList.this.position);
						selectedFile = new File(selectedPath);
						if (which == 0) {

							// The file is exposed through the app's FileProvider with a temporary
							// read grant so the chosen player can open it.
							Uri uri = FileProvider.getUriForFile(AudioList.this, getApplicationContext()
									.getPackageName() + ".fileprovider", new File(location1 + File.separator + song.get(AudioList.this.position)));
							Intent intent = new Intent(Intent.ACTION_VIEW);

							intent.setDataAndType(uri, "audio/*");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(Intent.createChooser(intent,null));


						} else if (which ==1) {

							song_file_name1 = song.get(AudioList.this.position);
							// Drops the last four characters, the dot and a three-letter
							// extension: "song.mp3" gives "song" for the edit box, while the split
							// on dots keeps "mp3" as the extension.
							song_file_name = song_file_name1.substring(0,song_file_name1.length() - 4);
							String[] ext = song.get(AudioList.this.position).split("\\.");
							song_file_ext = ext[ext.length - 1];
							dialog1 = new Dialog(AudioList.this);
							dialog1.setContentView(R.layout.dail_ren);
							dialog1.setTitle(getResources().getString(R.string.rename1));
							et_name2 = (EditText) dialog1
									.findViewById(R.id.editText_Folder_name1);
							okrename = (Button) dialog1.findViewById(R.id.button_ok1);
							cancelrename = (Button) dialog1
									.findViewById(R.id.button_folder_cancel1);
							et_name2.setText(song_file_name);
							dialog1.show();
							okrename.setOnClickListener(AudioList.this);
							cancelrename.setOnClickListener(AudioList.this);

						}
						else if(which ==2){

							final AlertDialog ad = new AlertDialog.Builder(
									AudioList.this).create();

							ad.setTitle(getResources().getString(R.string.delete1));
							ad.setMessage(getResources().getString(R.string.delete_message));
							ad.setButton(getResources().getString(R.string.Yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											File file = new File(location1 + File.separator + song.get(AudioList.this.position));

											// After deleting, the list is cleared and rebuilt from
											// the folder so row indices match the files again.
											file.delete();
											adapter.clear();
											loader();
										}
									});
							ad.setButton2(getResources().getString(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
												ad.dismiss();
										}
									});

							ad.show();

						}

						else if(which ==3){

							String media = location1 + File.separator + song.get(AudioList.this.position);
							Uri uri = FileProvider.getUriForFile(AudioList.this, getApplicationContext()
									.getPackageName() + ".fileprovider", new File(media));
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("audio/*");
							intent.putExtra(Intent.EXTRA_STREAM, uri);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(Intent.createChooser(intent, "Share audio file"));
						}

						else if (which ==6) {
							// From API 23 the WRITE_SETTINGS grant is checked; when it is missing,
							// a request is made with code 23 and the ringtone is not set in this
							// pass.
							if (android.os.Build.VERSION.SDK_INT > 22) {
								if (checkSelfPermission(Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
									shouldShowRequestPermissionRationale(Manifest.permission.WRITE_SETTINGS);
									requestPermissions(new String[]{Manifest.permission.WRITE_SETTINGS}, 23);
								} else {

									setringtone();

								}
							} else {

								setringtone();

							}
						}
						else if (which ==4){
							
							editId3Tags();
						}
						else if (which==5){
							// Duration comes from mp3metadata_forringtone(); MusicPlayer gets the
							// path and the duration in milliseconds as an Integer, and its result
							// arrives in onActivityResult under request code 100.
							mmr = new MediaMetadataRetriever();
							mmr.setDataSource(send_filter
									.get(AudioList.this.position).toString());
							mp3metadata_forringtone(send_filter
									.get(AudioList.this.position).toString());
							Intent intent=new Intent(AudioList.this,MusicPlayer.class);
							intent.putExtra("path_to_trim", send_filter
									.get(AudioList.this.position).toString());
							intent.putExtra("duration_to_trim", Integer.valueOf(duration_of_ring));
							startActivityForResult(intent, 100);
							
						}
					}

				});

		builder.show();

	}


	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.button_folder_cancel1:

				dialog1.dismiss();

				break;
			case R.id.button_ok1:

				// An empty box skips the rename but still closes the dialog and reloads.
				if (et_name2.length() != 0) {
                    String str = et_name2.getText().toString();
                    // A name typed without ".mp3" or ".aac" gets the original extension: typing
                    // "new" for "old.mp3" gives "new.mp3". A name already containing either is
                    // used as typed.
                    if (!str.contains(".mp3") && !str.contains(".aac")) {
                        str = str + "." + song_file_ext;
                    }

                    File file = new File(location1
                            + File.separator + song_file_name1);
                    // The boolean from renameTo is not checked; the reload below shows whatever
                    // state the folder ends in.
                    file.renameTo(new File(location1
                            + File.separator + str));
                }
                dialog1.dismiss();
                adapter.clear();
                loader();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity here before super handles the key, and onBackPressed also
		// finishes after its super call.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches on the result code, not the request code: a result of 100 from the trimmer means
		// files changed, so the list is rebuilt.
		if(resultCode == 100){
			adapter.clear();

			loader();
		}

		else if (null != data)
		{

            // Any other result carrying data is taken as the image chosen by the picker started
            // from the tag dialog.
            coverart_uri = data.getData();
			
			imv_id3.setImageURI(coverart_uri);
			
			InputStream image_stream = null;
			InputStream image_stream1 = null;
			try
			{
				// The picture is opened twice because getBytes() reads the first stream to its
				// end; those bytes wait in inputData until OK in the tag dialog passes them to
				// writeimage(), and the second stream is decoded for the row's thumbnail.
				image_stream = getContentResolver().openInputStream(coverart_uri);
				inputData=getBytes(image_stream);
				image_stream1 = getContentResolver().openInputStream(coverart_uri);
				
				
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A sample size of 2 decodes at half width and half height, so a 1000x800 picture
				// becomes 500x400, about a quarter of the pixels.
				opts.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeStream(image_stream1,
						null, opts);
				audioList.get(position).setArt(bitmap);
				

			}
			catch (FileNotFoundException e)
			{
                e.printStackTrace();
			} catch (IOException e1) {
                e1.printStackTrace();
			}
			finally {
				try {
					if (image_stream != null) {
						image_stream.close();
					}
					if (image_stream1 != null) {
						image_stream1.close();
					}
				}
				catch (IOException e2) {
					e2.printStackTrace();
			}


			}
		}
		
	}
	/**
	 * Bytes of the cover picked in the tag dialog; null means no new picture, and editId3Tags()
	 * resets it each time the dialog opens.
	 */
	byte[] inputData=null;
	/**
	 * Reads the current ID3 set of selectedPath and, when bytes are given, replaces its picture
	 * list with that one image before writing it back. With null bytes the file is still rewritten
	 * with its simplified metadata. Read and write errors are only printed; if reading fails
	 * nothing is written.
	 */
	public void writeimage(byte[] byArray)
	{
		File tagAudioFile = new File(selectedPath);      
		MusicMetadataSet src_set = null; 
		try {
			src_set = new MyID3().read(tagAudioFile); 
		} catch (IOException e) {

			e.printStackTrace();
		} 
		if (src_set != null)
		{
		IMusicMetadata wm_meta = src_set.getSimplified();  
		if (byArray != null) {

		Vector images = new Vector();
	    
	    images.add(new ImageData(byArray,"","",1));
	    
		((MusicMetadata) wm_meta).setPictureList(images);
		}
		try
		{
			new MyID3().update(tagAudioFile, src_set, (MusicMetadata) wm_meta);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (ID3WriteException e)
		{
			e.printStackTrace();
		}

		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally {
			adapter.notifyDataSetChanged();
		}
		}
	}
	/**
	 * Copies the stream into memory in 1 KB chunks until read returns -1; a 2500-byte image takes
	 * reads of 1024, 1024 and 452 bytes. The stream is left open for the caller to close.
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
	/**
	 * Loads the current tags of selectedFile into the tag fields, then fills a dialog with them
	 * and with the embedded picture, or a default drawable when there is none.
	 */
	public void editId3Tags() {
		mp3metadata();
		// A cover picked for an earlier file is not carried over to this one.
		inputData = null;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final View viewInflated = getLayoutInflater().inflate(
				R.layout.dialog_edit_id3, null);

		imv_id3 = viewInflated
				.findViewById(R.id.id3_image);

		final EditText etArtist = viewInflated
				.findViewById(R.id.id3_et_artist);

		final EditText etSongTitle = viewInflated
				.findViewById(R.id.id3_et_title);

		final EditText etAlbum = viewInflated
				.findViewById(R.id.id3_et_album);

		final EditText etGenre = viewInflated
				.findViewById(R.id.id3_et_genre);

		final EditText etYear = viewInflated
				.findViewById(R.id.id3_et_year);

		Button btnImage = viewInflated.findViewById(R.id.id3_img_btn);
		
		try {
			
			// A failure to open the file is ignored here, leaving the retriever without a source.
			mmr = new MediaMetadataRetriever();
			mmr.setDataSource(send_filter.get(position).toString());


		} catch (Exception e) {

		}

		byte[] art = mmr.getEmbeddedPicture();
		if (art != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
					imv_id3.setImageBitmap(bitmap);
		} else {
			
			imv_id3.setImageResource(R.drawable.glossy);
		}

		// The image picker uses request code 10; its result is handled by the data branch of
		// onActivityResult.
		btnImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType("image/*");
				startActivityForResult(i, 10);

			}
		});
		
		etSongTitle.setText(tagTitle);
		etYear.setText(tagYear);
		etArtist.setText(tagArtist);
		etAlbum.setText(tagAlbum);
		etGenre.setText(tagGenre);

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.setView(viewInflated).setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						// OK copies the edited text into the tag fields and writes them with
						// addId3Tags(); writeimage() then reads the file again, so the picture is
						// written on top of the new text tags.
						tagArtist = etArtist.getText().toString();
						tagAlbum = etAlbum.getText().toString();
						tagTitle = etSongTitle.getText().toString();
						tagGenre = etGenre.getText().toString();
						tagYear = etYear.getText().toString();
						

						try {
							addId3Tags(selectedFile, tagArtist, tagAlbum,
									tagTitle, tagGenre, tagYear);
						} catch (ID3WriteException e) {

							e.printStackTrace();
						} catch (IOException e) {

							e.printStackTrace();
						}
						writeimage(inputData);
						adapter.notifyDataSetChanged();


					}

				}).
				setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {

						// Cancel only empties the boxes; nothing is written to the file.
						etArtist.setText("");
						etAlbum.setText("");
						etSongTitle.setText("");
						etGenre.setText("");
						etYear.setText("");

					}

				});

		builder.show();
	}
	/**
	 * Reads title, duration and artist into the ringtone fields; a key missing from the file gives
	 * null.
	 */
	private void mp3metadata_forringtone(String path){
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		Uri uri = Uri.fromFile(new File(path));
		mmr.setDataSource(this, uri);
		tagTitle_ring = mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		
		
		duration_of_ring=mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		tagArtist_ringtone=mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
	}
	/**
	 * Fills the five tag fields from selectedFile, so onItemClick must have set selectedFile
	 * first; missing keys become null and show as empty boxes.
	 */
	@SuppressLint("InlinedApi") private void mp3metadata(){
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		Uri uri = Uri.fromFile(selectedFile);
		
		mmr.setDataSource(this, uri);
		tagTitle = mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		
		tagAlbum = mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		tagArtist = mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		tagGenre = mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
		tagYear = mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
	}
	/**
	 * Writes the given tags into f through MyID3 when its existing set can be read. Artist, album
	 * and title that are null or empty are written as "", while a null genre or year is left unset
	 * on the new metadata.
	 */
	public void addId3Tags(File f, String artist, String album,
			String songtitle, String genre, String year) throws IOException,
			ID3WriteException {
		MusicMetadataSet src_set = new MyID3().read(f);
		if (src_set != null) {
			
			MusicMetadata metadata_to_write = new MusicMetadata("mp3");
			if (artist == null || artist.isEmpty()) {
				artist = "";
			}
			if (album == null || album.isEmpty()) {
				album = "";
			}

			if (songtitle == null || songtitle.isEmpty()) {
				songtitle = "";
			}

			metadata_to_write.setArtist(artist);

			metadata_to_write.setAlbum(album);

			metadata_to_write.setSongTitle(songtitle);

			if (genre != null) {
				metadata_to_write.setGenre(genre);
			}
			if (year != null) {
				metadata_to_write.setYear(year);
			}
			new MyID3().update(f, src_set, metadata_to_write);

		}
	}
	/**
	 * Rebuilds each list from a fresh listing of location1; all of them are recreated except
	 * audioList, which is added to. Nothing is bound when listFiles() returns null.
	 */
	public void loader() {

		songsize = new ArrayList<>();
		send_filter = new ArrayList<>();
		songs_list = findViewById(R.id.listView1);
		empty = findViewById(R.id.empty);

		folder = new File(location1);
		song = new ArrayList<>();
		audio_path = new ArrayList<>();
		filter = folder.listFiles();
		if (filter != null) {
			for (int i = 0; i < filter.length; i++) {
				String songname = filter[i].getName();
				long sizeinbyte=filter[i].length();
				// Size in whole kilobytes by integer division, then scaled: 5,242,880 bytes gives
				// 5120 KB, which is over 1024, so 5120/1024 = 5.0 and the text before the dot
				// gives "5MB"; 800,000 bytes gives 781 KB and stays "781KB". Above 1024 MB the
				// value is divided again for GB.
				long size = sizeinbyte/1024;

				String filesize=null;
				if(size>1024){
					Double temp_size=(double) size;

					temp_size=temp_size/1024;
					
					if(temp_size>1024){
						temp_size=temp_size/1024;
						filesize=String.valueOf(temp_size).split("\\.")[0]+ "GB";
					}
					else{
						
						filesize=String.valueOf(temp_size).split("\\.")[0]+ "MB";
					}
					
				}
				else{
					filesize=String.valueOf(size).split("\\.")[0]+ "KB";
				}
				
				String song_path = filter[i].getAbsolutePath();
				audio_path.add(song_path);
				songsize.add(filesize);
				// The extension test is a substring match, so a name containing ".mp3" anywhere
				// counts as audio; only matching entries enter song, send_filter and audioList,
				// which keeps those three aligned by index.
				if (songname.contains(".mp3") || songname.contains(".aac") || songname.contains(".wav") || songname.contains(".m4a") || songname.contains(".wma")) {
					song.add(songname);
					send_filter.add(filter[i]);
					audioList.add(new AudiItem(songname,filesize,null));

				}

			}

			adapter = new AudioListAdapter( AudioList.this, R.layout.activity_sup_n2,audioList );
			songs_list.setAdapter(adapter);
			

			// The empty-state view shows only while audioList has no items.
			if(audioList.size()>0){
				empty.setVisibility(View.GONE);
			}else{
				empty.setVisibility(View.VISIBLE);
			}
			
			// Covers load off the UI thread after the list is bound, so rows appear first without
			// art.
			new LoadCovers().execute();

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar's up arrow closes this screen.
		if (id == android.R.id.home) {
			finish();

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads embedded cover art for each file in send_filter and stores it in audioList's item at the
	 * same index. It works on the lists as this load made them, which a later reload replaces or
	 * clears on the UI thread.
	 */
	class LoadCovers extends AsyncTask<Void,Void,Void>{

		Bitmap cover;
		MediaMetadataRetriever mmr;
		/**
		 * Holds the send_filter list current when the task is created; a later loader() assigns a
		 * new list rather than changing this one.
		 */
		final List<File> files = send_filter;
		/**
		 * A copy of audioList's contents, so index i matches files index i even if audioList grows
		 * on the UI thread meanwhile.
		 */
		final List<AudiItem> items = new ArrayList<>(audioList);
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread after each file, so covers appear one by one.
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i=0; i<files.size(); i++) {
				
				try {
					
					mmr = new MediaMetadataRetriever();
					
					
					String file_name = files
							.get(i).toString();
					mmr.setDataSource(file_name);

				} catch (Exception e) {


				}

				byte[] art = mmr.getEmbeddedPicture();
				try {
					// release() is declared to throw IOException on recent APIs, so it is wrapped;
					// each retriever is freed before the next file is opened.
					mmr.release();
				} catch (IOException ignored) {
				}
				if(art != null){
					ByteArrayInputStream imageStream = new ByteArrayInputStream(art);
					
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 2;
					cover = BitmapFactory.decodeStream(imageStream,
							null, opts);
					items.get(i).setArt(cover);
				}
				else{
					cover= null;
				}
				// Progress is published for every file, with or without a picture.
				publishProgress();
			}

			return null;
		}
	}

	/**
	 * Registers the tapped file in MediaStore as a ringtone and makes it the default. Tags come
	 * from mp3metadata_forringtone(); an empty title falls back to the file name and an empty
	 * artist to a fixed label.
	 */
	private void setringtone(){
		
		mmr = new MediaMetadataRetriever();
		mmr.setDataSource(send_filter.get(position)
				.toString());
		int size1 =(int) send_filter.get(position).length();
		 File k = new File(send_filter.get(position).toString()); //	Get file
		mp3metadata_forringtone(send_filter.get(position).toString());

		// Content resolver query mechanism
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
		if(tagTitle_ring != null && !tagTitle_ring.equalsIgnoreCase("")){
			values.put(MediaStore.MediaColumns.TITLE, tagTitle_ring);
		}else{
			values.put(MediaStore.MediaColumns.TITLE, send_filter.get(position)
					.getName());
		}
		values.put(MediaStore.MediaColumns.SIZE, size1);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		
		
		if(tagArtist_ringtone != null && !tagArtist_ringtone.equalsIgnoreCase("")){
			values.put(MediaStore.Audio.AudioColumns.ARTIST, tagArtist_ringtone);
		}else{
			values.put(MediaStore.Audio.AudioColumns.ARTIST, "Video to mp3");
		}
		values.put(MediaStore.Audio.AudioColumns.DURATION, Integer.valueOf(duration_of_ring));
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

		// Get the Uri of the media file
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(k
				.getAbsolutePath());
		// Any existing MediaStore row with the same path is deleted first, so the insert below
		// leaves one entry for this file.
		getContentResolver().delete(
				uri,
				MediaStore.MediaColumns.DATA + "=?",
				new String[] { k.getAbsolutePath() });
		Uri newUri = getContentResolver().insert(uri, values);

		// Try-catch block to set uri as default ringtone 
		try {
			// Any Throwable while setting the default is turned into a "Ringtone not changed"
			// toast instead of ending the activity.
			RingtoneManager.setActualDefaultRingtoneUri(AudioList.this,
					RingtoneManager.TYPE_RINGTONE, newUri);

			Toast.makeText(AudioList.this, "Ringtone successfully changed",
					Toast.LENGTH_SHORT).show();

		} catch (Throwable t) {

			Toast.makeText(AudioList.this, "Ringtone not changed",
					Toast.LENGTH_SHORT).show();

		}
	}


	public void showAlbum() {


	}
	
}

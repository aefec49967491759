/*
 * Lists every video in MediaStore's external collection in ascending title order, building one
 * Video per row. Each video's thumbnail comes from a second query on the video's id. The list is
 * kept in the static movieList so that Main can map the returned position back to a Video after
 * this activity finishes. Each change to the search field hands its whole current text to the
 * adapter's filter.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

/**
 * Video picker: lists MediaStore's videos, narrowed by the search field. A tapped row returns
 * result code 2 with its index into movieList as "position".
 */
public class MoviePlayerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Rebuilt from scratch on every onCreate; Main reads it after the result arrives.
     */
    static ArrayList<Video> movieList;
    MovieListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_player);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_video);
        setSupportActionBar(toolbar);
        Fonts.changeToolbarFont(toolbar, this);

        movieList = new ArrayList<Video>();
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Video.Media.TITLE + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // One thumbnail query per video, matched on VIDEO_ID; Video reads its first row,
                // if there is one.
                Cursor thumbnails = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                        new String[]{cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID))}, null);
                movieList.add(new Video(cursor, thumbnails, this));
                if (thumbnails != null) {
                    // Closed only after the Video constructor has read it, because the thumbnail
                    // is decoded there.
                    thumbnails.close();
                }
            }
            cursor.close();
        }

        ListView listView = (ListView) findViewById(R.id.movie_list);
        adapter = new MovieListAdapter(this, movieList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        ((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke with the field's full text, not just the changed
                // characters.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Main's onActivityResult tests for result code 2, not RESULT_OK. The position is the
        // row's index in the list view.
        setResult(2, new Intent().putExtra("position", position));
        finish();
    }
}

/*
 * Home screen that wires six buttons to the app's screens through one click handler and passes a
 * picked video on to the converter. The preview button starts MoviePlayerActivity for a result.
 * onActivityResult then reads the chosen Video from that activity's static movieList and sends its
 * path, length, title and MIME type to Main2Activity.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The start: one button per feature.
 */
public class Main extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult checks, so results of other requests are ignored.
     */
    private static final int PICK_VIDEO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        Fonts.changeToolbarFont(toolbar, this);
        // All six buttons share this activity as their listener, so onClick tells them apart by
        // view id.
        for (int id : new int[]{R.id.video_to_audio, R.id.video_cutter, R.id.preview_conversion,
                R.id.audio_list, R.id.saved_audio, R.id.created_videos}) {
            Button button = (Button) findViewById(id);
            button.setOnClickListener(this);
            Fonts.setButtonfont(this, button);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_to_audio:
                startActivity(new Intent(this, Video_Folder_2.class));
                break;
            case R.id.video_cutter:
                // Opens the same folder screen as video_to_audio; only the "cutter" extra set to
                // true separates the two flows.
                startActivity(new Intent(this, Video_Folder_2.class).putExtra("cutter", true));
                break;
            case R.id.preview_conversion:
                startActivityForResult(new Intent(this, MoviePlayerActivity.class), PICK_VIDEO);
                break;
            case R.id.audio_list:
                startActivity(new Intent(this, AudioList.class));
                break;
            case R.id.saved_audio:
                startActivity(new Intent(this, ActivityS2.class));
                break;
            case R.id.created_videos:
                startActivity(new Intent(this, Add_music_created.class));
                break;
        }
    }

    /**
     * The picker answers result code 2 with the video's index into its list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_VIDEO && resultCode == 2 && data != null) {
            // A missing "position" extra falls back to 0, the first video of the list.
            Video video = MoviePlayerActivity.movieList.get(data.getIntExtra("position", 0));
            Intent intent = new Intent(this, Main2Activity.class);
            intent.putExtra("videoPath", video.getMoviePath());
            // The duration is in milliseconds, narrowed from long to int, e.g. 3000 for a 3 s
            // clip.
            intent.putExtra("videoDuration", (int) video.getDuration());
            intent.putExtra("videoName", video.getTitle());
            intent.putExtra("videoMimetype", video.getMimeType());
            startActivity(intent);
        }
    }
}

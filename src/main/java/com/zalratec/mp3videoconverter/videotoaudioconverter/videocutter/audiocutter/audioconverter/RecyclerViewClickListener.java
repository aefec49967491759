package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.view.View;

/**
 * Told of a tap on a row of a RecyclerView, with the row's position.
 */
public interface RecyclerViewClickListener {
    void onClick(View v, int position);
}

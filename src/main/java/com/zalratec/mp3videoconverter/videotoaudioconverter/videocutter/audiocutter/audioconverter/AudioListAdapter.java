package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Rows of the audio list: cover, name and size. It adapts the caller's own list, so clear()
 * empties that list too.
 */
public class AudioListAdapter extends ArrayAdapter<AudiItem> {
    private final int rowLayout;

    public AudioListAdapter(Context context, int rowLayout, ArrayList<AudiItem> audioList) {
        super(context, rowLayout, audioList);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        }
        SavedAdapter.bind(convertView, getItem(position));
        return convertView;
    }
}

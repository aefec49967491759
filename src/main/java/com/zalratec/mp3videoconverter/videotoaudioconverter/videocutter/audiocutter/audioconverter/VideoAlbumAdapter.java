/*
 * ListView adapter for video folders. setData swaps in a new album list and tells the view to
 * redraw. getView fills a reused or newly inflated row from the album at that position and hands
 * the thumbnail to Glide.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the video folders: the folder's name, its video count and a thumbnail of one of its
 * videos.
 */
public class VideoAlbumAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so getCount is 0 before setData is called.
     */
    private ArrayList<GalleryVideoAlbum> albums = new ArrayList<GalleryVideoAlbum>();

    public VideoAlbumAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<GalleryVideoAlbum> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so they are not stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.video_album_item, parent, false);
        }
        GalleryVideoAlbum album = albums.get(position);
        TextView name = convertView.findViewById(R.id.album_name);
        TextView count = convertView.findViewById(R.id.album_count);
        name.setText(album.getBucketName());
        count.setText(String.valueOf(album.getTotalCount()));
        Fonts.setfont(context, name);
        // Glide loads the folder's sample video from its path, centre-cropped, and shows iconplay
        // until the load finishes. A recycled row starts a new load into the same ImageView, which
        // replaces the earlier request for it.
        Glide.with(context)
                .load(new File(album.getData()))
                .centerCrop()
                .placeholder(R.drawable.iconplay)
                .crossFade()
                .into((ImageView) convertView.findViewById(R.id.album_thumb));
        return convertView;
    }
}

/*
 * RecyclerView adapter over the caller's own AudiItem list. getItemCount reads that list's live
 * size, so changes show once the caller notifies the adapter. Row filling lives in the static
 * bind, which AudioListAdapter also calls, so both lists draw rows the same way.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Rows of the saved-audio list: cover, name and size; a tap tells the listener the row's
 * position.
 */
public class SavedAdapter extends RecyclerView.Adapter<SavedAdapter.Holder> {
    private final ArrayList<AudiItem> items;
    private final Context context;
    private final RecyclerViewClickListener listener;

    public SavedAdapter(ArrayList<AudiItem> items, Context context, RecyclerViewClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Shows the item in a row of R.layout.activity_sup_n2; a missing cover shows the default
     * audio icon.
     */
    static void bind(View row, AudiItem item) {
        ImageView cover = row.findViewById(R.id.cover);
        if (item.getArt() != null) {
            cover.setImageBitmap(item.getArt());
        } else {
            // Set on every bind, so a recycled row never keeps the previous item's cover.
            cover.setImageResource(R.drawable.ic_defalt_audio);
        }
        TextView name = row.findViewById(R.id.name);
        name.setText(item.getName());
        Fonts.setfont(row.getContext(), name);
        ((TextView) row.findViewById(R.id.size)).setText(item.getSize());
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given at construction rather than the parent's.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.activity_sup_n2, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bind(holder.itemView, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
            // The click listener is attached once per holder. getAdapterPosition is read at tap
            // time, so the listener gets the row's position at that moment, not at binding.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v, getAdapterPosition());
                }
            });
        }
    }
}

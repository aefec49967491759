/*
 * Backs a list view of Video items, each row showing a Glide-loaded thumbnail of the movie path,
 * the title, and the duration as hh:mm:ss. The list given to the constructor is held by reference.
 * filter clears and refills that list from a snapshot taken at construction, so the caller's list
 * changes too, and later additions to it are not in the snapshot.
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

import java.util.ArrayList;
import java.util.Locale;

public class MovieListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Video> movieList;
    private final ArrayList<Video> allMovies;

    public MovieListAdapter(Context context, ArrayList<Video> movieList) {
        this.context = context;
        this.movieList = movieList;
        // unfiltered copy used to restore the list in filter()
        this.allMovies=new ArrayList<Video>();
        this.allMovies.addAll(movieList);

    }

    @Override
    public int getCount() {
        return movieList.size();
    }

    @Override
    public Object getItem(int position) {
        return movieList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change after filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are reused when the list view passes a convertView; a new row is inflated only
        // otherwise.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.movie_item, null);
        }
        View rowView = convertView;
        final Video movie = (Video) getItem(position);
        ImageView thumbnailImageView = (ImageView) rowView.findViewById(R.id.thumbnail);

        final String moviePath = movie.getMoviePath();

        TextView titleTextView = (TextView) rowView.findViewById(R.id.title);
        titleTextView.setText(movie.getTitle());

        Glide.with(context)
                .load(moviePath)
                .centerCrop()
                .placeholder(R.drawable.iconplay)
                .crossFade()
                .into(thumbnailImageView);

        TextView durationTextView = (TextView) rowView.findViewById(R.id.duration);
        durationTextView.setText(getDurationAsString(movie.getDuration()));


        return rowView;
    }

    /**
     * E.g. 3,725,000 ms gives 3725 s, which is 5 seconds, 2 minutes and 1 hour, shown as
     * "01:02:05". Hours are not wrapped and can exceed two digits.
     */
    private static String getDurationAsString(long durationInMilliSeconds) {

        long second = (durationInMilliSeconds / 1000) % 60;
        long minute = (durationInMilliSeconds / (1000 * 60)) % 60;
        long hour = durationInMilliSeconds / (1000 * 60 * 60);

        return String.format("%1$02d:%2$02d:%3$02d", hour, minute, second);
    }
    /**
     * Matches titles by case-insensitive substring using the default locale. An empty string
     * restores every movie, and notifyDataSetChanged redraws the list.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        movieList.clear();
        if (charText.length() == 0) {
             movieList.addAll(allMovies);
        } else {
            for (int i=0;i<allMovies.size();i++){
                if (allMovies.get(i).getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    movieList.add(allMovies.get(i));
                }
            }
        }
        notifyDataSetChanged();


    }
}

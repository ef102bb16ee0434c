/*
 * Fills one audio_row per title, putting titles[i] and artists[i] into the row's two text views.
 */
package com.lannenor.mycontrolcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannenor.mycontrolcenter.R;

/**
 * Row count comes from the titles. artists needs at least as many entries, or getView throws for
 * the extra rows.
 */
public class audioList extends BaseAdapter {
    String[] titles;String[] artists;
    Context context;
    LayoutInflater inflater;

    /**
     * Stores both arrays by reference, so later changes to them show on the next getView; the
     * context serves only to get the inflater.
     */
    public audioList(Context context, final String[] titles,String[] artists) {
        this.titles = titles;
        this.artists=artists;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // An empty titles array gives an empty list.
        return titles.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A new row is inflated for every position and the recycled view is ignored, so scrolling
        // a long list inflates repeatedly.
        view = inflater.inflate(R.layout.audio_row, null);

        TextView titleView = view.findViewById(R.id.titalAudio);
        TextView artistView = view.findViewById(R.id.artistAudio);
        titleView.setText(titles[i]);
        artistView.setText(artists[i]);
        return view;
    }

}

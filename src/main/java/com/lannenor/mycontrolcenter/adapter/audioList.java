package com.lannenor.mycontrolcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannenor.mycontrolcenter.R;

/**
 * Row count comes from the titles. artist needs at least as many entries, or getView throws for
 * the extra rows.
 */
public class audioList extends BaseAdapter {
    String[] tital;String[] artist;
    Context context;
    LayoutInflater inflter;

    public audioList(Context context, final String[] tita,String[] artis) {
        this.tital = tita;
        this.artist=artis;
        inflter = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tital.length;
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
        view = inflter.inflate(R.layout.audio_row, null);

        TextView tita = view.findViewById(R.id.titalAudio);
        TextView arti = view.findViewById(R.id.artistAudio);
        // Title and artist at the same index form one row.
        tita.setText(tital[i]);
        arti.setText(artist[i]);
        return view;
    }

}

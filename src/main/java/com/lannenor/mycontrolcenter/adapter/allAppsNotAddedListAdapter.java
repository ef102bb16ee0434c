/*
 * Lists apps not yet added: each row fills favorite_app_notadded_row with the label and icon at
 * the same index plus an add sign, sized through Utl. add swaps both lists in and remove drops one
 * position from both, then the list is refreshed.
 */
package com.lannenor.mycontrolcenter.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannenor.mycontrolcenter.FontTextView;
import com.lannenor.mycontrolcenter.R;
import com.lannenor.mycontrolcenter.Utl;

import java.util.ArrayList;
import java.util.List;

public class allAppsNotAddedListAdapter extends BaseAdapter {
    /**
     * Parallel to Label; the row count comes from Label alone, so a shorter Icon list makes
     * getView throw.
     */
    List<Drawable> Icon = new ArrayList<Drawable>();
    List<String> Label = new ArrayList<>();
    Context context;
    LayoutInflater inflater;

    public allAppsNotAddedListAdapter(Context context, List<String> labels, List<Drawable> icon) {
        // The given lists are stored as they are, so later removals show in the caller's lists
        // too.
        Label = labels;
        Icon=icon;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return Label.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new row per call without reusing the passed view.
        view = inflater.inflate(R.layout.favorite_app_notadded_row, null);

        FontTextView txt = view.findViewById(R.id.appLabel);
        LinearLayout linLay = view.findViewById(R.id.tabL2);
        ImageView img = view.findViewById(R.id.addSign);
        ImageView imgIcon = view.findViewById(R.id.appImg);
        imgIcon.setImageDrawable(Icon.get(i));
        txt.setText(Label.get(i));
        Utl.SetUILinear(context,linLay ,956, 131);
        Utl.SetUILinearVivo(context,imgIcon,109,109);
        Utl.SetUILinearVivo(context,img,87,87);
        return view;
    }

    public void add(List<String> labels,List<Drawable> icon){
        Icon = icon;
        Label=labels;
        notifyDataSetChanged();
    }

    public void remove(int position){
        // Removing by index in both lists keeps labels and icons paired; a position past the end
        // throws.
        Label.remove(position);
        Icon.remove(position);
        notifyDataSetChanged();
    }


}

/*
 * Backs a list of apps already added: each row shows the label and icon at the same index in
 * favorite_app_added_row with a delete sign, sized through Utl. add replaces both lists and remove
 * drops one position from both, each then refreshing the view.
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

public class allAppsAddedListAdapter extends BaseAdapter {
    /**
     * Icon and Label are parallel lists; getCount uses Label alone, so Icon needs at least as many
     * entries or getView throws.
     */
    List<Drawable> Icon = new ArrayList<Drawable>();
    List<String> Label = new ArrayList<>();
    Context context;
    LayoutInflater inflater;

    public allAppsAddedListAdapter(Context context, List<String> labels,List<Drawable> icon) {
        // Keeps the caller's list objects, so remove also shortens the caller's lists.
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
        // A fresh row is inflated on every call; the recycled view passed in is not reused.
        view = inflater.inflate(R.layout.favorite_app_added_row, null);

        FontTextView txt = view.findViewById(R.id.appLabel);
        LinearLayout linLay = view.findViewById(R.id.tabL1);
        ImageView img = view.findViewById(R.id.appImg);
        ImageView del=(ImageView) view.findViewById(R.id.deleteSign);

        ImageView imgIcon = view.findViewById(R.id.appImg);
        imgIcon.setImageDrawable(Icon.get(i));

        txt.setText(Label.get(i));

        Utl.SetUILinear(context,linLay ,956, 131);
        Utl.SetUILinearVivo(context,img,109,109);
        Utl.SetUILinearVivo(context,del,87,87);
        return view;
    }


    public void add(List<String> labels,List<Drawable> icon){
        Icon = icon;
        Label=labels;
        notifyDataSetChanged();
    }

    public void remove(int position){
        // The int argument selects removal by index; both lists drop the same position to stay
        // paired, and an out-of-range position throws.
        Label.remove(position);
        Icon.remove(position);
        notifyDataSetChanged();
    }


}

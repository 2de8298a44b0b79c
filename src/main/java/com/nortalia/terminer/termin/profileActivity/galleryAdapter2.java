package com.nortalia.terminer.termin.profileActivity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nortalia.terminer.termin.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid adapter over the galleryModel list. Each cell is a square ImageView that shows the entry's
 * picture URL through Picasso, or the add tile when the URL is "addImage".
 */
public class galleryAdapter2 extends BaseAdapter {

    Context context;
    List<galleryModel> model;

    public galleryAdapter2(Context context, List<galleryModel> model) {
        this.context = context;
        this.model = model;
    }

    @Override
    public int getCount() {
        return model.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.d("Gallery adapter", "adapter" + model.get(position).getPicUrl());


        ImageView v;

        // Size and scale type are set only on new views. A picture cell resets the padding that
        // the add-tile branch may have given a recycled view.
        if (convertView == null) {
            v = new ImageView(context);


            // AbsListView.LayoutParams takes raw pixels, so cells are 380x380 px whatever the
            // screen density.
            v.setLayoutParams(new AbsListView.LayoutParams(380, 380));

            v.setScaleType(ImageView.ScaleType.CENTER_CROP);
            v.setPadding(0, 0, 0, 0);
        } else {

            v = (ImageView) convertView;
        }


        // "addImage" marks the placeholder tile used to add a new picture
        if (model.get(position).getPicUrl() != null && !model.get(position).getPicUrl().equals("addImage")) {
            v.setPadding(0, 0, 0, 0);
            Picasso.get().load(model.get(position).getPicUrl()).into(v);
        } else if("addImage".equals(model.get(position).getPicUrl())){

            v.setImageResource(R.drawable.add);
            v.setPadding(0, 0, 20, 0);
        }



        // A null URL matches neither branch. The cell then shows whatever image the view last
        // held, or nothing for a new view.
        return v;
    }
}

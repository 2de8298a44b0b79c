/*
 * Supplies the views for the profile gallery from a list of photoModel items it holds by
 * reference, so changes to the caller's list show after notifyDataSetChanged. Each view is a
 * 400×400 ImageView loaded through Picasso, and entries that are null or "addImage" stay blank.
 */
package com.nortalia.terminer.termin.swipeActivity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class galleryAdapter extends BaseAdapter {

    Context context;
    List<photoModel> pics;

    public galleryAdapter(Context context, List<photoModel> pics) {
        this.context = context;
        this.pics = pics;
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public Object getItem(int position) {
       // Returns the position itself, not the photoModel at that position.
       return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so each call creates a fresh view.
        ImageView imageView = new ImageView(context);
        Log.d("tag", "tag");
        imageView.setLayoutParams(new Gallery.LayoutParams(400, 400));
        Log.d("gallery "," pics"+pics.get(position).getPic1());
        if (pics.get(position).getPic1() !=null && !pics.get(position).getPic1().equals("addImage")) {
            Picasso.get().load(pics.get(position).getPic1()).into(imageView);
        }

        return imageView;
    }
}

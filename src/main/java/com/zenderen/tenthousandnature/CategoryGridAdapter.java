/*
 * Binds the parallel image-link and name lists to grid cells, reusing recycled cell views and
 * loading each image with Picasso at a fixed size derived from the width passed in,
 * center-cropped, with an animated placeholder while it loads.
 */
package com.zenderen.tenthousandnature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class CategoryGridAdapter extends BaseAdapter {
    Context context;
    double columnWidth;
    double aspectRatio;
    double imageHeight;
    ArrayList<String> imageLinks;
    ArrayList<String> names;

    public CategoryGridAdapter(Context context, int columnWidth, ArrayList<String> imageLinks, ArrayList<String> names) {
        super();
        this.imageLinks = imageLinks;
        this.names = names;
        this.context = context;
        this.columnWidth = columnWidth;
        this.aspectRatio = 4.0 / 3.0;
        // The image is half the given width wide and three quarters of that tall: 1080 gives 540,
        // then 540 / (4/3) = 405, truncated to an int.
        this.imageHeight = columnWidth / 2;
        this.imageHeight = (int) (this.imageHeight / aspectRatio);
    }

    @Override
    public int getCount() {
        // The count comes from imageLinks, so names must hold at least as many entries or getView
        // throws for the extra positions.
        return this.imageLinks.size();
    }

    @Override
    public Object getItem(int position) {
        return this.imageLinks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) { // if it's not recycled, initialize some attributes

            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.row_grid_main, parent, false);
        }

        // Looked up anew on every call, recycled views included, since no view holder is kept.
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_image);
        imageView.setAdjustViewBounds(true);
        imageView.setPadding(0, 0, 0, 0);

        TextView textView = (TextView) convertView.findViewById(R.id.category_name);
        textView.setText(names.get(position));

        String url = imageLinks.get(position);
        RequestCreator picassoRequestCreator = Picasso.with(this.context).load(url);

        picassoRequestCreator.placeholder(R.drawable.progress_animation);
        picassoRequestCreator.noFade();
        // The int cast applies before the division, so this is integer division: a width of 1081
        // gives 540.
        picassoRequestCreator.resize((int) this.columnWidth / 2, (int) this.imageHeight);
        picassoRequestCreator.centerCrop();
        picassoRequestCreator.into(imageView);

        return convertView;
    }


}

/*
 * Supplies the wallpaper grid with tiles. Each tile shows one thumbnail link through Picasso and
 * the dimensions string at the same index. Both lists are used as passed in, without copies, and
 * getCount follows the thumbnail list.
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

public class WallpapersGridAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> thumbnailLinks;
    ArrayList<String> dimensions;
    double columnWidth;
    double aspectRatio;

    public WallpapersGridAdapter(Context context, int screenWidth, ArrayList<String> thumbnailLinks, ArrayList<String> dimensions) {
        this.dimensions = dimensions;
        this.thumbnailLinks = thumbnailLinks;
        this.context = context;
        aspectRatio = 4. / 3;
        // The halving is integer division, so 1081 becomes 540. Dividing by 4/3 gives 405.0, and
        // the int cast keeps 405.
        columnWidth = screenWidth / 2;
        columnWidth = columnWidth / aspectRatio;
        columnWidth = (int) columnWidth;
    }

    @Override
    public int getCount() {
        return thumbnailLinks.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the thumbnail link at that index; the id below is simply the position.
        return thumbnailLinks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        // A recycled tile is reused as is; only its text and image are reset below.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(group.getContext());
            convertView = layoutInflater.inflate(R.layout.row_grid_ext, group, false);
        }

        TextView text = (TextView) convertView.findViewById(R.id.image_dimensions);
        // dimensions must reach every index that thumbnailLinks does, or this read fails.
        text.setText(dimensions.get(position));

        ImageView image = (ImageView) convertView.findViewById(R.id.item_image);
        image.setAdjustViewBounds(true);
        image.setPadding(0, 0, 0, 0);

        String imageLocation = thumbnailLinks.get(position);
        // The placeholder shows until the thumbnail loads. A new request on a reused ImageView
        // replaces its earlier one in Picasso.
        RequestCreator c = Picasso.with(context).load(imageLocation);
        c.placeholder(R.drawable.progress_animation);
        c.into(image);

        return convertView;
    }
}

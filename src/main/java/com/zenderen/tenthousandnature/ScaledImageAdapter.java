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

/**
 * Grid adapter like RatioImageAdapter, but it passes half the screen width and itemWidth along
 * with each thumbnail request. It holds the caller's lists, so dimensionLabels needs an entry at
 * every position.
 */
public class ScaledImageAdapter extends BaseAdapter {

    Context context;
    double scaleFactor, itemWidth, screenWidth;
    ArrayList<String> thumbnailLinks;
    ArrayList<String> dimensionLabels;

    //Constructor
    public ScaledImageAdapter(Context context, int screenWidth, ArrayList<String> thumbnails, ArrayList<String> labels){

        dimensionLabels = labels;
        thumbnailLinks = thumbnails;
        this.context = context;

        //set int size for images based on screen width and aspect ratio
        this.screenWidth = screenWidth;
        scaleFactor = 1.5;
        // Integer division before widening: 1080 gives 540, then 540/1.5 = 360. For 1000, the
        // result is 333.33, truncated to 333.
        itemWidth = screenWidth/2;
        itemWidth = (int) (itemWidth/scaleFactor);
    }

    @Override
    public int getCount() {
        //return the number of items in the gridview
        return thumbnailLinks.size();
    }

    @Override
    public Object getItem(int position) {
        //extra function that must be implimented
        //Returns the item associated with a position in the list
        return thumbnailLinks.get(position);
    }

    @Override
    public long getItemId(int position) {
        //extra function that must be implimented
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflate only when no recycled view is given; a reused view gets its label and image
        // overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_grid_ext, parent, false);
        }

        TextView imageDimensionView = (TextView) convertView.findViewById(R.id.image_dimensions);
        imageDimensionView.setText(dimensionLabels.get(position));

        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_image);

        //scale the image view as needed
        imageView.setAdjustViewBounds(true);
        imageView.setPadding(0, 0, 0, 0);

        //populate the imageview with the thumails

        //load the image
        String image_link = thumbnailLinks.get(position);

        RequestCreator imageRequest = Picasso.with(context)
                .load(image_link);

        imageRequest.placeholder(R.drawable.progress_animation);
        imageRequest.noFade();
        // The cast binds to screenWidth before dividing, so the first value is integer half width.
        // On a 1080 px screen the pair is 540 and 360.
        imageRequest.resize((int) screenWidth/2, (int) itemWidth);
        imageRequest.centerCrop();
        imageRequest.into(imageView);
        return convertView;
    }
}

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
 * Grid adapter showing a thumbnail and a dimension label per cell. It keeps references to the
 * caller's lists, so getCount() follows thumbnailLinks, and dimensionLabels needs an entry at
 * every such position.
 */
public class RatioImageAdapter extends BaseAdapter {

    Context context;
    double aspectRatio;
    double itemWidth;
    ArrayList<String> thumbnailLinks;
    ArrayList<String> dimensionLabels;

    //Constructor
    public RatioImageAdapter(Context context, int screenWidth, ArrayList<String> thumbnails, ArrayList<String> labels){

        dimensionLabels = labels;
        thumbnailLinks = thumbnails;
        this.context = context;

        //set int size for images based on screen width and aspect ratio
        aspectRatio = 4.0/3.0;
        // screenWidth/2 is integer division before widening: 1080 gives 540, then 540/(4/3) = 405.
        // For 1081, the half is also 540.
        itemWidth = screenWidth/2;
        itemWidth = (int) (itemWidth/aspectRatio);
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

        if (convertView == null) {
            // Inflate only when no recycled view is given. A reused view has its label and image
            // overwritten below.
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
        imageRequest.into(imageView);
        return convertView;
    }
}

/*
 * Loads a JSON array of wallpapers with Volley, splits each entry into five index-aligned string
 * lists, and shows the thumbnails with their dimension labels in a grid through RatioImageAdapter.
 * onCreateView builds the lists and a fresh request queue and starts the request, then inflates
 * the layout and wires up the views. The response callback refills the lists and sets a new
 * adapter, or shows the failure text and the retry button. Retry resets the views and sends the
 * same request again. A tapped cell passes its id, category, file name and full link to
 * ImageViewerCrop.
 */
package com.zenderen.tenthousandnature;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same grid as WallpaperListFragment, but it reads ApiUrls.randomUrl and shows cells
 * through RatioImageAdapter. Tapping a cell opens ImageViewerCrop.
 */
public class AlternateWallpaperListFragment extends Fragment {

    /**
     * Parallel lists: index i in each list holds one field of the i-th object in the response, so
     * a single grid position selects the same wallpaper's data from all five.
     */
    ArrayList<String> imageLinks;
    ArrayList<String> thumbnailLinks;
    ArrayList<String> imageDimensions;
    ArrayList<String> imageIds;
    ArrayList<String> imageCategories;
    /**
     * RatioImageAdapter keeps the thumbnailLinks and imageDimensions lists it is given, not
     * copies, so clearing or refilling those lists changes what this adapter reports.
     */
    RatioImageAdapter imageAdapter;
    /**
     * Display width in pixels, read in onCreateView; the grid is filled only when it is above
     * zero.
     */
    int screenWidth;
    GridView gridView;
    Button retryButton;
    ProgressBar progressBar;
    TextView failedText;
    //RequestQueue for the wallpaper list
    com.android.volley.RequestQueue requestQueue;
    /**
     * Read once when the fragment is constructed; every load, including each retry, requests this
     * same address.
     */
    private String listUrl = ApiUrls.randomUrl;

    /**
     * Returns at once after queuing one GET. Volley runs the listeners below on the main thread,
     * so they may change the views directly.
     */
    private void loadWallpapers() {

        //A request for wallpaper listS
        StringRequest stringRequest = new StringRequest(Request.Method.GET, listUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        // A null body returns here with the progress bar still showing and no
                        // retry button, so the grid stays in its loading state.
                        if (response == null){
                            return;
                        }else {
                            //clear lists before filling them
                            try {
                                // Cleared first so that a retry replaces the rows from an earlier
                                // load instead of appending to them.
                                imageLinks.clear();
                                thumbnailLinks.clear();
                                imageDimensions.clear();
                                imageIds.clear();
                                imageCategories.clear();

                                //create the JSON array from the response
                                JSONArray dataArray = new JSONArray(response);
                                for (int i=0; i<dataArray.length(); i++){

                                    // getString throws JSONException when a key is missing; the
                                    // catch then shows the error views, and any rows added before
                                    // that point stay in the lists.
                                    JSONObject obj = dataArray.getJSONObject(i);

                                    //fill the lists with the images add information
                                    imageIds.add(obj.getString("id"));
                                    imageCategories.add(obj.getString("category"));
                                    imageLinks.add(obj.getString("link1"));
                                    thumbnailLinks.add(obj.getString("thumblink1"));
                                    imageDimensions.add(obj.getString("dimensions"));
                                }

                                //remove the new lines
                                for (int i=0; i<imageIds.size(); i++){
                                    // replace removes every newline in the string, not only
                                    // trailing ones: "12\n" becomes "12", and "a\nb" becomes "ab".
                                    String editable = imageIds.get(i).replace("\n", "");
                                    imageIds.set(i, editable);
                                }
                                for (int i=0; i<imageCategories.size(); i++){
                                    String editable = imageCategories.get(i).replace("\n", "");
                                    imageCategories.set(i, editable);
                                }
                                for (int i=0; i<thumbnailLinks.size(); i++){
                                    String editable = thumbnailLinks.get(i).replace("\n", "");
                                    thumbnailLinks.set(i, editable);
                                }
                                for (int i=0; i<imageLinks.size(); i++){
                                    String editable = imageLinks.get(i).replace("\n", "");
                                    imageLinks.set(i, editable);
                                }
                                for (int i=0; i<imageDimensions.size(); i++){
                                    String editable = imageDimensions.get(i).replace("\n", "");
                                    imageDimensions.set(i, editable);
                                }

                                //stop the progressbar
                                progressBar.setVisibility(ProgressBar.INVISIBLE);

                                //fill the grid with adapter
                                if(thumbnailLinks.size() > 0 && imageDimensions.size() > 0 &&
                                        imageLinks.size() > 0 && screenWidth > 0 && getActivity() != null){

                                    // An empty JSON array leaves the lists empty and goes to the
                                    // else branch, so an empty result shows the same failure text
                                    // as an error. getActivity() is checked because a response can
                                    // arrive after the fragment has left its activity.
                                    imageAdapter = new RatioImageAdapter(getActivity().getBaseContext(), screenWidth,
                                            thumbnailLinks, imageDimensions);
                                    gridView.setAdapter(imageAdapter);
                                    // Tells the grid that its earlier data is gone, so it rebuilds
                                    // every cell from the refilled lists.
                                    imageAdapter.notifyDataSetInvalidated();
                                }else{
                                    //show the error text and a retry button
                                    failedText.setVisibility(TextView.VISIBLE);
                                    retryButton.setVisibility(Button.VISIBLE);
                                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                                }
                            } catch (JSONException e) {
                                //show the error text and a retry button
                                failedText.setVisibility(TextView.VISIBLE);
                                retryButton.setVisibility(Button.VISIBLE);
                                progressBar.setVisibility(ProgressBar.INVISIBLE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //show the error text and a retry button
                failedText.setVisibility(TextView.VISIBLE);
                // The fragment sends no further request after this; a new request is sent only
                // when the retry button is pressed.
                retryButton.setVisibility(Button.VISIBLE);
                progressBar.setVisibility(ProgressBar.INVISIBLE);
            }
        });

        //add the request to the queue
        requestQueue.add(stringRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //get the screen width
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Measures the whole default display, not the container this fragment is placed in.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;

        //initialize array lists
        imageLinks = new ArrayList<>();
        // The lists must exist before loadWallpapers queues the request, because the callback
        // clears and fills them.
        thumbnailLinks = new ArrayList<>();
        imageDimensions = new ArrayList<>();
        imageIds = new ArrayList<>();
        imageCategories = new ArrayList<>();

        //Get a request queue
        requestQueue = Volley.newRequestQueue(getActivity().getBaseContext());

        //Load the wallpapers
        loadWallpapers();

        //get the rootview of the XML layout for the fragment
        View rootView = inflater.inflate(R.layout.fragment_wallpapers, container, false);

        //Initialize the adapter with empty image LINKES
        imageAdapter = new RatioImageAdapter(getActivity().getBaseContext(), screenWidth, thumbnailLinks, imageDimensions);

        // The request is already queued before these views are looked up. This order works because
        // the callbacks, which run on the main thread, can touch the views only after onCreateView
        // has returned.
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        // The grid starts out empty and stays that way until a successful response sets a filled
        // adapter.
        gridView.setAdapter(imageAdapter);

        progressBar = (ProgressBar) rootView.findViewById(R.id.download_progress);
        // The bar shows until a response or an error arrives.
        progressBar.setVisibility(ProgressBar.VISIBLE);

        // Hidden at the start; only the failure paths make it visible.
        retryButton = (Button) rootView.findViewById(R.id.retry_button);
        retryButton.setVisibility(Button.INVISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            // Puts the views back into the loading state before sending the request again with the
            // same queue.
            @Override
            public void onClick(View v) {
                //hide the error view
                failedText.setVisibility(TextView.INVISIBLE);
                retryButton.setVisibility(Button.INVISIBLE);
                progressBar.setVisibility(ProgressBar.VISIBLE);
                //load the wallpapers again
                loadWallpapers();
            }
        });

        // Looked up after the retry listener is set. The listener reads failedText only when the
        // button is clicked, and by then this field has been assigned.
        failedText = (TextView) rootView.findViewById(R.id.failed_text);
        failedText.setVisibility(TextView.INVISIBLE);

        // A banner ad is requested each time the view is created, whatever happens to the
        // wallpaper request.
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //handle grid item clicks
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            // position is the cell index. The adapter's count is thumbnailLinks.size(), so the
            // position is a valid index into each list that is filled in step with it.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {

                // For a link ending in "/nature/lake.jpg" the file name passed on is "lake.jpg".
                String imageName = extractFileName(imageLinks.get(position));

                // All four extras are read at the same index, so the viewer receives the data of a
                // single wallpaper.
                Intent imageViewerIntent = new Intent(getActivity().getBaseContext(), ImageViewerCrop.class);
                imageViewerIntent.putExtra("id", imageIds.get(position));
                imageViewerIntent.putExtra("category", imageCategories.get(position));
                imageViewerIntent.putExtra("image_name", imageName);
                imageViewerIntent.putExtra("url", imageLinks.get(position));
                startActivity(imageViewerIntent);
            }
        });

        //finish off
        return rootView;
    }

    /**
     * The next onCreateView builds a new queue and starts a new load.
     */
    @Override
    public void onDestroyView() {
        // The queue is made anew with each view, so its threads stop with the view.
        requestQueue.stop();
        super.onDestroyView();
    }

    //function for extracting the filename from the link
    public String extractFileName(String link){
        // split drops trailing empty strings, so "a/b/" gives "b". A link with no slash is
        // returned whole.
        String[] linkPieces = link.split("/");
        String fileName = linkPieces[linkPieces.length-1];
        return fileName;
    }

    /**
     * Passes the visibility flag on to Fragment. It does not start, stop or repeat any load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            getActivity();
        }
    }

}

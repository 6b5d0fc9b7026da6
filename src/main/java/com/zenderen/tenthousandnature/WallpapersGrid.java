/*
 * Shows the wallpapers of one category. onCreate reads the category name and base link from the
 * launching intent, appends the category as a query parameter, and requests a JSON array with
 * Volley; the response fills four parallel lists (ids, full links, thumbnail links, dimensions)
 * and a ScaledImageAdapter is built over the thumbnails and dimensions. Tapping a cell opens
 * ImageViewerCrop with that wallpaper's id, category, file name and full link. A failed or empty
 * load shows a retry button, and a missing connection, checked at start or reported by Volley,
 * also brings up a dialog offering Retry or the Wi-Fi settings.
 */
package com.zenderen.tenthousandnature;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

public class WallpapersGrid extends AppCompatActivity {

    ScaledImageAdapter adapter;
    GridView gridView;
    /**
     * Index i of the four lists is the same wallpaper; each loop pass in loadWallpapers adds one
     * entry to every list.
     */
    ArrayList<String> imageLinks;
    ArrayList<String> thumbLinks;
    ArrayList<String> ids;
    ArrayList<String> dimensions;
    /**
     * Display width in pixels; zero makes loadWallpapers show the failure state.
     */
    int screenWidth;
    int pendingLoads = 0;
    Button retryButton;
    ProgressBar progressBar;
    TextView failedText;
    /**
     * Holds the complete request link once onCreate has appended the category; loadWallpapers
     * reads it each time it builds a request.
     */
    private String url = "";
    RequestQueue requestQueue;
    String category = "";
    NetworkHelper connectivityChecker;
    AlertDialog.Builder dialogBuilder;

    private void loadWallpapers() {
        // The callbacks run on the main thread, after onCreate has assigned every view they touch.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response == null) {
                    return;
                }
                try {
                    // Cleared before parsing, so a retry replaces the earlier result; a body that
                    // is not a JSON array then leaves all four lists empty.
                    imageLinks.clear();
                    thumbLinks.clear();
                    dimensions.clear();
                    ids.clear();
                    JSONArray imageLinkArray = new JSONArray(response);

                    for (int i = 0; i < imageLinkArray.length(); i++) {
                        JSONObject imageLinkObject = imageLinkArray.getJSONObject(i);
                        // A missing key throws JSONException and leads to the failure state;
                        // entries already added stay in the lists until the next attempt clears
                        // them.
                        ids.add(imageLinkObject.getString("id"));
                        imageLinks.add(imageLinkObject.getString("link1"));
                        thumbLinks.add(imageLinkObject.getString("thumblink1"));
                        dimensions.add(imageLinkObject.getString("dimensions"));
                    }

                    // Strips every newline character from each value in all four lists.
                    for (int i = 0; i < ids.size(); i++) {
                        String formatted = ids.get(i).replace("\n", "");
                        ids.set(i, formatted);
                    }

                    for (int i = 0; i < thumbLinks.size(); i++) {
                        String formatted = thumbLinks.get(i).replace("\n", "");
                        thumbLinks.set(i, formatted);
                    }

                    for (int i = 0; i < imageLinks.size(); i++) {
                        String formatted = imageLinks.get(i).replace("\n", "");
                        imageLinks.set(i, formatted);
                    }

                    for (int i = 0; i < dimensions.size(); i++) {
                        String formatted = dimensions.get(i).replace("\n", "");
                        dimensions.set(i, formatted);
                    }

                    progressBar.setVisibility(View.INVISIBLE);

                    // ids is not checked, but after a loop that completes it has the same length
                    // as the other three. An empty array fails here.
                    if ((thumbLinks.size() > 0) && (thumbLinks != null) && (dimensions.size() > 0) && (dimensions != null) && (imageLinks.size() > 0) && (imageLinks != null) && (screenWidth > 0)) {
                        // The new adapter reads the same thumbnail and dimension lists, so
                        // positions in the click listener line up with the cells.
                        adapter = new ScaledImageAdapter(getBaseContext(), screenWidth, thumbLinks, dimensions);
                        gridView.setAdapter(adapter);
                        adapter.notifyDataSetInvalidated();
                    } else {
                        failedText.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    failedText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley's NoConnectionError shows its class name in toString(), so this matches
                // it by text; the dialog comes in addition to the failure text and retry button
                // set below.
                if (error.toString().contains("NoConnectionError")) {
                    if (!isFinishing()) {
                        showNoInternetDialog();
                    }
                }
                failedText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        requestQueue.add(request);
    }

    /**
     * Returns the text after the last slash: "a/b/c.jpg" gives "c.jpg", a link with no slash comes
     * back whole, and since split drops trailing empty strings "a/b/" gives "b".
     */
    public String extractFileName(String link) {
        String[] split = link.split("/");
        return split[split.length - 1];
    }

    public void showNoInternetDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("No Internet");
        dialogBuilder.setMessage("Bad Connection. Please check your Internet connection.");
        // Retry dismisses the dialog and calls loadWallpapers with the current link.
        dialogBuilder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                loadWallpapers();
            }
        });
        dialogBuilder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Opens the system Wi-Fi network picker by its intent action.
                startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The queue is made anew with each activity, so its threads stop with it.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_wallpapers);

        connectivityChecker = new NetworkHelper();
        int networkStatus = connectivityChecker.getNetworkType(getBaseContext());

        // Shown before the views are set up, but setup continues; Retry can only be tapped after
        // onCreate returns, when url and the queue are ready.
        if (networkStatus == NetworkHelper.networkNone) {
            if (!isFinishing()) {
                showNoInternetDialog();
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //RECEIVE DATA VIA INTENT
        Intent i = getIntent();

        //get our data from another activity via the key values we set
        url = i.getStringExtra("url");
        category = i.getStringExtra("category");

        getSupportActionBar().setTitle(category + " Wallpapers");

        // For category "Snowy Peaks" and base link L this yields L?category=Snowy%20Peaks; only
        // spaces are encoded, in the category and in the base link alike.
        url = url + "?category=" + category;
        url = url.replaceAll(" ", "%20");

        //instantiate our array list
        imageLinks = new ArrayList<>();
        thumbLinks = new ArrayList<>();
        dimensions = new ArrayList<>();
        ids = new ArrayList<>();

        requestQueue = Volley.newRequestQueue(getBaseContext());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        progressBar.setVisibility(View.VISIBLE);

        retryButton = (Button) findViewById(R.id.retry_button);
        retryButton.setVisibility(View.INVISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                failedText.setVisibility(View.INVISIBLE);
                retryButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                loadWallpapers();
            }
        });

        failedText = (TextView) findViewById(R.id.failed_text);
        failedText.setVisibility(View.INVISIBLE);

        // An empty grid stands until the first response replaces this adapter.
        adapter = new ScaledImageAdapter(getBaseContext(), screenWidth, thumbLinks, dimensions);
        //set the adapter on the gridview
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(adapter);

        // Called after every view field is assigned; delivery still waits until onCreate returns.
        loadWallpapers();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Guards against taps before data has arrived and against lists of unequal length;
                // positions come from the adapter built on thumbLinks.
                if (imageLinks.size() > 0) {
                    if (imageLinks.size() == thumbLinks.size()) {
                        String extractedFileName = extractFileName(imageLinks.get(position));
                        Intent i = new Intent(getBaseContext(), ImageViewerCrop.class);
                        i.putExtra("id", ids.get(position));
                        i.putExtra("category", category);
                        i.putExtra("image_name", extractedFileName);
                        i.putExtra("url", imageLinks.get(position));
                        startActivity(i);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}

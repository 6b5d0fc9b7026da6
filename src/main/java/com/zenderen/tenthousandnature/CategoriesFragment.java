/*
 * Fetches the category list with Volley, parses the JSON array into three parallel lists of names,
 * image links and page links, and shows them in a grid through CategoryGridAdapter. onCreateView
 * sets up the lists and a new request queue and starts the request before inflating the views.
 * Volley posts callbacks to the main thread, so they run only after onCreateView returns and the
 * view fields are set. A network error, bad JSON or an empty result shows the failure text and a
 * retry button, which calls loadCategories again. Tapping a cell opens WallpapersGrid with that
 * category's name and page link.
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

public class CategoriesFragment extends Fragment {

    private static final String categoriesUrl = ApiUrls.categoriesUrl;
    /**
     * Index i of the three lists describes the same category; they are filled together in
     * loadCategories and read together on a tap.
     */
    ArrayList<String> categoryNames;
    ArrayList<String> imageLinks;
    ArrayList<String> pageLinks;
    /**
     * Full display width in pixels, also passed as the adapter's column width; zero here makes
     * loadCategories show the failure state.
     */
    int screenWidth;
    GridView gridView;
    CategoryGridAdapter adapter;
    View rootView;
    RequestQueue requestQueue;
    Button retryButton;
    TextView failedText;
    ProgressBar progressBar;

    private void loadCategories(){
        StringRequest request = new StringRequest(Request.Method.GET, categoriesUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // A body that is not a JSON array, or an entry missing any of the three keys,
                    // throws here or in the loop and ends in the catch block.
                    JSONArray categoryLinkArray = new JSONArray(response);
                    // Cleared before refilling so that a retry replaces the earlier result instead
                    // of appending to it.
                    categoryNames.clear();
                    imageLinks.clear();
                    pageLinks.clear();
                    for (int i = 0; i < categoryLinkArray.length(); i++) {
                        JSONObject categoryLinkObject = categoryLinkArray.getJSONObject(i);
                        categoryNames.add(categoryLinkObject.getString("name"));
                        imageLinks.add(categoryLinkObject.getString("img_link"));
                        pageLinks.add(categoryLinkObject.getString("page_link"));
                    }

                    // Removes every newline character anywhere in each value, not only at the
                    // ends.
                    for (int i = 0; i < categoryNames.size(); i++) {
                        String formatted = categoryNames.get(i).replace("\n", "");
                        categoryNames.set(i, formatted);
                    }

                    for (int i = 0; i < imageLinks.size(); i++) {
                        String formatted = imageLinks.get(i).replace("\n", "");
                        imageLinks.set(i, formatted);
                    }

                    for (int i = 0; i < pageLinks.size(); i++) {
                        String formatted = pageLinks.get(i).replace("\n", "");
                        pageLinks.set(i, formatted);
                    }

                    progressBar.setVisibility(View.INVISIBLE);

                    // An empty array gives zero sizes and falls to the failure branch;
                    // getActivity() is null once the fragment is detached, so a late response also
                    // ends there.
                    if (imageLinks.size() > 0 && categoryNames.size() > 0 && screenWidth > 0 && imageLinks.size() == categoryNames.size() && getActivity() != null) {
                        // The new adapter reads the same list objects, so the click listener's
                        // positions match the cells it shows.
                        adapter = new CategoryGridAdapter(getActivity().getBaseContext(), screenWidth, imageLinks, categoryNames );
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
                failedText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        requestQueue.add(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Takes the default display's width in pixels; for a 1080-pixel screen the adapter then
        // loads images at 540 by 405.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        imageLinks = new ArrayList<>();
        categoryNames = new ArrayList<>();
        pageLinks = new ArrayList<>();

        requestQueue = Volley.newRequestQueue(getActivity().getBaseContext());

        // Started before the views exist; the response cannot be delivered until this method
        // returns, by which point every view field below is assigned.
        loadCategories();

        rootView = inflater.inflate(R.layout.fragment_wallpapers, container, false);

        adapter = new CategoryGridAdapter(getActivity().getBaseContext(), screenWidth, imageLinks, categoryNames);

        gridView = (GridView) rootView.findViewById(R.id.gridview);
        gridView.setAdapter(adapter);

        progressBar = (ProgressBar) rootView.findViewById(R.id.download_progress);
        progressBar.setVisibility(View.VISIBLE);

        retryButton = (Button) rootView.findViewById(R.id.retry_button);
        retryButton.setVisibility(View.INVISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the loading state before asking again, so the failure text and button
                // stay hidden unless this attempt also fails.
                failedText.setVisibility(View.INVISIBLE);
                retryButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                loadCategories();
            }
        });
        failedText = (TextView) rootView.findViewById(R.id.failed_text);
        failedText.setVisibility(View.INVISIBLE);

        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes the parallel lists; WallpapersGrid appends the name as a query
                // parameter to the page link.
                Intent i = new Intent(getActivity().getBaseContext(), WallpapersGrid.class);
                i.putExtra("category", categoryNames.get(position));
                i.putExtra("url", pageLinks.get(position));
                startActivity(i);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The queue is made anew with each view, so its threads stop with the view.
        requestQueue.stop();
        super.onDestroyView();
    }

}

/*
 * Fetches the wallpapers whose IDs AppPrefs holds as liked, shows their thumbnails in a grid, and
 * opens ImageViewerCrop for a tapped tile. onCreateView builds the request address from the liked
 * IDs, starts the download and then inflates the layout. The Volley reply is parsed into five
 * parallel lists shared with FavoritesGridAdapter. It then either installs a new adapter or
 * switches to a failure text with a retry button, and retry reruns the same download.
 */
package com.zenderen.tenthousandnature;

import android.content.Intent;
import android.os.Bundle;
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

public class FavoritesFragment extends android.support.v4.app.Fragment {

    private String url = ApiUrls.favoritesUrl;

    /**
     * Parallel lists filled from one JSON reply: index i in each list belongs to the same
     * wallpaper. The tile click relies on this to pick the id, category and full link by grid
     * position.
     */
    ArrayList<String> imageLinks, thumbnailLinks, dimensions, ids, categories;
    GridView gridView;
    FavoritesGridAdapter adapter;
    RequestQueue requestQueue;
    Button retryButton;
    ProgressBar progressBar;
    TextView failedText;
    AppPrefs prefs;
    int screenWidth;

    /**
     * Queues one GET for the current url. Volley calls back on the main thread, so the listeners
     * below can touch views directly.
     */
    private void loadFavorites() {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response == null) {
                        return;
                    }
                    // The lists are cleared before parsing, so a retry replaces the earlier
                    // contents instead of adding to them.
                    imageLinks.clear();
                    thumbnailLinks.clear();
                    dimensions.clear();
                    ids.clear();
                    categories.clear();
                    JSONArray array = new JSONArray(response);

                    for (int i = 0; i < array.length(); i++) {
                        // A missing key in any object throws JSONException, which ends in the
                        // failure state in the catch below.
                        JSONObject object = array.getJSONObject(i);
                        ids.add(object.getString("id"));
                        categories.add(object.getString("category"));
                        imageLinks.add(object.getString("link1"));
                        thumbnailLinks.add(object.getString("thumblink1"));
                        dimensions.add(object.getString("dimensions"));
                    }
                    // remove '\n' (new line)
                    for (int i = 0; i < ids.size(); i++) {
                        String id = ids.get(i);
                        id = id.replace("\n", "");
                        ids.set(i, id);
                    }
                    for (int i = 0; i < categories.size(); i++) {
                        String cat = categories.get(i);
                        cat = cat.replace("\n", "");
                        categories.set(i, cat);
                    }
                    for (int i = 0; i < thumbnailLinks.size(); i++) {
                        String thumb = thumbnailLinks.get(i);
                        thumb = thumb.replace("\n", "");
                        thumbnailLinks.set(i, thumb);
                    }
                    for (int i = 0; i < imageLinks.size(); i++) {
                        String link = imageLinks.get(i);
                        link = link.replace("\n", "");
                        imageLinks.set(i, link);
                    }
                    for (int i = 0; i < dimensions.size(); i++) {
                        String dim = dimensions.get(i);
                        dim = dim.replace("\n", "");
                        dimensions.set(i, dim);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    // An empty reply, a zero screen width or getActivity() returning null all show the
                    // failure text and retry button instead of a grid.
                    if (thumbnailLinks.size() <= 0 || dimensions.size() <= 0 || imageLinks.size() <= 0 || screenWidth <= 0 || getActivity() == null) {
                        failedText.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        return;
                    }
                    // The new adapter keeps these same list objects rather than copies, so later
                    // clears show through it too.
                    adapter = new FavoritesGridAdapter(getActivity().getBaseContext(), screenWidth, thumbnailLinks, dimensions);
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetInvalidated();
                    // From here on the address has no fav_ids query; onCreateView builds it again
                    // for every new view.
                    url = ApiUrls.favoritesUrl;
                } catch (JSONException e) {
                    failedText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any error, a missing connection, a timeout or a server error, switches to the
                // retry state.
                failedText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        requestQueue.add(request);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The pixel width is read first because the adapters and the success check both need it. A
        // width of 0 makes every reply end in the failure state.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;

        prefs = new AppPrefs(getActivity().getBaseContext());
        // The liked IDs go into the query as stored, so 12,7,9 yields ?fav_ids=12,7,9 after the
        // base address.
        url = ApiUrls.favoritesUrl + "?fav_ids=" + prefs.getLikedIds();
        imageLinks = new ArrayList<String>();
        thumbnailLinks = new ArrayList<String>();
        dimensions = new ArrayList<String>();
        ids = new ArrayList<String>();
        categories = new ArrayList<String>();
        requestQueue = Volley.newRequestQueue(getActivity().getBaseContext());
        // The request starts before the views below are looked up. This works because the reply
        // cannot be delivered on the main thread until this method has returned.
        loadFavorites();


        View v = inflater.inflate(R.layout.fragment_wallpapers, container, false);

        // An adapter over the still-empty lists keeps the grid valid until the reply replaces it.
        adapter = new FavoritesGridAdapter(getActivity().getBaseContext(), screenWidth, thumbnailLinks, dimensions);
        gridView = (GridView) v.findViewById(R.id.gridview);
        gridView.setAdapter(adapter);

        progressBar = (ProgressBar) v.findViewById(R.id.download_progress);
        progressBar.setVisibility(View.VISIBLE);

        retryButton = (Button) v.findViewById(R.id.retry_button);
        retryButton.setVisibility(View.INVISIBLE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the failure state and shows progress before the new request, matching the
                // visibilities set at start.
                failedText.setVisibility(View.INVISIBLE);
                retryButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                loadFavorites();
            }
        });

        failedText = (TextView) v.findViewById(R.id.failed_text);
        failedText.setVisibility(View.INVISIBLE);


        AdView adView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The position indexes the parallel lists directly, so the lists and the shown
                // adapter must come from the same reply.
                String imageName = getImageName(imageLinks.get(position));
                Intent i = new Intent(getActivity().getBaseContext(), ImageViewerCrop.class);
                i.putExtra("id", ids.get(position));
                i.putExtra("category", categories.get(position));
                i.putExtra("image_name", imageName);
                i.putExtra("url", imageLinks.get(position));
                startActivity(i);
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        // The queue is made anew with each view, so its threads stop with the view.
        requestQueue.stop();
        super.onDestroyView();
    }


    /**
     * Returns the text after the last slash, so a/b/pic.jpg gives pic.jpg. A link without a slash
     * comes back whole, and split drops a trailing empty piece, so a/b/ gives b.
     */
    public String getImageName(String link) {
        String[] split = link.split("/");
        return split[split.length - 1];
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            getActivity();
        }
    }
}

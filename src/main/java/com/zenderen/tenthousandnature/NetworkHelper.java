/*
 * Reports the active connection kind as one of three int codes and sends a form POST carrying an
 * id. getNetworkType looks only at the current active network, and sendId builds a Volley request
 * whose replies are ignored.
 */
package com.zenderen.tenthousandnature;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class NetworkHelper {

    public static int networkWifi = 1;
    public static int networkMobile = 2;
    public static int networkNone = 0;
    String endpointUrl = "";

    /**
     * Returns networkWifi for Wi-Fi and networkMobile for cellular. It returns networkNone both
     * when nothing is active and for any other network type.
     */
    public int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if(activeNetwork.getType() ==  ConnectivityManager.TYPE_WIFI) {
                return networkWifi;
            } else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return networkMobile;
            }
        }
        return networkNone;
    }

    public void sendId(final String id, Context context) {
        StringRequest request = new StringRequest(Request.Method.POST, endpointUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                return params;
            }
        };

        // Each call builds its own request queue and sends one request through it.
        Volley.newRequestQueue(context).add(request);
    }
}

/*
 * Keeps a viewed counter and a list of liked IDs in one private SharedPreferences file, and uses
 * the counter to decide when an ad is due. Each read method reloads the stored value into its
 * field before use, and each write commits at once. shouldShowAd compares the stored counter with
 * a random threshold; when the threshold is reached it zeroes the counter and draws a new
 * threshold.
 */
package com.zenderen.tenthousandnature;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Random;

public class AppPrefs {

    private Context context;
    SharedPreferences prefs;
    private int minInterval = 5;
    private int maxInterval = 10;
    /**
     * Stays 0 until resetAdThreshold runs, so before that any stored count makes shouldShowAd
     * return true.
     */
    private int adThreshold;
    private Random random = new Random();
    private String prefsName = "NatureWallKeel";
    private int viewedCount = 0;
    String likedIds = "";


    public AppPrefs(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * nextInt(10 - 5 + 1) gives 0 to 5, so the threshold falls between 5 and 10 inclusive.
     */
    public void resetAdThreshold() {
        adThreshold = random.nextInt(maxInterval - minInterval + 1) + minInterval;
    }

    public void setViewedCount(int viewedCount) {
        this.viewedCount = viewedCount;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Viewed_Activities", this.viewedCount);
        editor.commit();
    }

    public boolean isLiked(String id) {
        if (prefs.contains("Liked_IDs")) {
            likedIds = prefs.getString("Liked_IDs", "");
            // compare whole IDs of the comma separated list
            if (Arrays.asList(likedIds.split(",")).contains(id)) {
                return true;
            }
        }
        return false;
    }

    public String getLikedIds() {
        if (prefs.contains("Liked_IDs")) {
            likedIds = prefs.getString("Liked_IDs", "");
        }
        return likedIds;
    }

    /**
     * Appends only new IDs. Stored 12,7 plus 9 gives 12,7,9, and adding 7 again writes nothing.
     */
    public void addLikedId(String id) {
        if (prefs.contains("Liked_IDs")) {
            likedIds = prefs.getString("Liked_IDs", "");
        }
        if (!isLiked(id)) {
            if (!likedIds.equals("")) {
                likedIds = likedIds + "," + id;
            } else {
                likedIds = likedIds + id;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Liked_IDs", likedIds);
            editor.commit();
        }
    }

    /**
     * When the key is absent, 1 is stored and returned, so a first call yields 1, not 0.
     */
    public int getViewedCount() {
        if (prefs.contains("Viewed_Activities")) {
            viewedCount = prefs.getInt("Viewed_Activities", 1);
        } else {
            setViewedCount(1);
        }
        return viewedCount;
    }

    public void incrementViewedCount() {
        viewedCount = getViewedCount();
        viewedCount += 1;
        setViewedCount(viewedCount);
    }

    public boolean shouldShowAd() {
        if (getViewedCount() >= adThreshold) {
            setViewedCount(0);
            resetAdThreshold();
            return true;
        } else {
            return false;
        }
    }
}

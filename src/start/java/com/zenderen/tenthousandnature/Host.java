package com.zenderen.tenthousandnature;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import wallpaperapi.WallpaperApi;

/**
 * Runs the app on Robolectric, its host here, against the wallpaper API stand-in on this machine.
 */
public class Host {

    // CategoriesFragment keeps the categories address it reads first, so a run keeps one port.
    private static int port = 0;

    /** Starts the API stand-in with its data anew and points ApiUrls at it. */
    public static WallpaperApi startApi() throws IOException {
        WallpaperApi api = new WallpaperApi(port);
        port = api.port();
        ApiUrls.categoriesUrl = api.url(ApiUrls.categoriesUrl);
        ApiUrls.newUrl = api.url(ApiUrls.newUrl);
        ApiUrls.popularUrl = api.url(ApiUrls.popularUrl);
        ApiUrls.randomUrl = api.url(ApiUrls.randomUrl);
        ApiUrls.favoritesUrl = api.url(ApiUrls.favoritesUrl);
        ApiUrls.likeIncrementUrl = api.url(ApiUrls.likeIncrementUrl);
        ApiUrls.downloadIncrementUrl = api.url(ApiUrls.downloadIncrementUrl);
        return api;
    }

    /**
     * Runs the main looper, where Volley and Picasso deliver, until done holds or ten seconds
     * pass; tells whether it holds.
     */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }
}

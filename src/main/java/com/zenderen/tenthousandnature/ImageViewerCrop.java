/*
 * Shows one wallpaper and acts on it. onCreate reads the four intent extras and counts the view.
 * When AppPrefs says so, it also loads an interstitial that shows itself from its listener once
 * loaded. Picasso loads url into the ImageView, and only its success callback stores the decoded
 * bitmap and enables the download and set-wallpaper buttons, so downloadImage and setWallpaper can
 * run only after bitmap is set. A like and a saved download each report id to the server through
 * sendId with their own ApiUrls endpoint, while the liked ids themselves stay in AppPrefs.
 */
package com.zenderen.tenthousandnature;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the full image of one wallpaper, opened from a grid with the extras id, category,
 * image_name and url, and lets the user like it, download it or set it as the wallpaper.
 */
public class ImageViewerCrop extends AppCompatActivity {

    ImageView imageView;
    Button likeButton;
    Button downloadButton;
    Button setWallpaperButton;
    /**
     * The picture Picasso decoded, taken from the ImageView in the load callback; it is null until
     * then, which is why the two buttons that use it start disabled.
     */
    Bitmap bitmap;
    /**
     * These defaults are replaced in onCreate by the extras of the intent that opened the viewer.
     */
    String id = "";
    String category = "";
    String imageName = "";
    String url = "";
    AppPrefs localStorage;
    /**
     * One helper serves both the like and the download counters; sendId points it at the right
     * endpoint before each post.
     */
    NetworkHelper networkHelper;
    InterstitialAd interstitialAd;

    /**
     * Sets the endpoint on every call, because the like and download posts share this one helper
     * object, then sends this wallpaper's id.
     */
    private void sendId(String endpointUrl) {
        networkHelper.endpointUrl = endpointUrl;
        networkHelper.sendId(id, getBaseContext());
    }

    /**
     * Writes bitmap to the public Pictures folder under image_name, so forest2.png becomes
     * Pictures/forest2.png. It saves as PNG when the name ends in .png in any letter case and as
     * JPEG otherwise, at quality 100.
     */
    private void downloadImage() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, imageName);
        Bitmap.CompressFormat format = imageName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(format, 100, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            // On a write error the message is toasted and the download is not reported, so the
            // server's count follows only files that were written.
            return;
        }
        sendId(ApiUrls.downloadIncrementUrl);
        Toast.makeText(getBaseContext(), getString(R.string.saved_to, file.getPath()), Toast.LENGTH_LONG).show();
    }

    private void setWallpaper() {
        // crop the middle of the picture to the screen's aspect ratio
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Compares the picture's width/height with the screen's by cross-multiplying in long. A
        // wider picture keeps its height and loses width; otherwise it keeps its width and loses
        // height. For example, 330x220 on a 1080x1920 screen gives 330*1920 > 220*1080, so width =
        // 220*1080/1920 = 123 by integer division.
        if ((long) width * displayMetrics.heightPixels > (long) height * displayMetrics.widthPixels) {
            width = height * displayMetrics.widthPixels / displayMetrics.heightPixels;
        } else {
            height = width * displayMetrics.heightPixels / displayMetrics.widthPixels;
        }
        // The crop is centred: in the 330x220 example, x = (330 - 123) / 2 = 103 and y = (220 -
        // 220) / 2 = 0.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        try {
            WallpaperManager.getInstance(getBaseContext()).setBitmap(cropped);
            Toast.makeText(getBaseContext(), R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer_crop);

        networkHelper = new NetworkHelper();
        localStorage = new AppPrefs(getBaseContext());
        localStorage.resetAdThreshold();
        // The view is counted before shouldShowAd is asked, so this opening takes part in the
        // decision.
        localStorage.incrementViewedCount();

        if (localStorage.shouldShowAd()) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad is shown from the load callback, so it appears only once it has
                    // finished loading.
                    interstitialAd.show();
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        Intent i = getIntent();
        id = i.getStringExtra("id");
        category = i.getStringExtra("category");
        imageName = i.getStringExtra("image_name");
        url = i.getStringExtra("url");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(category);

        likeButton = (Button) findViewById(R.id.like_button);
        // The label starts from AppPrefs, so a wallpaper liked on an earlier visit opens already
        // marked as liked.
        if (localStorage.isLiked(id)) {
            likeButton.setText(R.string.liked);
        }
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first like of an id is stored and posted, so later taps, even after
                // reopening the viewer, leave the server's count unchanged.
                if (!localStorage.isLiked(id)) {
                    localStorage.addLikedId(id);
                    sendId(ApiUrls.likeIncrementUrl);
                    likeButton.setText(R.string.liked);
                }
            }
        });

        // downloading and setting need the picture, so they wait until it has loaded
        downloadButton = (Button) findViewById(R.id.download_button);
        downloadButton.setEnabled(false);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadImage();
            }
        });

        setWallpaperButton = (Button) findViewById(R.id.set_wallpaper_button);
        setWallpaperButton.setEnabled(false);
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper();
            }
        });

        imageView = (ImageView) findViewById(R.id.image);
        Picasso.with(getBaseContext()).load(url).placeholder(R.drawable.progress_animation).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // The ImageView now holds the loaded picture, so its bitmap is kept for
                // downloading and cropping before the buttons that need it are enabled.
                bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                downloadButton.setEnabled(true);
                setWallpaperButton.setEnabled(true);
            }

            // A failed load changes nothing: bitmap stays null and both buttons stay disabled.
            @Override
            public void onError() {
            }
        });
    }
}

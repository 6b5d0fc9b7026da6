package com.zenderen.tenthousandnature;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import wallpaperapi.WallpaperApi;

/**
 * The app's start here: MainActivity on Robolectric against the API stand-in, as a phone would
 * start it. Prints the tabs and the New grid's tiles and saves the screen to target/start.png.
 * Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        WallpaperApi api = Host.startApi();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab: " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (selected)" : ""));
        }
        View page = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WallpapersFragment) {
                page = fragment.getView();
            }
        }
        final GridView grid = (GridView) page.findViewById(R.id.gridview);
        Host.waitFor(() -> grid.getChildCount() > 0);
        Host.waitFor(() -> false); // no condition: the looper runs its ten seconds, for Picasso to fill the tiles
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView dimensions = (TextView) grid.getChildAt(i).findViewById(R.id.image_dimensions);
            System.out.println("tile " + i + ": " + dimensions.getText());
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/start.png");
        api.stop();
    }
}

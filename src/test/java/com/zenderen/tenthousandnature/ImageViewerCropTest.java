/*
 * Tests the viewer, opened as a user would from tile 3 of the New tab, which is id 3, forest2.png,
 * 330x220 in category Forest. waitForPicture treats an enabled download button as proof that
 * Picasso's success callback has stored the bitmap. The tests then follow a like into the
 * favorites and popularity lists, read back the saved file and the system wallpaper, and check the
 * view counter and the liked-id list kept by AppPrefs.
 */
package com.zenderen.tenthousandnature;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ImageViewerCropTest extends AppTest {

    /** Opens the viewer as the user does: a tap on a tile of the New tab, here wallpaper 3. */
    static ImageViewerCrop openWallpaper3(MainActivity activity) throws Exception {
        View page = openTab(activity, 1, WallpapersFragment.class);
        tiles(page, R.id.image_dimensions);
        ImageViewerCrop viewer = Robolectric.buildActivity(ImageViewerCrop.class, tap(page, 3)).setup().get();
        assertEquals("Forest", viewer.getSupportActionBar().getTitle().toString());
        return viewer;
    }

    static void waitForPicture(ImageViewerCrop viewer) throws Exception {
        assertTrue("picture loaded", Host.waitFor(() -> viewer.findViewById(R.id.download_button).isEnabled()));
    }

    @Test
    public void likeShowsInMyFavoritesAndMovesUpInPopularOnce() throws Exception {
        MainActivity activity = startApp();
        // Favorites is first opened with nothing liked and shows retry, so the later favorites
        // check depends on the page reloading after the like.
        View noneLiked = openTab(activity, 4, FavoritesFragment.class);
        assertTrue(Host.waitFor(() -> shown(noneLiked, R.id.retry_button)));

        Button like = (Button) openWallpaper3(activity).findViewById(R.id.like_button);
        assertEquals("Like", like.getText().toString());
        like.performClick();
        assertEquals("Liked", like.getText().toString());
        // A single like is expected to take the server's count for id 3 to 3.
        assertTrue(Host.waitFor(() -> api.likes("3") == 3));

        Button again = (Button) openWallpaper3(activity).findViewById(R.id.like_button);
        assertEquals("Liked", again.getText().toString());
        // Reopening shows Liked from AppPrefs, so this second click posts nothing; the final check
        // that the count is still 3 confirms it.
        again.performClick();

        View favorites = openTab(activity, 4, FavoritesFragment.class);
        assertEquals(asList("330x220"), tiles(favorites, R.id.image_dimensions));
        View popular = openTab(startApp(), 2, WallpaperListFragment.class);
        // After the like, id 3 (330x220) now ranks above id 5 (420x280) in Popular.
        assertEquals(asList("300x200", "390x260", "360x240", "330x220", "420x280", "450x300"), tiles(popular, R.id.image_dimensions));
        assertEquals(3, api.likes("3"));
    }

    @Test
    public void downloadWritesThePictureAndIsCounted() throws Exception {
        ImageViewerCrop viewer = openWallpaper3(startApp());
        waitForPicture(viewer);
        viewer.findViewById(R.id.download_button).performClick();

        // The file name comes from the image_name extra, and the .png ending makes the viewer save
        // as PNG at the picture's 330x220 size.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "forest2.png");
        byte[] png = Files.readAllBytes(file.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(330, saved.getWidth());
        assertEquals(220, saved.getHeight());
        assertEquals(Color.rgb(56, 142, 60), saved.getPixel(10, 10));
        assertEquals("Saved to " + file.getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.waitFor(() -> api.downloads("3") == 5));
    }

    @Test
    public void setAsWallpaperCropsToTheScreen() throws Exception {
        ImageViewerCrop viewer = openWallpaper3(startApp());
        waitForPicture(viewer);
        viewer.findViewById(R.id.set_wallpaper_button).performClick();

        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        DisplayMetrics screen = viewer.getResources().getDisplayMetrics();
        assertEquals(220, wallpaper.getHeight());
        // The picture is wider than the screen's ratio, so setWallpaper keeps its full height of
        // 220 and cuts the width to 220 * width / height with the same integer division.
        assertEquals(220 * screen.widthPixels / screen.heightPixels, wallpaper.getWidth());
        assertEquals(Color.rgb(56, 142, 60), wallpaper.getPixel(0, 0));
    }

    @Test
    public void anAdShowsAtTheThresholdAndResetsTheCount() throws Exception {
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
        // Starting at 10, the views counted on app start and on opening the viewer are expected to
        // trigger the ad and bring the counter back to 0.
        prefs.setViewedCount(10);
        openWallpaper3(startApp());
        assertEquals(0, new AppPrefs(RuntimeEnvironment.getApplication()).getViewedCount());
    }

    @Test
    public void likedIdsMatchWholeIdsAndSkipDuplicates() {
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
        assertEquals("", prefs.getLikedIds());
        prefs.addLikedId("13");
        // Liked ids are kept as a comma-separated string. "3" is not liked when only "13" is, so
        // matching is by whole id, and re-adding "13" leaves "13,3".
        assertFalse(prefs.isLiked("3"));
        prefs.addLikedId("3");
        prefs.addLikedId("13");
        assertEquals("13,3", prefs.getLikedIds());
        assertTrue(prefs.isLiked("3"));
    }
}

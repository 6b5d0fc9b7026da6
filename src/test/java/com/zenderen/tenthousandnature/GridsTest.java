/*
 * Checks every grid of the app through AppTest's helpers. Tabs are opened by selecting them, tiles
 * are read through the grid's adapter, and taps are judged by the intent they start. Expected
 * lists are written as tile dimensions, and with NEWEST_FIRST these fix the ids: the New tile at
 * index i has id 6 - i. Failure cases stop the API server from Host, or put an HTTP server
 * answering 500 on its port, then check the failure text, the retry button and the No Internet
 * dialog.
 */
package com.zenderen.tenthousandnature;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class GridsTest extends AppTest {

    /**
     * The New tab's tile dimensions for ids 6 down to 1. The other tests' expected lists reorder
     * these same values, e.g. Popular's ids 2, 4, 1, 5, 3, 6.
     */
    static final List<String> NEWEST_FIRST = asList("450x300", "420x280", "390x260", "330x220", "300x200", "360x240");

    /**
     * Checks that a tile tap opens ImageViewerCrop with the four extras it reads; the url is
     * checked only by its ending because the host and port change with each run.
     */
    static void assertOpensViewer(Intent intent, String id, String category, String imageName) {
        assertEquals(ImageViewerCrop.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
        assertEquals(category, intent.getStringExtra("category"));
        assertEquals(imageName, intent.getStringExtra("image_name"));
        assertTrue(intent.getStringExtra("url").endsWith("/images/" + imageName));
    }

    @Test
    public void categoriesShowTheirPicturesAndOpenTheirWallpapers() throws Exception {
        View page = openTab(startApp(), 0, CategoriesFragment.class);
        assertEquals(asList("Forest", "Sea Shore"), tiles(page, R.id.category_name));
        GridView grid = (GridView) page.findViewById(R.id.gridview);
        // Polls until the first tile's centre pixel has the expected colour, which only happens
        // once Picasso has replaced the placeholder with the decoded image.
        assertTrue("picture shown", Host.waitFor(() -> {
            ImageView image = (ImageView) grid.getChildAt(0).findViewById(R.id.item_image);
            if (!(image.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == Color.rgb(27, 94, 32);
        }));

        Intent intent = tap(page, 1);
        assertEquals(WallpapersGrid.class.getName(), intent.getComponent().getClassName());
        assertEquals("Sea Shore", intent.getStringExtra("category"));
        WallpapersGrid category = Robolectric.buildActivity(WallpapersGrid.class, intent).setup().get();
        assertEquals("Sea Shore Wallpapers", category.getSupportActionBar().getTitle().toString());
        View content = category.findViewById(android.R.id.content);
        // Sea Shore holds ids 6, 4 and 2, newest first, so tile 1 is id 4, sea2.png.
        assertEquals(asList("450x300", "390x260", "300x200"), tiles(content, R.id.image_dimensions));
        assertOpensViewer(tap(content, 1), "4", "Sea Shore", "sea2.png");
    }

    @Test
    public void newTabShowsNewestFirst() throws Exception {
        View page = openTab(startApp(), 1, WallpapersFragment.class);
        assertEquals(NEWEST_FIRST, tiles(page, R.id.image_dimensions));
        assertOpensViewer(tap(page, 3), "3", "Forest", "forest2.png");
    }

    @Test
    public void popularTabShowsMostLikedFirst() throws Exception {
        View page = openTab(startApp(), 2, WallpaperListFragment.class);
        assertEquals(asList("300x200", "390x260", "360x240", "420x280", "330x220", "450x300"), tiles(page, R.id.image_dimensions));
        assertOpensViewer(tap(page, 0), "2", "Sea Shore", "sea1.png");
    }

    @Test
    public void randomTabShowsEveryWallpaper() throws Exception {
        View page = openTab(startApp(), 3, AlternateWallpaperListFragment.class);
        List<String> tiles = new ArrayList<>(tiles(page, R.id.image_dimensions));
        // The random order can't be predicted, so both lists are sorted and compared as sets. The
        // first tile's index in NEWEST_FIRST gives its id, e.g. "390x260" at index 2 must open id
        // "4".
        int first = NEWEST_FIRST.indexOf(tiles.get(0));
        Collections.sort(tiles);
        List<String> all = new ArrayList<>(NEWEST_FIRST);
        Collections.sort(all);
        assertEquals(all, tiles);
        Intent intent = tap(page, 0);
        assertEquals(String.valueOf(6 - first), intent.getStringExtra("id"));
    }

    @Test
    public void myFavoritesShowOnlyTheLikedOnes() throws Exception {
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
        // The likes are stored before the app starts, so the tab's first load already asks for
        // them. It lists id 5 (420x280) before id 3 (330x220), so tile 1 opens id 3.
        prefs.addLikedId("3");
        prefs.addLikedId("5");
        View page = openTab(startApp(), 4, FavoritesFragment.class);
        assertEquals(asList("420x280", "330x220"), tiles(page, R.id.image_dimensions));
        assertOpensViewer(tap(page, 1), "3", "Forest", "forest2.png");
    }

    @Test
    public void myFavoritesWithNothingLikedShowTheFailureAndRetry() throws Exception {
        View page = openTab(startApp(), 4, FavoritesFragment.class);
        assertTrue(Host.waitFor(() -> shown(page, R.id.retry_button)));
        assertTrue(shown(page, R.id.failed_text));
        assertEquals(0, ((GridView) page.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    static final List<Class<? extends Fragment>> TABS = asList(CategoriesFragment.class, WallpapersFragment.class,
            WallpaperListFragment.class, AlternateWallpaperListFragment.class, FavoritesFragment.class);

    @Test
    public void withTheApiDownEachTabShowsTheFailureAndRetryLoadsIt() throws Exception {
        // The server is down before the app starts, so each tab's first load fails; the loop
        // covers tabs 0 to 3.
        api.stop();
        MainActivity activity = startApp();
        for (int tab = 0; tab < 4; tab++) {
            View page = openTab(activity, tab, TABS.get(tab));
            assertTrue(Host.waitFor(() -> shown(page, R.id.retry_button)));
            assertTrue(shown(page, R.id.failed_text));
            // Host reuses the same port, so the retry reaches the new server; it is stopped again
            // at the end of each pass so the next tab's first load also fails.
            api = Host.startApi();
            page.findViewById(R.id.retry_button).performClick();
            GridView grid = (GridView) page.findViewById(R.id.gridview);
            assertTrue(Host.waitFor(() -> grid.getAdapter().getCount() > 0));
            assertFalse(shown(page, R.id.failed_text));
            api.stop();
        }
    }

    @Test
    public void aCategoryWithTheApiDownShowsNoInternetAndRetryLoadsIt() throws Exception {
        View page = openTab(startApp(), 0, CategoriesFragment.class);
        tiles(page, R.id.category_name);
        // The tap intent is taken while the server is up; stopping it afterwards makes the
        // category screen's own load fail. After the restart, the retry shows Forest's ids 5, 3
        // and 1.
        Intent intent = tap(page, 0);
        api.stop();
        WallpapersGrid category = Robolectric.buildActivity(WallpapersGrid.class, intent).setup().get();
        View content = category.findViewById(android.R.id.content);
        assertTrue(Host.waitFor(() -> shown(content, R.id.retry_button)));
        assertTrue(shown(content, R.id.failed_text));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Internet", shadowOf(dialog).getTitle().toString());

        api = Host.startApi();
        content.findViewById(R.id.retry_button).performClick();
        assertEquals(asList("420x280", "330x220", "360x240"), tiles(content, R.id.image_dimensions));
    }

    @Test
    public void aServerErrorShowsTheFailureAndRetryOnEachGridButNoInternetDialog() throws Exception {
        View categories = openTab(startApp(), 0, CategoriesFragment.class);
        tiles(categories, R.id.category_name);
        Intent intent = tap(categories, 0);
        api.stop();
        // A server answering 500 to every path is bound to the freed port, so requests get an HTTP
        // error instead of a refused connection. For this case the test expects the retry views
        // but no No Internet dialog.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", api.port()), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            WallpapersGrid category = Robolectric.buildActivity(WallpapersGrid.class, intent).setup().get();
            assertTrue(Host.waitFor(() -> shown(category.findViewById(android.R.id.content), R.id.retry_button)));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            MainActivity activity = startApp();
            for (int tab = 1; tab < 5; tab++) {
                View page = openTab(activity, tab, TABS.get(tab));
                assertTrue(Host.waitFor(() -> shown(page, R.id.retry_button)));
                assertTrue(shown(page, R.id.failed_text));
                assertFalse(shown(page, R.id.download_progress));
            }
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            failing.stop(0);
        }
    }
}

/*
 * Tests MainActivity on its own: the five tabs with New selected, the view counter and the storage
 * permission request at start. It also covers the No Internet dialog when the shadowed
 * ConnectivityManager reports no network, and the options menu's clear-cache, rate and exit items.
 */
package com.zenderen.tenthousandnature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithFiveTabsOnNewCountsTheViewAndAsksForStorage() {
        MainActivity activity = startApp();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        String[] titles = {"Categories", "New", "Popular", "Random", "My Favorites"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        assertTrue(tabs.getTabAt(1).isSelected());
        // The test expects a view count of 2 from a single start of the app.
        assertEquals(2, new AppPrefs(activity).getViewedCount());
        // Both storage permissions are expected in one request, read before write.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withNoNetworkTheNoInternetDialogsExitClosesTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        // Reporting no active network is what makes the app show its No Internet dialog at start.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = startApp();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Internet", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so that the work posted by the button click runs before the check
        // that the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuClearsTheCacheRatesAndExits() throws Exception {
        MainActivity activity = startApp();
        // A file placed in the picasso folder under the cache directory; clearing the cache must
        // remove both the file and the folder.
        File cached = new File(new File(activity.getCacheDir(), "picasso"), "image");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());

        shadowOf(activity).clickMenuItem(R.id.action_clear_cache);
        assertFalse(cached.exists());
        assertFalse(cached.getParentFile().exists());

        // Earlier started activities are cleared so that the next one read is the rate intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.action_rate_us);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens a VIEW intent whose address ends with the app's details id, and it leaves
        // the activity running, unlike exit.
        assertTrue(rate.getDataString().endsWith("details?id=com.example.tenthousandnature"));
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.action_exit);
        assertTrue(activity.isFinishing());
    }
}

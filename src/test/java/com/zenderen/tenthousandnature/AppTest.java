package com.zenderen.tenthousandnature;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import wallpaperapi.WallpaperApi;

/** Runs each test against a fresh API stand-in, with the app started as a phone starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    WallpaperApi api;

    @Before
    public void startApi() throws Exception {
        api = Host.startApi();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Selects a tab as the user does and gives back its page once the pager has settled. */
    static View openTab(MainActivity activity, int tab, Class<? extends Fragment> type) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Waits for the page's grid to fill and gives back each tile's text, in order. */
    static List<String> tiles(View page, int textId) throws Exception {
        final GridView grid = (GridView) page.findViewById(R.id.gridview);
        assertTrue("grid filled", Host.waitFor(() -> grid.getAdapter().getCount() > 0));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            texts.add(((TextView) tile.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Taps a tile of the page's grid and gives back the intent it started. */
    static Intent tap(View page, int position) {
        GridView grid = (GridView) page.findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static boolean shown(View page, int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }
}

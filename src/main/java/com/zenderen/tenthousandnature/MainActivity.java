/*
 * Hosts the main screen: a toolbar and a tab strip over a ViewPager of five fragments, opening on
 * the second tab. onCreate checks connectivity through NetworkHelper and shows an exit-only dialog
 * when there is none, calls two AppPrefs methods, asks for storage permissions and then builds the
 * pager. The options menu clears the app's cache directory, exits, or opens the store page; the
 * back key finishes the activity outright.
 */
package com.zenderen.tenthousandnature;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    AppPrefs localStorage;
    NetworkHelper connectivityChecker;

    /**
     * Deletes the app's cache directory and everything in it; the result of deleteRecursive and
     * any exception are discarded, so a partial delete goes unreported.
     */
    public static void clearCache(Context context) {

        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
        } catch (Exception ex) {
            // Ignore exceptions
        }
    }

    /**
     * The order of adds fixes each tab's index; onCreate relies on "New" being index 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new CategoriesFragment(), "Categories");
        adapter.addFragment(new WallpapersFragment(), "New");
        adapter.addFragment(new WallpaperListFragment(), "Popular");
        adapter.addFragment(new AlternateWallpaperListFragment(), "Random");
        adapter.addFragment(new FavoritesFragment(), "My Favorites");
        viewPager.setAdapter(adapter);
    }

    /**
     * Deletes depth first, because a directory can be removed only once it is empty; it returns
     * false at the first child that cannot be deleted, leaving later children in place, and false
     * for null or a path that is neither file nor directory.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list())
                if (!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;
            return fileOrDirectory.delete();
        }
        if (fileOrDirectory != null && fileOrDirectory.isFile())
            return fileOrDirectory.delete();

        return false;
    }

    public void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet");
        builder.setMessage("Sorry no Internet connection found!");
        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Ends this activity directly rather than through the default back handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        connectivityChecker = new NetworkHelper();
        // Checked once at creation; a later loss of connection is handled per screen, as in
        // WallpapersGrid's error listener.
        int networkStatus = connectivityChecker.getNetworkType(getBaseContext());

        localStorage = new AppPrefs(getBaseContext());
        // Runs on each onCreate, so recreation after a configuration change also triggers both
        // calls.
        localStorage.resetAdThreshold();
        localStorage.incrementViewedCount();

        // The dialog does not stop the rest of setup; its only button finishes the activity.
        // isFinishing() avoids showing a window for an activity already closing.
        if(networkStatus == NetworkHelper.networkNone) {
            if (!isFinishing()) {
                showNoInternetDialog();
            }
        }

        // Code for permissions at runtime
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 400);
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        // Show the second page as default
        viewPager.setCurrentItem(1);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from the pager adapter's getPageTitle, so they follow the titles passed
        // to addFragment.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // Handled items are reported as consumed; any other item goes to the superclass below.
            case R.id.action_clear_cache:
                clearCache(getBaseContext());
                return true;
            case R.id.action_exit:
                finish();
                return true;
            case R.id.action_rate_us:
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.tenthousandnature"));
                startActivity(i);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Serves the prebuilt fragments by position; fragments and titles are parallel lists kept in
     * step by addFragment, so index i in both is one tab.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * All adds happen in setupViewPager before setAdapter, since a ViewPager throws if its
         * adapter's count changes without notifyDataSetChanged.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}

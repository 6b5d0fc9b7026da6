/*
 * Holds the server endpoints the screens request, as public static fields that any code can
 * reassign at run time.
 */
package com.zenderen.tenthousandnature;

public class ApiUrls {
    /**
     * CategoriesFragment copies this into its own static final field when that class is first
     * loaded, so a later reassignment here does not reach it.
     */
    public static String categoriesUrl = "http://api.wallpapers.example/10K_Nature_Keel/categories_read_main.php";
    public static String newUrl = "http://api.wallpapers.example/10K_Nature_Keel/10k_nature_keel_read_new.php";
    public static String popularUrl = "http://api.wallpapers.example/10K_Nature_Keel/10k_nature_keel_read_popular.php";
    public static String randomUrl = "http://api.wallpapers.example/10K_Nature_Keel/10k_nature_keel_read_random.php";
    public static String favoritesUrl = "http://api.wallpapers.example/10K_Nature_Keel/10k_nature_keel_read_my_favourites.php";
    public static String likeIncrementUrl = "http://api.wallpapers.example/10K_Nature_Keel/10k_nature_keel_like_increment.php";
    public static String downloadIncrementUrl = "http://api.wallpapers.example/10K_Nature_Keel/10k_nature_keel_download_increment.php";
}

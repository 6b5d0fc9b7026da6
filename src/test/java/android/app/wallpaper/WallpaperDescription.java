// Robolectric 4.18.1's wallpaper shadow names this Android 16 class in a method, and SDK 35's
// framework lacks it: without it here WallpaperManager can't load in the tests. It holds nothing.
package android.app.wallpaper;

public class WallpaperDescription {
}

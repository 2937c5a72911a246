package android.app.wallpaper;

/**
 * Stand-in for an API 36 class that Robolectric 4.18.1's wallpaper shadow names in its signatures;
 * without it the shadow cannot load on SDK 35. Nothing uses it.
 */
public class WallpaperDescription {
}

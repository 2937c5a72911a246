/*
 * Keeps a static bitmap of the current system wallpaper and asks the workspace to reload whenever
 * it is refreshed. loadWallpaper reuses the cached bitmap unless it is empty or the caller forces
 * a refresh, and always calls the workspace afterwards unless memory runs out. loadThemeWallpaper
 * copies a wallpaper bundled in the selected theme's package to the system wallpaper, and
 * startWallpaper opens the system chooser for apps that set wallpapers.
 */
package com.huawei.launcher;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * This class defines a set of methods to load and get new wallpapers for the activity.
 */
public class WallpaperController extends Controller {
    /**
     * Static, so it is shared by every instance; it stays null until the first successful
     * loadWallpaper.
     */
    public static Bitmap ACTIVEWALLPAPER;

    /**
     * Sets the wallpaper bundled with the selected theme, if any.
     */
    public void loadThemeWallpaper() {
        Theme theme = new Theme(ThemeSettings.THEME_SELECTED,
                ThemeSettings.THEME_SELECTED_PACKAGE);

        final Launcher launcher = Launcher.getActiveInstance();
        Resources res = null;

        try {
            PackageManager pm = launcher.getPackageManager();
            res = pm.getResourcesForApplication(theme.mPackage);

            // The theme names its wallpaper through a string resource; if "theme_wallpaper" holds
            // "wall01", the drawable "wall01" from the same package is applied.
            int resId = res.getIdentifier("theme_wallpaper", "string",
                    theme.mPackage);

            // The version check runs only when the package has no "theme_wallpaper" string, and it
            // reads ThemeHandler.SELECTED_THEME rather than the theme built above.
            if (resId != 0) {
                String defaultWallpaper = res.getString(resId);
                if (defaultWallpaper != "") {
                    resId = res.getIdentifier(defaultWallpaper, "drawable", theme.mPackage);
                    if (resId != 0) {
                        InputStream is;
                        try {
                            is = res.openRawResource(resId);
                            // The stream is closed only after setWallpaper returns; an IOException
                            // skips the close.
                            launcher.setWallpaper(is);
                            is.close();
                        } catch (IOException e) {
                            /* Ignore */
                        }
                    }
                }
            } else if (ThemeHandler.SELECTED_THEME.mVersion.equals("mobi.bbase.ahome.THEME")
                    || ThemeHandler.SELECTED_THEME.mVersion.equals("com.betterandroid.launcher2.skins")) {
                // Load wallpaper for Ahome/B2L themes
                resId = res.getIdentifier("wallpaper", "drawable", theme.mPackage);

                if (resId != 0) {
                    InputStream is;
                    try {
                        is = res.openRawResource(resId);
                        launcher.setWallpaper(is);
                        is.close();
                    } catch (IOException e) {
                        /* Ignore */
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            /* Ignore */
        }
    }

    public void loadWallpaper(boolean invalidate) {
        final Launcher launcher = Launcher.getActiveInstance();
        try {
            // A forced refresh is needed after the system wallpaper changes, since the cached
            // bitmap is not updated otherwise.
            if (ACTIVEWALLPAPER == null || invalidate) {
                Drawable wallpaperDrawable = launcher.getWallpaper();
                if (wallpaperDrawable instanceof BitmapDrawable) {
                    ACTIVEWALLPAPER = ((BitmapDrawable) wallpaperDrawable).getBitmap();
                } else {
                    // This exception is not caught here and reaches the caller.
                    throw new IllegalStateException("The wallpaper " +
                            "must be a BitmapDrawable.");
                }
            }
            // The workspace reload runs even when the cached bitmap was reused.
            ViewController controller =
                    (ViewController) launcher.getController(Controller.VIEW_CONTROLLER);
            Workspace workspace = controller.getWorkspace();
            workspace.loadWallpaper();
        } catch (OutOfMemoryError e) {
            System.gc();
            System.runFinalization();
            System.gc();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Uses the cache, so creating the controller again does not re-read the wallpaper if a
        // bitmap is already held.
        loadWallpaper(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens a chooser to pick the application that sets the wallpaper.
     */
    public void startWallpaper() {
        final Intent pickWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
        Launcher launcher = Launcher.getActiveInstance();
        String selectWallpaper = launcher.getString(R.string.chooser_wallpaper);
        Intent chooser = Intent.createChooser(pickWallpaper, selectWallpaper);
        launcher.startActivity(chooser);
    }
}

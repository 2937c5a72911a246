/*
 * Checks that picking a wallpaper from another installed package hands its picture to the system
 * wallpaper service, which the desktop then reloads. One package lists a single blue "sea" picture
 * and a second answers the same action with nothing, so the chooser's gallery holds exactly that
 * picture and the launcher's own. After the selection's preview loads, the set button must finish
 * the chooser, and a settle lets the wallpaper-change broadcast reach the workspace.
 */
package com.huawei.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.InstalledApps;
import stubs.PackageResources;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperChooserTest {

    @Test
    public void settingAnotherPackagesWallpaperHandsItToTheWallpaperServiceAndTheDesktop() {
        InstalledApps.install("com.example.wallpapers", "Wallpapers", WallpaperChooser.HUAWEI_WALLPAPER_PACKAGE_V1,
                Intent.CATEGORY_DEFAULT);
        // Both "sea" and "sea_small" are solid blue, so whichever one the chooser decodes, every
        // pixel checked later is blue.
        PackageResources.of("com.example.wallpapers").array("wallpapers", "sea")
            .drawable("sea", Color.BLUE).drawable("sea_small", Color.BLUE);
        // A package that answers the action but lists no wallpapers adds none.
        InstalledApps.install("com.example.empty", "Empty", WallpaperChooser.HUAWEI_WALLPAPER_PACKAGE_V1,
                Intent.CATEGORY_DEFAULT);
        PackageResources.of("com.example.empty");
        // The launcher runs first so that its workspace is alive to receive the wallpaper change
        // at the end.
        Launcher launcher = LauncherHost.start().get();
        WallpaperChooser chooser = Robolectric.buildActivity(WallpaperChooser.class).setup().get();
        LauncherHost.layout(chooser);
        Gallery gallery = (Gallery) chooser.findViewById(R.id.gallery);
        // Two entries: the single "sea" from the first package plus the launcher's own picture.
        assertEquals(2, gallery.getCount());
        // The package's wallpaper is listed before the launcher's own.
        gallery.setSelection(0);
        // Selecting only queues the preview load; settling lets it finish before the ImageView's
        // ThemeDrawable is read.
        LauncherHost.settle();
        assertNotNull(((ThemeDrawable) ((ImageView) chooser.findViewById(R.id.wallpaper)).getDrawable()).getBitmap());

        chooser.findViewById(R.id.set).performClick();

        assertTrue(chooser.isFinishing());
        Bitmap wallpaper = ((BitmapDrawable) WallpaperManager.getInstance(chooser).getDrawable()).getBitmap();
        // A blue corner proves that the package's picture was set and not the launcher's own.
        assertEquals(Color.BLUE, wallpaper.getPixel(0, 0));
        // The system's broadcast makes the desktop reload the picture.
        LauncherHost.settle();
        // The workspace's stored width matching the new bitmap shows it reloaded the picture
        // rather than keeping its earlier one.
        assertEquals(wallpaper.getWidth(), LauncherHost.workspace(launcher).mWallpaperWidth);
    }
}

package com.huawei.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperChooserTest {

    @Test
    public void settingTheSelectedWallpaperHandsItToTheWallpaperService() {
        WallpaperChooser chooser = Robolectric.buildActivity(WallpaperChooser.class).setup().get();
        LauncherHost.layout(chooser);
        Gallery gallery = (Gallery) chooser.findViewById(R.id.gallery);
        assertEquals(1, gallery.getCount());
        gallery.setSelection(0);

        chooser.findViewById(R.id.set).performClick();

        assertTrue(chooser.isFinishing());
        Bitmap wallpaper = ((BitmapDrawable) WallpaperManager.getInstance(chooser).getDrawable()).getBitmap();
        assertEquals(640, wallpaper.getWidth());
        assertEquals(480, wallpaper.getHeight());
    }
}

package stubs;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.InputStream;

/**
 * Stand-in for the system wallpaper service: it keeps the picture set through setBitmap,
 * setStream or setResource and hands it back as a BitmapDrawable; before anything is set it
 * hands back a plain default picture. As the system does, it broadcasts ACTION_WALLPAPER_CHANGED
 * when a picture is set. Listed in robolectric.properties, so every run has it.
 */
@Implements(WallpaperManager.class)
public class WallpaperServiceStandIn extends ShadowWallpaperManager {

    /** Each test starts with no picture set. */
    @Resetter
    public static void reset() {
        ShadowWallpaperManager.reset();
    }

    @Implementation
    protected int setResource(int resid, int which) {
        int id = super.setResource(resid, which);
        setStream(RuntimeEnvironment.getApplication().getResources().openRawResource(resid), null, true, which);
        return id;
    }

    @Implementation
    protected int setStream(InputStream bitmapData, Rect visibleCropHint, boolean allowBackup, int which) {
        int id = super.setStream(bitmapData, visibleCropHint, allowBackup, which);
        changed();
        return id;
    }

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        int id = super.setBitmap(fullImage, visibleCropHint, allowBackup, which);
        changed();
        return id;
    }

    private static void changed() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    }

    @Implementation
    protected Drawable getDrawable(int which) {
        Bitmap bitmap = getBitmap(which == WallpaperManager.FLAG_LOCK ? WallpaperManager.FLAG_LOCK
                : WallpaperManager.FLAG_SYSTEM);
        if (bitmap == null) {
            // Before anything is set this is a 64 by 64 dark grey square, where the real manager
            // hands back the system's built-in default wallpaper.
            bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.DKGRAY);
        }
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
    }
}

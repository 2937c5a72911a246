package stubs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Stand-in for the system wallpaper service: it keeps the picture set through setBitmap,
 * setStream or setResource and hands it back as a BitmapDrawable; before anything is set it
 * hands back a plain default picture. Listed in robolectric.properties, so every run has it.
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
    protected Drawable getDrawable(int which) {
        Bitmap bitmap = getBitmap(which == WallpaperManager.FLAG_LOCK ? WallpaperManager.FLAG_LOCK
                : WallpaperManager.FLAG_SYSTEM);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.DKGRAY);
        }
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
    }
}

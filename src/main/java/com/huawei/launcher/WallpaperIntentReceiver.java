/*
 * On any broadcast it receives, forces the active launcher's wallpaper controller to re-read the
 * system wallpaper and redraw the workspace; nothing happens when no launcher is active.
 */
package com.huawei.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WallpaperIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Launcher launcher =  Launcher.getActiveInstance();
        if (launcher != null) {
            WallpaperController controller =
                (WallpaperController) launcher.getController(WallpaperController.WALLPAPER_CONTROLLER);
            controller.loadWallpaper(true);
        }
     }
}

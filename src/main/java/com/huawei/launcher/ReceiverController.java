/*
 * Keeps three broadcast receivers registered with the active launcher from onCreate to onDestroy:
 * package added, removed or changed, wallpaper changed, and system dialogs closed. The receivers
 * are fields, so the instances registered in onCreate are the same ones unregistered in onDestroy.
 */
package com.huawei.launcher;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers the launcher's broadcast receivers while the activity exists: package changes,
 * wallpaper changes and the closing of system dialogs.
 */
public class ReceiverController extends Controller {
    private final ApplicationsIntentReceiver mApplicationsReceiver = new ApplicationsIntentReceiver();
    private final WallpaperIntentReceiver mWallpaperReceiver = new WallpaperIntentReceiver();
    private final CloseSystemDialogsIntentReceiver mCloseSystemDialogsReceiver =
            new CloseSystemDialogsIntentReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        Launcher launcher = Launcher.getActiveInstance();

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data URI; without this scheme the filter matches
        // none of them.
        filter.addDataScheme("package");
        launcher.registerReceiver(mApplicationsReceiver, filter);

        launcher.registerReceiver(mWallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        launcher.registerReceiver(mCloseSystemDialogsReceiver,
                new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Context.unregisterReceiver throws for a receiver that is not registered, so this expects
        // onCreate to have run on the same instance.
        Launcher launcher = Launcher.getActiveInstance();
        launcher.unregisterReceiver(mApplicationsReceiver);
        launcher.unregisterReceiver(mWallpaperReceiver);
        launcher.unregisterReceiver(mCloseSystemDialogsReceiver);
    }
}

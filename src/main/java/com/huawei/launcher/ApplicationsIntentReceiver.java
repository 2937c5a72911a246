/*
 * Reacts to package broadcasts by updating the launcher's application and item lists. A changed
 * package reloads the application list. An uninstall drops the package from both the application
 * and item lists, and if that package supplied the selected theme or icon pack, it resets the
 * selection to the launcher's own. A fresh install adds the package, and an update reloads the
 * list. Every case except a change also discards the shortcut-creation dialog.
 */
package com.huawei.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that listens for changes and updates to applications installed on
 * the system and handles adding or removing entries from the ApplicationModel.
 */
public class ApplicationsIntentReceiver extends BroadcastReceiver {
    /**
     * Dialog id passed to removeDialog, so the Activity discards this managed dialog and builds it
     * anew the next time it is shown.
     */
    private static final int DIALOG_CREATE_SHORTCUT = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Package broadcasts carry a package: URI, so the scheme-specific part is the bare package
        // name, e.g. package:com.example.app gives com.example.app.
        String packageName = intent.getData().getSchemeSpecificPart();
        // EXTRA_REPLACING is true when the broadcast is one half of an update, which tells it
        // apart from a real uninstall or a first install.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            Launcher.hwLog("onReceive ACTION_PACKAGE_CHANGED = " + packageName);
            Launcher.getActiveInstance().getApplicationFacade().requestReload();
        } else {
            // A removal that is part of an update does nothing in this branch; the matching
            // replacing add broadcast reloads the list below.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                if (!replacing) {
                    Launcher.hwLog("onReceive removeItem = " + packageName);
                    Launcher.getActiveInstance().getApplicationFacade().removeItem(packageName);
                    Launcher.getActiveInstance().getItemFacade().removeItem(packageName);
                    Launcher.getActiveInstance().getItemFacade().requestReload();
                    // Removing the package of the selected theme switches back to the launcher's
                    // own theme; removing the selected icon pack's package, to its own icons.
                    if (packageName.equals(ThemeSettings.THEME_SELECTED_PACKAGE)) {
                        restore();
                    } else if (packageName.equals(ThemeSettings.ICONPACK_SELECTED_PACKAGE)) {
                        restoreIconPack();
                    }
                }
            } else if (!replacing) {
                Launcher.hwLog("onReceive addPackage = " + packageName);
                Launcher.getActiveInstance().getApplicationFacade().addPackage(packageName);
            } else {
                Launcher.hwLog("onReceive updatePackage = " + packageName);
                // On the add half of an update the old entries are dropped first, so the reload
                // that follows starts without them.
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    Launcher.getActiveInstance().getApplicationFacade().removeItem(packageName);
                }
                Launcher.getActiveInstance().getApplicationFacade().requestReload();
            }
            Launcher.getActiveInstance().removeDialog(DIALOG_CREATE_SHORTCUT);
        }
    }

    /**
     * Resets the icon pack selection to the launcher's own and saves it; the theme stays. The icon
     * and application handlers reload.
     */
    private void restoreIconPack() {
        ThemeSettings.ICONPACK_SELECTED = "Launcher";
        ThemeSettings.ICONPACK_SELECTED_PACKAGE = "com.huawei.launcher";
        LauncherApplication app = LauncherApplication.getInstance();
        app.getSettings().save();
        app.getResourceHandler("IconHandler").onReload(false);
        app.getResourceHandler("ApplicationHandler").onReload(false);
    }

    /**
     * Resets both the icon pack and the theme to the launcher's own, saves the settings, then
     * reloads the icon, application and theme handlers; only the theme handler gets true.
     */
    private void restore(){
        ThemeSettings.ICONPACK_SELECTED = "Launcher";
        ThemeSettings.ICONPACK_SELECTED_PACKAGE = "com.huawei.launcher";
        ThemeSettings.THEME_SELECTED = "Launcher";
        ThemeSettings.THEME_SELECTED_PACKAGE = "com.huawei.launcher";
        ThemeSettings.THEME_SELECTED_VERSION = "com.huawei.launcher.THEME.3";

        LauncherApplication app = LauncherApplication.getInstance();
        app.getSettings().save();
        app.getResourceHandler("IconHandler").onReload(false);
        app.getResourceHandler("ApplicationHandler").onReload(false);
        app.getResourceHandler("ThemeHandler").onReload(true);

        Launcher launcher = Launcher.getActiveInstance();
        // The handlers reload in any case, but the theme wallpaper and the workspace transitions
        // are refreshed only when a launcher activity instance exists.
        if (launcher != null) {
            WallpaperController wallpaper = (WallpaperController) launcher
                    .getController(WallpaperController.WALLPAPER_CONTROLLER);
            wallpaper.loadThemeWallpaper();

            ViewController views = (ViewController) launcher
                    .getController(ViewController.VIEW_CONTROLLER);
            views.getWorkspace().getWorkspaceTransitions().invalidateTransitions();
        }
    }
}

/*
 * Keeps a process-wide map of icons by identifier, guarded by the class lock. On a miss, getIcon
 * tries to build an icon from the selected icon pack's drawable whose resource name equals the
 * identifier, and caches it. putIcon adds icons built elsewhere. onReload empties the map and
 * notifies listeners, so later lookups consult the pack again.
 */
package com.huawei.launcher;

import android.content.res.Resources;

import java.util.HashMap;

/**
 * Resource handler for application icons. Icons are cached by identifier; while an icon pack other
 * than the launcher's own is selected, a drawable of the pack named after the identifier replaces
 * the application's icon.
 */
public class IconHandler extends ResourceHandler {

    /** Edge of the square icon bitmaps, in pixels. */
    public static final int THUMBNAIL_SIZE = 48;

    public static String DATASOURCE_ICONS = "Icons";

    /** Written from the application loader's worker thread as well, so every access locks. */
    private static final HashMap<String, ThumbnailDrawable> ICONS = new HashMap<String, ThumbnailDrawable>();

    public IconHandler(String handlerName) {
        super(handlerName);
    }

    /**
     * Returns the cached icon, else the selected icon pack's drawable for this identifier, else
     * null.
     */
    public static synchronized ThumbnailDrawable getIcon(String identifier) {
        // Runs under the class monitor, the same one that putIcon and onReload's block hold.
        ThumbnailDrawable icon = ICONS.get(identifier);
        LauncherApplication app = LauncherApplication.getInstance();
        String iconPack = ThemeSettings.ICONPACK_SELECTED_PACKAGE;
        // The pack is not consulted when it is the launcher's own package or when the identifier
        // is null.
        if (icon == null && identifier != null && !app.getPackageName().equals(iconPack)) {
            try {
                Resources res = app.getPackageManager().getResourcesForApplication(iconPack);
                // getIdentifier returns 0 when the pack has no drawable of that name; nothing is
                // cached then, so the next call tries again.
                int id = res.getIdentifier(identifier, "drawable", iconPack);
                if (id != 0) {
                    icon = new ThumbnailDrawable(Utilities.createAllAppsBitmap(res.getDrawable(id)), identifier);
                    ICONS.put(identifier, icon);
                }
            } catch (Exception e) {
                // The pack is gone or unreadable: the application's own icon is used.
            }
        }
        return icon;
    }

    public static synchronized void putIcon(ThumbnailDrawable icon) {
        // Keyed by the icon's getName; an icon with the same name replaces the earlier one.
        ICONS.put(icon.getName(), icon);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The map fills lazily, so the handler counts as loaded at once.
        setState(LOADED);
    }

    /**
     * Drops every cached icon, so the next lookups follow the selected icon pack.
     */
    @Override
    public void onReload(boolean forceReload) {
        super.onReload(forceReload);
        // Locks the class, the same monitor that the static synchronized methods hold.
        synchronized (IconHandler.class) {
            ICONS.clear();
        }
        // Listeners are called after the lock is released.
        notifyListeners();
    }
}

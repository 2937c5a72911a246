/*
 * Keeps desktop options in static fields and copies them to and from a private SharedPreferences
 * file named by DESKTOP_SETTINGS. load() overwrites every field from the file, falling back to its
 * own defaults for missing keys. save() writes all eight fields back under keys equal to the field
 * names and commits synchronously.
 */
package com.huawei.launcher;

import android.content.Context;
import android.content.SharedPreferences;

public class DesktopSettings implements SettingsProvider {
    /**
     * Until load() runs, every field holds its declaration value (zero or false), which can differ
     * from load()'s defaults.
     */
    public static int DESKTOP_SCREENS = 0;
    public static int DESKTOP_DEFAULT = 0;

    public static final String DESKTOP_SETTINGS = "LAUNCHER_DESKTOP_SETTINGS";

    public static boolean GHOST_ENABLED = false;
    public static boolean AUTOSCROLL_ENABLED = false;
    public static boolean FASTFLING_ENABLED = false;
    public static boolean LOOP_ENABLED = false;
    public static boolean STATUSBAR_ENABLED = false;
    public static boolean MAINMENUBG_ENABLE = false;

    @Override
    public void load() {
        final LauncherApplication app = LauncherApplication.getInstance();

        SharedPreferences sp = app.getSharedPreferences(DESKTOP_SETTINGS, Context.MODE_PRIVATE);

        // With an empty file, load gives four screens and default screen 2, turns loop, status bar
        // and main-menu background on, and leaves the rest off.
        DESKTOP_SCREENS = sp.getInt("DESKTOP_SCREENS", 4);
        DESKTOP_DEFAULT = sp.getInt("DESKTOP_DEFAULT", 2);
        GHOST_ENABLED = sp.getBoolean("GHOST_ENABLED", false);
        AUTOSCROLL_ENABLED = sp.getBoolean("AUTOSCROLL_ENABLED", false);
        FASTFLING_ENABLED = sp.getBoolean("FASTFLING_ENABLED", false);
        LOOP_ENABLED = sp.getBoolean("LOOP_ENABLED", true);
        STATUSBAR_ENABLED = sp.getBoolean("STATUSBAR_ENABLED", true);
        // When true, ApplicationsAdapter draws each icon through Utilities.colorBg and limits its
        // label to one line instead of two.
        MAINMENUBG_ENABLE = sp.getBoolean("MAINMENUBG_ENABLE", true);
    }

    @Override
    public void save() {
        final LauncherApplication app = LauncherApplication.getInstance();

        SharedPreferences.Editor editor = app.getSharedPreferences(DESKTOP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putInt("DESKTOP_SCREENS", DESKTOP_SCREENS);
        editor.putInt("DESKTOP_DEFAULT", DESKTOP_DEFAULT);
        editor.putBoolean("GHOST_ENABLED", GHOST_ENABLED);
        editor.putBoolean("AUTOSCROLL_ENABLED", AUTOSCROLL_ENABLED);
        editor.putBoolean("FASTFLING_ENABLED", FASTFLING_ENABLED);
        editor.putBoolean("LOOP_ENABLED", LOOP_ENABLED);
        editor.putBoolean("STATUSBAR_ENABLED", STATUSBAR_ENABLED);
        editor.putBoolean("MAINMENUBG_ENABLE", MAINMENUBG_ENABLE);

        editor.commit();
    }
}

/*
 * Holds the app drawer menu options in static fields shared across the app and stores them in the
 * private SharedPreferences file LAUNCHER_MENU_SETTINGS. save() writes all eight keys through one
 * editor and one commit. load() reads them back into the same fields. Because the fields are
 * global, load() has to run before any code that reads them expects saved values.
 */
package com.huawei.launcher;

import android.content.Context;
import android.content.SharedPreferences;

public class MenuSettings implements SettingsProvider {
    public static boolean AUTOSCROLL_ENABLED = false;
    public static boolean DRAWER3D_ENABLED = false;
    public static boolean FASTFLING_ENABLED = false;
    public static final int HIGHLIGHT_CLASSIC = 0;
    public static final int HIGHLIGHT_GLOW = 1;
    /**
     * Holds one of HIGHLIGHT_CLASSIC, HIGHLIGHT_GLOW or HIGHLIGHT_NEXUS.
     */
    public static int HIGHLIGHT_STYLE = HIGHLIGHT_CLASSIC;
    public static final int HIGHLIGHT_NEXUS = 2;
    public static int MENU_DEFAULT = 0;
    public static int MENU_SCREENS = 0;
    public static boolean LOOP_ENABLED = false;
    /**
     * Null until load() runs; after that it holds the stored string or VIEW_TYPE_SLIDVIEW.
     */
    public static String VIEW_TYPE = null;
    public static String VIEW_TYPE_GRIDVIEW = "GRIDVIEW";
    public static String VIEW_TYPE_LISTVIEW = "LISTVIEW";
    public static String VIEW_TYPE_SLIDVIEW = "SLIDVIEW";

    public void save() {
        SharedPreferences prefs = LauncherApplication.getInstance().getSharedPreferences("LAUNCHER_MENU_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("VIEW_TYPE", VIEW_TYPE);
        editor.putInt("HIGHLIGHT_STYLE", HIGHLIGHT_STYLE);
        editor.putBoolean("AUTOSCROLL_ENABLED", AUTOSCROLL_ENABLED);
        editor.putBoolean("FASTFLING_ENABLED", FASTFLING_ENABLED);
        editor.putBoolean("LOOP_ENABLED", LOOP_ENABLED);
        editor.putBoolean("DRAWER3D_ENABLED", DRAWER3D_ENABLED);
        editor.putInt("MENU_SCREENS", MENU_SCREENS);
        editor.putInt("MENU_DEFAULT", MENU_DEFAULT);
        // commit() writes to storage synchronously on the calling thread, so all eight values land
        // together.
        editor.commit();
    }

    public void load() {
        SharedPreferences prefs = LauncherApplication.getInstance().getSharedPreferences("LAUNCHER_MENU_SETTINGS", Context.MODE_PRIVATE);
        // These defaults apply only to keys never saved: slide view, the nexus highlight, loop and
        // 3D on, and one screen. They differ from the field initializers, which hold only until
        // load() runs.
        VIEW_TYPE = prefs.getString("VIEW_TYPE", VIEW_TYPE_SLIDVIEW);
        HIGHLIGHT_STYLE = prefs.getInt("HIGHLIGHT_STYLE", HIGHLIGHT_NEXUS);
        AUTOSCROLL_ENABLED = prefs.getBoolean("AUTOSCROLL_ENABLED", false);
        FASTFLING_ENABLED = prefs.getBoolean("FASTFLING_ENABLED", false);
        LOOP_ENABLED = prefs.getBoolean("LOOP_ENABLED", true);
        DRAWER3D_ENABLED = prefs.getBoolean("DRAWER3D_ENABLED", true);
        MENU_SCREENS = prefs.getInt("MENU_SCREENS", 1);
        MENU_DEFAULT = prefs.getInt("MENU_DEFAULT", 0);
    }
}

/*
 * Stores the two toolbar button action keys in a private SharedPreferences file. load overwrites
 * the static fields from storage, falling back to Call and Settings. save writes them back with
 * commit. The fields are public and static, so callers change them directly and then call save.
 */
package com.huawei.launcher;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The actions of the toolbar's left and right buttons, as ToolbarActions keys (case-sensitive).
 */
public class ToolbarSettings implements SettingsProvider {
    public static final String TOOLBAR_SETTINGS = "LAUNCHER_TOOLBAR_SETTINGS";

    /**
     * These values hold before load runs, and load uses the same values when nothing is stored.
     */
    public static String ACTION_LEFT = "Call";
    public static String ACTION_RIGHT = "Settings";

    @Override
    public void load() {
        SharedPreferences sp = LauncherApplication.getInstance().getSharedPreferences(TOOLBAR_SETTINGS, Context.MODE_PRIVATE);
        ACTION_LEFT = sp.getString("ACTION_LEFT", "Call");
        ACTION_RIGHT = sp.getString("ACTION_RIGHT", "Settings");
    }

    @Override
    public void save() {
        SharedPreferences.Editor editor = LauncherApplication.getInstance().getSharedPreferences(TOOLBAR_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putString("ACTION_LEFT", ACTION_LEFT);
        editor.putString("ACTION_RIGHT", ACTION_RIGHT);
        // commit writes before it returns, so a load right after sees the new values.
        editor.commit();
    }
}

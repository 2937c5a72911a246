/*
 * Keeps the home-preview option in a static field and loads or saves it through the private
 * preferences file named by BUTTON_SETTINGS.
 */
package com.huawei.launcher;

import android.content.Context;
import android.content.SharedPreferences;

public class ButtonSettings implements SettingsProvider {
    public static final String BUTTON_SETTINGS = "LAUNCHER_BUTTON_SETTINGS";

    /**
     * Holds false until load() runs; load() turns a missing key into true.
     */
    public static boolean HOME_PREVIEW_ENABLED = false;

    @Override
    public void load() {
        final LauncherApplication app = LauncherApplication.getInstance();

        SharedPreferences sp = app.getSharedPreferences(BUTTON_SETTINGS, Context.MODE_PRIVATE);

        HOME_PREVIEW_ENABLED = sp.getBoolean("HOME_PREVIEW_ENABLED", true);
    }

    @Override
    public void save() {
        final LauncherApplication app = LauncherApplication.getInstance();

        SharedPreferences.Editor editor = app.getSharedPreferences(BUTTON_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean("HOME_PREVIEW_ENABLED", HOME_PREVIEW_ENABLED);

        editor.commit();
    }
}

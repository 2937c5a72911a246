/*
 * Keeps two launcher-wide flags in static fields and mirrors them to the private preferences file
 * named by GENERIC_SETTINGS.
 */
package com.huawei.launcher;

import android.content.Context;
import android.content.SharedPreferences;

public class GenericSettings implements SettingsProvider {
    public static boolean SENSOR_ROTATE_ENABLED = false;
    public static final String GENERIC_SETTINGS = "LAUNCHER_GENERIC_SETTINGS";
    public static boolean EXCEPTION_SHOW_DIALOG = false;
    @Override
    public void load() {
        Context context = LauncherApplication.getInstance();
        // Missing keys default to false for rotation but true for the exception dialog, so the
        // first load turns the dialog on although its field starts false.
        SharedPreferences settings = context.getSharedPreferences(GENERIC_SETTINGS,Context.MODE_PRIVATE);
        SENSOR_ROTATE_ENABLED = settings.getBoolean("SENSOR_ROTATE_ENABLED",false);
        EXCEPTION_SHOW_DIALOG = settings.getBoolean("EXCEPTION_SHOW_DIALOG", true);
    }
    @Override
    public void save() {
        Context context = LauncherApplication.getInstance();
        SharedPreferences settings = context.getSharedPreferences(GENERIC_SETTINGS,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("SENSOR_ROTATE_ENABLED", SENSOR_ROTATE_ENABLED);
        editor.putBoolean("EXCEPTION_SHOW_DIALOG", EXCEPTION_SHOW_DIALOG);
        // commit writes to storage before returning, on the calling thread.
        editor.commit();
    }
}

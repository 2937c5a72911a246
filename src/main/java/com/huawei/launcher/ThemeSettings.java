/*
 * Holds the chosen theme and icon pack, with their packages and the theme's format, in static
 * fields that the theme code reads directly. load copies them from a private SharedPreferences
 * file, using defaults for missing keys, and save writes them back under the same keys. Until load
 * runs, the static initial values below apply.
 */
package com.huawei.launcher;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Source and manager of all main theme settings.
 * 
 */
public class ThemeSettings implements SettingsProvider
{

/**
 * Name of the preferences file used by both load and save.
 */
public final static String THEME_SETTING = "LAUNCHER_THEME_SETTINGS";

public static String ICONPACK_SELECTED = "Launcher";
public static String ICONPACK_SELECTED_PACKAGE = "com.huawei.launcher";
public static String THEME_SELECTED = "Launcher";
public static String THEME_SELECTED_PACKAGE = "com.huawei.launcher";
public static String THEME_SELECTED_VERSION = ThemeHandler.THEME_DEFAULT_VERSION;


public void load()
{
LauncherApplication app = LauncherApplication.getInstance();
SharedPreferences settings = app.getSharedPreferences(THEME_SETTING, Context.MODE_PRIVATE);

// With no saved value the name becomes "Android Theme", not the "Launcher" set in the static
// initial value.
ThemeSettings.THEME_SELECTED = settings.getString("THEME_SELECTED", "Android Theme");
ThemeSettings.THEME_SELECTED_PACKAGE = settings.getString("THEME_SELECTED_PACKAGE", "com.huawei.launcher");
ThemeSettings.ICONPACK_SELECTED = settings.getString("ICONPACK_SELECTED", "Launcher");
ThemeSettings.ICONPACK_SELECTED_PACKAGE = settings.getString("ICONPACK_SELECTED_PACKAGE", "com.huawei.launcher");
ThemeSettings.THEME_SELECTED_VERSION = settings.getString("THEME_SELECTED_VERSION", ThemeHandler.THEME_DEFAULT_VERSION);

}

public void save()
{
// Uses the same file and keys as load, so a save followed by a load restores the same five values.
SharedPreferences.Editor editor = LauncherApplication.getInstance().getSharedPreferences(THEME_SETTING, Context.MODE_PRIVATE).edit();

editor.putString("THEME_SELECTED", ThemeSettings.THEME_SELECTED);
editor.putString("THEME_SELECTED_PACKAGE", ThemeSettings.THEME_SELECTED_PACKAGE);
editor.putString("ICONPACK_SELECTED", ThemeSettings.ICONPACK_SELECTED);
editor.putString("ICONPACK_SELECTED_PACKAGE", ThemeSettings.ICONPACK_SELECTED_PACKAGE);
editor.putString("THEME_SELECTED_VERSION", ThemeSettings.THEME_SELECTED_VERSION);

// commit writes synchronously before returning.
editor.commit();
}

}

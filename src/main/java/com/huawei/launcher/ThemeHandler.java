/*
 * Keeps the launcher's one active theme in the static SELECTED_THEME and rebuilds it from the
 * choice held in ThemeSettings. onCreate and onReload both lead to startThemeLoader, which unloads
 * the old theme, builds a new Theme for the selected name and package, works out that package's
 * theme format through getThemeVersion, loads it, marks the handler LOADED and notifies listeners.
 * getThemeVersion asks the PackageManager which activities answer each known theme action and
 * returns the first action whose results include the package. Other code such as ThemedButton
 * reads SELECTED_THEME directly, so it stays null until the first load.
 */
package com.huawei.launcher;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Iterator;
import java.util.List;

public class ThemeHandler extends ResourceHandler
{
public static final String THEME_HUAWEI_PACKAGE_V1 = "com.huawei.launcher.THEME.1";
public static final String THEME_HUAWEI_PACKAGE_V2 = "com.huawei.launcher.THEME.2";
public static final String THEME_HUAWEI_PACKAGE_V3 = "com.huawei.launcher.THEME.3";
public static final String THEME_AHOME_PACKAGE_V1 = "mobi.bbase.ahome.THEME";
public static final String THEME_AHOME_PACKAGE_V2 = "com.betterandroid.launcher2.skins";
public static final String THEME_GDE_PACKAGE_V1 = "com.rogro.GDE.THEME.1";
public static final String THEME_GDE_PACKAGE_V2 = "com.rogro.GDE.THEME.2";
public static final String THEME_DEFAULT_PACKAGE = "com.huawei.launcher";
public static final String THEME_DEFAULT_VERSION = THEME_HUAWEI_PACKAGE_V3;

/**
 * Format string of the theme most recently loaded; startThemeLoader overwrites it on each load.
 */
public static String THEME_VERSION_LOADED = THEME_DEFAULT_VERSION;

public static String DATASOURCE_THEMES = "Themes";

/**
 * Shared by every caller that reads the theme; null until startThemeLoader first runs.
 */
public static Theme SELECTED_THEME = null;

public ThemeHandler(String handlerName)
{
super(handlerName);
}

/**
 * Unloads the current theme, loads the selected one and notifies the listeners.
 */
private void startThemeLoader()
{
// The previous theme is unloaded before being replaced; on the first load there is none.
if(SELECTED_THEME != null)
SELECTED_THEME.unload();

// Reads the static fields of ThemeSettings, so its static defaults are used unless
// ThemeSettings.load has run first.
SELECTED_THEME = new Theme(ThemeSettings.THEME_SELECTED, ThemeSettings.THEME_SELECTED_PACKAGE);
SELECTED_THEME.mVersion = getThemeVersion(ThemeSettings.THEME_SELECTED_PACKAGE);
// The format is resolved before load so the Theme can read its package in the right format.
THEME_VERSION_LOADED = SELECTED_THEME.mVersion;

LauncherApplication app = LauncherApplication.getInstance();
SELECTED_THEME.load(app);

// onCreate starts the loader only when the state is not LOADED.
this.setState(LOADED);

// Listeners are notified only after the state is LOADED, so they see the finished theme.
notifyListeners();
}

/**
 * Get a version string of the selected theme.
 * 
 * @param packageName - package name of the selected theme
 * @return A valid theme version string
 */
private final String getThemeVersion(String packageName)
{
final PackageManager packageManager = LauncherApplication.getInstance().getPackageManager();
// One iterator is reused by all six lookups below.
Iterator<ResolveInfo> iter;

	// The built-in theme skips all package queries.
	if (!packageName.equalsIgnoreCase(THEME_DEFAULT_PACKAGE)) {
		/**
		 *
		 * Query for all currently registered theme template packages.
		 **/
		
		// Check com.huawei.launcher.THEME.2
		Intent intent = new Intent(THEME_HUAWEI_PACKAGE_V2,null);
		// Only activities that declare the default category answer this query.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Every activity that handles the action is returned; the loop matches on package name,
		// ignoring case.
		List<ResolveInfo> themes = packageManager.queryIntentActivities(intent,0);
		
		for(iter = themes.iterator(); iter.hasNext();)
		{
		ResolveInfo resolveInfo = iter.next();
		
			if(resolveInfo.activityInfo.packageName.equalsIgnoreCase(packageName))
			{
				// The first match wins, so a package that answers several actions gets the one
				// checked earliest.
				return THEME_HUAWEI_PACKAGE_V2;
			}
		}
		
		// Well, then check for com.huawei.launcher.THEME.1
		intent = new Intent(THEME_HUAWEI_PACKAGE_V1,null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		themes = packageManager.queryIntentActivities(intent,0);
		
		for(iter = themes.iterator(); iter.hasNext();)
		{
		ResolveInfo resolveInfo = iter.next();
		
			if(resolveInfo.activityInfo.packageName.equalsIgnoreCase(packageName))
			{
				return THEME_HUAWEI_PACKAGE_V1;
			}
		}
		
		// Third: com.rogro.GDE.THEME.2
		intent = new Intent(THEME_GDE_PACKAGE_V2,null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		themes = packageManager.queryIntentActivities(intent,0);
		
		for(iter = themes.iterator(); iter.hasNext();)
		{
		ResolveInfo resolveInfo = iter.next();
		
			if(resolveInfo.activityInfo.packageName.equalsIgnoreCase(packageName))
			{
				return THEME_GDE_PACKAGE_V2;
			}
		}
		
		// Fourth: com.rogro.GDE.THEME.1
		intent = new Intent(THEME_GDE_PACKAGE_V1,null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		themes = packageManager.queryIntentActivities(intent,0);
		
		for(iter = themes.iterator(); iter.hasNext();)
		{
		ResolveInfo resolveInfo = iter.next();
		
			if(resolveInfo.activityInfo.packageName.equalsIgnoreCase(packageName))
			{
				return THEME_GDE_PACKAGE_V1;
			}
		}
		
		// Fifth: com.betterandroid.launcher2.skins
		intent = new Intent(THEME_AHOME_PACKAGE_V2,null);
		// No category is added for the last two actions, so their activities need not declare the
		// default one.
		themes = packageManager.queryIntentActivities(intent,0);
		
		for(iter = themes.iterator(); iter.hasNext();)
		{
		ResolveInfo resolveInfo = iter.next();
		
			if(resolveInfo.activityInfo.packageName.equalsIgnoreCase(packageName))
			{
				return THEME_AHOME_PACKAGE_V2;
			}
		}
		
		// Finally: mobi.bbase.ahome.THEME
		intent = new Intent(THEME_AHOME_PACKAGE_V1,null);
		themes = packageManager.queryIntentActivities(intent,0);
		
		for(iter = themes.iterator(); iter.hasNext();)
		{
		ResolveInfo resolveInfo = iter.next();
		
			if(resolveInfo.activityInfo.packageName.equalsIgnoreCase(packageName))
			{
				return THEME_AHOME_PACKAGE_V1;
			}
		}
		
		// Nothing matched: fall back to the GDE v1 format
		return THEME_GDE_PACKAGE_V1;
	}

// For the built-in package no query is made; the saved version from ThemeSettings is returned as
// is.
return ThemeSettings.THEME_SELECTED_VERSION;
}

//****************************************
// Class lifecycle

public void onCreate()
{
super.onCreate();

// Skipped when already LOADED, so a repeated onCreate does not reload the theme.
if(this.getState() != LOADED)
startThemeLoader();
return;
}

public void onDestroy()
{
super.onDestroy();
return;
}

public void onReload(boolean forcereload)
{
super.onReload(forcereload);

// Reloads every time, whatever forcereload or the current state is.
startThemeLoader();
return;
}

public void unregisterActivity()
{
super.unregisterActivity();

// Null when no theme has been loaded yet.
if(SELECTED_THEME != null)
SELECTED_THEME.unbind();

return;
}

}

/*
 * Keeps the appearance choices in process-wide static fields and copies them to and from the
 * private shared preferences file named by APPEARANCE_SETTINGS. load overwrites every field from
 * that file with fallback defaults, and save writes them all back under the same keys, so other
 * code reads and changes the statics directly and calls save to persist them.
 */
package com.huawei.launcher;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Appearance Settings stores the user's appearance settings.
 * The settings are kept in shared preferences; this class wraps
 * loading and saving them. 
 *
 */
public class AppearanceSettings implements SettingsProvider
{
	
	public static String ACTIVE_WORKSPACE_TRANSITION = "Normal";
	public static String ACTIVE_MENU_TRANSITION = "Normal";
	public static int TRANSITIONQUALITY_NORMAL  = 0;
	public static int TRANSITIONQUALITY_HIGH = 1;
	
	public static int ACTIVE_TRANSITIONQUALITY = TRANSITIONQUALITY_NORMAL;
	/**
	 * Stays 0 until load runs; load defaults it, and the fling speed below, to 11.
	 */
	public static int ACTIVE_TRANSITIONSPEED ; 
	public static int ACTIVE_TRANSITIONFLINGSPEED;
	
	public static final String APPEARANCE_SETTINGS = "LAUNCHER_APPEARANCE_SETTINGS" ;	
	
	
	/* (non-Javadoc)
	 * @see com.huawei.launcher.SettingsProvider#load()
	 */
	@Override
	public void load()
	{
		SharedPreferences sharedPreferences = LauncherApplication.getInstance().getSharedPreferences(APPEARANCE_SETTINGS, Activity.MODE_PRIVATE);
		// Each key read here must match the key written in save, or that value falls back to its
		// default on the next load.
		ACTIVE_WORKSPACE_TRANSITION = sharedPreferences.getString("ACTIVE_WORKSPACE_TRANSITION", "Normal");
		ACTIVE_MENU_TRANSITION = sharedPreferences.getString("ACTIVE_MENU_TRANSITION", "Normal");
		ACTIVE_TRANSITIONQUALITY = sharedPreferences.getInt("ACTIVE_TRANSITIONQUALITY",TRANSITIONQUALITY_NORMAL);
		ACTIVE_TRANSITIONSPEED = sharedPreferences.getInt("ACTIVE_TRANSITIONSPEED", 11);
		ACTIVE_TRANSITIONFLINGSPEED = sharedPreferences.getInt("ACTIVE_TRANSITIONFLINGSPEED",11);
	}

	/* (non-Javadoc)
	 * @see com.huawei.launcher.SettingsProvider#save()
	 */
	@Override
	public void save()
	{
		SharedPreferences.Editor editor = LauncherApplication.getInstance().getSharedPreferences(APPEARANCE_SETTINGS, Activity.MODE_PRIVATE).edit();
		editor.putString("ACTIVE_WORKSPACE_TRANSITION", ACTIVE_WORKSPACE_TRANSITION);
		editor.putString("ACTIVE_MENU_TRANSITION", ACTIVE_MENU_TRANSITION);
		editor.putInt("ACTIVE_TRANSITIONQUALITY", ACTIVE_TRANSITIONQUALITY);
		editor.putInt("ACTIVE_TRANSITIONSPEED", ACTIVE_TRANSITIONSPEED);
		editor.putInt("ACTIVE_TRANSITIONFLINGSPEED", ACTIVE_TRANSITIONFLINGSPEED);
		// commit writes to storage synchronously on the calling thread.
		editor.commit();
	}

}

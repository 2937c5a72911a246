/*
 * Toolbar action that opens the system settings screen with Settings.ACTION_SETTINGS, launched
 * through startActivitySafely so a missing or forbidden target produces a toast. A long click does
 * the same as a tap, and the object form does nothing.
 */
package com.huawei.launcher;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class ActionSettings implements ToolbarAction {
	public static final String NAME = "Settings";
	private String mTitle = Launcher.getActiveInstance().getResources().getString(R.string.action_settings);
	
	public String getName() {
		return NAME;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void executeAction() {
		// Only the action is set; the platform resolves which settings activity handles it.
		Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);	
	    Launcher.getActiveInstance().getActivityController().startActivitySafely(i);
	}
	
	public void executeAction(Object obj) {}
	
	public void executeLongClickAction() {
		executeAction();
	}
	
	public  Drawable getDrawable() {
		return ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarSettings.DrawableNormal,
				Launcher.getActiveInstance());
	}
	
	public  Drawable getDrawablePressed() {
		return ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarSettings.DrawablePressed,
				Launcher.getActiveInstance());
	}
	
	public boolean isSelectable() {
		return true;
	}
}

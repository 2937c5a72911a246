/*
 * Toolbar action that opens a fixed web address with ACTION_VIEW and launches it through the
 * activity controller's startActivitySafely, so a missing handler shows a toast instead of
 * crashing. Title and icons come from the active Launcher's resources and selected theme.
 */
package com.huawei.launcher;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class ActionBrowse implements ToolbarAction {
	public static final String NAME = "Browse";
	/**
	 * Read once when the action is constructed, so an active Launcher must already exist at that
	 * point.
	 */
	private String mTitle = Launcher.getActiveInstance().getResources().getString(R.string.action_browse);
	
	public String getName() {
		return NAME;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void executeAction() {
		Uri uri = Uri.parse("http://www.google.com"); 
		Intent i = new Intent(Intent.ACTION_VIEW,uri); 
		Launcher.getActiveInstance().getActivityController().startActivitySafely(i);
	}
	
	/**
	 * The object argument is ignored; this action needs no target.
	 */
	public void executeAction(Object obj) {}
	
	public void executeLongClickAction() {
		executeAction();
	}
	
	public  Drawable getDrawable() {
		return ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarBrowser.DrawableNormal,
				Launcher.getActiveInstance());
	}
	
	public  Drawable getDrawablePressed() {
		return ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarBrowser.DrawablePressed,
				Launcher.getActiveInstance());
	}
	
	public boolean isSelectable() {
		return true;
	}
}

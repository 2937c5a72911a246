/*
 * Toolbar action that opens the dialer with an ACTION_DIAL intent, started through the activity
 * controller's startActivitySafely so launch failures become a toast. A long click does the same
 * as a tap, and the object form of executeAction does nothing.
 */
package com.huawei.launcher;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class ActionCall implements ToolbarAction {
	public static final String NAME = "Call";
	private String mTitle = Launcher.getActiveInstance().getResources().getString(R.string.action_call);
	
	public String getName() {
		return NAME;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void executeAction() {
		Intent i = new Intent();
		// No data URI is set, so the dialer opens with no number filled in.
		i.setAction(Intent.ACTION_DIAL);
		Launcher.getActiveInstance().getActivityController().startActivitySafely(i);
	}
	
	public void executeAction(Object obj) {}
	
	public void executeLongClickAction() {
		executeAction();
	}
	
	public  Drawable getDrawable() {
		return ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarCall.DrawableNormal,
				Launcher.getActiveInstance());
	}
	
	public  Drawable getDrawablePressed() {
		return ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarCall.DrawablePressed,
				Launcher.getActiveInstance());
	}
	
	public boolean isSelectable() {
		return true;
	}
}

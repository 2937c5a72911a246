/*
 * Toolbar action that opens the messaging app's conversation list by naming its activity as an
 * explicit component and starting it through the activity controller. If that component is absent,
 * startActivitySafely catches ActivityNotFoundException and shows a toast. A long click repeats
 * the tap.
 */
package com.huawei.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

public class ActionMessages implements ToolbarAction {
	public static final String NAME = "SMS";
	private String mTitle = Launcher.getActiveInstance().getResources().getString(R.string.action_sms);
	
	public String getName() {
		return NAME;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void executeAction() {
		Intent i = new Intent();
		// An explicit component skips intent resolution, so this only works where that exact
		// package and class are installed.
		i.setComponent(new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList"));
		Launcher.getActiveInstance().getActivityController().startActivitySafely(i);
	}
	
	public void executeAction(Object obj) {}
	
	public void executeLongClickAction() {
		executeAction();
	}
	
	public  Drawable getDrawable() {
		return ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarSMS.DrawableNormal,
				Launcher.getActiveInstance());
	}
	
	public  Drawable getDrawablePressed() {
		return ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarSMS.DrawablePressed,
				Launcher.getActiveInstance());
	}
	
	public boolean isSelectable() {
		return true;
	}
}

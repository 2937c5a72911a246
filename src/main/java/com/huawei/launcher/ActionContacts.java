/*
 * Toolbar action that shows the contacts list by sending ACTION_VIEW with a contacts content URI,
 * started through the activity controller so a missing or forbidden target yields a toast. Tap and
 * long click behave the same; the title and theme drawables are taken from the active Launcher.
 */
package com.huawei.launcher;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class ActionContacts implements ToolbarAction {
	public static final String NAME = "Contacts";
	private String mTitle = Launcher.getActiveInstance().getResources().getString(R.string.action_contacts);
	
	public String getName() {
		return NAME;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void executeAction() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		// No contact id follows the path, so the intent targets the whole people directory rather
		// than a single entry.
		Uri uri = Uri.parse("content://contacts/people/");
		i.setData(uri);
		Launcher.getActiveInstance().getActivityController().startActivitySafely(i);
	}
	
	public void executeAction(Object obj) {}
	
	public void executeLongClickAction() {
		executeAction();
	}
	
	public  Drawable getDrawable() {
		return ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarContacts.DrawableNormal,
				Launcher.getActiveInstance());
	}
	
	public  Drawable getDrawablePressed() {
		return ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarContacts.DrawablePressed,
				Launcher.getActiveInstance());
	}
	
	public boolean isSelectable() {
		return true;
	}
}

/*
 * Toolbar action that toggles the all-apps view: it asks the ViewController fetched from the
 * Launcher whether all apps is open, then either closes it or shows it. Long clicks and the object
 * form do nothing, and its icons reuse the theme's grip drawables.
 */
package com.huawei.launcher;

import android.graphics.drawable.Drawable;

public class ActionMenu implements ToolbarAction {
	public static final String NAME = "Menu";
	private String mTitle = Launcher.getActiveInstance().getResources().getString(R.string.action_menu);
	
	public String getName() {
		return NAME;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void executeAction() {
		ViewController viewController = (ViewController)
				Launcher.getActiveInstance().getController(ViewController.VIEW_CONTROLLER);
		// The same tap both opens and closes the list, chosen from the current state at the moment
		// of the press.
		if (viewController.isAllAppsOpened())
			Launcher.getActiveInstance().closeAllApplications();
		else
			Launcher.getActiveInstance().showAllApps(true);
	}
	
	public void executeAction(Object obj) {}
	
	public void executeLongClickAction() {}
	
	public  Drawable getDrawable() {
		return ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarGrip.DrawableNormal,
				Launcher.getActiveInstance());
	}
	
	public  Drawable getDrawablePressed() {
		return ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarGrip.DrawablePressed,
				Launcher.getActiveInstance());
	}
	
	public boolean isSelectable() {
		return true;
	}
}

/*
 * Toolbar drop target that removes a dropped item through the Launcher's item facade; tapping or
 * long-clicking it does nothing, and isSelectable returns false, unlike the other toolbar actions
 * here.
 */
package com.huawei.launcher;

import android.graphics.drawable.Drawable;

public class ActionDelete implements ToolbarAction {
	public static final String NAME = "Delete";
	private String mTitle = Launcher.getActiveInstance().getResources().getString(R.string.action_delete);
	
	public String getName() {
		return NAME;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void executeAction() {}
	
	public void executeLongClickAction() {}
	
	/**
	 * The cast throws ClassCastException for anything that is not an ItemInfo, so callers must
	 * pass the dropped item itself.
	 */
	public void executeAction(Object obj) {
			// Only ItemInfo can be removed
			ItemFacade itemFacade = Launcher.getActiveInstance().getItemFacade();
			itemFacade.removeItem((ItemInfo) obj);
	}
	
	public  Drawable getDrawable() {
		return ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarDelete.DrawableNormal,
				Launcher.getActiveInstance());
	}
	
	public  Drawable getDrawablePressed() {
		return ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarDelete.DrawablePressed,
				Launcher.getActiveInstance());
	}
	
	public boolean isSelectable() {
		return false;
	}
}

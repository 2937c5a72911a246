package com.huawei.launcher;

import android.graphics.drawable.Drawable;

public class ActionDelete implements ToolbarAction {
	public static final String mName = "Delete";
	private String mTitle = Launcher.getActiveInstance().getResources().getString(R.string.action_delete);
	
	public String getName() {
		return mName;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void executeAction() {}
	
	public void executeLongClickAction() {}
	
	/**
	 * Only this overload acts. The argument must be an ItemInfo, since any other type throws
	 * ClassCastException here.
	 */
	public void executeAction(Object obj) {
			// Only ItemInfo can be removed
			ItemFacade mItemFacade = Launcher.getActiveInstance().getItemFacade();
			mItemFacade.removeItem((ItemInfo) obj);
	}
	
	public  Drawable getDrawable() {
		return ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarDelete.DrawableNormal,
				Launcher.getActiveInstance());
	}
	
	public  Drawable getDrawablePressed() {
		return ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarDelete.DrawablePressed,
				Launcher.getActiveInstance());
	}
	
	/**
	 * Not selectable, unlike the other toolbar actions here.
	 */
	public boolean isSelectable() {
		return false;
	}
}

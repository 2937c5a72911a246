/*
 * Toolbar action whose tap and long click both build a new PreviewCommand and run it, while the
 * object form does nothing. Its title uses the action_add string and its icons the theme's add
 * drawables, not preview-specific resources.
 */
package com.huawei.launcher;

import android.graphics.drawable.Drawable;

public class ActionPreview implements ToolbarAction {
	public static final String NAME = "Preview";
	private String mTitle = Launcher.getActiveInstance().getResources().getString(R.string.action_add);
	
	public String getName() {
		return NAME;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void executeAction() {
		// No command instance is reused; each press constructs its own.
		PreviewCommand previewCommand = new PreviewCommand();
		previewCommand.executeAction();
	}
	
	public void executeAction(Object obj) {}
	
	public void executeLongClickAction() {
		PreviewCommand previewCommand = new PreviewCommand();
		previewCommand.executeAction();
	}
	
	public  Drawable getDrawable() {
		return ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarAdd.DrawableNormal,
				Launcher.getActiveInstance());
	}
	
	public  Drawable getDrawablePressed() {
		return ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarAdd.DrawablePressed,
				Launcher.getActiveInstance());
	}
	
	public boolean isSelectable() {
		return true;
	}
}

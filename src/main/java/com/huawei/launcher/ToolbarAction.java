/*
 * Action a toolbar button runs on click, drop or long click, with its icons and labels.
 */
package com.huawei.launcher;

import android.graphics.drawable.Drawable;

interface ToolbarAction {
	void executeAction();

	void executeAction(Object object);

	void executeLongClickAction();

	Drawable getDrawable();

	Drawable getDrawablePressed();

	String getName();

	String getTitle();

	boolean isSelectable();
}

/*
 * Describes the built-in analog clock widget: its name, icon, title and a 2 by 2 cell span.
 */
package com.huawei.launcher;

public class AnalogClockWidget extends LauncherWidgetInfo {
	public AnalogClockWidget() {
		this.mWidgetName = "AnalogClock";
		this.mWidgetIcon = R.drawable.icon_clockwidget;
		this.mTitle = this.mWidgetName;
		this.mDimensions.mSpanX = 2;
		this.mDimensions.mSpanY = 2;
		
		this.mWidgetLabel = this.getLabel();
	}
}

/*
 * Host view for the analog clock widget; it finds its clock child, and whenever drawables reload
 * it finds the child again and has it load its drawables.
 */
package com.huawei.launcher;

import android.content.Context;
import android.util.AttributeSet;

public class AnalogClockWidgetView extends LauncherWidgetHostView implements LauncherView {
	private AnalogClockView mAnalogClock;
	
	public AnalogClockWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mAnalogClock = this.findViewById(R.id.analogclock_view);
	}

	@Override
	public void onLoadDrawables() {
		super.onLoadDrawables();
		this.mAnalogClock = this.findViewById(R.id.analogclock_view);
		this.mAnalogClock.loadDrawables();
	}
}

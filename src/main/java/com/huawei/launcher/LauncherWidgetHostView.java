/*
 * Provides a LinearLayout that satisfies LauncherView with empty lifecycle callbacks, so a widget
 * view extending it overrides only the callbacks it needs. Both constructors pass straight through
 * to LinearLayout.
 */
package com.huawei.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LauncherWidgetHostView extends LinearLayout implements LauncherView {
    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onLoadData() {

    }

    @Override
    public void onLoadDrawables() {

    }

    @Override
    public void onPause() {

    }

    public LauncherWidgetHostView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    public LauncherWidgetHostView(Context context) {
        super(context);
    }

}

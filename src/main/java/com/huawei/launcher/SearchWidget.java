/*
 * A widget host view that shows the selected theme's search text box as its background and asks
 * the active launcher to start a search when tapped. onCreate wires the click listener and loads
 * the drawable. onLoadDrawables reads the theme again, so it can be called again after a theme
 * change.
 */
package com.huawei.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The launcher's search box widget: a tap starts the search.
 */
public class SearchWidget extends LauncherWidgetHostView implements View.OnClickListener {

    public SearchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCreate() {
        setOnClickListener(this);
        onLoadDrawables();
    }

    @Override
    public void onLoadDrawables() {
        Theme theme = ThemeHandler.SELECTED_THEME;
        setBackgroundDrawable(theme.getDrawable(theme.mWidgets.WidgetSearch.TextBox.DrawableNormal, getContext()));
    }

    public void onClick(View v) {
        Launcher.getActiveInstance().onSearchRequested();
    }
}

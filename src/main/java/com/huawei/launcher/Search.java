/*
 * Describes the search widget entry: name reused as title, its icon, and a four-by-one cell span.
 */
package com.huawei.launcher;

/**
 * Used to initialize the search widget
 */
public class Search extends LauncherWidgetInfo {

    public Search() {
        mWidgetName = "SearchWidget";
        mWidgetIcon = R.drawable.icon_search_widget;
        mTitle = mWidgetName;
        mDimensions.mSpanX = 4;
        mDimensions.mSpanY = 1;
        mWidgetLabel = getLabel();
    }

}

/*
 * Holds the built-in launcher widgets offered for placement and hands out fresh copies by name.
 * The constructor fills the list once: the search widget unless the customization hides it, then
 * the analog clock and the conversation widget, so the list has three or two entries.
 */
package com.huawei.launcher;

import java.util.ArrayList;

public class LauncherWidgetManager {
    private static final int LAUNCHER_DEFAULT_WIDGETS_COUNT = 3;
    private ArrayList<LauncherWidgetInfo> mLauncherWidgets;

    public LauncherWidgetManager() {
        boolean hideGoogleSearch = new GoogleSearchCustomize().getHideGoogleSearch();
        int initCap = LAUNCHER_DEFAULT_WIDGETS_COUNT;
        if (hideGoogleSearch) {
            initCap = LAUNCHER_DEFAULT_WIDGETS_COUNT - 1;
        }

        mLauncherWidgets = new ArrayList<LauncherWidgetInfo>(initCap);
        if (mLauncherWidgets.size() == 0) {
            if (!hideGoogleSearch) {
                Search search = new Search();
                mLauncherWidgets.add(search);
            }

            AnalogClockWidget clock = new AnalogClockWidget();
            mLauncherWidgets.add(clock);

            ConversationWidget message = new ConversationWidget();
            mLauncherWidgets.add(message);

        }
    }

    /**
     * Returns the manager's own list, not a copy, so changes made by a caller affect later
     * lookups.
     */
    public ArrayList<LauncherWidgetInfo> getAvailableWidgets() {
        return mLauncherWidgets;
    }

    public LauncherWidgetInfo getLauncherWidget(String name) {
        for (int i = 0; i < mLauncherWidgets.size(); i++) {
            LauncherWidgetInfo info = mLauncherWidgets.get(i);
            if (info.mWidgetName.equalsIgnoreCase(name)) {
                try {
                    // Returns a new instance of the matching entry's class rather than the shared
                    // entry, so each placed widget gets its own object; this needs an accessible
                    // no-argument constructor.
                    return info.getClass().newInstance();
                } catch (IllegalAccessException | InstantiationException e) {
                    // Try the next matching widget
                }
            }
        }

        return null;
    }
}

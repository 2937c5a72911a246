/*
 * Holds one shared, lazily created pair of indicator drawables and sets both to the current screen
 * number as their level.
 */
package com.huawei.launcher;

import android.graphics.drawable.Drawable;

/**
 * The ToolFroyo bar's previous and next screen indicators, whose level follows the current screen.
 */
public class NavigationFroyoDrawables {
    private static NavigationFroyoDrawables sInstance;

    private Drawable mPrevious;
    private Drawable mNext;

    public static synchronized NavigationFroyoDrawables getInstance() {
        // Synchronized, so two threads cannot create two instances.
        if (sInstance == null) {
            sInstance = new NavigationFroyoDrawables();
        }
        return sInstance;
    }

    public void setIndicators(Drawable previous, Drawable next) {
        mPrevious = previous;
        mNext = next;
    }

    public void setIndicatorLevel(int screen) {
        // An indicator that was never set is skipped; both get the same level, e.g. screen 2 sets
        // level 2 on each.
        if (mPrevious != null) {
            mPrevious.setLevel(screen);
        }
        if (mNext != null) {
            mNext.setLevel(screen);
        }
    }
}

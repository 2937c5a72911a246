/*
 * Contract for a drawer page transition: drawing the drawer, its background and a single
 * background screen, telling whether its output may be cached or rotated, and being invalidated or
 * cleared.
 */
package com.huawei.launcher;

import android.graphics.Canvas;

/**
 * A drawer page transition. AllApps picks the one whose getName equals
 * AppearanceSettings.ACTIVE_MENU_TRANSITION.
 */
public interface MenuTransition {
    public void draw(Canvas canvas, AllApps allApps);

    public void drawBackground(Canvas canvas, AllApps allApps);

    public void drawBackgroundScreen(Canvas canvas, AllApps allApps, int screen);

    public boolean isCacheable();

    public boolean isBackgroundCacheable();

    public boolean supportsRotate();

    public void invalidate();

    public String getName();

    public void clear();
}

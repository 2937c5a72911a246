/*
 * Draws the drawer's two visible screens side by side with no transform, wrapping at both ends.
 * When scrolled before screen 0, the last screen is drawn shifted left by childCount * width so it
 * sits just before screen 0. When scrolled past the last screen, screen 0 is shifted right by the
 * same amount. For example, with 3 screens of width 480, the last screen normally spans 960 to
 * 1440, and a shift of -1440 places it at -480 to 0.
 */
package com.huawei.launcher;

import android.graphics.Canvas;
import android.graphics.Paint;

public class MenuNormalTransition implements MenuTransition {
    private static final String NAME = "Normal";
    private final Paint mPaint = new Paint();
    int mLeftScreen = -10;

    public MenuNormalTransition() {
        this.mPaint.setAntiAlias(false);
        this.mPaint.setDither(false);
    }

    public void draw(Canvas c, AllApps allApps) {
        int scrollX = allApps.getScrollX();
        int width = c.getWidth();
        // floor turns a negative scroll into -1, where a plain cast would round it toward 0.
        float active = scrollX / (float) width;
        int child = (int) Math.floor(active);
        drawBackground(c, allApps);
        int childCount = allApps.getChildCount();
        if (child < 0) {
            allApps.drawChild(c, 0, true, true, null);
            c.save();
            c.translate(-childCount * width, 0.0f);
            allApps.drawChild(c, childCount - 1, true, true, null);
            c.restore();
        } else {
            allApps.drawChild(c, child, true, true, null);
        }
        // Past the last screen, the fall-through below draws screen 0 on the right.
        if (child + 1 < childCount) {
            allApps.drawChild(c, child + 1, true, true, null);
            return;
        }
        c.save();
        c.translate(childCount * width, 0.0f);
        allApps.drawChild(c, 0, true, true, null);
        c.restore();
    }

    public void drawBackgroundScreen(Canvas c, AllApps allApps, int screen) {
    }

    public void clear() {
    }

    public void invalidate() {
        this.mLeftScreen = -10;
    }

    public boolean isCacheable() {
        return false;
    }

    public boolean isBackgroundCacheable() {
        return false;
    }

    public void drawBackground(Canvas c, AllApps allApps) {
    }

    public final String getName() {
        return NAME;
    }

    public boolean supportsRotate() {
        return true;
    }
}

/*
 * Draws the workspace while it scrolls, with no effect. draw paints the two pages that overlap the
 * view, and maps page numbers outside 0..count-1 to the screen they wrap to. drawBackgroundScreen
 * stretches the static wallpaper bitmap over the whole workspace. Workspace calls drawBackground
 * and then draw from its dispatchDraw; only for the background is the canvas shifted back by the
 * scroll. Nothing is cached, so invalidate and clear have nothing to drop.
 */
package com.huawei.launcher;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the two screens in view side by side, without any effect, wrapping at both ends.
 */
public class NormalTransition implements WorkspaceTransition {
    public static final String NAME = "Normal";
    /**
     * Shared by every page and by the wallpaper; antialias and dither are turned off once, in the
     * constructor.
     */
    private final Paint mPaint = new Paint();
    private final Rect mDstRect = new Rect();

    public NormalTransition() {
        mPaint.setAntiAlias(false);
        mPaint.setDither(false);
    }

    /**
     * A page index outside the screens is drawn as the screen it wraps to, shifted by whole
     * strips: at scrollX -100 the last screen sits just left of screen 0.
     */
    public void draw(Canvas canvas, Workspace workspace) {
        int width = canvas.getWidth();
        int childCount = workspace.getChildCount();
        // The leftmost page in view. Floor is used rather than truncation, so scrollX -100 with
        // width 480 gives page -1, not 0.
        int child = (int) Math.floor(workspace.getScrollX() / (float) width);
        for (int page = child; page <= child + 1; page++) {
            // The double modulo keeps the index non-negative: page -1 with 5 screens gives ((-1 %
            // 5) + 5) % 5 = 4, and page 5 gives 0.
            int index = ((page % childCount) + childCount) % childCount;
            canvas.save();
            // Moves the screen from its laid-out place (index * width) to the page's place: page
            // -1 with index 4 shifts by -5 widths.
            canvas.translate((page - index) * width, 0.0f);
            // The fourth argument marks the left one of the two pages.
            workspace.drawChild(canvas, index, true, page == child, mPaint);
            canvas.restore();
        }
    }

    public void drawBackground(Canvas canvas, Workspace workspace) {
        drawBackgroundScreen(canvas, workspace, workspace.getCurrentScreen());
    }

    /**
     * The whole wallpaper, fitted to the workspace, behind every screen.
     */
    public void drawBackgroundScreen(Canvas canvas, Workspace workspace, int screen) {
        if (!workspace.liveWallpaper() && WallpaperController.ACTIVEWALLPAPER != null) {
            // The destination is the workspace's size, and a null source rect takes the whole
            // bitmap, so the aspect ratio is not kept.
            mDstRect.set(0, 0, workspace.getWidth(), workspace.getHeight());
            canvas.drawBitmap(WallpaperController.ACTIVEWALLPAPER, null, mDstRect, mPaint);
        }
    }

    public boolean isCacheable() {
        return false;
    }

    public boolean isBackgroundCacheable() {
        return false;
    }

    public boolean supportsRotate() {
        return true;
    }

    public void invalidate() {
    }

    public String getName() {
        return NAME;
    }

    public void clear() {
    }
}

/*
 * Draws the workspace while scrolling by finding the screen at the viewport's left edge and its
 * right neighbour, wrapping past either end. Each screen is stretched with a rect-to-rect matrix,
 * so the left screen fills the viewport up to a split point and the right screen fills the rest.
 * The chosen screen pair is cached in mLeftScreen and recomputed only when the left index changes;
 * clear and invalidate reset that cache. The background comes from drawBackgroundScreen, which
 * cuts a viewport-sized strip for the current screen from the static wallpaper bitmap.
 */
package com.huawei.launcher;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Transition that stretches the two visible screens so that together they
 * fill the viewport while scrolling.
 */
public class StretchTransition implements WorkspaceTransition {
    public static final String NAME = "Stretch";

    private int mChild;
    private int mScreenLeft;
    private float mActive;
    private float mPercentage;
    private int mPercentageLeft;

    private Rect mBdstRect = new Rect();
    private Rect mBsrcRect = new Rect();

    private int mDrawLeft = 0;
    private int mDrawRight = 0;
    private RectF mDstRect = new RectF();
    /**
     * -10 marks the pair as stale, so the next draw recomputes mDrawLeft and mDrawRight unless
     * mChild itself equals -10.
     */
    private int mLeftScreen = -10;

    private final Paint mPaint = new Paint();

    private Matrix mMatrix;
    private RectF mSrcRect = new RectF();

    public StretchTransition() {
        mPaint.setAntiAlias(false);
        mPaint.setDither(false);
    }

    /**
     * {@inheritDoc}
     */
    public void clear() {
        mLeftScreen = -10;
    }

    /**
     * {@inheritDoc}
     */
    public void draw(Canvas canvas, Workspace workspace) {
        if (mMatrix == null) {
            // Only the matrix object is taken from the first canvas and reused; it is reset before
            // each screen, so its initial values do not carry over.
            mMatrix = canvas.getMatrix();
        }
        
        int scrollX = workspace.getScrollX();
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Subtracting 1 keeps an exact boundary on the screen to its left. At width 480 and
        // scrollX 480, mActive is 479/480 and mChild is 0, not 1. A scrollX of 0 gives mChild -1.
        mActive = (scrollX - (1.0f)) / width;
        mChild = (int) Math.floor(mActive);

        mScreenLeft = mChild * width;
        mPercentage = 100.0f / width;

        // This is the share of the viewport still covered by the left screen, in percent. Width
        // 480 and scrollX 600 give mChild 1, mScreenLeft 480 and (960 - 600) × 100 / 480 = 75. The
        // int cast drops the fraction, so the split moves in whole-percent steps.
        mPercentage *= (mScreenLeft + width - scrollX);
        mPercentageLeft = (int) mPercentage;

        if (mChild != mLeftScreen) {
            mLeftScreen = mChild;

            if (mChild != -1) {
                mDrawLeft = mChild;
            } else {
                // When scrolled left of the first screen, the last screen is drawn on the left,
                // wrapping around.
                mDrawLeft = workspace.getChildCount() - 1;
            }

            if (mChild != -1) {
                // draw the right hand screen
                if (mChild == workspace.getChildCount() - 1) {
                    // Past the last screen, the right side wraps to screen 0.
                    mDrawRight = 0;
                } else {
                    mDrawRight = mChild + 1;
                }
            } else {
                mDrawRight = 0;
            }
        }
        
        mMatrix.reset();

        canvas.save();
        mSrcRect.set(mDrawLeft * width, 0.0f, (mDrawLeft + 1) * width, height);
        // At width 480 and 50%, the split is 4.8 × 50 = 240 px right of scrollX. The right
        // rectangle starts at the same x, so the two screens always meet.
        mDstRect.set(scrollX, 0, (width / 100.0f) * mPercentageLeft + scrollX, height);

        // FILL scales each axis separately, so the screen's full width is squeezed into its part
        // of the viewport without keeping its aspect ratio.
        mMatrix. setRectToRect(mSrcRect, mDstRect, Matrix.ScaleToFit.FILL);
        canvas.concat(mMatrix);
        workspace.drawChild(canvas, mDrawLeft, true, true, mPaint);
        canvas.restore();

        mMatrix.reset();

        canvas.save();
        mSrcRect.set(mDrawRight * width, 0.0f, (mDrawRight + 1) * width, height);
        mDstRect.set((width / 100.0f) * mPercentageLeft + scrollX, 0, scrollX + width, height);

        mMatrix.setRectToRect(mSrcRect, mDstRect, Matrix.ScaleToFit.FILL);
        canvas.concat(mMatrix);
        workspace.drawChild(canvas, mDrawRight, true, true, mPaint);
        canvas.restore();
    }

    /**
     * {@inheritDoc}
     */
    public void drawBackground(android.graphics.Canvas canvas, Workspace workspace) {
        // Only the current screen's background is drawn, whatever the scroll position.
        final int screen = workspace.getCurrentScreen();
        
        drawBackgroundScreen(canvas, workspace, screen);
    }

    /**
     * {@inheritDoc}
     */
    public void invalidate() {
        mLeftScreen = -10;
    }

    /**
     * {@inheritDoc}
     */
    public boolean supportsRotate() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        return NAME;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isBackgroundCacheable() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isCacheable() {
        return true;
    }
    
    public void drawBackgroundScreen(android.graphics.Canvas canvas, Workspace workspace, int screen) {
        if (!workspace.liveWallpaper() && WallpaperController.ACTIVEWALLPAPER != null) {
            // Even screens show the leftmost strip of the wallpaper and odd screens a second
            // strip, so the image alternates between two crops instead of scrolling.
            boolean even = screen % 2 == 0;

            // Centres the cut vertically: a 960-pixel-tall wallpaper on an 800-pixel-tall view
            // gives a height_off of 80.
            int height_off = (workspace.mWallpaperHeight - (workspace.getBottom()-workspace.getTop())) / 2;
            
            mBdstRect.set(0, 0, workspace.getWidth(), workspace.getHeight());
            if (even) {
                mBsrcRect.set(0, height_off, workspace.getWidth(), workspace.getHeight() + height_off);
            } else {
                // A wallpaper narrower than two widths has no full second strip, so odd screens
                // take its rightmost width-wide strip; width 480 with a wallpaper 800 wide gives x
                // from 320 to 800.
                if (workspace.mWallpaperWidth < workspace.getWidth() * 2) {
                    mBsrcRect.set(workspace.mWallpaperWidth - workspace.getWidth(), 
                                height_off, workspace.mWallpaperWidth, workspace.getHeight() + height_off);
                    
                } else {
                    mBsrcRect.set(workspace.getWidth(), height_off, workspace.getWidth() * 2,
                                  workspace.getHeight() + height_off);
                }
            }
            
            canvas.drawBitmap(WallpaperController.ACTIVEWALLPAPER, mBsrcRect, mBdstRect, mPaint);
        }
    }
}

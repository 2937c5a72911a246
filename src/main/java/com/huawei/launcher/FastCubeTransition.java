/*
 * Draws the scroll between two workspace pages as a cube turn. Each draw() finds the left page and
 * how much of it is visible from the scroll position. It then maps each page's full rectangle
 * through a four-point perspective matrix onto a quad whose outer edge is inset and shortened as
 * that page moves off. The page pair and the vertical squeeze are cached until the left page index
 * changes; clear(), invalidate() and the constructor set that index to -10 to force a recompute.
 * drawBackgroundScreen() copies a screen-sized strip of the static wallpaper behind the pages.
 */
package com.huawei.launcher;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class FastCubeTransition implements WorkspaceTransition {
    public static final String NAME = "Cube";

    // Wallpaper source and destination bounds
    private Rect mBdstRect = new Rect();
    private Rect mBsrcRect = new Rect();

    // Global variables
    private int mScreenLeft;
    private float mPercentage;
    private int mPercentageLeft;
    private int mLeftScreen;
    private float mOffset;
    private float mOffsetX;

    // Child distortion offsets
    float mLeftOffset;
    float mRightOffset;
    float mPercentageRight;
    float mFloatWidth;
    float mLeftWidth;

    // polygons
    private float mPolysrc[];

    //canvas view
    int mScrollX;
    int mWidth;
    int mHeight;

    // Child pseudo scroller properties
    private float mActive;
    private int mChild;
    private Matrix mMatrix;

    private final Paint mErasePaint = new Paint();
    private final Paint mPaint = new Paint();

    int mOffsetY;
    private int mDrawLeft = 0;
    private int mDrawRight = 0;

    public FastCubeTransition() {
        mLeftScreen = -10;

        mOffset = 50;
        mOffsetX = 20;

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        mErasePaint.setColor(Color.BLACK);
        mErasePaint.setDither(true);
        mErasePaint.setAntiAlias(true);
    }

    public void clear() {
        mLeftScreen = -10;
    }

    public boolean isCacheable() {
        return true;
    }

    public boolean isBackgroundCacheable() {
        return true;
    }

    public void draw(Canvas canvas, Workspace workspace) {

        // Only an instance is needed: it is reset before each use, so the canvas matrix it is
        // copied from never affects drawing.
        if (mMatrix == null) {
            mMatrix = canvas.getMatrix();
        }

        mScrollX = workspace.getScrollX();
        mWidth = canvas.getWidth();
        mHeight = canvas.getHeight();

        // The -1 puts an exact page boundary on the earlier page: width 480 and scrollX 480 give
        // floor(479 / 480) = 0, so page 0 is the left page at 0% and page 1 fills the screen;
        // scrollX 0 gives -1.
        mActive = (mScrollX - 1.0f) / (float) mWidth;
        mChild = (int)Math.floor(mActive);

        mScreenLeft = mChild * mWidth;
        // Share of the left page still on screen, truncated to an int: width 480 and scrollX 600
        // give child 1, screen left 480 and 100 / 480 * (480 + 480 - 600) = 75.
        mPercentage = 100.0f / mWidth;
        mPercentage *= (float)(mWidth + mScreenLeft - mScrollX);
        mPercentageLeft = (int)mPercentage;
        mPercentageRight = 100.0f - mPercentageLeft;

        if (mChild != mLeftScreen) {
            mLeftScreen = mChild;
            mOffset = mHeight / 3.3f;

            // Pages wrap: at child -1 (e.g. scrollX 0) the last page is on the left and page 0 on
            // the right, and after the last page the right page is page 0.
            mDrawLeft = mChild != -1 ? mChild : workspace.getChildCount() - 1;

            mDrawRight = (mChild != -1) ? (mChild == workspace.getChildCount() - 1 ?
                           0 : mChild + 1) : 0;
        }

        if (!workspace.liveWallpaper()) {
            canvas.drawPaint(mErasePaint);
        }

        mLeftOffset = (mOffsetX / 100) * mPercentageRight;
        mFloatWidth = mWidth;
        mLeftWidth = mWidth / 100.0f * mPercentageLeft;

        mMatrix.reset();

        // Adjust left child
        if (mLeftOffset <= mFloatWidth / 100 * mPercentageLeft) {
            // Reached only while the 20% inset is within the left page's visible width, since a
            // larger inset would fold the quad over itself; at 0% the inset is 20 px against 0 px,
            // so the left page is skipped.
            canvas.save();

            // sx corner
            mPolysrc = new float[8];
            // The source is the page's own slot in the strip, so a wrapped page still lands in the
            // window at scrollX.
            mPolysrc[0]    = mDrawLeft * mWidth;
            mPolysrc[1]    = 0;

            // dx corner
            mPolysrc[2]    = (mDrawLeft + 1) * mWidth;
            mPolysrc[3]    = 0;

            // sy corner
            mPolysrc[4]    = mDrawLeft * mWidth;
            mPolysrc[5]    = mHeight;

            // dy corner
            mPolysrc[6] = (mDrawLeft + 1) * mWidth;
            mPolysrc[7] = mHeight;

            // At 100% the inset and both shortenings are 0 and the inner edge is at scrollX +
            // width, so the page is drawn at its normal size.
            float polydest[] = {
                (float)mScrollX + mLeftOffset,
                (float)mOffset - mOffset / 100 * mPercentageLeft,
                (float)mScrollX + mFloatWidth / 100 * mPercentageLeft,
                0.0f,
                (float)mScrollX + mLeftOffset,
                (float)mHeight - mOffset + mOffset / 100 * mPercentageLeft,
                (float)mScrollX + mFloatWidth / 100 * mPercentageLeft,
                (float)mHeight
            };

            mMatrix.setPolyToPoly(mPolysrc, 0, polydest, 0, 4);

            canvas.concat(mMatrix);
            workspace.drawChild(canvas,mDrawLeft,true,true,mPaint);
            canvas.restore();

            mMatrix.reset();
        }

        // Adjust right child
        // At 75% the right page's outer edge is inset 15 px and squeezed by about 182 px at top
        // and bottom.
        mRightOffset = (mOffsetX / 100) * mPercentageLeft;
        // At 100% the right page's visible width is 0, so only the left page is drawn.
        if ((float)(mFloatWidth - mLeftWidth) > mRightOffset) {
            canvas.save();

            mPolysrc = new float[8];
            mPolysrc[0]    = mDrawRight * mWidth;
            mPolysrc[1]    = 0;
            mPolysrc[2]    = (mDrawRight + 1) * mWidth;
            mPolysrc[3]    = 0;
            mPolysrc[4]    = mDrawRight * mWidth;
            mPolysrc[5]    = mHeight;
            mPolysrc[6]    = (mDrawRight + 1) * mWidth;
            mPolysrc[7]    = mHeight;

            // The outer corners move in by mOffset * percent / 100: a 600 px tall canvas has
            // mOffset 181.8, so about 136 px at 75%.
            float polydest[] = {
                (float)mScrollX + mLeftWidth,
                0.0f,
                (float)mScrollX + mFloatWidth - mRightOffset,
                0.0f + mOffset / 100 * mPercentageLeft,
                (float)mScrollX + mLeftWidth,
                (float)mHeight,
                (float)mScrollX + mFloatWidth - mRightOffset,
                (float)mHeight - mOffset / 100 * mPercentageLeft
            };

            mMatrix.setPolyToPoly(mPolysrc, 0, polydest, 0, 4);

            canvas.concat(mMatrix);
            workspace.drawChild(canvas,mDrawRight,true,false,mPaint);
            canvas.restore();
        }
    }

    public String getName() {
        return NAME;
    }

    public boolean supportsRotate() {
        return true;
    }

    public void drawBackground(Canvas canvas, Workspace workspace) {
        drawBackgroundScreen(canvas, workspace, workspace.getCurrentScreen());
    }

    @Override
    public void invalidate() {
        mLeftScreen = -10;
    }

    public void drawBackgroundScreen(Canvas canvas, Workspace workspace, int screen) {
        if (!workspace.liveWallpaper() && (WallpaperController.ACTIVEWALLPAPER != null)) {
            boolean even = (screen % 2) == 0;
            // Centers the strip vertically: a 854 px tall wallpaper behind an 800 px tall
            // workspace gives (854 - 800) / 2 = 27.
            mOffsetY = (workspace.mWallpaperHeight - (workspace.getBottom()-workspace.getTop())) / 2;
            mBdstRect.set(0, 0, workspace.getWidth(), workspace.getHeight());

            if (even) {
                mBsrcRect.set(0, mOffsetY,
                              workspace.getWidth(), workspace.getHeight() + mOffsetY);
            } else {
                // A wallpaper narrower than two screens gives odd screens its rightmost strip,
                // which keeps the source inside the bitmap: an 800 px wallpaper behind 480 px
                // screens gives 320 to 800.
                if (workspace.mWallpaperWidth < workspace.getWidth()*2) {
                    mBsrcRect.set(workspace.mWallpaperWidth - workspace.getWidth(), mOffsetY,
                                  workspace.mWallpaperWidth, workspace.getHeight() + mOffsetY);
                } else {
                    mBsrcRect.set(workspace.getWidth(), mOffsetY,
                                  workspace.getWidth() * 2, workspace.getHeight() + mOffsetY);
                }
            }

            canvas.drawBitmap(WallpaperController.ACTIVEWALLPAPER, mBsrcRect, mBdstRect, mPaint);
        }
    }
}

/*
 * Draws a workspace page-turn effect in which, each frame, the page covering more than half the
 * view is drawn as a trapezoid that narrows toward the centre, like a card flipping about its
 * vertical axis. draw derives from the scroll position which two pages straddle the view and each
 * one's visible share, then maps one page through a polygon-to-polygon matrix.
 * drawBackgroundScreen paints a fixed wallpaper slice, and clear or invalidate force the page pair
 * to be recomputed.
 */
package com.huawei.launcher;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class RotationTransition implements WorkspaceTransition {
    private float mActive;

    private Rect mBdstRect = new Rect();

    // Define a bitmap source rectangle
    private Rect mBsrcRect = new Rect();

    private int mChild;

    private int mDrawLeft = 0;

    private int mDrawRight = 0;

    // Define a paint tool
    private final Paint mErasePaint = new Paint();

    float mFloatWidth;

    int mHeight;

    float mLeftOffset;

    /**
     * Sentinel no page index can equal, so the next draw recomputes the page pair and mOffset;
     * clear and invalidate restore it.
     */
    private int mLeftScreen = -10;

    float mLeftWidth;

    private Matrix mMatrix;

    private float mOffset = 50.0f;

    private float mOffsetX = 20.0f;

    int mOffsetY;

    private final Paint mPaint = new Paint();

    private float mPercentage;

    private int mPercentageLeft;

    float mPercentageRight;

    private float[] mPolysrc;

    float mRightOffset;

    private int mScreenLeft;

    int mScrollX;

    int mWidth;

    public RotationTransition() {
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mErasePaint.setColor(Color.BLACK);
        mErasePaint.setDither(true);
        mErasePaint.setAntiAlias(true);
    }

    public void clear() {
        this.mLeftScreen = -10;
    }

    public void draw(Canvas canvas, Workspace workspace) {

        // Taken once, then reset every frame so only the mapping set below applies.
        if (mMatrix == null) {
            mMatrix = canvas.getMatrix();
        }

        mScrollX = workspace.getScrollX();
        mWidth = canvas.getWidth();
        mHeight = canvas.getHeight();
        // Subtracting 1 keeps an exact boundary in the previous page: width 480, scroll 480 gives
        // 0.998, child 0; scroll 0 gives child -1.
        mActive = (mScrollX - 1.0f) / mWidth;
        mChild = (int)Math.floor(mActive);
        mScreenLeft = mChild * mWidth;

        // Percent of the child page still visible: width 480, scroll 600 gives child 1 and 100/480
        // × 360 = 75, so left 75, right 25; the int cast truncates to whole percents.
        mPercentage = 100.0f / mWidth;
        mPercentage *= mWidth + mScreenLeft - mScrollX;
        mPercentageLeft = (int)mPercentage;
        mPercentageRight = 100 - mPercentageLeft;

        if (mChild != mLeftScreen) {
            mLeftScreen = mChild;
            mOffset = mHeight / 3.3f;

            // Child -1 means the view sits before page 0, so the left neighbour wraps to the last
            // page; right neighbours wrap to page 0 from -1 or the last page.
            if (mChild != -1) {
                mDrawLeft = mChild;
            }
            else {
                mDrawLeft = workspace.getChildCount() - 1;
            }

            if (mChild != -1) {
                if (mChild == workspace.getChildCount() - 1) {
                    mDrawRight = 0;
                }
                else {
                    mDrawRight = mChild + 1;
                }
            }
            else {
                mDrawRight = 0;
            }
        }

        // Without a live wallpaper the canvas is blacked out so areas outside the narrowed page
        // show black.
        if (!workspace.liveWallpaper()) {
            canvas.drawPaint(mErasePaint);
        }

        mLeftOffset = mOffsetX / 100.0f * mPercentageRight;
        mFloatWidth = mWidth;
        mLeftWidth = mWidth / 100.0f * mPercentageLeft;
        mMatrix.reset();

        // The left page dominates, so only it is drawn. Source corners (top-left, top-right,
        // bottom-left, bottom-right) are its rectangle in scrolled coordinates; with left 75,
        // width 480, x spans scroll+120 to scroll+360 and the left edge is pinched mOffset/4 from
        // top and bottom.
        if (mPercentageRight < 50) {
            canvas.save();

            mPolysrc = new float[8];
            mPolysrc[0] = mDrawLeft * mWidth;
            mPolysrc[1] = 0;
            mPolysrc[2] = (mDrawLeft + 1) * mWidth;
            mPolysrc[3] = 0;
            mPolysrc[4] = mDrawLeft * mWidth;
            mPolysrc[5] = mHeight;
            mPolysrc[6] = (mDrawLeft + 1) * mWidth;
            mPolysrc[7] = mHeight;

            float[] polydest = new float[8];
            polydest[0] = mScrollX + mFloatWidth / 100.0f * mPercentageRight;
            polydest[1] = mOffset - (mOffset / 100.0f) * mPercentageLeft;
            polydest[2] = mScrollX + mFloatWidth / 100.0f * mPercentageLeft;
            polydest[3] = 0;
            polydest[4] = polydest[0];
            polydest[5] = (mHeight - mOffset) + (mOffset / 100.0f) * mPercentageLeft;
            polydest[6] = polydest[2];
            polydest[7] = mHeight;

            mMatrix.setPolyToPoly(mPolysrc, 0, polydest, 0, 4);

            canvas.concat(mMatrix);
            workspace.drawChild(canvas, mDrawLeft, true, true, mPaint);
            canvas.restore();
            mMatrix.reset();
        }
        else if (mPercentageRight != 50) {
            canvas.save();
            mRightOffset = mOffsetX / 100.0f * mPercentageLeft;
            mPolysrc = new float[8];
            mPolysrc[0] = mDrawRight * mWidth;
            mPolysrc[1] = 0;
            mPolysrc[2] = (mDrawRight + 1) * mWidth;
            mPolysrc[3] = 0;
            mPolysrc[4] = mDrawRight * mWidth;
            mPolysrc[5] = mHeight;
            mPolysrc[6] = (mDrawRight + 1) * mWidth;
            mPolysrc[7] = mHeight;

            float[] polydestRight = new float[8];
            polydestRight[0] = mScrollX + mLeftWidth;
            polydestRight[1] = 0;
            polydestRight[2] = mScrollX + mFloatWidth - mFloatWidth / 100.0f * mPercentageLeft;
            polydestRight[3] = 0 + (mOffset / 100.0f) * mPercentageLeft;
            polydestRight[4] = polydestRight[0];
            polydestRight[5] = mHeight;
            polydestRight[6] = polydestRight[2];
            polydestRight[7] = mHeight - (mOffset / 100.0f) * mPercentageLeft;

            mMatrix.setPolyToPoly(mPolysrc, 0, polydestRight, 0, 4);
            canvas.concat(mMatrix);

            workspace.drawChild(canvas, mDrawRight, true, false, mPaint);
            canvas.restore();
        }
    }

    public void drawBackground(Canvas canvas, Workspace workspace) {
        drawBackgroundScreen(canvas, workspace, workspace.getCurrentScreen());
    }

    public void drawBackgroundScreen(Canvas canvas, Workspace workspace, int screen) {
        if (!workspace.liveWallpaper() && WallpaperController.ACTIVEWALLPAPER != null) {
            boolean isEven = screen % 2 == 0;
            // Centres the wallpaper vertically: 960 pixels on an 800-pixel workspace starts 80
            // down.
            mOffsetY = (workspace.mWallpaperHeight - (workspace.getBottom() - workspace.getTop())) / 2;
            mBdstRect.set(0, 0, workspace.getWidth(), workspace.getHeight());
            // Only screen parity picks the slice, so even screens share one background and odd
            // screens another.
            if (isEven) {
                // Even screens draw the leftmost part of the wallpaper
                mBsrcRect.set(0, mOffsetY, workspace.getWidth(), workspace.getHeight() + mOffsetY);
            }
            else {
                // A wallpaper narrower than two screens gives odd screens its rightmost
                // screen-width, overlapping the even slice.
                if (workspace.mWallpaperWidth < workspace.getWidth() * 2) {
                    mBsrcRect.set(workspace.mWallpaperWidth - workspace.getWidth(), mOffsetY,
                        workspace.mWallpaperWidth, workspace.getHeight() + mOffsetY);
                }
                else {
                    // Wallpaper is at least twice the screen width:
                    // draw the second screen-width section
                    mBsrcRect.set(workspace.getWidth(), mOffsetY, workspace.getWidth() * 2, workspace.getHeight() + mOffsetY);
                }

            }

            canvas.drawBitmap(WallpaperController.ACTIVEWALLPAPER, mBsrcRect, mBdstRect, mPaint);
        }
    }

    public void invalidate() {
        this.mLeftScreen = -10;
    }

    public boolean supportsRotate() {
        return true;
    }

    public String getName() {
        return NAME;
    }

    public static final String NAME = "Overturn";

    public boolean isCacheable() {
        return true;
    }

    public boolean isBackgroundCacheable() {
        return true;
    }
}

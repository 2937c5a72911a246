/*
 * Draws the scroll between two workspace pages either as a perspective pair, like a cube turn, or,
 * with bNotepadAnimation set, as a flip. Each draw() derives the left page, its visible share and
 * the right page from the scroll position. The page pair and the vertical squeeze are cached until
 * the left page index changes; clear(), invalidate() and the constructor force a recompute by
 * setting that index to -10. On the flip path the right page is drawn first. The bitmap it returns
 * goes, with the left page and the turn's progress, to the workspace's flip drawing.
 * drawBackgroundScreen() copies an even or odd strip of the static wallpaper.
 */
package com.huawei.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

public class FastFlipTransition implements WorkspaceTransition {
    private static final String TAG = "FastFlipTransition";
    public static final String NAME = "Flip";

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

    /* notepad animation start */
    protected FlipAnimation mFlipAnimation = null;
    /**
     * Selects the flip path in draw(); when false, the perspective pair is drawn instead.
     */
    protected boolean bNotepadAnimation = true;
    /* notepad animation end */

    public FastFlipTransition() {
        mLeftScreen = -10;

        mOffset = 50;
        mOffsetX = 20;

        mPaint.setAntiAlias(false);
        mPaint.setDither(false);

        mErasePaint.setColor(Color.BLACK);
        mErasePaint.setDither(false);
        mErasePaint.setAntiAlias(false);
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

        if (mMatrix == null) {
            mMatrix = canvas.getMatrix();
        }

        mScrollX = workspace.getScrollX();
        Log.d(TAG, "mScrollX: " + mScrollX);
        mWidth = canvas.getWidth();
        mHeight = canvas.getHeight();
        // notepad animation start
        if (bNotepadAnimation && mFlipAnimation == null) {
            // Built once, on the first draw with the flag set, from that canvas size; later size
            // changes do not rebuild it.
            mFlipAnimation = new FlipAnimation(new Rect(0, 0, mWidth, mHeight));
        }
        // notepad animation end

        mActive = (mScrollX - 1.0f) / (float) mWidth;
        // The -1 in mActive puts an exact boundary on the earlier page: width 480 and scrollX 960
        // give floor(959 / 480) = 1, so page 1 is the left page at 0% and page 2 fills the screen.
        mChild = (int)Math.floor(mActive);

        mScreenLeft = mChild * mWidth;
        mPercentage = 100.0f / mWidth;
        // Left page's visible share: scrollX 600 on width 480 gives 100 / 480 * (480 + 480 - 600)
        // = 75, so 75% of page 1 and 25% of page 2 show.
        mPercentage *= (float)(mWidth + mScreenLeft - mScrollX);
        mPercentageLeft = (int)mPercentage;
        mPercentageRight = 100.0f - mPercentageLeft;

        Log.d(TAG, "left screen: " + mLeftScreen);
        if (mChild != mLeftScreen) {
            mLeftScreen = mChild;
            mOffset = mHeight / 3.3f;

            // Pages wrap: child -1 draws the last page on the left and page 0 on the right; after
            // the last page, the right page is page 0.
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

        // Only one of the two paths runs per frame; the insets computed above are read only by the
        // perspective path.
        if( !bNotepadAnimation ) {
            // Adjust left child
            if (mLeftOffset <= mFloatWidth / 100 * mPercentageLeft) {
                // Reached only while the 20% inset is within the visible width, since a larger
                // inset would fold the quad over; at 0% that is 20 px against 0 px.
                canvas.save();

                // sx corner
                mPolysrc = new float[8];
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

                // At 100% the inset and shortening are 0 and the inner edge sits at scrollX +
                // width, so the page keeps its size; the source is the page's own slot, so a
                // wrapped page still lands at scrollX.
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
            // At 75%, inset is 15 px and squeeze is about 182 px.
            mRightOffset = (mOffsetX / 100) * mPercentageLeft;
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

                // Outer corners move in by mOffset * percent / 100: a 600 px tall canvas gives
                // 181.8 * 0.75, about 136 px at 75%.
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
        } else {
            // Adjust right child
            canvas.save();
            // The right page goes first because drawChildRight returns the Bitmap that the flip
            // call needs as bmpBottom.
            Bitmap bmpBottom = workspace.drawChildRight(canvas, mDrawRight, true, false, mPaint,
                                   mScrollX);
            canvas.restore();

            // Adjust left child
            canvas.save();
            // The progress argument is the share already scrolled off the left page: 1 - 75 / 100
            // = 0.25 at 75% visible, rising to 1 as the page leaves.
            workspace.drawFlipAnimation(canvas, mDrawLeft, true, true, mPaint, 1.0f - mPercentageLeft / 100.0f,
                                        mScrollX, bmpBottom, mFlipAnimation);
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
            // Centers the screen-high strip: a 854 px tall wallpaper behind an 800 px workspace
            // gives 27.
            mOffsetY = (workspace.mWallpaperHeight - (workspace.getBottom()-workspace.getTop())) / 2;
            mBdstRect.set(0, 0, workspace.getWidth(), workspace.getHeight());

            // Even screens show the leftmost screen-wide strip and odd ones the next strip. When
            // the wallpaper is under two screens wide, odd screens show the rightmost strip
            // instead, e.g. 320 to 800 for an 800 px wallpaper behind 480 px screens.
            if (even) {
                mBsrcRect.set(0, mOffsetY,
                              workspace.getWidth(), workspace.getHeight() + mOffsetY);
            } else {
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

/*
 * Draws the app drawer's horizontal scroll as a turning cube. The screen that is leaving on the
 * left and the screen that is entering on the right are each mapped onto a trapezoid with
 * Matrix.setPolyToPoly and drawn through AllApps.drawChild. draw() works out the left screen index
 * and how much of it is still visible from the scroll position. It keeps the pair of screens to
 * draw until that index changes. clear() and invalidate() set mLeftScreen to -10, a value no index
 * takes, so the next draw recomputes the pair. Scrolling wraps: index -1 puts the last child on
 * the left, and the last child pairs with screen 0.
 */
package com.huawei.launcher;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class MenuFastCubeTransition implements MenuTransition {
    private static final String NAME = "Cube";
    /**
     * Scroll position measured in screens, such as 1.5 halfway between screens 1 and 2.
     */
    private float mActive;
    private Rect mBdstRect = new Rect();
    private Rect mBsrcRect = new Rect();
    private int mChild;
    float mFloatWidth;
    int mHeight;
    float mLeftOffset;
    float mLeftWidth;
    private Matrix mMatrix;
    int mOffsetY;
    private float mPercentage;
    /**
     * Percent of the left screen still on view, from 0 to 100, truncated to an int.
     */
    private int mPercentageLeft;
    float mPercentageRight;
    private float[] mPolysrc;
    private int mDrawLeft = 0;
    private int mDrawRight = 0;
    private final Paint mErasePaint = new Paint();
    /**
     * Left screen index for which mDrawLeft and mDrawRight were last worked out; -10 forces a
     * recompute.
     */
    private int mLeftScreen = -10;
    private final Paint mPaint = new Paint();
    /**
     * Vertical inset in pixels of a face's far edge at a full turn; set to height / 3.3 whenever
     * the left screen changes.
     */
    private float mOffset = 50.0f;
    /**
     * Horizontal inset in pixels of a face's outer edge at a full turn, scaled by how far that
     * face has turned.
     */
    private float mOffsetX = 20.0f;
    /**
     * Set inside the right-face block after its test, so each test sees the previous frame's
     * value, which is 0 on the first frame.
     */
    float mRightOffset;
    private int mScreenLeft;
    int mScrollX;
    int mWidth;

    public MenuFastCubeTransition() {
        this.mPaint.setAntiAlias(false);
        this.mPaint.setDither(false);
        this.mErasePaint.setColor(Color.BLACK);
        this.mErasePaint.setDither(false);
        this.mErasePaint.setAntiAlias(false);
    }

    public void draw(Canvas canvas, AllApps allApps) {
        if (this.mMatrix == null) {
            // The canvas matrix is captured once and then serves as a scratch matrix, reset before
            // each face.
            this.mMatrix = canvas.getMatrix();
        }
        this.mScrollX = allApps.getScrollX();
        this.mWidth = canvas.getWidth();
        this.mHeight = canvas.getHeight();
        // The -1 keeps an exact screen boundary on the earlier screen. With width 480 and scroll
        // 480, this gives 479/480, so child 0 with 0% visible; scroll 0 gives child -1. With
        // scroll 721, this gives 1.5, so child 1, screenLeft 480, and mPercentage = 100/480 * 239
        // ≈ 49.8, which is left 49 and right 51.
        this.mActive = (this.mScrollX - 1) / (float) this.mWidth;
        this.mChild = (int) Math.floor(this.mActive);
        this.mScreenLeft = this.mChild * this.mWidth;
        this.mPercentage = 100.0f / this.mWidth;
        this.mPercentage *= this.mWidth + this.mScreenLeft - this.mScrollX;
        this.mPercentageLeft = (int) this.mPercentage;
        this.mPercentageRight = 100.0f - this.mPercentageLeft;
        if (this.mChild != this.mLeftScreen) {
            this.mLeftScreen = this.mChild;
            // The vertical inset depends on canvas height and is refreshed only here, when the
            // left screen changes.
            this.mOffset = this.mHeight / 3.3f;
            if (this.mChild != -1) {
                this.mDrawLeft = this.mChild;
            } else {
                this.mDrawLeft = allApps.getChildCount() - 1;
            }
            if (this.mChild == -1) {
                this.mDrawRight = 0;
            } else if (this.mChild == allApps.getChildCount() - 1) {
                this.mDrawRight = 0;
            } else {
                this.mDrawRight = this.mChild + 1;
            }
        }
        // The whole canvas is cleared to black before either face is drawn, so the gaps beside the
        // trapezoids show black.
        canvas.drawPaint(this.mErasePaint);
        // The left face's outer inset grows as it turns away; with 51% right this is 20 / 100 * 51
        // = 10.2 px.
        this.mLeftOffset = (this.mOffsetX / 100.0f) * this.mPercentageRight;
        this.mFloatWidth = this.mWidth;
        // Screen width taken by the left face; 480 / 100 * 49 = 235.2 px.
        this.mLeftWidth = (this.mFloatWidth / 100.0f) * this.mPercentageLeft;
        this.mMatrix.reset();
        // Left face: map the screen onto a trapezoid shrinking towards the left edge
        if (this.mLeftOffset <= (this.mFloatWidth / 100.0f) * this.mPercentageLeft) {
            canvas.save();
            this.mPolysrc = new float[8];
            // The source rectangle covers the whole left child at its place in the drawer, where
            // child i spans i * width to (i + 1) * width.
            this.mPolysrc[0] = this.mDrawLeft * this.mWidth;
            this.mPolysrc[1] = 0.0f;
            this.mPolysrc[2] = (this.mDrawLeft + 1) * this.mWidth;
            this.mPolysrc[3] = 0.0f;
            this.mPolysrc[4] = this.mDrawLeft * this.mWidth;
            this.mPolysrc[5] = this.mHeight;
            this.mPolysrc[6] = (this.mDrawLeft + 1) * this.mWidth;
            this.mPolysrc[7] = this.mHeight;
            float[] polydest = new float[8];
            polydest[0] = this.mScrollX + this.mLeftOffset;
            // The outer left edge is pulled in vertically by mOffset * (100 - percentLeft) / 100,
            // so the face is a full rectangle at 100% and narrows as it leaves.
            polydest[1] = this.mOffset - ((this.mOffset / 100.0f) * this.mPercentageLeft);
            polydest[2] = this.mScrollX + ((this.mFloatWidth / 100.0f) * this.mPercentageLeft);
            polydest[3] = 0.0f;
            polydest[4] = this.mScrollX + this.mLeftOffset;
            polydest[5] = this.mHeight - this.mOffset + ((this.mOffset / 100.0f) * this.mPercentageLeft);
            polydest[6] = this.mScrollX + ((this.mFloatWidth / 100.0f) * this.mPercentageLeft);
            polydest[7] = this.mHeight;
            this.mMatrix.setPolyToPoly(this.mPolysrc, 0, polydest, 0, 4);
            canvas.concat(this.mMatrix);
            allApps.drawChild(canvas, this.mDrawLeft, true, true, this.mPaint);
            canvas.restore();
            this.mMatrix.reset();
        }
        // Right face: map the next screen onto a trapezoid shrinking towards the right edge
        if (this.mFloatWidth - this.mLeftWidth > this.mRightOffset) {
            canvas.save();
            // With 49% left this is 20 / 100 * 49 = 9.8 px.
            this.mRightOffset = (this.mOffsetX / 100.0f) * this.mPercentageLeft;
            this.mPolysrc = new float[8];
            this.mPolysrc[0] = this.mDrawRight * this.mWidth;
            this.mPolysrc[1] = 0.0f;
            this.mPolysrc[2] = (this.mDrawRight + 1) * this.mWidth;
            this.mPolysrc[3] = 0.0f;
            this.mPolysrc[4] = this.mDrawRight * this.mWidth;
            this.mPolysrc[5] = this.mHeight;
            this.mPolysrc[6] = (this.mDrawRight + 1) * this.mWidth;
            this.mPolysrc[7] = this.mHeight;
            float[] polydestRight = new float[8];
            polydestRight[0] = this.mScrollX + this.mLeftWidth;
            polydestRight[1] = 0.0f;
            polydestRight[2] = this.mScrollX + this.mFloatWidth - this.mRightOffset;
            // The inner edge stays full height while the outer right edge is pulled in by mOffset
            // * percentLeft / 100, so the right face flattens into a rectangle as the left screen
            // leaves.
            polydestRight[3] = (this.mOffset / 100.0f) * this.mPercentageLeft;
            polydestRight[4] = this.mScrollX + this.mLeftWidth;
            polydestRight[5] = this.mHeight;
            polydestRight[6] = this.mScrollX + this.mFloatWidth - this.mRightOffset;
            polydestRight[7] = this.mHeight - ((this.mOffset / 100.0f) * this.mPercentageLeft);
            this.mMatrix.setPolyToPoly(this.mPolysrc, 0, polydestRight, 0, 4);
            canvas.concat(this.mMatrix);
            allApps.drawChild(canvas, this.mDrawRight, true, false, this.mPaint);
            canvas.restore();
        }
    }

    /**
     * No per-screen background is drawn; the black erase in draw() serves as the backdrop.
     */
    public void drawBackgroundScreen(Canvas c, AllApps allApps, int screen) {
    }

    /**
     * Forces draw() to recompute the screen pair and the vertical inset on the next frame.
     */
    public void clear() {
        this.mLeftScreen = -10;
    }

    public void invalidate() {
        this.mLeftScreen = -10;
    }

    public boolean isCacheable() {
        return true;
    }

    public boolean isBackgroundCacheable() {
        return true;
    }

    public void drawBackground(Canvas c, AllApps allApps) {
    }

    public String getName() {
        return NAME;
    }

    public boolean supportsRotate() {
        return true;
    }
}

/*
 * Draws one frame of a closing effect that warps the page bitmap through an 8 by 12 cell mesh.
 * onStartAnimation must run before any frame: it passes the bitmap size and vertex grid to
 * mCloseMath and resets it. Each drawPlaneFrameSv call asks mCloseMath for the vertex and shadow
 * positions at the given time. It then draws a blurred outline of the shadow vertices once the
 * shadow delay has passed, and draws the mesh on top.
 */
package com.huawei.launcher.totem.plane;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

public class TCloseAnimation extends TAnimationSv {
    private static final String TAG = "TCloseAnimation";

    private static final boolean DG = true;
    private static final int WIDTH = 8;
    private static final int HEIGHT = 12;
    /**
     * Vertex count of the grid, (8+1)*(12+1) = 117, so each vertex array holds 234 x,y floats, as
     * drawBitmapMesh needs for an 8 by 12 mesh.
     */
    private static final int COUNT = (WIDTH + 1) * (HEIGHT + 1); 
    
    private float mVerts[] = new float[COUNT * 2];    
    private float mShadowVerts[] = new float[COUNT * 2]; 
    private Path mPathEdge = new Path();

    private CloseMath mCloseMath = new CloseMath();

    private float mShadowDelay = 0.0f;
    
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint mPaintEdge = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MaskFilter mBlur;

    public TCloseAnimation() {
        mPaintEdge.setColor(Color.BLACK);
        mBlur = new BlurMaskFilter(6, BlurMaskFilter.Blur.NORMAL);
        mPaintEdge.setMaskFilter(mBlur);
        mPaintEdge.setAlpha(100);
    }

    public void setDest(float x, float y) {
        mCloseMath.setDest(x, y);
    }

    public void setDest(View page, View trash, int offsetLeft, int offsetTop) {
        Rect r = new Rect();
        Rect r1 = new Rect();
        trash.getGlobalVisibleRect(r);
        page.getGlobalVisibleRect(r1);
        // Moves the trash rectangle from screen coordinates into the page's own coordinates, also
        // removing the inherited padding, so the destination is the trash's top centre plus the
        // given offsets.
        r.offset(-r1.left - mPaddingLeft, -r1.top - mPaddingTop);
        mCloseMath.setDest(r.exactCenterX() + offsetLeft, r.top + offsetTop);
    }
    
    public void drawPlaneFrameSv(Canvas canvas, float interpolatedTime, float ay, Bitmap bitmap, Paint cPaint) {
        long t = System.currentTimeMillis();
        mCloseMath.getVertexAtTime(interpolatedTime, mVerts, mShadowVerts);

        mCloseMath.getOutline(mPathEdge, mShadowVerts, WIDTH, HEIGHT);
        long t2 = System.currentTimeMillis();
        // The outline shadow is drawn only once the time exceeds mShadowDelay; with the default of
        // 0 it appears on every frame after time 0.
        if (mShadowDelay < interpolatedTime ) {
            canvas.drawPath(mPathEdge, mPaintEdge);
        }

        long t3 = System.currentTimeMillis();
        
        canvas.drawBitmapMesh(bitmap, WIDTH, HEIGHT, mVerts, 0, null, 0, mPaint);
        
        long t4 = System.currentTimeMillis();
        if (DG) {
            Log.i(TAG, " calc = " + (t2 - t) + " sd = " + (t3 - t2) + " mesh = " + (t4 - t3));
        }
        
    }
    
    protected void onStartAnimation() {
        super.onStartAnimation();
        // Passes vertex counts per row and column (9 and 13), one more than the mesh cells.
        mCloseMath.setBmpInfo(mBitmap.getWidth(), mBitmap.getHeight(), 
                WIDTH + 1, HEIGHT + 1, 0, 0);
        mCloseMath.reset();
    }

    public void setShadowDelay(float sd) {
        mShadowDelay = sd;
    }
}

/*
 * Renders one frame of a flip transition into a single reusable bitmap sized to the rectangle
 * given at construction. genFinalBitmap clears that bitmap, paints the optional bottom image at
 * its origin, then hands the top image and frame time to the inherited setBitmap and
 * drawPlaneFrame with a canvas backed by the same bitmap, and returns it. recycle frees the
 * bitmap, so genFinalBitmap must not be called after it.
 */
package com.huawei.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.huawei.launcher.totem.plane.TFlipAnimation;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FlipAnimation extends TFlipAnimation {
    
    protected static final boolean DBGBMP = false;
    protected Canvas mCanvas = null;
    /**
     * Owned by this object and reused for every frame, so each genFinalBitmap call overwrites the
     * bitmap returned by the previous one.
     */
    protected Bitmap mFinalBitmap = null;

    public FlipAnimation(Rect rc) {
        super(rc);
        // ARGB_8888 keeps alpha, so areas the flip leaves uncovered stay transparent after
        // eraseColor(Color.TRANSPARENT).
        this.mFinalBitmap = Bitmap.createBitmap(rc.width(), rc.height(),
                Bitmap.Config.ARGB_8888);
        this.mCanvas = new Canvas(this.mFinalBitmap);
    }

    /**
     * Calling this twice does nothing more, because both fields are nulled on the first call.
     */
    public void recycle() {
        if (this.mFinalBitmap != null) {
            this.mFinalBitmap.recycle();
            this.mFinalBitmap = null;
        }
        if (this.mCanvas != null) {
            this.mCanvas = null;
        }
    }

    /**
     * Passes 0 where FlipAnimation2 passes its percentageY argument.
     */
    public Bitmap genFinalBitmap(float interpolatedTime, Paint cachePaint,
            Bitmap bmpTop, Bitmap bmpBottom) {
      
        // Clearing first stops the previous frame from showing through; with no bmpBottom the
        // frame starts fully transparent.
        this.mFinalBitmap.eraseColor(Color.TRANSPARENT);

        if (bmpBottom != null) {
            mCanvas.drawBitmap(bmpBottom, 0, 0, cachePaint);
        }

        setBitmap(bmpTop);
        drawPlaneFrame(this.mCanvas, interpolatedTime, 0, bmpTop, cachePaint);
        return this.mFinalBitmap;
    }
  
    /**
     * Returns the result of Bitmap.compress, or false if opening or writing the file throws;
     * exceptions are printed, never rethrown.
     */
    public static boolean savePng(Bitmap bitmap, String strFilename) {
        boolean result = false;
        boolean bRet = false;
        FileOutputStream fs = null;
        BufferedOutputStream bos = null;
        try {
            fs = new FileOutputStream(strFilename);
            if (null == fs) {
                return result;
            }
            bos = new BufferedOutputStream(fs);
            if (null == bos) {
                fs.close();
                return result;
            }
            bRet = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fs);
            bos.flush();
            bos.close();
            fs.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        result = bRet;
        return result;
    }
}

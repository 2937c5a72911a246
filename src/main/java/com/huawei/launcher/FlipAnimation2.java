/*
 * Produces one flip-transition frame per call in a bitmap created once from the constructor's
 * rectangle and reused until recycle. Unlike FlipAnimation, genFinalBitmap forwards a percentageY
 * value to the inherited drawPlaneFrame along with the time, after clearing the bitmap and drawing
 * the optional bottom image at 0,0. The returned bitmap is the shared field, so callers must copy
 * it if they need it past the next call.
 */
package com.huawei.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.huawei.launcher.totem.plane.TFlipAnimation2;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FlipAnimation2 extends TFlipAnimation2 {
    protected static final boolean DBGBMP = false;
    protected Canvas mCanvas = null;
    /**
     * Backs mCanvas; nulled by recycle, after which genFinalBitmap would fail on eraseColor.
     */
    protected Bitmap mFinalBitmap = null;

    public FlipAnimation2(Rect rc) {
        super(rc);
        this.mFinalBitmap = Bitmap.createBitmap(rc.width(), rc.height(),
                Bitmap.Config.ARGB_8888);
        this.mCanvas = new Canvas(this.mFinalBitmap);
    }

    /**
     * Safe to repeat, since each field is checked for null before being released.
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

    public Bitmap genFinalBitmap(float interpolatedTime, float percentageY,
            Paint cachePaint, Bitmap bmpTop, Bitmap bmpBottom) {

        // Starting from a transparent bitmap keeps pixels from earlier frames out of this one.
        this.mFinalBitmap.eraseColor(Color.TRANSPARENT);

        if (bmpBottom != null) {
            mCanvas.drawBitmap(bmpBottom, 0, 0, cachePaint);
        }

        setBitmap(bmpTop);
        drawPlaneFrame(this.mCanvas, interpolatedTime, percentageY, bmpTop,
                cachePaint);
        return this.mFinalBitmap;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect; false comes back when compress
     * fails or any exception is caught and printed.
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

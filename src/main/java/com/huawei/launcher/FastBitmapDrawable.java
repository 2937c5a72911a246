/*
 * Wraps a fixed bitmap as a Drawable that draws it at its natural size, applying alpha and color
 * filter through its own Paint.
 */
package com.huawei.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap unscaled at the top-left corner of its bounds.
 */
class FastBitmapDrawable extends Drawable {
    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint();

    FastBitmapDrawable(Bitmap b) {
        mBitmap = b;
    }

    @Override
    public void draw(Canvas canvas) {
        // Only the top-left corner of the bounds is used; bounds of another size do not scale the
        // bitmap.
        canvas.drawBitmap(mBitmap, getBounds().left, getBounds().top, mPaint);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent regardless of the bitmap's pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the bitmap's pixel size, so views sized by the drawable match the
        // bitmap.
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}

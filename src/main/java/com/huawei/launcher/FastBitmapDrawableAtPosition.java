package com.huawei.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws its bitmap at a fixed offset from the canvas origin and at the bitmap's own size, whatever
 * the bounds are.
 */
class FastBitmapDrawableAtPosition extends FastBitmapDrawable {

    /**
     * Bitmap
     */
    private Bitmap mBitmap;
    /**
     * Horizontal draw position
     */
    private float mInsetX;
    /**
     * Vertical draw position
     */
    private float mInsetY;

    /**
     * Inits the position to 0
     * 
     * @param b
     *            bitmap to draw
     */
    FastBitmapDrawableAtPosition(Bitmap b) {
        super(b);
        this.mBitmap = b;
    }

    /**
     * Set position to draw bitmap
     * 
     * @param b
     *            bitmap to draw
     * @param x
     *            position
     * @param y
     *            position
     */
    FastBitmapDrawableAtPosition(Bitmap b, float x, float y) {
        super(b);
        this.mBitmap = b;
        this.mInsetX = x;
        this.mInsetY = y;
    }

    /**
     * Draw bitmap
     * 
     * @param canvas
     *            The canvas
     */
    @Override
    public void draw(Canvas canvas) {
        // The bitmap is drawn with no Paint and is not scaled to the bounds.
        canvas.drawBitmap(mBitmap, mInsetX, mInsetY, null);
    }

    /**
     * get bitmap from drawable
     * 
     * @param drawable
     *            drawable
     * @param w
     *            width
     * @param h
     *            height
     * @return bitmap
     */
    private static Bitmap drawable2Bitmap(Drawable drawable, int w, int h) {
        // Both branches choose ARGB_8888, so transparency is kept either way.
        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        // Save original bounds
        Rect r = drawable.copyBounds();
        // Stretches the drawable to fill the whole w x h bitmap.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        // Restore rect
        drawable.setBounds(r);
        return bitmap;
    }

    /**
     * Redraws the given drawable into a bitmap of the size of r.
     * 
     * @param in
     *            given drawable
     * @param r
     *            {@link Rect} where to we want to draw the drawable
     * @return new version of the drawable (forced to width/height of r)
     */
    public static Drawable forceSizeDrawable(Drawable in, Rect r) {
        // Get the bitmap (forced width)
        Bitmap bm = drawable2Bitmap(in, r.width(), r.height());
        // Get the new resulting drawable
        Drawable res = new FastBitmapDrawableAtPosition(bm, r.left, r.top);
        // The bitmap is drawn at r's top-left corner and sized to r. For example, r = (10, 20, 58,
        // 68) gives a 48 x 48 bitmap drawn at 10, 20.
        res.setBounds(r);
        return res;
    }

}

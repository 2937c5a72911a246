/*
 * Drawable that paints a theme bitmap, as a nine-patch when the bitmap carries a nine-patch chunk
 * and otherwise stretched from its full area. The constructor and setBitmap share one setup: snap
 * the density scale with getFixedScale, pick a filtered or plain paint, record unscaled and scaled
 * sizes, and build the NinePatch. Intrinsic and minimum sizes report the scaled bitmap size, while
 * draw fills the current bounds or a rectangle the caller passes.
 */
package com.huawei.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ThemeDrawable extends Drawable {
    /**
     * Shared paints: the filtered, dithered one is used for snapped scales 1 and 1.5, the plain
     * one for 0.75.
     */
    private static Paint PAINT_FILTERED = new Paint();
    private static Paint PAINT_NORMAL = new Paint();
    private Paint mPaint;

    private Bitmap mThemeBitmap;
    private Rect mPadding, mRect, mCanvasRect;
    private NinePatch mNinePatch;
    private float mScale;
    private int mWidth, mHeight, mScaledWidth, mScaledHeight;
    private boolean	isNinePatch = false;

    static
    {
        PAINT_FILTERED.setDither(true);
        PAINT_FILTERED.setAntiAlias(false);
        PAINT_FILTERED.setFilterBitmap(true);
        
        PAINT_NORMAL.setDither(false);
        PAINT_NORMAL.setAntiAlias(false);
    }
    
    @SuppressWarnings("deprecation")
    public ThemeDrawable(Bitmap theme_bitmap, Rect padding, float scale) {
        mRect = new Rect();
    	mThemeBitmap = theme_bitmap;

    	mPadding = padding;
        mScale = getFixedScale(scale);
        
        if (mScale > 0.75f) {
        	mPaint = PAINT_FILTERED;
        } else {
        	mPaint = PAINT_NORMAL;
        }

        mRect.set(0, 0, mThemeBitmap.getWidth(), mThemeBitmap.getHeight());
	    mWidth = mThemeBitmap.getWidth();
	    // Scaled sizes are truncated to int: a 48x48 bitmap at snapped scale 1.5 reports 72x72, at
	    // 0.75 it reports 36x36.
	    mScaledWidth = (int) (mThemeBitmap.getWidth()*mScale);
	    mHeight = mThemeBitmap.getHeight();
	    mScaledHeight = (int) (mThemeBitmap.getHeight()*mScale);

        // With a nine-patch chunk, the unscaled size comes from the NinePatch while the scaled
        // size stays derived from the bitmap; if building the NinePatch throws, the bitmap is
        // drawn as a plain image.
        if (mThemeBitmap.getNinePatchChunk() != null) {
    		try {
	    		mNinePatch =
	    			new NinePatch(mThemeBitmap, mThemeBitmap.getNinePatchChunk(), null);
	    		isNinePatch = true;
	    		mWidth = mNinePatch.getWidth();
	    		mHeight = mNinePatch.getHeight();
    		} catch (Exception e)  {
        		isNinePatch = false;
    		}
    	}
    }
    
    /**
     * Class Constructor.
     */
    public ThemeDrawable() {
		// No bitmap is set here: draw does nothing and every reported size is 0 until setBitmap
		// supplies one.
		super();
	    mRect = new Rect();
	    mWidth = 0;
	    mHeight = 0;
	    mScaledWidth = 0;
	    mScaledHeight = 0;
    }

    /**
     * Call this to draw a ThemeDrawable directly to a canvas. Note that the bounds of the provided
     * Rect will be used.
     *
     * @param canvas The Canvas to draw a ThemeDrawable to.
     * @param rect The Rect to use to draw the ThemeDrawable.
     */
    public void draw(Canvas canvas, Rect rect) {
    	if (isNinePatch && (mNinePatch != null))  {
        	mNinePatch.draw(canvas, rect, mPaint);
    	} else if (mThemeBitmap != null && !mThemeBitmap.isRecycled()) {
           	canvas.drawBitmap(mThemeBitmap, mRect, rect, mPaint);
        }        
    }
    
    @Override
    public void draw(Canvas canvas) {
        // An empty drawable paints nothing; otherwise the target area is the bounds set through
        // setBounds.
        if ((mNinePatch == null) && (mThemeBitmap == null)) return;
        
        mCanvasRect = super.getBounds();
    	if (isNinePatch) {
    		if (mNinePatch != null) {
                mNinePatch.draw(canvas, mCanvasRect, mPaint);
    		}
    	} else {
       		if (mThemeBitmap != null && !mThemeBitmap.isRecycled()) {
               	canvas.drawBitmap(mThemeBitmap, mRect, mCanvasRect, mPaint);
       		}
       	}
    }
    
    public Bitmap getBitmap() {
    	return mThemeBitmap;
    }
    
	// Snaps the scale to one of the supported densities
	public float getFixedScale(float scale) {
		// Examples: 2.0 and 1.5 give 1.5; 1.0 and 0.81 give 1; 0.8 and anything lower, including 0
		// or negative values, give 0.75.
		float fixedScale = 1;
		if (scale > 1.2f) {
			fixedScale = 1.5f;
		} else if ((scale > 0.8f) && (scale <= 1.2f)) {
			fixedScale = 1;
		} else {
			fixedScale = 0.75f;
		}

		return fixedScale;
	}
    
    @Override
    public int getIntrinsicHeight() {
        return mScaledHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return mScaledWidth;
    }
    
    @Override
    public int getMinimumHeight() {
        return mScaledHeight;
    }

    @Override
    public int getMinimumWidth() {
        return mScaledWidth;
    }
    
    public NinePatch getNinePatch() {
    	return mNinePatch;
    }
    
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean getPadding(Rect padding) {
    	boolean hasPadding = false;
    	
    	if (mPadding == null) {
    		hasPadding = false;
    	} else {
    		// A padding whose left is -1 means no padding: the caller's rect is left untouched and
    		// false is returned.
    		if (mPadding.left != -1) {
    			hasPadding = true;
    			padding.set(mPadding);
    		}
    	}
    	
    	return hasPadding;
    }
    
    public int getUnscaledHeight() {
        return mHeight;
    }
    
    public int getUnscaledWidth() {
        return mWidth;
    }

    @Override
    public void setAlpha(int alpha) {

    }
    
    /**
     * Replaces the bitmap and repeats the constructor's setup. The previous bitmap is recycled
     * first, so it must not still be in use elsewhere; theme_bitmap must not be null, since its
     * size is read right away.
     */
    public void setBitmap(Bitmap theme_bitmap, Rect padding, float scale) {
    	if (mThemeBitmap != null) {
    		try {
    			mThemeBitmap.recycle();
    			mThemeBitmap = null;   			
    		} catch (Exception e) { }
    	}

    	mThemeBitmap = theme_bitmap;

		mPadding = padding;
        mScale = getFixedScale(scale);
        
        if (mScale > 0.75f) {
        	mPaint = PAINT_FILTERED;
        } else {
        	mPaint = PAINT_NORMAL;
        }

        mRect.set(0, 0, mThemeBitmap.getWidth(), mThemeBitmap.getHeight());
	    mWidth = mThemeBitmap.getWidth();
	    mScaledWidth = (int) (mThemeBitmap.getWidth()*mScale);
	    mHeight = mThemeBitmap.getHeight();
	    mScaledHeight = (int) (mThemeBitmap.getHeight()*mScale);

        // A plain bitmap replaces a previous nine-patch.
        mNinePatch = null;
        isNinePatch = false;
        if (mThemeBitmap.getNinePatchChunk() != null) {
    		try {
	    		mNinePatch =
	    			new NinePatch(mThemeBitmap, mThemeBitmap.getNinePatchChunk(), null);
	    		isNinePatch = true;
	    		mWidth = mNinePatch.getWidth();
	    		mHeight = mNinePatch.getHeight();
    		} catch (Exception e)  {
        		isNinePatch = false;
    		}
    	}
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }
}

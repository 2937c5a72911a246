/*
 * A text view that, while pressed or selected and when MenuSettings.HIGHLIGHT_STYLE is not
 * HIGHLIGHT_CLASSIC, paints a blurred, tinted copy of its top compound drawable's shape before the
 * normal text view drawing. The glow style draws the blurred mask twice; any other non-classic
 * style stacks it twenty times for a stronger halo. Only bitmaps taken from the three drawable
 * types checked in onDraw get a highlight.
 */
package com.huawei.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class GridViewIcon extends TextView {
    public static final int HIGHLIGHT_CLASSIC = 0;
    public static final int HIGHLIGHT_GLOW = 1;
    public static final int HIGHLIGHT_NEXUS = 2;
    
    private Paint mPaint = new Paint();
    
    public GridViewIcon(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        
        // The blur radius is 5 density-independent pixels, e.g. 7.5 px at density 1.5.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        final float radius = scale * 5.0f;
        
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));        
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // Draws a blurred highlight behind the top icon while pressed or selected
        final boolean selected = isSelected();
        if (isPressed() || selected) {
            final int highlightStyle = MenuSettings.HIGHLIGHT_STYLE;
            if (highlightStyle != HIGHLIGHT_CLASSIC) {
                // Translating by the scroll offset places the highlight in the view's own bounds
                // instead of scrolled content coordinates; it is undone before super.onDraw.
                final int left = getScrollX();
                final int top = getScrollY();
                
                if (left != 0 || top != 0) {
                    canvas.translate(left, top);
                }
                
                final Drawable[] drawables = getCompoundDrawables();
                // Index 1 is the top drawable in getCompoundDrawables' left, top, right, bottom
                // order.
                if (drawables[1] != null) {
                    // Selection takes one tint, a press alone another.
                    if (selected) {
                        mPaint.setColor(0xffed6e00);
                    } else {
                        mPaint.setColor(0xffeaa300);
                    }
                    
                    Bitmap bitmap = null;
                    
                    // Other drawable types yield no bitmap, so they get no highlight.
                    if (drawables[1] instanceof ThumbnailDrawable) {
                        bitmap = ((ThumbnailDrawable)drawables[1]).getBitmap();
                    } else if (drawables[1] instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable)drawables[1]).getBitmap();
                    } else if (drawables[1] instanceof FastBitmapDrawable) {
                        bitmap = ((FastBitmapDrawable)drawables[1]).getBitmap();
                    }
                    
                    if (bitmap != null) {
                        if (highlightStyle == HIGHLIGHT_GLOW) {
                            // extractAlpha gives a mask of the icon's shape that the paint fills
                            // with its color and blurs, centered horizontally: a 48 px icon in a
                            // 100 px view starts at (100 - 48) / 2 = 26.
                            canvas.drawBitmap(bitmap.extractAlpha(), 
                                    (getWidth() - bitmap.getWidth()) / 2, getPaddingTop(), mPaint);
                            canvas.drawBitmap(bitmap.extractAlpha(), 
                                    (getWidth() - bitmap.getWidth()) / 2, getPaddingTop(), mPaint);
                        } else {
                            final int left0 = (getWidth() - bitmap.getWidth()) / 2;
                            // Translating once lets each of the 20 stacked passes draw at 0,0; the
                            // translation is reversed afterwards.
                            canvas.translate(left0, getPaddingTop());
                            for (int i = 0; i < 20; i++) {
                                canvas.drawBitmap(bitmap.extractAlpha(), 0.0f, 0.0f, mPaint);
                            }
                            canvas.translate(-left0, -getPaddingTop());
                        }
                    }
                }
                
                if (left != 0 || top != 0) {
                    canvas.translate(-left, -top);
                }
            }
        }
        super.onDraw(canvas);
    }
}

/*
 * Text view that draws a rounded bubble behind its first line of text, plus a pressed or focused
 * background taken from the selected theme. init() reads the bubble and text colours from the
 * theme and scales the corner radius and padding by screen density; setThumbnail sets the top icon
 * and then calls init. drawableStateChanged picks the state background and invalidates, and draw
 * paints that background, then the bubble, then the normal text view. The LauncherView callbacks
 * do nothing.
 */
package com.huawei.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class BubbleTextView extends TextView implements LauncherView {
    private static final float CORNER_RADIUS = 8.0f;
    private static final float PADDING_H = 5.0f;
    private static final float PADDING_V = 1.0f;

    /**
     * Static, so the bubble colour set in init() is shared by every instance, and the latest
     * init() call decides it for all of them.
     */
    private static Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF mRect = new RectF();
    private float mCornerRadius;
    private float mPaddingH;
    private float mPaddingV;
    float mScaledWidth;
    float mScaledHeight;
    float mIconOffset;
    float mIconOffsetY;
    float mIconScale;
    /**
     * When false, draw skips the bubble and paints only the state background and the text view.
     */
    private boolean mDrawBubble = true;
    private boolean mDrawBackground = true;
    private Drawable mBackground;

    protected Launcher mLauncher;

    public BubbleTextView(Context context) {
        super(context);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawBackground(boolean background) {
        mDrawBackground = background;
    }

    public void setDrawBubble(boolean bubble) {
        this.mDrawBubble = bubble;
    }

    public void draw(Canvas canvas) {
        // The background is sized to the view and drawn at the scroll offset, so it stays over the
        // visible area of a scrolled view.
        if (mDrawBackground && mBackground != null) {
            final int left = getScrollX();
            final int top = getScrollY();
            final int right = getRight() - getLeft();
            final int bottom = getBottom() - getTop();
            mBackground.setBounds(0, 0, right, bottom);
            // The OR of the two offsets is zero only when both are zero, so the translate pair is
            // skipped when the view is not scrolled.
            if ((left | top) == 0) {
                mBackground.draw(canvas);
            } else {
                canvas.translate(left, top);
                mBackground.draw(canvas);
                canvas.translate(-left, -top);
            }
        }

        if (!this.mDrawBubble) {
            super.draw(canvas);
            return;
        }

        Layout layout = getLayout();
        RectF rect = mRect;
        int left = getCompoundPaddingLeft();
        int top = getExtendedPaddingTop();

        // The bubble spans the first text line only, widened by mPaddingH on each side and
        // mPaddingV above and below, with its right edge clamped to the visible right edge (scroll
        // offset plus width).
        rect.set(left + layout.getLineLeft(0) - mPaddingH, layout.getLineTop(0) + top - mPaddingV, Math.min(
                left + layout.getLineRight(0) + mPaddingH, getScrollX() + getRight() - getLeft()),
                layout.getLineBottom(0) + top + mPaddingV);

        canvas.drawRoundRect(rect, mCornerRadius, mCornerRadius, mPaint);

        super.draw(canvas);
    }

    protected void drawableStateChanged() {

        if (!mDrawBackground) {
            super.drawableStateChanged();
        }

        final Theme theme = ThemeHandler.SELECTED_THEME;
        final Context context = this.getContext();

        // Pressed wins over focused; in any other state the background is cleared, so draw paints
        // none.
        if (isPressed()) {
            this.mBackground = theme.getDrawable(theme.mGlobal.DesktopShortcut.DrawablePressed, context);
        } else if (isFocused()) {
            this.mBackground = theme.getDrawable(theme.mGlobal.DesktopShortcut.DrawableFocused, context);
        } else {
            this.mBackground = null;
        }

        this.invalidate();
        super.drawableStateChanged();
    }

    public void setThumbnail(Drawable thumbnail) {
        this.setCompoundDrawablesWithIntrinsicBounds(null, thumbnail, null, null);
        this.init();
    }

    public void init() {
        final Theme theme = ThemeHandler.SELECTED_THEME;
        final Context context = this.getContext();

        int color = theme.getColor(theme.mGlobal.DesktopShortcut.Bubble.ColorNormal, context);

        // Sets the shared static paint, changing the bubble colour of every instance.
        mPaint.setColor(color);

        color = theme.getColor(theme.mGlobal.DesktopShortcut.ColorNormal, context);
        this.setTextColor(color);

        this.setBackgroundDrawable(null);

        // Density turns the constants into pixels, e.g. at density 1.5 the corner radius is 12 px,
        // horizontal padding 7.5 px and vertical padding 1.5 px.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        mCornerRadius = CORNER_RADIUS * scale;
        mPaddingH = PADDING_H * scale;
        mPaddingV = PADDING_V * scale;

        this.setFocusable(true);
    }

    @Override
    public void onLoadData() {

    }

    @Override
    public void onLoadDrawables() {
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }
}

/*
 * Draws a clock face from three drawables, the dial and two hands, each centred on the view and
 * turned by the current time. A broadcast receiver registered while the view is attached redraws
 * it on every minute tick and on time or time zone changes. loadDrawables can be called again
 * after a theme change to swap the images and redraw.
 */
package com.huawei.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * The analog clock: the dial with the hour and minute hands at the current time, from the theme's
 * clock elements or the launcher's clock drawables. It redraws on every time tick.
 */
public class AnalogClockView extends View {
    private Drawable mDial;
    private Drawable mHourHand;
    private Drawable mMinuteHand;

    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            invalidate();
        }
    };

    public AnalogClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDrawables();
    }

    public void loadDrawables() {
        Theme.WidgetsElement.WidgetAnalogClockElement clock = ThemeHandler.SELECTED_THEME.mWidgets.WidgetAnalogClock;
        mDial = loadDrawable(clock.Dial.DrawableNormal, R.drawable.clock_dial);
        mHourHand = loadDrawable(clock.Hour.DrawableNormal, R.drawable.clock_hour);
        mMinuteHand = loadDrawable(clock.Minute.DrawableNormal, R.drawable.clock_minute);
        invalidate();
    }

    private Drawable loadDrawable(String name, int fallback) {
        Drawable drawable = ThemeHandler.SELECTED_THEME.getDrawable(name, getContext());
        // An image the theme does not supply falls back to the bundled one, so a theme without
        // clock images still shows the default clock.
        return drawable != null ? drawable : getResources().getDrawable(fallback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Registered only while attached, so a detached clock takes no broadcasts.
        getContext().registerReceiver(mTimeReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(mTimeReceiver);
    }

    /**
     * The dial is scaled to fit the view, keeping its shape, and centred; each hand is drawn over
     * it at the same scale, turned about the centre.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Calendar now = Calendar.getInstance();
        // Seconds and minutes are folded in so the hands move between marks: at 3:30:00, minutes
        // is 30 and hours 3.5, turning the minute hand 180 and the hour hand 105 degrees from
        // twelve; Calendar.HOUR runs 0 to 11, so 15:30 draws the same.
        float minutes = now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60.0f;
        float hours = now.get(Calendar.HOUR) + minutes / 60.0f;
        float x = getWidth() / 2.0f;
        float y = getHeight() / 2.0f;
        // The smaller ratio is used so the whole dial fits: a 200 by 100 view with a 150 by 150
        // dial scales by about 0.67.
        float scale = Math.min(getWidth() / (float) mDial.getIntrinsicWidth(),
                getHeight() / (float) mDial.getIntrinsicHeight());
        canvas.save();
        canvas.scale(scale, scale, x, y);
        drawHand(canvas, mDial, 0, x, y);
        drawHand(canvas, mHourHand, hours / 12.0f * 360.0f, x, y);
        drawHand(canvas, mMinuteHand, minutes / 60.0f * 360.0f, x, y);
        canvas.restore();
    }

    private void drawHand(Canvas canvas, Drawable hand, float degrees, float x, float y) {
        canvas.save();
        canvas.rotate(degrees, x, y);
        // The drawable is centred on the pivot at its intrinsic size, so a hand image must have
        // its turning point at its own centre.
        int left = Math.round(x - hand.getIntrinsicWidth() / 2.0f);
        int top = Math.round(y - hand.getIntrinsicHeight() / 2.0f);
        hand.setBounds(left, top, left + hand.getIntrinsicWidth(), top + hand.getIntrinsicHeight());
        hand.draw(canvas);
        canvas.restore();
    }
}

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
        return drawable != null ? drawable : getResources().getDrawable(fallback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getContext().registerReceiver(mTimeReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(mTimeReceiver);
    }

    /**
     * The dial fills the view; each hand is drawn over it, turned about the centre.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Calendar now = Calendar.getInstance();
        float minutes = now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60.0f;
        float hours = now.get(Calendar.HOUR) + minutes / 60.0f;
        int width = getWidth();
        int height = getHeight();
        mDial.setBounds(0, 0, width, height);
        mDial.draw(canvas);
        drawHand(canvas, mHourHand, hours / 12.0f * 360.0f, width, height);
        drawHand(canvas, mMinuteHand, minutes / 60.0f * 360.0f, width, height);
    }

    private void drawHand(Canvas canvas, Drawable hand, float degrees, int width, int height) {
        canvas.save();
        canvas.rotate(degrees, width / 2.0f, height / 2.0f);
        hand.setBounds(0, 0, width, height);
        hand.draw(canvas);
        canvas.restore();
    }
}

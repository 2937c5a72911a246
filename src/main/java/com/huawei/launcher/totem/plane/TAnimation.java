/*
 * Animates a snapshot of a view in an overlay placed on the window's content frame, leaving
 * subclasses to draw each frame. startAnimation fixes the animation rect, draws the view into
 * mBitmap at that size, hides the view and adds an AnimationView on top of android.R.id.content.
 * On each draw the overlay calls getTransformation, which turns elapsed time into progress from
 * mStartTime and mDuration, applies direction and interpolator, and hands the result to
 * drawPlaneFrame. While frames remain it invalidates mDrawRect to get the next draw. At the end
 * onAnimationEnd shows the view again, notifies the listener, removes the overlay and posts a
 * message whose handler recycles the bitmap.
 */
package com.huawei.launcher.totem.plane;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import java.util.Random;

/**
 * Most state is package-visible so subclasses in this package can read timing, listener and
 * overlay fields directly.
 */
public abstract class TAnimation implements Cloneable {

    public final static int DIRECTION_POSITIVE = 0x00;
    public final static int DIRECTION_REVERSE = 0x01;
    public final static int MSG_ANIMATION_START = 1001;
    public final static int MSG_ANIMATION_END = 1002;
    public final static int MSG_ANIMATION_REPEAT = 1003;
    /**
     * Created empty by ensureCondition; subclasses set it in onStartAnimation, and AnimationView
     * redraws only this area between frames.
     */
    public Rect mDrawRect;
    protected Bitmap mBitmap;

    protected Bitmap mBackBitmap;

    boolean mEnded = false;
    boolean mStarted = false;
    boolean mInitialized = false;
    Interpolator mInterpolator;
    /**
     * -1 means timing has not begun; the first getTransformation call stores that frame's time
     * here.
     */
    long mStartTime = -1l;
    long mDuration;
    AnimationListener mListener;

    int mDirection = DIRECTION_POSITIVE;

    int mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;

    private View mView;
    AnimationView mAnimationView;

    private ViewGroup mContentParentView;

    /**
     * Built with the default constructor, so it runs on the looper of the thread that creates the
     * animation; recycling here runs after the current draw has returned.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            case MSG_ANIMATION_END:
                if (mBitmap != null) {
                    // recycle the bitmap
                    mBitmap.recycle();
                    mBitmap = null;
                }
                break;
            default:
                break;
            }
        }
    };

    public static class AnimationView extends View {

        TAnimation mHwAnimation;

        Context mContext = null;

        public AnimationView(Context context) {
            super(context);
            mContext = context;
        }

        public void setHwAnimation(TAnimation hwAnimation) {
            mHwAnimation = hwAnimation;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            long currentTime = this.getDrawingTime();

            // Once the animation has ended the overlay draws nothing, even before it is removed.
            if (mHwAnimation != null && !mHwAnimation.hasEnded()) {

                boolean more = mHwAnimation.getTransformation(canvas,
                        currentTime, null);
                // Invalidating is what asks for the next frame; when getTransformation returns
                // false no more draws are requested.
                if (more) {
                    Rect drawRect = mHwAnimation.mDrawRect;
                    invalidate(drawRect);
                }
                super.onDraw(canvas);
            }
        }
    }

    public static interface AnimationListener {
        void onAnimationEnd(TAnimation animation);

        void onAnimationRepeat(TAnimation animation);

        void onAnimationStart(TAnimation animation);
    }

    protected Rect mRect;
    /**
     * Random progress offset, 0 up to 0.04, picked on the first forward frame and added to every
     * later one.
     */
    private float mPercent = 0.0F;
    public TAnimation() {
        ensureInterpolator();
    }

    /**
     * Clears only progress flags so the next getTransformation restarts timing; bitmap, rects,
     * listener and duration are kept.
     */
    public void reset() {
        mStartTime = -1l;
        mEnded = false;
        mStarted = false;
        mInitialized = false;
    }

    public void setBitmap(Bitmap v) {
        mBitmap = v;
    }

    public void setBackBitmap(Bitmap v) {
        mBackBitmap = v;
    }

    public void setPageRect(Rect rect) {
        mRect = rect;
    }

    public Rect getPageRect() {
        return mRect;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * The sizes are not used here; it only resets progress and marks the animation initialized.
     */
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        reset();
        mInitialized = true;
    }

    public void setInterpolator(Context context, int resID) {
        setInterpolator(AnimationUtils.loadInterpolator(context, resID));
    }

    public void setInterpolator(Interpolator i) {
        mInterpolator = i;
    }

    public void setDuration(long durationMillis) {
        if (durationMillis < 0) {
            throw new IllegalArgumentException(
                    "Animation duration cannot be negative");
        }
        mDuration = durationMillis;
    }

    /**
     * The product is truncated toward zero, e.g. 300 ms scaled by 0.5 gives 150 and 1 ms scaled by
     * 0.5 gives 0.
     */
    public void scaleCurrentDuration(float scale) {
        mDuration = (long) (mDuration * scale);
    }

    public void setDirection(int direction) {
        // Any other value is ignored and the current direction stays.
        if (direction == DIRECTION_POSITIVE || direction == DIRECTION_REVERSE) {
            mDirection = direction;
        }
    }

    public int getDirection() {
        return mDirection;
    }

    public Interpolator getInterpolator() {
        return mInterpolator;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setAnimationListener(AnimationListener listener) {
        mListener = listener;
    }

    /**
     * Guarantees that this animation has an interpolator. Will use a
     * AccelerateDecelerateInterpolator if nothing else was specified.
     */
    protected void ensureInterpolator() {
        if (mInterpolator == null) {
            mInterpolator = new AccelerateDecelerateInterpolator();
        }
    }

    public void startAnimation(View v) {
        startAnimation(null, v);
    }

    public void startAnimation(Activity activity, View v) {

        // A null view leaves the animation untouched.
        if (v != null) {
            mView = v;
            mContentParentView = v.getRootView().findViewById(
                    android.R.id.content);

            // A page rect set before keeps its place; otherwise it is computed here.
            if (mRect == null) {
                getAnimationRect();
            }
            try {
                // The snapshot is the size of mRect, e.g. a 200x100 rect gives a 200x100 ARGB_8888
                // bitmap.
                int width = mRect.width();
                int height = mRect.height();
                mBitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mBitmap);
                // Only left and top need a shift; the right and bottom padding fall outside the
                // bitmap because the rect was already shrunk by them.
                if ((mPaddingLeft != 0) || (mPaddingTop != 0)) {
                    canvas.translate(-mPaddingLeft, -mPaddingTop);
                }
                v.draw(canvas);
            } catch (Throwable e) {
                // Any failure in capture, such as a zero-size rect, is reported to the listener as
                // an end, and no overlay is added.
                if (mListener != null) {
                    mListener.onAnimationEnd(this);
                }
                mEnded = true;
                return;
            }

            // Throws FrameConditionException for an empty snapshot; otherwise creates mDrawRect
            // and runs the onStartAnimation hook before the overlay exists.
            ensureCondition();
            mAnimationView = new AnimationView(v.getContext());

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // hide the view
            mView.setVisibility(View.GONE);
            // The overlay fills the whole content frame, so frames can be drawn anywhere over it.
            mContentParentView.addView(mAnimationView, params);
            mAnimationView.setHwAnimation(this);
            // This invalidation brings the first onDraw, which starts the clock.
            mContentParentView.invalidate();
        }
    }

    protected void onStartAnimation() {

    }

    /**
     * Runs from within getTransformation on the frame that ends the animation; the bitmap is
     * recycled later through mHandler, not here.
     */
    protected void onAnimationEnd() {
        // restore origin view
        mView.setVisibility(View.VISIBLE);

        if (mListener != null) {
            mListener.onAnimationEnd(this);
        }

        mContentParentView.removeView(mAnimationView);
        mAnimationView = null;
        mHandler.sendEmptyMessage(MSG_ANIMATION_END);
    }

    protected void onAnimationStart() {
        if (mListener != null) {
            mListener.onAnimationStart(this);
        }
    }

    /**
     * Returns null without a view; otherwise stores the result in mRect as well as returning it.
     */
    private Rect getAnimationRect() {
        if (mView == null) {
            return null;
        }
        mContentParentView = mView.getRootView().findViewById(
                android.R.id.content);

        mRect = getAbsRect(mContentParentView, mView);
        // Padding shrinks the rect inward, e.g. (0,0,100,50) with padding 5 on every side becomes
        // (5,5,95,45).
        mRect.bottom -= mPaddingBottom;
        mRect.left += mPaddingLeft;
        mRect.right -= mPaddingRight;
        mRect.top += mPaddingTop;
        return mRect;
    }

    /**
     * Starts from the view's hit rect, which is relative to its direct parent, and adds each
     * ancestor's left and top offsets below root. The walk stops at root or at an ancestor whose
     * parent is not a View. Returns an empty rect if either argument is null, and the view's own hit rect
     * when view is root.
     */
    private Rect getAbsRect(View root, View view) {

        Rect rect = new Rect();

        if ((root != null) && (view != null)) {

            view.getHitRect(rect);

            if (root != view) {

                View parent = (View) view.getParent();
                Rect tmpRect = new Rect();

                while ((parent != null) && (parent != root)) {

                    // Example: a hit rect of (10,20,60,70) inside a parent at left 30, top 40
                    // becomes (40,60,90,110).
                    parent.getHitRect(tmpRect);
                    rect.left += tmpRect.left;
                    rect.right += tmpRect.left;
                    rect.top += tmpRect.top;
                    rect.bottom += tmpRect.top;
                    ViewParent parentObj = parent.getParent();
                    if ((parentObj == null) || !(parentObj instanceof View)) {
                        parent = null;
                    } else {
                        parent = (View) parentObj;
                    }
                }
            }
        }
        return rect;
    }

    /**
     * Draws one frame for the given time and returns true while more frames remain.
     */
    public boolean getTransformation(Canvas canvas, long currentTime,
            Paint cachePaint) {
        if (mStartTime == -1l) {
            mStartTime = currentTime;
        }

        final long startOffset = 0;
        final long duration = mDuration;
        float normalizedTime;
        if (duration != 0) {
            // Example: duration 500, start 1000, time 1250 gives 0.5; the value is not clamped, so
            // late frames exceed 1.
            normalizedTime = ((float) (currentTime - (mStartTime + startOffset)))
                    / (float) duration;
        } else {
            // A zero duration jumps straight to the end on the first frame.
            normalizedTime = currentTime < mStartTime ? 0.0f : 1.0f;
        }

        // The frame that reaches or passes 1 is still drawn, then onAnimationEnd runs in the same
        // call.
        final boolean expired = normalizedTime >= 1.0f;
        mEnded = expired;

        // Progress is negative only when the time is earlier than the stored start; then nothing
        // is drawn.
        if (normalizedTime >= 0) {
            if (!mStarted) {
                onAnimationStart();
                mStarted = true;
            }

            if ((mDirection == DIRECTION_REVERSE)) {

                // Reverse runs progress from 1 down to 0; values under 0.02 snap to 0, e.g. 0.99
                // becomes 0.01 and then 0, so the last frame shows the start state.
                normalizedTime = 1.0f - normalizedTime;

                if (normalizedTime < 0.02) {
                    normalizedTime = 0f;
                }
            } else {
                // start from a small random offset and keep it for later frames
                if (normalizedTime == 0) {
                    Random rand = new Random();
                    mPercent = rand.nextFloat() / 25;
                    normalizedTime = mPercent;
                } else {
                    normalizedTime += mPercent;
                    if (normalizedTime > 1) {
                        normalizedTime = 1;
                    }
                }
            }

            float interpolatedTime = mInterpolator
                    .getInterpolation(normalizedTime);
            try {

                // A failure while drawing ends the animation instead of escaping from onDraw.
                drawPlaneFrame(canvas, interpolatedTime, 0, mBitmap, cachePaint);
            } catch (Throwable e) {
                mEnded = true;
            }
        }

        if (mEnded) {
            onAnimationEnd();
        }

        return !mEnded;
    }

    public boolean hasStarted() {
        return mStarted;
    }

    public boolean hasEnded() {
        return mEnded;
    }

    public abstract void drawPlaneFrame(Canvas canvas, float interpolatedTime,
            float tolerance, Bitmap v, Paint cachePaint);

    /**
     * Renders a single frame off screen into a new bitmap the size of mRect, using v as snapshot
     * and bkbitmap as back bitmap.
     */
    public Bitmap getPlaneFrame(Bitmap v, Bitmap bkbitmap,
            float interpolatedTime, Paint cachePaint) {

        Bitmap bmp;
        setBitmap(v);
        setBackBitmap(bkbitmap);

        // ensureCondition throws FrameConditionException when v is null or has zero width or
        // height.
        if (!ensureCondition()) {
            bmp = null;
        } else {

            bmp = Bitmap.createBitmap(mRect.width(), mRect.height(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);

            drawPlaneFrame(canvas, interpolatedTime, 0, v, cachePaint);
        }
        return bmp;
    }

    protected boolean ensureCondition() {

        if (mBitmap == null || mBitmap.getHeight() == 0
                || mBitmap.getWidth() == 0) {
            throw new FrameConditionException(
                    "Bitmap is null or is invisible");
        }

        // Without a rect set before, the rect sits at the origin with the snapshot's size.
        if (mRect == null) {
            mRect = new Rect();
            mRect.right = mBitmap.getWidth();
            mRect.bottom = mBitmap.getHeight();
        }
        // A fresh draw rect each time, so a subclass sets it again in onStartAnimation.
        mDrawRect = new Rect();
        onStartAnimation();
        return true;
    }

    /**
     * Object.clone gives a shallow copy, so the copy shares bitmaps, rects, listener and
     * interpolator with this instance.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Unchecked, so ensureCondition callers need not declare it.
     */
    public static class FrameConditionException extends RuntimeException {

        public FrameConditionException(String str) {
            super(str);
        }

        static final long serialVersionUID = -7034897190745766930L;

        public FrameConditionException(Exception e) {
            super(e);
        }
    }

}

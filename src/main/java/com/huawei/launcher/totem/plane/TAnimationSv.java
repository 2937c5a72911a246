/*
 * Adds a second rendering path and a guard against overlapping runs to the snapshot overlay
 * animation. By default it uses the inherited overlay, but clips and offsets each frame to the
 * view's rect relative to the content frame and paints the back bitmap before the subclass's
 * drawPlaneFrameSv. After setAccelerateOn, and with a back bitmap set, it places a SurfaceView at
 * the view's position inside an AbsoluteLayout and lets a DrawThread call getTransformation with
 * the animation clock. Steps that touch views or the listener are posted to mHandlerSv so they run
 * on the handler's thread, not the drawing thread. mAnimation blocks a new start and reset until
 * clear runs.
 */
package com.huawei.launcher.totem.plane;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;

/**
 * Serves as click listener for the overlay or layout so taps during the animation are absorbed.
 */
public abstract class TAnimationSv extends TAnimation implements View.OnClickListener {

    private static final String TAG = "TAnimationSV";

    private static final boolean DG = true;

    /**
     * Set by setAccelerateOn and cleared at start when no back bitmap exists.
     */
    private boolean mUseSv = false;

    private Context mContext = null;

    private AnimationSurfaceView mViewSv = null;

    private ViewGroup mParent = null;

    /**
     * The view's area relative to the content frame, shrunk by padding; used as clip, offset,
     * layout position and draw rect.
     */
    protected Rect mRectView = new Rect();

    private AbsoluteLayout mLayout;

    protected static final int MSG_ANIMATION_STARTNOW = 1;

    protected static final int MSG_ANIMATIONSV_ENDING = 2;

    protected static final int MSG_ANIMATIONSV_ENDED = 3;

    protected static final int MSG_ANIMATIONSV_ONSTART = 4;

    protected static final int MSG_BK = 5;

    private Bitmap mBkNew = null;

    /**
     * True from the start request until clear runs.
     */
    private boolean mAnimation = false;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG);

    public abstract void drawPlaneFrameSv(Canvas canvas, float interpolatedTime,
            float tolerance, Bitmap v, Paint cachePaint);

    class AnimationSurfaceView extends SurfaceView implements
            SurfaceHolder.Callback {

        private DrawThread mThread;

        private boolean mIsAnimation = false;
        public void setIsAnimation(boolean isAnimation){
            mIsAnimation = isAnimation;
        }

        /**
         * Switches the draw thread from repeating the first frame to running animation frames.
         */
        public void setDoThread(){
            mThread.mAnimating = true;
        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A new draw thread is made each time the surface is created, beginning in first-frame
            // mode.
            if (DG) {
                Log.i(TAG, "surfaceCreated");
            }
            mThread = new DrawThread(holder, getContext());
            mThread.setRun(true);
            setIsAnimation(false);
            mThread.start();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Stops the loop and waits for the thread to finish, retrying after interrupts, so
            // nothing draws on a destroyed surface.
            boolean retry = true;
            mThread.setRun(false);
            while (retry) {
                try {
                    mThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    Log.e(TAG, "surfaceDestoryed : " + e.toString());
                }
            }
        }

        public AnimationSurfaceView(Context context) {
            super(context);
            SurfaceHolder holder = getHolder();
            holder.addCallback(this);
        }

        private class DrawThread extends Thread {

            private SurfaceHolder mSurfaceHolder = null;

            private volatile boolean mRun = false;
            public volatile boolean mAnimating = false;
            boolean mSend = false;

            public void setRun(boolean run) {
                mRun = run;
            }

            @Override
            public void run() {
                Log.i(TAG, "run = " + mRun);
                // Loops until setRun(false) or until the animation finishes.
                while (mRun) {
                    rePaint();
                }
            }

            public void rePaint() {
                Canvas c = null;
                try {

                    c = mSurfaceHolder.lockCanvas();

                    synchronized (mSurfaceHolder) {
                        if(mAnimating){
                            final long currentTime = AnimationUtils.currentAnimationTimeMillis();
                            // Uses the animation clock; the return value both keeps the thread
                            // animating and stops the loop at the end.
                            mAnimating = getTransformation(c, currentTime, null);
                            if(!mAnimating){
                                mRun = false;
                            }
                        }else{
                            // Asks the UI side once to drop the background and begin animating,
                            // while the snapshot keeps being drawn so the surface shows the view
                            // meanwhile.
                            if(!mSend){
                                mHandlerSv.sendEmptyMessage(MSG_BK);
                                mSend = true;
                            }
                            Log.i(TAG, "draw first frame");
                            c.drawBitmap(mBitmap, 0, 0, mPaint);
                        }
                    }

                } catch (Throwable e) {

                    Log.e(TAG, e.toString());
                } finally {
                    if (c != null) {
                        mSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }

            public DrawThread(SurfaceHolder surfaceHolder, Context context) {
                mSurfaceHolder = surfaceHolder;
            }
        }
    }

    /**
     * Created on the thread that builds the animation; draw-thread events are passed here to reach
     * views and the listener.
     */
    private Handler mHandlerSv = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ANIMATION_STARTNOW:
                animationStartNow((View)msg.obj);
                break;
            case MSG_ANIMATIONSV_ENDING:
                animationSvEnding();
                break;
            case MSG_ANIMATIONSV_ENDED:
                animationSvEnd();
                break;
            case MSG_ANIMATIONSV_ONSTART:
                animationSvStart();
                break;
            case MSG_BK:
                Log.e(TAG, "set back null" + " id = " + Thread.currentThread().getId());
                // Removing the background shows the surface's own content, and only then does the
                // thread start real frames.
                mViewSv.setBackgroundDrawable(null);
                mViewSv.setDoThread();
                break;
             default:
                 super.handleMessage(msg);
                 break;
            }
        }
    };

    /**
     * The layout child gets the bitmap's size at the top-left of mRectView; STARTNOW is sent
     * without a view, since the surface path in animationStartNow does not use it.
     */
    private void animationSvStarting() {
        Log.d(TAG, "animationSvStarting");
        if (DG) {
            Log.i(TAG, "using absolutelayout");
        }
        mLayout = new AbsoluteLayout(mContext);
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                mBitmap.getWidth(), mBitmap.getHeight(), mRectView.left,
                mRectView.top);
        mLayout.addView(mViewSv, params);
        Log.e(TAG, "set addview");
        mParent.addView(mLayout);
        mLayout.setOnClickListener(this);
        mHandlerSv.sendEmptyMessage(MSG_ANIMATION_STARTNOW);
    }

    @Override
    public void startAnimation(Activity activity, View v) {
        // The activity argument is ignored.
        startAnimation(v);
    }

    public void startAnimation(View v) {
        startAnimationDelayed(v, 0);
    }

    public void startAnimationDelayed(View v, int delay) {
        if(DG){
            Log.d(TAG, "startAnimation mAnimation = " + mAnimation);
        }
        // A request while a run is active is dropped.
        if (mAnimation) {
            Log.w(TAG, "Animation is running, abort");
            return;
        }
        mAnimation = true;
        if (mUseSv) {
            if(mBackBitmap == null){
                Log.i(TAG, "backbitmap = null, not use surfaceview");
                mUseSv = false;
            }else{
                prepareSurfaceView(v);
            }
        }
        // The delay applies only to the overlay path; the surface path begins at once.
        if(!mUseSv){
            mHandlerSv.sendMessageDelayed(
                    mHandlerSv.obtainMessage(MSG_ANIMATION_STARTNOW, v), delay);
        }

    }

    protected void animationStartNow(View v) {
        if (DG) {
            Log.d(TAG, "animationStartNow > mUseSv = " + mUseSv);
        }
        if (mUseSv) {

            // Validates the snapshot and creates mDrawRect; setIsAnimation only stores a flag on
            // the surface view.
            ensureCondition();
            mViewSv.setIsAnimation(true);
        } else {
            // mRectView must be set before the base start, since onStartAnimation copies it into
            // mDrawRect during that call.
            getViewRectToParent(v, v.getRootView().findViewById(android.R.id.content), mRectView);
            super.startAnimation(null, v);
            mAnimationView.setOnClickListener(this);
        }
    }

    @Override
    protected void onStartAnimation() {
        if (DG) {
            Log.d(TAG, "onStartAnimation rect = " + mRectView.toShortString());
        }
        super.onStartAnimation();
        // Limits the overlay's redraw to the view's area.
        mDrawRect.set(mRectView);
    }

    @Override
    protected void onAnimationEnd() {
        if (DG) {
            Log.i(TAG, "onAnimationEnd");
        }
        // On the surface path this is reached from the draw thread, so the end steps are posted to
        // the handler.
        if (mUseSv) {
            mHandlerSv.sendEmptyMessage(MSG_ANIMATIONSV_ENDING);

        } else {
            // The base restores the view and removes the overlay; clear then recycles bitmaps and
            // allows a new start.
            super.onAnimationEnd();
            clear();
        }
    }

    @Override
    protected void onAnimationStart() {
        if (DG) {
            Log.i(TAG, "onAnimationStart");
        }
        if (mUseSv) {
            mHandlerSv.sendEmptyMessage(MSG_ANIMATIONSV_ONSTART);
        } else {
            super.onAnimationStart();

        }
    }

    @Override
    public void drawPlaneFrame(Canvas canvas, float interpolatedTime,
            float tolerance, Bitmap v, Paint cachePaint) {
        if (DG) {
            Log.d(TAG, "drawPlaneFrame time = " + interpolatedTime + ", cliprect = " + canvas.getClipBounds().toShortString());
        }
        long tStart = System.currentTimeMillis();
        // The overlay canvas covers the whole content frame, so it is clipped to the view's area
        // and its origin moved there, e.g. mRectView (40,100,240,300) makes drawing at (0,0) land
        // at (40,100).
        if (!mUseSv) {
            canvas.clipRect(mRectView);
            canvas.translate(mRectView.left, mRectView.top);
        }
        // The back bitmap is painted first at the origin and the frame on top of it.
        if (mBackBitmap != null) {
            canvas.drawBitmap(mBackBitmap, 0, 0, mPaint);
        }
        long tBkend = System.currentTimeMillis();
        drawPlaneFrameSv(canvas, interpolatedTime, 0, v, cachePaint);
        long tFrameend = System.currentTimeMillis();
        if (DG) {
            Log.i(TAG, "bk = " + (tBkend - tStart) + ", frame = " + (tFrameend - tBkend));
        }
    }

    protected void animationSvEnding() {
        if (DG) {
            Log.d(TAG, "animationSvEnding");
        }
        if (mListener != null) {
            mListener.onAnimationEnd(this);
        }
        // The back bitmap becomes the surface view's background before ENDED is handled.
        mViewSv.setBackgroundDrawable(new BitmapDrawable(mContext
                .getResources(), mBackBitmap));
        mHandlerSv.sendEmptyMessage(MSG_ANIMATIONSV_ENDED);
    }

    protected void animationSvStart() {
        if (mListener != null) {
            mListener.onAnimationStart(this);
        }
    }

    /**
     * Drops the surface views and context, then clears the bitmaps so the next start is allowed.
     */
    protected void animationSvEnd() {
        if (DG) {
            Log.d(TAG, "animationSvEnd");
        }
        // Removing the layout takes the surface view out of the window with it.
        mParent.removeView(mLayout);
        mViewSv.setVisibility(View.INVISIBLE);
        mParent = null;
        mViewSv = null;
        mLayout = null;
        mContext = null;
        clear();
    }

    /**
     * Recycles the back bitmap made by setBackBitmap(View) and the snapshot, then allows a new
     * start; a back bitmap given as a Bitmap is not recycled here.
     */
    public void clear() {
        if (DG) {
            Log.i(TAG, "clear");
        }
        if (mBkNew != null) {
            if (DG) {
                Log.i(TAG, "clear bkbmp: " + mBkNew);
            }
            mBkNew.recycle();
            mBkNew = null;
        }

        if (mBitmap != null) {
            if (DG) {
                Log.i(TAG, "clear bitmap: " + mBitmap);
            }
            mBitmap.recycle();
            mBitmap = null;
        }

        mAnimation = false;
    }

    public void setAccelerateOn() {
        mUseSv = true;
    }

    /**
     * Draws v into a new bitmap, recycling one made by an earlier call.
     */
    public void setBackBitmap(View v){
        if(mBkNew != null){
            mBkNew.recycle();
        }
        mBkNew = newBitmapFromView(v);
        super.setBackBitmap(mBkNew);
    }
    private void prepareSurfaceView(View v) {
        mContext = v.getContext();
        mParent = v.getRootView().findViewById(
                android.R.id.content);

        // Must run before the snapshot, as animationSvStarting positions the layout from
        // mRectView.
        getViewRectToParent(v, mParent, mRectView);

        // mUseSv is true here, so the snapshot is RGB_565.
        mBitmap = newBitmapFromView(v);
        mViewSv = new AnimationSurfaceView(mContext);
        Drawable d = new BitmapDrawable(mContext.getResources(),mBitmap);
        Log.e(TAG, "set background = "+d);
        // The snapshot serves as background so the surface area shows the view until the thread
        // draws.
        mViewSv.setBackgroundDrawable(d);
        animationSvStarting();
    }

    /**
     * Size is the view minus padding, e.g. 300x200 with padding 10 on every side gives 280x180;
     * format depends on mUseSv at call time.
     */
    public Bitmap newBitmapFromView(View v) {
        Bitmap bmp;
        Bitmap.Config config;
        if (mUseSv) {
            config = Bitmap.Config.RGB_565;
        } else {
            config = Bitmap.Config.ARGB_8888;
        }
        bmp = Bitmap.createBitmap(v.getWidth()
                - mPaddingLeft - mPaddingRight,
                v.getHeight() - mPaddingTop - mPaddingBottom,
                config);
        Canvas c = new Canvas(bmp);
        c.translate(-mPaddingLeft, -mPaddingTop);
        v.draw(c);
        return bmp;
    }

    /**
     * Uses global visible rects, shifted up by the parent's top, or by the window's visible frame
     * top when that top is 0 or less; left and right are not shifted. Example: v at
     * (0,300,720,600), parent top 75 and padding 10 give (10,235,710,515).
     */
    public void getViewRectToParent(View v, View Parent, Rect r) {
        Rect rp = new Rect();
        Rect rpw = new Rect();
        Parent.getGlobalVisibleRect(rp);
        Parent.getWindowVisibleDisplayFrame(rpw);

        v.getGlobalVisibleRect(r);

        if (DG) {
            Log.i(TAG, "globalr = " + r.toShortString() + ", rp = "
                    + rp.toShortString() + ", rpw = " + rpw.toShortString()+"padding = "+ mPaddingLeft+", "+mPaddingTop+", "+mPaddingRight+", "+mPaddingBottom);
        }
        if (rp.top > 0) {
            r.top -= rp.top;
            r.bottom -= rp.top;
        } else {
            r.top -= rpw.top;
            r.bottom -= rpw.top;
        }
        r.top += mPaddingTop;
        r.bottom -= mPaddingBottom;
        r.left += mPaddingLeft;
        r.right -= mPaddingRight;
    }

    @Override
    public void onClick(View v) {
        Log.w(TAG, "Animation is running, abort click");
    }

        @Override
        public void reset() {
            // Reset is refused while a run is active, so timing state stays intact until clear.
            if (mAnimation) {
                Log.w(TAG, "Animation is running, donnot reset");
            } else {
                super.reset();
            }
        }

}

/*
 * Pans the painting without editing it. Each move adds the finger's travel since the last event to
 * the server's mToLeft and mToTop, and restrictBoundary clamps them. On release, offsets smaller
 * than MOVING_STICK snap back to 0. The action code comes from the server's current paint state
 * instead of a fixed value.
 */
package com.huawei.launcher.totem.paintlib.state;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.huawei.launcher.totem.paintlib.PaintServer;

/**
 * 
 * Define painting view state for the application
 * 
 */
public class ViewState extends BaseState {
	private static final int MOVING_STICK = 4;
	public static final String TAG = "ViewState";

	private GestureDetector mGesture = null;

	private GestureDetector.SimpleOnGestureListener mListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			mServer.mToLeft -= distanceX;
			mServer.mToTop -= distanceY;

			mServer.restrictBoundary();

			return true;
		}

		public boolean onDoubleTap(MotionEvent e) {
			Log.i(TAG, "onDoubleTap");
			if (mServer.mScale != 1.0f) {
				mServer.zoom(1.0f);
			} else {
				mServer.adjustSize(mServer.mWidth, mServer.mHeight);
			}
			return true;
		};
	};

	public ViewState(PaintServer aServer) {
		// The action is read from aServer before the base constructor runs, so aServer and its
		// mPaintState must already exist.
		super(aServer, aServer.mPaintState.mAction);
	}

	public boolean onTouchEvent(MotionEvent event) {
		Log.i(TAG, "ViewState onTouchEvent");
		return super.onTouchEvent(event);
	}

	public boolean isContinuousDrawing() {
		return true;
	}

	public boolean onTouchDown(float x, float y) {
		mX = x;
		mY = y;

		return true;
	}

	@SuppressWarnings("unused")
	public boolean onTouchMove(float x, float y) {
		float dx = x - mX;
		float dy = y - mY;

		mServer.mToLeft += dx;
		mServer.mToTop += dy;

		mServer.restrictBoundary();

		mX = x;
		mY = y;

		return true;
	}

	@SuppressWarnings("unused")
	public boolean onTouchUp(float x, float y) {
		// For example, an mToLeft of 3.9 becomes 0, while -4 stays.
		if (Math.abs(mServer.mToTop) < MOVING_STICK) {
			mServer.mToTop = 0;
		}

		if (Math.abs(mServer.mToLeft) < MOVING_STICK) {
			mServer.mToLeft = 0;
		}

		return true;
	}

}

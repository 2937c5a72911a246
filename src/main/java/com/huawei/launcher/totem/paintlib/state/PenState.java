/*
 * Records a freehand stroke in canvas coordinates. A touch inside the canvas creates an object for
 * mAction and records the first point, moves add points, and release ends the recording and
 * commits the object.
 */
package com.huawei.launcher.totem.paintlib.state;

import com.huawei.launcher.totem.paintlib.PaintServer;

/**
 * 
 * Define painting freedom draw state for the application
 * 
 */
public class PenState extends BaseState {
	public static final String TAG = "PenState";

	/**
	 * These private fields hide BaseState's mX and mY and hold the last recorded point.
	 */
	private float mX, mY;

	public PenState(PaintServer aServer) {
		super(aServer, 2);
	}

	public boolean onTouchDown(float aX, float aY) {

		aX = mServer.viewToCanvasX(aX);
		aY = mServer.viewToCanvasY(aY);

		// A touch outside 0..width or 0..height leaves mCurrent null, so the following move and up
		// do nothing.
		if (aX < 0 || aY < 0 || aX > mServer.mPaintState.mWidth
				|| aY > mServer.mPaintState.mHeight) {
			return true;
		}

		mCurrent = mServer.createObject(mAction);
		mStroke = mCurrent.getStroke();
		mCurrent.record(aX, aY);

		mX = aX;
		mY = aY;

		return true;
	}

	public boolean onTouchMove(float aX, float aY) {
		if (mCurrent != null) {
			float tmpX = mServer.viewToCanvasX(aX);
			float tmpY = mServer.viewToCanvasY(aY);
			float dx = Math.abs(tmpX - mX);
			float dy = Math.abs(tmpY - mY);

			// A point is recorded only after the finger moves at least 2 canvas units on either
			// axis. For example, a move from (10,10) to (11,11.5) is skipped.
			if (dx >= 2.0f || dy >= 2.0f) {
				mCurrent.record(tmpX, tmpY);
				mX = tmpX;
				mY = tmpY;
			}
		}
		return true;
	}

	public boolean onTouchUp(float aX, float aY) {
		if (mCurrent != null) {
			mCurrent.recordEnd();
			finishOperation();
		}
		return true;
	}
}

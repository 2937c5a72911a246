/*
 * Touch-driven painting states share this base. onTouchEvent splits each MotionEvent into down,
 * move and up calls that subclasses override, and it drops move and up events that come without a
 * preceding down. A state keeps one in-progress PaintObject in mCurrent, which is created from the
 * server by action code. finishOperation hands that object to the server and clears it. destroy
 * drops mServer, so no call that uses the server may follow it.
 */
package com.huawei.launcher.totem.paintlib.state;

import android.os.Bundle;
import android.view.MotionEvent;

import com.huawei.launcher.totem.paintlib.PaintObject;
import com.huawei.launcher.totem.paintlib.PaintServer;
import com.huawei.launcher.totem.paintlib.PaintStroke;

/**
 * 
 * Base class for painting state. Define painting state's three methods response
 * for touch event, which sub classes override
 * 
 */
public abstract class BaseState {
	public static final String TAG = "BaseState";

	public PaintObject mCurrent = null;
	public PaintStroke mStroke = null;
	public float mX;
	public float mY;
	public int mAction = 2;
	public PaintServer mServer = null;
	private boolean mTouchDown = false;

	public void destroy() {
		if (null != mCurrent) {
			mCurrent.destroy();
			mCurrent = null;
		}

		mServer = null;
	}

	public BaseState(PaintServer aServer, int aAction) {

		mServer = aServer;
		mAction = aAction;

		// The hook runs after mServer and mAction are set, so an override may replace mAction, as
		// EraseState does. It also runs before any subclass field initializers.
		preConstructor();
	}

	public void preConstructor() {
	}

	public void quitAction() {
		finishOperation();
	}

	public void finishOperation() {
		if (null != mCurrent) {
			mServer.add(mCurrent.getObject());
			mCurrent = null;
			mStroke = null;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();
		boolean res = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			mTouchDown = true;
			res = onTouchDown(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchDown) {
				res = onTouchMove(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchDown) {
				mTouchDown = false;
				res = onTouchUp(x, y);
			}
			break;
		}

		return res;
	}

	public boolean onTouchDown(float x, float y) {
		return false;
	}

	public boolean onTouchUp(float x, float y) {
		return false;
	}

	public boolean onTouchMove(float x, float y) {
		return false;
	}

	public int getAction() {
		return mAction;
	}

	public boolean isContinuousDrawing() {
		return false;
	}

	/**
	 * Saving commits any pending object through quitAction and writes nothing to the Bundle.
	 */
	public void saveCurrentState(Bundle aOutState) {
		quitAction();
	}

	public void restoreCurrentState(Bundle aState) {

	}

	public PaintObject createObject() {

		mCurrent = mServer.createObject(mAction);
		mStroke = mCurrent.getStroke();

		return mCurrent;
	}
}

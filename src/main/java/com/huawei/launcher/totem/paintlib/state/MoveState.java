/*
 * Pans the canvas by dragging. Each move adds the finger's travel since the last event to the
 * server's mToLeft and mToTop, and then restrictBoundary clamps them.
 */
package com.huawei.launcher.totem.paintlib.state;

import com.huawei.launcher.totem.paintlib.PaintServer;

/**
 * 
 * Define painting move state for the application
 * 
 */
public class MoveState extends BaseState {

	private static final int MOVING_STICK = 4;
	public static final String TAG = "MoveState";

	public MoveState(PaintServer aServer) {
		super(aServer, 1);
	}

	public boolean onTouchDown(float x, float y) {
		mX = x;
		mY = y;

		return true;
	}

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

	public boolean onTouchUp(float x, float y) {
		// On release, an offset whose magnitude is under MOVING_STICK snaps to 0. For example, an
		// mToTop of -3.5 becomes 0, while 4 stays.
		if (Math.abs(mServer.mToTop) < MOVING_STICK) {
			mServer.mToTop = 0;
		}

		if (Math.abs(mServer.mToLeft) < MOVING_STICK) {
			mServer.mToLeft = 0;
		}

		return true;
	}

}

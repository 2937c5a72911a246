/*
 * Drags an existing object around the canvas. This state never creates one itself, so it acts only
 * while mCurrent has been set by other code. Each move or release shifts the object by the
 * canvas-space change since the last event. Leaving the state, or tapping outside the object's
 * bound, commits the object and asks the server to apply action 2.
 */
package com.huawei.launcher.totem.paintlib.state;

import android.graphics.RectF;

import com.huawei.launcher.totem.paintlib.PaintServer;

public class TextState extends BaseState {
	public static final String TAG = "TextState";
	public static final int INSET = -6;

	public TextState(PaintServer aServer) {
		super(aServer, 5);
	}

	public void quitAction() {
		super.quitAction();
		mServer.applyAction(2);
	}

	public boolean onTouchDown(float aX, float aY) {

		// A tap outside the bound, grown 6 per side by INSET, commits the object and switches to
		// action 2.
		if (mCurrent != null) {

			aX = mServer.viewToCanvasX(aX);
			aY = mServer.viewToCanvasY(aY);
			// The tap point is stored before the bound test, so the next move measures its shift
			// from here.
			mX = aX;
			mY = aY;

			if (null != mCurrent) {
				RectF bound = mCurrent.measureBound();
				bound.inset(INSET, INSET);

				if (!bound.contains(aX, aY)) {

					finishOperation();
					mServer.applyAction(2);
				}
			}
		}

		return true;
	}

	public boolean onTouchMove(float aX, float aY) {
		if (mCurrent != null) {
			aX = mServer.viewToCanvasX(aX);
			aY = mServer.viewToCanvasY(aY);
			
			float dx = aX - mX;
			float dy = aY - mY;
			mCurrent.move(dx, dy);
			
			mX = aX;
			mY = aY;
		}
		return true;
	}

	public boolean onTouchUp(float aX, float aY) {
		if (mCurrent != null) {
			aX = mServer.viewToCanvasX(aX);
			aY = mServer.viewToCanvasY(aY);
			float dx = aX - mX;
			float dy = aY - mY;
			mCurrent.move(dx, dy);
			mX = aX;
			mY = aY;
		}
		return true;
	}

	public boolean isContinuousDrawing() {
		return true;
	}
}

package com.huawei.launcher.totem.paintlib.state;

import android.graphics.RectF;

import com.huawei.launcher.totem.paintlib.PaintServer;

/**
 * 
 * Define painting symbol state for the application
 * 
 */
public class SymbolState extends BaseState {
	public static final String TAG = "SymbolState";
	public static final int INSET = -6;

	public SymbolState(PaintServer aServer) {
		super(aServer, 4);
	}

	public void quitAction() {
		super.quitAction();
		// After committing, the server is switched to action 2.
		mServer.applyAction(2);
	}

	public boolean onTouchDown(float aX, float aY) {

		// Acts only on an object that already exists. A tap outside its bound commits it, and the
		// negative INSET grows the bound by 6 on each side.
		if (mCurrent != null) {

			aX = mServer.viewToCanvasX(aX);
			aY = mServer.viewToCanvasY(aY);
			mX = aX;
			mY = aY;

			if (null != mCurrent) {
				RectF bound = mCurrent.measureBound();
				bound.inset(INSET, INSET);
				if (!bound.contains(aX, aY)) {

					// After this mCurrent is null, so the rest of the gesture is ignored.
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
			// The UP applies the last delta the same way a move does.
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

/*
 * Computes a closing animation for a bitmap laid out as a w-by-h grid of particles. Each mesh
 * point and its matching shadow point travel in a straight line toward one destination, and all of
 * them move at the same speed. setBmpInfo must succeed first, because until then reset and
 * getVertexAtTime only log an error. setDest moves the target and recomputes speeds.
 * getVertexAtTime fills interleaved x,y arrays for a given time, and getOutline turns such an
 * array into a smoothed Path around the grid's border.
 */
package com.huawei.launcher.totem.plane;

import android.graphics.Path;
import android.util.FloatMath;
import android.util.Log;

public class CloseMath {
	private static final String TAG = "CloseMath";
	private Close mClose = new Close();

	class Particle {
		public float mSx = 0f;
		public float mSy = 0f;
		public float mX = 1.0f;
		public float mY = 1.0f;

		private float mVx = 0f;
		private float mVy = 0f;

		private boolean mStable = true;

		public Particle() {

		}

		public Particle(float x, float y) {
			mSx = x;
			mSy = y;
		}

		/**
		 * A particle that starts exactly on the destination is marked stable and never moves.
		 */
		public void reset(float ex, float ey) {
			mX = mSx;
			mY = mSy;

			if (mX == ex && mY == ey) {
				mStable = true;
			} else {
				mStable = false;
			}
		}

		/**
		 * The velocity points from the start toward the destination with magnitude max. For
		 * example, max 10 toward a point (3,4) away gives (6,8). A zero distance keeps the old
		 * velocity.
		 */
		public void setSpeed(float max, float ex, float ey) {
			float dx = ex - mSx;
			float dy = ey - mSy;
			float dis = FloatMath.sqrt(dx * dx + dy * dy);
			if (dis != 0) {
				mVx = max * dx / dis;
				mVy = max * dy / dis;
			}
		}

		/**
		 * The position is the start plus velocity times delta, so delta is the time since the
		 * start, not a step. Once the point reaches or passes the destination on both axes, it is
		 * pinned there and stays stable.
		 */
		void update(float delta, float ex, float ey) {
			if (!mStable) {
				mX = mSx + mVx * delta;
				mY = mSy + mVy * delta;
				if (!((mX - ex) * (mSx - ex) > 0)
						&& !((mY - ey) * (mSy - ey) > 0)) {
					mStable = true;
					mX = ex;
					mY = ey;
				}
			}
		}

		boolean isStable() {
			return mStable;
		}

	}

	class Close {

		private int mWidth = 0;
		private int mHeight = 0;

		private float mEx = 0f;
		private float mEy = 0f;

		/**
		 * Holds vertex-array offsets (grid index times 2) of the border point nearest the
		 * destination on the top, right, bottom and left sides.
		 */
		private int[] mNearestIdx = new int[4];
		
		private float mDuration = 1f;

		Particle[] mMeshParticles;
		Particle[] mShadowParticles;
		
		public final static int SHADOW_WX = 20;
		public final static int SHADOW_DX = -12;
		public final static int SHADOW_WY = -10;
		public final static int SHADOW_DY = 20;

		private boolean mbInit = false;

		private float getRadius(int x, int y) {
			float dx = mMeshParticles[mWidth * y + x].mSx - mEx;
			float dy = mMeshParticles[mWidth * y + x].mSy - mEy;
			return FloatMath.sqrt(dx * dx + dy * dy);
		}

		/**
		 * Only the four corners are checked, because the farthest grid point from any destination
		 * is a corner.
		 */
		private float getMaxDistance() {

			float dmax = 0f;
			float d = getRadius(0, 0);

			if (d > dmax) {
				dmax = d;
			}

			d = getRadius(mWidth - 1, 0);

			if (d > dmax) {
				dmax = d;
			}

			d = getRadius(mWidth - 1, mHeight - 1);

			if (d > dmax) {
				dmax = d;
			}

			d = getRadius(0, mHeight - 1);

			if (d > dmax) {
				dmax = d;
			}

			return dmax;
		}

		private void setParticleSpeed() {

			// All particles share one speed, so the farthest corner arrives exactly at mDuration
			// and nearer points arrive earlier. For example, a maximum distance of 200 with
			// duration 1 gives speed 200.
			float vr = getMaxDistance() / mDuration;
			int size = mWidth * mHeight;
			for (int i = 0; i < size; i++) {
				mMeshParticles[i].setSpeed(vr, mEx, mEy);
				mShadowParticles[i].setSpeed(vr, mEx, mEy);
			}
		}

		private void updateParticles(float delta) {
			int size = mWidth * mHeight;
			for (int i = 0; i < size; i++) {
				mMeshParticles[i].update(delta, mEx, mEy);
				mShadowParticles[i].update(delta, mEx, mEy);
			}
		}

		/**
		 * Each side is walked while the distance to the destination along that side keeps falling.
		 * The first rise means the previous point was the nearest one.
		 */
		private void updateNearestIdx() {

			float len = 0f;
			int x = 0;
			int y = 0;

			for (x = 0; x < mWidth; x++) {
				float l = Math.abs(mMeshParticles[mWidth * y + x].mSx - mEx);

				if (x == 0) {
					len = l;
				} else {
					if (l < len) {
						len = l;
					} else {
						mNearestIdx[0] = (mWidth * y + x - 1) * 2;
						break;
					}
				}
			}

			x = mWidth - 1;
			for (y = 0; y < mHeight; y++) {
				float l = Math.abs(mMeshParticles[mWidth * y + x].mSy - mEy);

				if (y == 0) {
					len = l;
				} else {
					if (l < len) {
						len = l;
					} else {
						mNearestIdx[1] = (mWidth * (y - 1) + x) * 2;
						break;
					}
				}
			}

			y = mHeight - 1;
			for (x = mWidth - 1; x >= 0; x--) {
				float l = Math.abs(mMeshParticles[mWidth * y + x].mSx - mEx);

				if (x == mWidth - 1) {
					len = l;
				} else {
					if (l < len) {
						len = l;
					} else {
						mNearestIdx[2] = (mWidth * y + x + 1) * 2;
						break;
					}
				}
			}

			x = 0;
			for (y = mHeight - 1; y >= 0; y--) {
				float l = Math.abs(mMeshParticles[mWidth * y + x].mSy - mEy);
				if (y == mHeight - 1) {
					len = l;
				} else {
					if (l < len) {
						len = l;
					} else {
						mNearestIdx[3] = (mWidth * (y + 1) + x) * 2;
						break;
					}
				}
			}
		}

		void setBmpInfo(int totalWidth, int totalHeight, int w, int h,
				int initX, int initY) {
			if (w <= 0 || h <= 0 || totalWidth <= 0 || totalHeight <= 0) {
				Log.e(TAG, "bitmap size or particle num should > 0 ");
				return;
			}

			mbInit = true;

			// The arrays are reallocated only when the particle count changes; otherwise they are
			// refilled with new particles.
			if (mWidth * mHeight != w * h) {
				mMeshParticles = new Particle[w * h];
				mShadowParticles = new Particle[w * h];
			}
			mWidth = w;
			mHeight = h;

			// The size is divided by w - 1 gaps, so the first and last columns sit on both edges.
			// For example, a width of 100 with w of 5 gives a spacing of 25.
			float dx = (float) totalWidth / (w - 1);
			float sdx = (float) (totalWidth + SHADOW_WX) / (w - 1);
			float dy = (float) totalHeight / (h - 1);
			float sdy = (float) (totalHeight + SHADOW_WY) / (h - 1);
			for (int y = 0; y < h; y++) {
				float y0 = y * dy + initY;
				float sy0 = y * sdy + initY;
				for (int x = 0; x < w; x++) {
					mMeshParticles[y * w + x] = new Particle(x * dx + initX, y0);
					mShadowParticles[y * w + x] = new Particle(x * sdx + initX + SHADOW_DX, sy0 + SHADOW_DY);
				}
			}

			setParticleSpeed();
			updateNearestIdx();
		}

		void reset() {
			if (!mbInit) {
				Log.e(TAG,
						"jni is not be initialized, call <setBmpInfo> first");
				return;
			}

			int size = mWidth * mHeight;
			for (int i = 0; i < size; i++) {
				mMeshParticles[i].reset(mEx, mEy);
				mShadowParticles[i].reset(mEx, mEy);
			}
		}

		void setDest(float ex, float ey) {
			mEx = ex;
			mEy = ey;

			// Before setBmpInfo, only the destination is stored; setBmpInfo later uses it.
			if (mbInit) {
				setParticleSpeed();
				updateNearestIdx();
			}
		}

		void getNearestIdx(int[] idxArr) {
			if (!mbInit) {
				Log.e(TAG,
						"jni is not be initialized, call <setBmpInfo> first");
				return;
			}

			for (int i = 0; i < 4; i++) {
				idxArr[i] = mNearestIdx[i];
			}
		}

		void getVertexAtTime(float time, float[] verts, float[] shadows) {
			if (!mbInit) {
				Log.e(TAG,
						"jni is not be initialized, call <setBmpInfo> first");
				return;
			}

			// verts and shadows must each hold at least 2 * w * h floats.
			updateParticles(time);
			int size = mHeight * mWidth;
			for (int i = 0, j = 0; i < size; i++) {
				verts[j] = mMeshParticles[i].mX;
				shadows[j] = mShadowParticles[i].mX;
				j++;
				verts[j] = mMeshParticles[i].mY;
				shadows[j] = mShadowParticles[i].mY;
				j++;
			}
		}
	}

	public void setBmpInfo(int totalWidth, int totalHeight, int w, int h,
			int initX, int initY) {
		mClose.setBmpInfo(totalWidth, totalHeight, w, h, initX, initY);
	}

	public void reset() {
		mClose.reset();
	}

	public void setDest(float ex, float ey) {
		mClose.setDest(ex, ey);
	}

	public void getVertexAtTime(float time, float[] verts, float[] shadows) {
		mClose.getVertexAtTime(time, verts, shadows);
	}

	/**
	 * rowNum and colNum count cells, so the grid has rowNum + 1 points across and colNum + 1
	 * points down.
	 */
	public void getOutline(Path path, float[] verts, int rowNum, int colNum) {
		path.reset();

		float mx = 0f;
		float my = 0f;
		float gx = 0f;
		float gy = 0f;

		int idx = 0;
		int idy = 0;
		int width = rowNum + 1;
		int height = colNum + 1;

		// Each side curves through midpoints: every vertex is a quad control point, the curve ends
		// halfway to the next vertex, and a lineTo reaches the corner.
		for (idx = 0, idy = 0; idx < width; idx++) {

			if (idx == 0) {
				path.moveTo(verts[(idy * width + idx) * 2 + 0], verts[(idy
						* width + idx)
						* 2 + 1]);
			} else {
				gx = (verts[(idy * width + idx) * 2 + 0] + mx) / 2;
				gy = (verts[(idy * width + idx) * 2 + 1] + my) / 2;

				path.quadTo(mx, my, gx, gy);
			}

			mx = verts[(idy * width + idx) * 2 + 0];
			my = verts[(idy * width + idx) * 2 + 1];
		}
		path.lineTo(mx, my);

		for (idx = width - 1, idy = 0; idy < height; idy++) {
			if (idy != 0) {
				gx = (verts[(idy * width + idx) * 2 + 0] + mx) / 2;
				gy = (verts[(idy * width + idx) * 2 + 1] + my) / 2;

				path.quadTo(mx, my, gx, gy);
			}

			mx = verts[(idy * width + idx) * 2 + 0];
			my = verts[(idy * width + idx) * 2 + 1];
		}
		path.lineTo(mx, my);

		for (idx = width - 1, idy = height - 1; idx >= 0; idx--) {
			if (idx != width - 1) {
				gx = (verts[(idy * width + idx) * 2 + 0] + mx) / 2;
				gy = (verts[(idy * width + idx) * 2 + 1] + my) / 2;

				path.quadTo(mx, my, gx, gy);
			}

			mx = verts[(idy * width + idx) * 2 + 0];
			my = verts[(idy * width + idx) * 2 + 1];
		}
		path.lineTo(mx, my);

		for (idx = 0, idy = height - 1; idy >= 0; idy--) {
			if (idy != height - 1) {
				gx = (verts[(idy * width + idx) * 2 + 0] + mx) / 2;
				gy = (verts[(idy * width + idx) * 2 + 1] + my) / 2;

				path.quadTo(mx, my, gx, gy);
			}

			mx = verts[(idy * width + idx) * 2 + 0];
			my = verts[(idy * width + idx) * 2 + 1];
		}

		path.lineTo(mx, my);
	}
}

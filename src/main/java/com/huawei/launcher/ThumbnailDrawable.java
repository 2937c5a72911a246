/*
 * Wraps a bitmap as a Drawable holding a square thumbnail, built by scaleThumbnail from the
 * constructor or setBitmap. Icons no larger than IconHandler.THUMBNAIL_SIZE are padded to a
 * square; larger ones are shrunk so their longer side fits, then padded. draw reads the cached
 * size and source rect that scaleThumbnail stores. clear recycles the thumbnail, after which draw
 * paints nothing.
 */
package com.huawei.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ThumbnailDrawable extends Drawable {

	private static final Paint PAINT_NORMAL = new Paint();
	/**
	 * Bitmap filtering smooths the image whenever a bitmap is drawn scaled, both here in draw and
	 * in scaleThumbnail.
	 */
	private static final Paint PAINT_FILTERED = new Paint();

	static {
		PAINT_FILTERED.setFilterBitmap(true);
		PAINT_NORMAL.setDither(false);
	}

	/**
	 * Public and replaced by every scaleThumbnail call, so it may also hold a bitmap assigned from
	 * outside, such as ApplicationInfo.DEFAULTICON.
	 */
	public Bitmap mThumbnailBitmap;
	private Rect mCanvasRect;
	/**
	 * Source rectangle covering the whole thumbnail, reused by draw when stretching into the
	 * bounds.
	 */
	private Rect mThumbnailRect = new Rect();
	private String mThumbnailName;
	private int mThumbnailWidth;
	private int mThumbnailHeight;

	public ThumbnailDrawable(Bitmap thumbnailBitmap, String thumbnailName) {
		super();
		this.mThumbnailName = thumbnailName;
		scaleThumbnail(thumbnailBitmap);
	}

	public void clear() {
		// The static ApplicationInfo.DEFAULTICON bitmap is skipped so it stays usable elsewhere;
		// any other bitmap is recycled and dropped.
		if (this.mThumbnailBitmap != null
				&& this.mThumbnailBitmap != ApplicationInfo.DEFAULTICON) {
			this.mThumbnailBitmap.recycle();

			this.mThumbnailBitmap = null;
		}
	}

	public void draw(Canvas canvas) {
		// A recycled bitmap cannot be drawn, so a cleared drawable paints nothing.
		if (this.mThumbnailBitmap != null && !this.mThumbnailBitmap.isRecycled()) {
			this.mCanvasRect = this.getBounds();

			// When the thumbnail covers the bounds in both directions, it is drawn unscaled at the
			// top-left corner. Otherwise it is stretched into the bounds.
			if (this.mThumbnailWidth >= this.mCanvasRect.right
					- this.mCanvasRect.left
					&& this.mThumbnailHeight >= this.mCanvasRect.bottom
						- this.mCanvasRect.top) {
				canvas.drawBitmap(this.mThumbnailBitmap,
						this.mCanvasRect.left, this.mCanvasRect.top,
						PAINT_FILTERED);
			} else {
				canvas.drawBitmap(this.mThumbnailBitmap,
						this.mThumbnailRect, this.mCanvasRect,
						PAINT_FILTERED);
			}
		}
	}

	public Bitmap getBitmap() {
		return mThumbnailBitmap;
	}

	public int getIntrinsicHeight() {
		return IconHandler.THUMBNAIL_SIZE;
	}

	public int getIntrinsicWidth() {
		return IconHandler.THUMBNAIL_SIZE;
	}

	public int getMinimumHeight() {
		return IconHandler.THUMBNAIL_SIZE;
	}

	public int getMinimumWidth() {
		return IconHandler.THUMBNAIL_SIZE;
	}

	public String getName() {
		return this.mThumbnailName;
	}

	/**
	 * Reports translucency from whether the thumbnail has an alpha channel.
	 */
	public int getOpacity() {
		return this.mThumbnailBitmap.hasAlpha() ? PixelFormat.TRANSLUCENT
				: PixelFormat.OPAQUE;
	}

	/**
	 * Rebuilds mThumbnailBitmap as a new ARGB_8888 square and refreshes the cached width, height
	 * and source rect that draw relies on.
	 */
	void scaleThumbnail(Bitmap icon) {
		float scale;
		int offsetX = 0;
		int offsetY = 0;

		int width = icon.getWidth();
		int height = icon.getHeight();
		int iconSize = IconHandler.THUMBNAIL_SIZE;

		if (width <= iconSize && height <= iconSize) {
			// A square icon gets a full THUMBNAIL_SIZE canvas and is drawn unscaled, centered by
			// half the spare space on each side.
			if (width == height) {
				mThumbnailBitmap = Bitmap.createBitmap(iconSize, iconSize,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas();
				canvas.setDrawFilter(new PaintFlagsDrawFilter(
						Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
				canvas.setBitmap(mThumbnailBitmap);
				canvas.drawBitmap(icon, (iconSize - width) / 2.0f,
						(iconSize - height) / 2.0f, PAINT_FILTERED);
			} else {
				// A non-square small icon is padded to a square whose side is its longer edge, not
				// THUMBNAIL_SIZE; for a 40x20 icon, offsetY is 10 and it lands in (0,10,40,30) of
				// a 40x40 bitmap.
				if (width > height) {
					offsetY = (width - height) / 2;
					height = width;
				} else {
					offsetX = (height - width) / 2;
					width = height;
				}
				mThumbnailBitmap = Bitmap.createBitmap(height, height,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas();
				canvas.setDrawFilter(new PaintFlagsDrawFilter(
						Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
				canvas.setBitmap(mThumbnailBitmap);
				canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(),
						icon.getHeight()), new Rect(offsetX, offsetY, width
						- offsetX, width - offsetY), PAINT_FILTERED);
			}

			mThumbnailWidth = mThumbnailBitmap.getWidth();
			mThumbnailHeight = mThumbnailBitmap.getHeight();
			mThumbnailRect.set(0, 0, mThumbnailWidth, mThumbnailHeight);
		} else {
			// The longer side sets the scale; a square icon takes the height branch, which gives
			// the same result.
			if (width <= height) {
				scale = (float) iconSize / (float) height;
			} else {
				scale = (float) iconSize / (float) width;
			}

			// Casting truncates; with a size of 100, a 200x100 icon scales by 0.5 to 100x50, then
			// offsetY is 25 and it is drawn into (0,25,100,75).
			width = (int) (width * scale);
			height = (int) (height * scale);

			// Center the scaled image in a square bitmap
			if (width <= height) {
				offsetX = (height - width) / 2;
				width = height;
			} else {
				offsetY = (width - height) / 2;
				height = width;
			}

			mThumbnailBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
					Paint.FILTER_BITMAP_FLAG));
			canvas.setBitmap(mThumbnailBitmap);
			canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(),
					icon.getHeight()), new Rect(offsetX, offsetY, width
					- offsetX, width - offsetY), PAINT_FILTERED);

			mThumbnailWidth = mThumbnailBitmap.getWidth();
			mThumbnailHeight = mThumbnailBitmap.getHeight();
			mThumbnailRect.set(0, 0, mThumbnailWidth, mThumbnailHeight);
		}
	}

	/**
	 * Alpha is not applied; drawing always uses the shared filtered paint.
	 */
	public void setAlpha(int alpha) {
	}

	/**
	 * Builds a fresh thumbnail from bitmap and points the drawable at it.
	 */
	public void setBitmap(Bitmap bitmap) {
		scaleThumbnail(bitmap);
	}

	public void setColorFilter(ColorFilter cf) {
	}

}

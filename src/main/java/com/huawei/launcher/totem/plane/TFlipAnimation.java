/*
 * Draws a page-curl frame in which the bottom-right corner of a page folds toward the upper left
 * as progress rises. Each drawPlaneFrame call moves a control point, the folded corner, along a
 * fixed guide path. From that point it derives a fold edge of two quadratic curves, the flat page
 * outline, the flap outline and a shadow area. It then paints the back bitmap, the flat page, the
 * mirrored flap texture, two gradient shadows and a border. The calculate methods share results
 * through fields and must run in drawPlaneFrame's order. setPageInfo and initCtrlPath, run by the
 * Rect constructor or onStartAnimation, must come first.
 */
package com.huawei.launcher.totem.plane;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;

public class TFlipAnimation extends TAnimation {
	public static final String TAG = "HwNotePadAnimation";

	public static final int ANIMATION_ID = 1;

	public static final int DIRECTION_UP = 1;
    public static final int DIRECTION_DOWN = 2;

    // Shade
    int[] downShade = { 0xff888888, 0};
    /**
     * Gradient stops: downShade fades grey to transparent under the flap, backShade runs
     * grey-white-grey across the flap's back, and upShade runs from transparent to black along the
     * fold.
     */
    int[] backShade = { 0xff888888, 0xffffffff, 0xff888888};
    int[] upShade = { 0, 0xff000000};

    protected Path mCutPath = new Path();
    protected Path mCurlPath = new Path();
    protected Path mUnderShadePath = new Path();
    protected Path mLeftBezierPath = new Path();
    protected Path mRightBezierPath = new Path();

    // ratio
    protected float mKp = 0f;
    protected float mLength = 0f;
    // Bitmap
    protected int mBitmapWidth = 0;
    protected int mBitmapHeight = 0;

    protected float mShadeAlphaPercent = 1.0f;
    protected int mBorderColor = 0xffc0c0c0;

    protected Matrix mMatrix = new Matrix();
    protected Paint mPaint = new Paint();
    protected Paint mBorderPaint;

    protected float mPageRight;
    protected float mPageBottom;
    protected float mPageLeft;
    protected float mPageTop;
    protected float mPageHeight; // Page height
    protected float mPageWidth; // Page width

    protected float mControlX;
    protected float mControlY;

    protected float mCutLeftX;
    protected float mCutLeftY;

    protected float mCutRightX;
    protected float mCutRightY;

    /**
     * Foot of the perpendicular from the control point onto the line joining the two curve
     * middles; end of the flap's back gradient.
     */
    private float mPlumbX = 0.0f;
    private float mPlumbY = 0.0f;

    protected float mLeftBezierMiddleX;
    protected float mLeftBezierMiddleY;
    protected float mLeftBezierControlX;
    protected float mLeftBezierControlY;

    protected float mRightBezierMiddleX;
    protected float mRightBezierMiddleY;
    protected float mRightBezierControlX;
    protected float mRightBezierControlY;

    // Shade
    public float mRightShadeX = 0f;
    public float mRightShadeY = 0f;
    public float mLeftShadeX = 0f;
    public float mLeftShadeY = 0f;

    /**
     * Guide path for the control point and its measure, both set by setControlPath and read by
     * calculateControlPointPos.
     */
    protected PathMeasure mCtrlMeasure;
    protected Path mCtrlPath;

    public TFlipAnimation() {
        super();
        setBorderPaint();
    }

    /**
     * Sets up page geometry and the guide path at once; the no-argument constructor leaves both to
     * onStartAnimation.
     */
    public TFlipAnimation(Rect Rect) {
        super();
        setBorderPaint();
        setPageInfo(Rect.left, Rect.top, Rect.width(), Rect.height());
        initCtrlPath(Rect);
    }

    // set BorderLineColor
    public void setBorderColor(int nColor) {
        this.mBorderColor = nColor;
    }

    public void setBorderPaint() {
        mBorderPaint = new Paint();
        mBorderPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
                | Paint.DITHER_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeJoin(Paint.Join.ROUND);
        mBorderPaint.setStrokeWidth(0.6f);
    }

    protected void initCtrlPath(Rect pageRect) {
        Path ctrlPath = new Path();
        ctrlPath
                .moveTo(pageRect.right - 3, pageRect.bottom
                        - 3);
        float gapx;
        // Width is divided as an int before scaling, so a portrait 480x800 page at (0,0) gets gapx
        // = 160*2 = 320 and gapy = 400.
        if (pageRect.width() > pageRect.height()) {
            gapx = pageRect.left + (pageRect.width() / 4) * 3;
        } else {
            gapx = pageRect.left + (pageRect.width() / 3) * 2;
        }
        float gapy = pageRect.top + pageRect.height() / 2;
        // The guide starts 3 px inside the bottom-right corner and bends through (gapx, gapy) up
        // to the top edge at gapx.
        ctrlPath.quadTo(gapx, gapy, gapx, pageRect.top);
        // Extends the guide straight up past the top by a share of the page height so the corner
        // can leave the page; the 800-high portrait page goes up 800/1.3, about 615 px.
        if (pageRect.width() > pageRect.height()) {
            if (pageRect.height() <= 240) {
                ctrlPath.lineTo(gapx, pageRect.top - pageRect.height() / 1.2f);
            } else if (pageRect.height() <= 320) {
                ctrlPath.lineTo(gapx, pageRect.top - pageRect.height() / 1.1f);
            } else {
                ctrlPath.lineTo(gapx, pageRect.top - pageRect.height());
            }
        } else {
            ctrlPath.lineTo(gapx, pageRect.top - pageRect.height() / 1.3f);
        }
        setControlPath(ctrlPath);
    }

    public void drawPlaneFrame(Canvas canvas, float interpolatedTime, float ay,
            Bitmap bitmap, Paint cachePaint) {
        // NaN and negative times draw nothing; times above 1 are held at the end pose.
        if (Float.isNaN(interpolatedTime)) {
            return;
        }
        float percent = interpolatedTime;
        if (percent < 0f) {
            return;
        } else if (percent > 1.0f) {
            percent = 1.0f;
        }
        // Shade alpha falls with progress, so 0.5 gives 0.5, then is fixed at 0.1 once progress
        // passes 0.8.
        if (percent > 0.8) {
            mShadeAlphaPercent = 0.1f;// Shade transparency
        } else {
            mShadeAlphaPercent = 1.0f - percent;
        }
        // Each step reads fields written by the one before: the control point and slope feed the
        // cut, the two curves feed the flap outline, and its curve middles feed the shade and
        // plumb point.
        calculateControlPointPos(percent);
        calculateCutPath();
        calculateCurlPath();
        calculateShadePath();
        calculatePlumbPoint();
        doDraw(canvas, bitmap, cachePaint);
        // Back of the curled page
        drawTexture(canvas);

        drawUpShader(canvas);
        drawBorder(canvas);
    }

    // Border line
    protected void drawBorder(Canvas canvas) {
        mBorderPaint.setColor(mBorderColor);
        canvas.drawPath(mCutPath, mBorderPaint);
        canvas.drawPath(mCurlPath, mBorderPaint);
    }

    // Foot of the perpendicular from the control point to the line through the bezier middles
    private void calculatePlumbPoint() {
        // With a = y2-y1, b = x2-x1 and c = x2*y1 - x1*y2 the line is a*x - b*y + c = 0, and these
        // are the foot-of-perpendicular formulas for it; the two middles must differ or the
        // denominator is zero.
        float a = mRightBezierMiddleY - mLeftBezierMiddleY;
        float b = mRightBezierMiddleX - mLeftBezierMiddleX;
        float c = mRightBezierMiddleX * mLeftBezierMiddleY - mLeftBezierMiddleX
                * mRightBezierMiddleY;
        mPlumbX = (b * b * mControlX + a * b * mControlY - a * c)
                / (a * a + b * b);
        mPlumbY = (a * a * mControlY + a * b * mControlX + b * c)
                / (a * a + b * b);
    }

    // Shadow along the curl edge
    private void drawUpShader(Canvas canvas) {
        Path pathShader = new Path();
        pathShader.addPath(mLeftBezierPath);
        pathShader.addPath(mRightBezierPath);
        // Runs from the control point to a point at the plumb height, one ninth of the way from
        // mPlumbX toward mCutRightX; alpha 50 keeps the black faint.
        Shader downshade = new LinearGradient(mControlX, mControlY, (mCutRightX + 8
                * mPlumbX) / 9, mPlumbY, upShade, null, Shader.TileMode.CLAMP);
        mPaint.reset();
        mPaint.setShader(downshade);
        mPaint.setAlpha(50);
        canvas.drawPath(pathShader, mPaint);
    }

    protected void drawTexture(Canvas canvas) {
        canvas.save();
        // Three point pairs fix an affine map: the page corner goes to the control point and the
        // midpoints of the corner-to-cut edges go to the two curve middles, mirroring the page
        // across the fold onto the flap.
        float[] src = { this.mPageRight, this.mPageBottom,
                (this.mCutLeftX + this.mPageRight) / 2,
                (this.mCutLeftY + this.mPageBottom) / 2,
                (this.mCutRightX + this.mPageRight) / 2,
                (this.mCutRightY + this.mPageBottom) / 2 };
        float[] dts = { this.mControlX, this.mControlY, this.mLeftBezierMiddleX,
                this.mLeftBezierMiddleY, this.mRightBezierMiddleX,
                this.mRightBezierMiddleY };
        mMatrix.reset();
        mMatrix.setPolyToPoly(src, 0, dts, 0, src.length >> 1);
        // Clipping to the flap keeps the mirrored bitmap and the grey-white-grey overlay inside
        // it; restore drops the clip afterwards.
        canvas.clipPath(mCurlPath);
        canvas.drawBitmap(mBitmap, mMatrix, null);
        // Set up paint
        Shader backshade = new LinearGradient(mControlX, mControlY, mPlumbX,
                mPlumbY, backShade, null, Shader.TileMode.MIRROR);
        mPaint.reset();
        mPaint.setShader(backshade);
        mPaint.setAlpha(156);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        canvas.drawPath(mCurlPath, mPaint);
        canvas.restore();
    }

    /**
     * Averages each channel with 240 and sets alpha 215; opaque black becomes argb(215, 120, 120,
     * 120).
     */
    protected int getCurlColor(int lBgColor) {
        int nCurlColor = lBgColor;
        int r = Color.red(nCurlColor);
        int g = Color.green(nCurlColor);
        int b = Color.blue(nCurlColor);

        r = (r + 240) / 2;
        g = (g + 240) / 2;
        b = (b + 240) / 2;

        return Color.argb(215, r, g, b);
    }

    protected void doDraw(Canvas canvas, Bitmap bitmap, Paint cachePaint) {

        canvas.save();
        // The back bitmap is drawn outside the cut path and the page bitmap inside it, both within
        // the caller's clip.
        canvas.clipPath(mCutPath, Region.Op.DIFFERENCE);
        if (mBackBitmap != null) {
            canvas.drawBitmap(mBackBitmap, mPageLeft, mPageTop, cachePaint);
        }
        canvas.restore();

        canvas.save();
        canvas.clipPath(mCutPath, Region.Op.INTERSECT);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, mPageLeft, mPageTop, cachePaint);
        }
        canvas.restore();

        // Shade
        Shader downshade = new LinearGradient(mRightBezierMiddleX,
                mRightBezierMiddleY, mRightShadeX, mRightShadeY, downShade, null,
                Shader.TileMode.MIRROR);

        mPaint.reset();
        mPaint.setShader(downshade);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // Under-flap gradient runs from the right curve middle to mRightShadeX/Y and mirrors
        // beyond; alpha is mShadeAlphaPercent*140, so 70 at progress 0.5.
        mPaint.setAlpha((int) (mShadeAlphaPercent * 140));
        canvas.drawPath(mUnderShadePath, mPaint);

    }

    /**
     * Takes left, top, width and height, puts the control and both cut points on the bottom-right
     * corner and outlines the whole page as the flat area, the pose before any curl.
     */
    protected void setPageInfo(float a, float b, float c, float d) {
        this.mPageTop = b;
        this.mPageLeft = a;
        this.mPageBottom = b + d;
        this.mPageRight = a + c;
        this.mPageWidth = c;
        this.mPageHeight = d;

        this.mControlX = this.mPageRight;
        this.mControlY = this.mPageBottom;

        this.mCutLeftX = this.mControlX;
        this.mCutLeftY = this.mControlY;

        this.mCutRightX = this.mControlX;
        this.mCutRightY = this.mControlY;

        this.mCutPath.moveTo(this.mPageLeft, this.mPageTop);
        this.mCutPath.lineTo(this.mPageLeft, this.mPageBottom);
        this.mCutPath.lineTo(this.mPageRight, this.mPageBottom);
        this.mCutPath.lineTo(this.mPageRight, this.mPageTop);
        this.mCutPath.close();
    }

    protected void onStartAnimation() {
        // Geometry is read from the inherited mRect at every start, so a changed rectangle applies
        // on the next run.
        setPageInfo(mRect.left, mRect.top, mRect.width(), mRect.height());
        initCtrlPath(mRect);
        mBitmapWidth = mBitmap.getWidth();
        mBitmapHeight = mBitmap.getHeight();
    }

    protected void setControlPath(Path ctrlPath) {
        this.mCtrlPath = ctrlPath;
        this.mCtrlMeasure = new PathMeasure(this.mCtrlPath, false);
    }

    // Control point set
    protected void calculateControlPointPos(float percent) {
        float[] pos = new float[2];
        // Progress maps linearly to arc length along the guide.
        float distance = mCtrlMeasure.getLength() * percent;
        mCtrlMeasure.getPosTan(distance, pos, null);
        this.mControlX = pos[0];
        this.mControlY = pos[1];

        // A control point exactly on the right edge would make the slope divide by zero, so it is
        // nudged 1 px left.
        if (this.mControlX == this.mPageRight) {
            this.mControlX = this.mPageRight - 1;
        }

        // At the guide's start, 3 px inside the corner on both axes, mKp = 1 and mLength is about
        // 1.414.
        this.mKp = (this.mPageBottom - this.mControlY)
                / (this.mPageRight - this.mControlX);
        this.mLength = (float) Math.sqrt(this.mKp * this.mKp + 1);
    }

    // Cut path and bezier edges from the control point
    protected void calculateCutPath() {
        // The fold edge passes through the control point perpendicular to the slope and meets the
        // bottom edge at mCutLeft; with mKp = 1, k = -1 and a control point 3 px inside the
        // corner, mCutLeftX = right - 6.
        float k = -(1 / this.mKp);
        this.mCutLeftX = this.mControlX + (this.mPageBottom - this.mControlY) / k;
        this.mCutLeftY = this.mPageBottom;

        Path tempPath = new Path();
        tempPath.moveTo(this.mControlX, this.mControlY);
        tempPath.lineTo(this.mPageRight, this.mPageBottom);
        PathMeasure measure = new PathMeasure(tempPath, false);
        // Each curve's control point is its chord midpoint pushed toward the corner by the
        // control-to-corner distance over 1.4, then clamped to the page's right and bottom.
        float x = (float) (measure.getLength() / 1.4);
        float O1Cx = (this.mCutLeftX + this.mControlX) / 2;
        float O1Cy = (this.mCutLeftY + this.mControlY) / 2;
        x = x / this.mLength;
        this.mLeftBezierControlX = O1Cx + x;
        this.mLeftBezierControlY = O1Cy + this.mKp * x;

        if (this.mLeftBezierControlX > this.mPageRight) {
            this.mLeftBezierControlX = this.mPageRight;
        }
        if (this.mLeftBezierControlY > this.mPageBottom) {
            this.mLeftBezierControlY = this.mPageBottom;
        }

        this.mLeftBezierPath.reset();
        this.mLeftBezierPath.moveTo(this.mCutLeftX, this.mCutLeftY);
        this.mLeftBezierPath.quadTo(this.mLeftBezierControlX, this.mLeftBezierControlY,
                this.mControlX, this.mControlY);

        // mCutRight is where the fold edge meets the right page edge; in the example above
        // mCutRightY = bottom - 6.
        this.mCutRightX = this.mPageRight;
        this.mCutRightY = this.mControlY + (this.mPageRight - this.mControlX) * k;

        float OO2x = (this.mCutRightX + this.mControlX) / 2;
        float OO2y = (this.mCutRightY + this.mControlY) / 2;

        this.mRightBezierControlX = OO2x + x;
        this.mRightBezierControlY = OO2y + this.mKp * x;
        if (this.mRightBezierControlX > this.mPageRight) {
            this.mRightBezierControlX = this.mPageRight;
        }
        if (this.mRightBezierControlY > this.mPageBottom) {
            this.mRightBezierControlY = this.mPageBottom;
        }
        
        // The right curve's control point is also held at or below the top edge.
        if (this.mRightBezierControlY < this.mPageTop) {
            this.mRightBezierControlY = this.mPageTop;
        }

        this.mRightBezierPath.reset();
        this.mRightBezierPath.moveTo(this.mControlX, this.mControlY);
        this.mRightBezierPath.quadTo(this.mRightBezierControlX, this.mRightBezierControlY,
                this.mCutRightX, this.mCutRightY);

        // Flat part of the page: its outline with the corner cut away along both curves; doDraw
        // draws the page bitmap inside it and the back bitmap outside it.
        this.mCutPath.reset();
        this.mCutPath.moveTo(this.mPageLeft, this.mPageTop);
        this.mCutPath.lineTo(this.mPageLeft, this.mPageBottom);
        this.mCutPath.lineTo(this.mCutLeftX, this.mCutLeftY);
        this.mCutPath.quadTo(this.mLeftBezierControlX, this.mLeftBezierControlY,
                this.mControlX, this.mControlY);
        this.mCutPath.quadTo(this.mRightBezierControlX, this.mRightBezierControlY,
                this.mCutRightX, this.mCutRightY);
        this.mCutPath.lineTo(this.mPageRight, this.mPageTop);
        this.mCutPath.close();
    }

    /**
     * Outlines the flap from the control point along the right curve to its middle, across to the
     * left curve's middle, then along the left curve's second half, which ends back at the control
     * point.
     */
    protected void calculateCurlPath() {
        this.mCurlPath.reset();
        this.mCurlPath.moveTo(this.mControlX, this.mControlY);

        PathMeasure measure = new PathMeasure(this.mRightBezierPath, false);
        float[] temp = new float[2];
        float distance = 0;
        // Tall pages over 320 px use the right curve's exact middle; others stop at 23/48 of its
        // length, slightly nearer the control point.
        if (this.mPageHeight > 320.0f
                && this.mPageHeight > this.mPageWidth) {
            distance = measure.getLength() / 2;
        } else {
            distance = (measure.getLength() * 23) / 48;
        }

        measure.getPosTan(distance, temp, null);
        this.mRightBezierMiddleX = temp[0];
        this.mRightBezierMiddleY = temp[1];
        Path segment = new Path();
        measure.getSegment(0, distance, segment, true);
        this.mCurlPath.addPath(segment);

        measure = new PathMeasure(mLeftBezierPath, false);
        temp[0] = 0;
        temp[1] = 0;
        distance = measure.getLength();
        measure.getPosTan(distance / 2, temp, null);
        this.mLeftBezierMiddleX = temp[0];
        this.mLeftBezierMiddleY = temp[1];
        this.mCurlPath.lineTo(this.mLeftBezierMiddleX, this.mLeftBezierMiddleY);

        segment.reset();
        measure.getSegment(distance / 2, distance, segment, true);
        this.mCurlPath.addPath(segment);
    }

    protected void calculateShadePath() {
        Path tempPath = new Path();

        // The measuring point is the control point while it lies at least a third of the page
        // height down; higher up it becomes (mControlX, two thirds of the height minus mControlY),
        // capped at the page height.
        if (this.mControlY >= this.mPageHeight / 3) {
            tempPath.moveTo(this.mControlX, this.mControlY);
        } else {
            float ShadeY = ((this.mPageHeight * 2) / 3) - this.mControlY;
            if (!(ShadeY <= this.mPageHeight)) {
                ShadeY = this.mPageHeight;
            }
            tempPath.moveTo(this.mControlX, ShadeY);
        }

        // Bottom right corner
        tempPath.lineTo(this.mPageRight, this.mPageBottom);
        PathMeasure measure = new PathMeasure(tempPath, false);
        // A quarter of the distance from that point to the corner, turned into an x step along the
        // slope; the right shade point lies that far past the right curve middle, while the left
        // one uses a tenth of the x step.
        float gap = (float) (measure.getLength() / 4);
        gap = gap / this.mLength;
        this.mLeftShadeX = (float) (this.mLeftBezierMiddleX + gap * 0.1);
        this.mLeftShadeY = this.mLeftBezierMiddleY + this.mKp * gap;

        this.mRightShadeX = this.mRightBezierMiddleX + gap;
        this.mRightShadeY = this.mRightBezierMiddleY + this.mKp * gap;

        // From the two points given by the slope
        // y = kx + b
        float k = (this.mRightShadeY - this.mLeftShadeY)
                / (this.mRightShadeX - this.mLeftShadeX);
        float b = this.mRightShadeY - (this.mRightShadeX * k);

        // Right Shadow
        float CutRightY = k * this.mPageRight + b;

        // mUnderShadePath
        this.mUnderShadePath.reset();
        this.mUnderShadePath.moveTo(this.mControlX, this.mControlY);
        this.mUnderShadePath.addPath(mRightBezierPath);
        // The shade area runs from the control point along the right curve, then to where the
        // shade line meets the right page edge.
        this.mUnderShadePath.lineTo(this.mPageRight, CutRightY);

        // Does the shade line leave the page on the left?
        if (mLeftShadeX < this.mPageLeft) {
            this.mUnderShadePath.lineTo(this.mLeftShadeX, this.mLeftShadeY);
        } else {
            // Where the shade line crosses the bottom edge
            float CutBottomX = (this.mPageBottom - b) / k;
            // Uses the bottom crossing when it lies inside the page, else falls back to the left
            // shade point.
            if (CutBottomX > this.mPageLeft) {

                this.mUnderShadePath.lineTo(CutBottomX, this.mPageBottom);
            } else {
                this.mUnderShadePath.lineTo(this.mLeftShadeX, this.mLeftShadeY);
            }
        }
        // Returns along the left curve to the control point to close the area.
        this.mUnderShadePath.lineTo(this.mCutLeftX, this.mCutLeftY);
        this.mUnderShadePath.addPath(this.mLeftBezierPath);
        this.mUnderShadePath.close();
    }
}

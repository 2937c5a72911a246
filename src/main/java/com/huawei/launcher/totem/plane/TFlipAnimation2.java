/*
 * Draws one frame of a page curl: from a position given as fractions of the page, it places a
 * control point, derives a straight fold line with points A, B and C, and paints the page in
 * layers. drawPlaneFrame runs each frame in a fixed order: calculateControlPointPos,
 * calculateCutPath, calculateCurlPath, calculateShadePath and calculatePlumbPoint fill shared
 * fields (the points, the slope mKp, and the cut, curl and shade paths), then doDraw, drawTexture
 * and drawBorder read them. Page bounds come from setPageInfo, called by the Rect constructor or
 * by onStartAnimation. SetOrigPosition fixes the starting control point and direction and must
 * come after setPageInfo because it reads the page size. mComeGoFlag gates frames, so a position
 * that reverses past its starting fraction stops drawing until SetOrigPosition runs again.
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
import android.util.Log;

/**
 * Relies on mRect, mBitmap and mBackBitmap from TAnimation: mBitmap is mirrored onto the folded
 * flap and mBackBitmap fills the region the fold uncovers.
 */
public class TFlipAnimation2 extends TAnimation
{
    public static final int ANIMATION_ID = 1;
    /**
     * Values for mOrigDirection; drawPlaneFrame compares against them to decide which way a
     * reversal stops drawing.
     */
    public static final int DIRECTION_DOWN = 2;
    public static final int DIRECTION_UP = 1;
    /**
     * Tag for the Log.d output in calculatePlumbPoint and calculateCutPath.
     */
    public static final String TAG = "HwNotePadAnimation";    
    /**
     * A lies on the top edge, or on the bottom edge when folding from below; B is the page corner
     * mirrored across the fold line; C is where the fold line meets the right edge; drawTexture
     * maps the bitmap through these points.
     */
    protected float mAx;
    protected float mAy;
    protected float mBx;
    protected float mBy;    
    protected Paint mBorderPaint;
    /**
     * Current control point; setPageInfo starts it at the bottom-right corner and
     * calculateControlPointPos recomputes it from the frame fractions.
     */
    protected float mControlX;
    protected float mControlY;
    protected float mCx;
    protected float mCy;
    /**
     * All four start at the bottom-right corner; calculateShadePath uses mCutLeftX/Y as a vertex
     * of the under-shade path.
     */
    protected float mCutRightX;
    protected float mCutRightY;
    protected float mCutLeftX;
    protected float mCutLeftY;
    /**
     * Measures mCtrlPath and is replaced together with it in setControlPath.
     */
    protected PathMeasure mCtrlMeasure;
    protected Path mCtrlPath;
    protected float mPageBottom;
    protected float mPageHeight;
    protected float mPageLeft;
    protected float mPageRight;
    protected float mPageTop;
    protected float mPageWidth;
    protected float mLeftBezierControlX;
    protected float mLeftBezierControlY;
    protected float mLeftBezierMiddleX;
    protected float mLeftBezierMiddleY;
    protected float mRightBezierControlX;
    protected float mRightBezierControlY;
    protected float mRightBezierMiddleX;
    protected float mRightBezierMiddleY;
    
    /**
     * Starting control point set by SetOrigPosition; comparing mControlY with mOrigControlY
     * chooses the fold branch in the calculate and draw methods.
     */
    protected float mOrigControlX = 0F;
    protected float mOrigControlY = 0F;
    protected int mOrigDirection = 0;
    /**
     * Cleared by drawPlaneFrame at the ends of the range or on reversal; while false, frames in
     * the middle range draw nothing, and only SetOrigPosition sets it back.
     */
    protected boolean mComeGoFlag= true;
    protected float mOrigPercentageX = 0F;
    protected float mOrigPercentageY = 0F;
        
    /**
     * Gradient colour stops, opaque grey fading to fully transparent.
     */
    int[] downShade =
        {
            0xFF888888, 0X00000000
        };

    /**
     * Grey, white, grey: drawTexture spreads these across the flap from the control point to the
     * plumb point.
     */
    int[] backShade =
        {
            0xFF888888, 0xFFFFFFFF, 0xFF888888
        };

    /**
     * Used by drawUpShader, fading from grey at C to transparent at the far point.
     */
    int[] upShade =
        {
            0xFF888888, 0X00000000
        };

    // 反面剪线
    protected Path mCutPath = new Path();
    
    // 卷曲阴影
    protected Path mCurlPath = new Path();
    
    /**
     * Outline built by calculateShadePath from the control point, the two bezier paths and a cut
     * line clipped to the page.
     */
    protected Path mUnderShadePath = new Path();
    
    protected Path mLeftBezierPath = new Path();
    
    protected Path mRightBezierPath = new Path();
    
    /**
     * mKp is the negated slope of the line from the original to the current control point; mLength
     * is sqrt(mKp² + 1), the length of the vector (1, mKp).
     */
    protected float mKp = 0;
    protected float mLength = 0;
    protected int mBitmapWidth = 0;
    protected int mBitmapHeight = 0;
    /**
     * Set each drawn frame from the horizontal fraction in drawPlaneFrame.
     */
    protected float mShadeAlphaPercent = 1f;
    
    /**
     * Applied to mBorderPaint on every drawBorder call, so a change through setBorderColor shows
     * on the next frame.
     */
    protected int mBorderColor= 0xffc0c0c0;
    /**
     * Reused each frame; drawTexture resets it before each setPolyToPoly.
     */
    protected Matrix mMatrix = new Matrix();
    /**
     * Shared fill paint, reset before each shader fill in drawTexture and drawUpShader.
     */
    protected Paint mPaint = new Paint();
    public TFlipAnimation2()
    {
        setBorderPaint();
    }
    /**
     * Sets page bounds and the control path at once; the no-argument constructor leaves both to
     * onStartAnimation.
     */
    public TFlipAnimation2(Rect pageInfo)
    {
        setBorderPaint();
        setPageInfo(pageInfo.left, pageInfo.top, pageInfo.width(), pageInfo.height());
        initCtrlPath(pageInfo);
    }
    
    public void setBorderColor(int nColor)
    {
     mBorderColor=nColor;
    }
    
    /**
     * Creates a new thin anti-aliased stroke paint on each call; the colour is left to drawBorder.
     */
    public void setBorderPaint()
    {
        mBorderPaint = new Paint();
        mBorderPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
                              | Paint.DITHER_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeJoin(Paint.Join.ROUND);
        mBorderPaint.setStrokeWidth(0.6F);
    }
    
    /**
     * Builds the default control path from the page size and stores it through setControlPath.
     */
    protected void initCtrlPath(Rect pageInfo)
    {

        Path ctrlPath = new Path();
        // Starts 3 px inside the bottom-right corner.
        ctrlPath.moveTo(pageInfo.right - 3 , pageInfo.bottom - 3);
        float initX,initY;
       
        // width() / 4 * 3 divides as integers before multiplying: a width of 801 gives 200 * 3 =
        // 600, so initX = left + 600.
        if (pageInfo.width() > pageInfo.height())
        {
            initX = pageInfo.left + pageInfo.width() / 4 *3;
        }
        else
        {
            initX = pageInfo.left + pageInfo.width() / 3 *2;
        }
        initY = pageInfo.top + pageInfo.height() / 2 ;
        // Curves from the corner, pulled toward (initX, vertical middle), up to the top edge at
        // initX.
        ctrlPath.quadTo(initX, initY , initX , pageInfo.top );

        // Then runs straight up above the page; on a landscape page the overshoot depends on
        // height: 240 high gives 200 above the top, 320 gives about 291, taller pages go one full
        // height; portrait uses height / 1.3.
        if (pageInfo.width() > pageInfo.height())
        {
            if (pageInfo.height() <= 240)
            {
                ctrlPath.lineTo(initX, pageInfo.top - pageInfo.height() / 1.2f);
            }
            else if (pageInfo.height() <= 320)
            {
                ctrlPath.lineTo(initX, pageInfo.top - pageInfo.height() / 1.1f);
            }
            else
            {
                ctrlPath.lineTo(initX, pageInfo.top - pageInfo.height());
            }
        }
        else
        {
            ctrlPath.lineTo(initX, pageInfo.top - pageInfo.height() / 1.3f);
        }
        setControlPath(ctrlPath);
    }
    
    /**
     * Strokes the current cut outline, which includes the fold line through A, B and C from
     * calculateCutPath.
     */
    protected void drawBorder(Canvas canvas)
    {
        mBorderPaint.setColor(mBorderColor);
        canvas.drawPath(mCutPath, mBorderPaint);
    }
    private float mPlumbX=0,mPlumbY=0;
    /**
     * Shade points written by calculateShadePath, offset from the bezier midpoints.
     */
    public float mRightShadeX = 0;
    public float mRightShadeY = 0;
    public float mLeftShadeX = 0;
    public float mLeftShadeY = 0;
    /**
     * Puts the plumb point at x = mCx on the line through the current control point with slope
     * -mKp, which is the line through the original and current control points; every branch
     * computes the same values. Example: control (300, 540), mKp -0.6, mCx 400 gives mPlumbY = 540
     * + 100 * 0.6 = 600.
     */
    private void calculatePlumbPoint()
    {
        if(mControlY>mOrigControlY)
        {
            mPlumbX = mCx;
            mPlumbY= mControlY - (mCx - mControlX) *mKp;
        }
        else if(mControlY == mOrigControlY)
        {
            mPlumbX = mCx;
            mPlumbY= mControlY - (mCx - mControlX) *mKp;
        }
        else
        {
            mPlumbX = mCx;
            mPlumbY= mControlY - (mCx - mControlX) *mKp;
        }
        Log.d(TAG, "mPlumbX: " + mPlumbX);
        Log.d(TAG, "mPlumbY: " + mPlumbY);
    }
      
    /**
     * Fills triangle A, C, D, where D lies 10 * mLength along x and -10 * mLength / mKp along y
     * from C, with grey at C fading to transparent at D at alpha 160; an mKp of zero makes mDy
     * infinite.
     */
    private void drawUpShader(Canvas canvas)
    {
        Path pathShader = new Path();
        pathShader.moveTo(mAx, mAy);
        pathShader.lineTo(mCx, mCy);
        float h = 10f;
        float mDx = mCx + mLength * h;
        float mDy = mCy - mLength * h / mKp;
        pathShader.lineTo(mDx, mDy);
        pathShader.lineTo(mAx, mAy);
        Shader upShader =
            new LinearGradient(mCx, mCy, mDx, mDy, upShade, null,
                               Shader.TileMode.CLAMP);
        mPaint.reset();
        mPaint.setShader(upShader);
        mPaint.setAlpha(160);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        canvas.drawPath(pathShader, mPaint);
    }
    /**
     * Draws the folded flap: a poly-to-poly matrix moves the folded corner onto B while keeping A
     * and C fixed, so mBitmap appears mirrored across the fold, clipped to mCurlPath and covered
     * by a grey-white-grey gradient from the control point to the plumb point. The single save
     * here is matched by the restore inside whichever branch runs.
     */
    protected void drawTexture(Canvas canvas)
    {
        canvas.save();
        if(mControlY>mOrigControlY)
        {
            float bitmapMatrixPoint[] = {   mPageRight, mPageTop,
                                            mAx, mAy,
                                            mCx, mCy            };
            float bitmapMatrixPoint1[] = {  mBx , mBy,
                                            mAx, mAy,
                                            mCx, mCy            };
            
            mMatrix.reset();
            // length >> 1 turns the float count into a point count: 6 values give 3 point pairs,
            // which fix an affine map.
            mMatrix.setPolyToPoly(bitmapMatrixPoint,
                                  0,
                                  bitmapMatrixPoint1,
                                  0,
                                  bitmapMatrixPoint.length >> 1);             
            {
                canvas.clipPath(mCurlPath);
                canvas.drawBitmap(mBitmap, mMatrix, null);  
                
             // 画阴影
                Shader oneShader = new LinearGradient(  mControlX, 
                                                        mControlY, 
                                                        mPlumbX,
                                                        mPlumbY, 
                                                        backShade, 
                                                        null,
                                                        Shader.TileMode.CLAMP);
                mPaint.reset();
                mPaint.setShader(oneShader);
                mPaint.setAlpha(156);
                mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
                canvas.drawPath(mCurlPath, mPaint);
                
                canvas.restore();           
            }
        }
        else if(mControlY == mOrigControlY)
        {
            // With the control point level with the start the fold is vertical, so both right
            // corners map to x = mBx and four point pairs are used.
            float bitmapMatrixPoint[] = {      mPageRight, mPageTop,
                                            mAx, mAy,
                                            mCx, mCy ,
                                            mPageRight, mPageBottom
                                            };
            float bitmapMatrixPoint1[] = {  mBx , mPageTop,
                                            mAx, mAy,
                                            mCx, mCy ,
                                            mBx , mPageBottom
                                            };
            
            mMatrix.reset();
            mMatrix.setPolyToPoly(bitmapMatrixPoint,
                                  0,
                                  bitmapMatrixPoint1,
                                  0,
                                  bitmapMatrixPoint.length >> 1);             
            {
                canvas.clipPath(mCurlPath);
                canvas.drawBitmap(mBitmap, mMatrix, null);  
                
                // 画阴影
                Shader oneShader = new LinearGradient(  mControlX, 
                                                        mControlY, 
                                                        mPlumbX,
                                                        mPlumbY, 
                        backShade,                  //  起始和终止颜色索引
                                                        null,
                                                        Shader.TileMode.CLAMP);
                mPaint.reset();
                mPaint.setShader(oneShader);
                mPaint.setAlpha(156);
                mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
                canvas.drawPath(mCurlPath, mPaint);
                canvas.restore();
                // The vertical-fold branch of calculateCutPath leaves mCutPath open; this closes
                // it before drawBorder strokes it.
                mCutPath.close();
            }
        }
        else
        {
            // Folding from below moves the bottom-right corner onto B instead of the top-right
            // corner.
            float bitmapMatrixPoint[] = {   mPageRight,mPageBottom,
                                            mAx, mAy,
                                            mCx, mCy            };
            float bitmapMatrixPoint1[] = {  mBx , mBy,
                                            mAx, mAy,
                                            mCx, mCy            };
            mMatrix.reset();
            mMatrix.setPolyToPoly(bitmapMatrixPoint,
                                  0,
                                  bitmapMatrixPoint1,
                                  0,
                                  bitmapMatrixPoint.length >> 1); 
            {
                canvas.clipPath(mCurlPath);
                canvas.drawBitmap(mBitmap, mMatrix, null);

                
                
                // 画阴影
                Shader oneShader = new LinearGradient(
                                                        mControlX, 
                                                        mControlY, 
                                                        mPlumbX,
                                                        mPlumbY,    // 起始和终止断点坐标          
                        backShade,                  // 颜色索引
                                                        null,
                                                        Shader.TileMode.CLAMP);
                mPaint.reset();
                mPaint.setShader(oneShader);
                mPaint.setAlpha(156);
                mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
                canvas.drawPath(mCurlPath, mPaint);

                canvas.restore();       
            }
        }
    }
    /**
     * Averages each channel with 240 using integer division and sets alpha to 215: black gives
     * (120, 120, 120), and a channel of 255 gives 247.
     */
    protected int getCurlColor(int lBgColor)
    {
        int nCurlColor=lBgColor;
        int r=Color.red(nCurlColor);
        int g=Color.green(nCurlColor);
        int b=Color.blue(nCurlColor);
        r=(r+240)/2;
        g=(g+240)/2;
        b=(b+240)/2;
        nCurlColor=Color.argb(215,r,g,b);
        return nCurlColor;
    }
    
    /**
     * Splits the page by mCutPath: mBackBitmap fills everything outside it and bitmap everything
     * inside, both placed at the page's top-left; a null bitmap leaves its region undrawn.
     */
    protected void doDraw(Canvas canvas, Bitmap bitmap,Paint cachePaint)
    {
        // 画背面
        canvas.save();
        canvas.clipPath(mCutPath, Region.Op.DIFFERENCE);
        if (mBackBitmap != null)
        { 
            canvas.drawBitmap(mBackBitmap, mPageLeft, mPageTop, cachePaint);
        }
        canvas.restore();

        // 画正面
        canvas.save();
        // The front is clipped to the cut path within the caller's clip.
        canvas.clipPath(mCutPath, Region.Op.INTERSECT);
        if (bitmap != null)
        {
            canvas.drawBitmap(bitmap, mPageLeft, mPageTop, cachePaint);
        }
        canvas.restore();
    }

    /**
     * Puts the control point and all four cut coordinates on the bottom-right corner and adds the
     * whole page rectangle to mCutPath, so before any fold the whole page is front. The rectangle
     * is appended to whatever mCutPath already holds; calculateCutPath resets the path on every
     * drawn frame.
     */
    protected void setPageInfo(float xpos, float ypos, float width, float height)
    {
        mPageTop = ypos;
        mPageLeft = xpos;
        mPageBottom = ypos + height;
        mPageRight = xpos + width;
        mPageWidth = width;
        mPageHeight = height;
        mControlX = xpos + width;
        mControlY = ypos + height;
        mCutLeftX = mControlX;
        mCutLeftY = mControlY;
        mCutRightX = mControlX;
        mCutRightY = mControlY;
        // 生成一个正面
        mCutPath.moveTo(mPageLeft, mPageTop);
        mCutPath.lineTo(mPageLeft, mPageBottom);
        mCutPath.lineTo(mPageRight, mPageBottom);
        mCutPath.lineTo(mPageRight, mPageTop);
        mCutPath.close();
    }

    @Override
    protected void onStartAnimation()
    {
        // Recomputes bounds from mRect, replacing any constructor values; mBitmap must be set
        // before this call because its size is read here.
        setPageInfo(mRect.left, mRect.top, mRect.width(), mRect.height());
        initCtrlPath(mRect);
        mBitmapWidth = mBitmap.getWidth();
        mBitmapHeight = mBitmap.getHeight();
    }

    /**
     * Keeps the path and a PathMeasure over it (not force-closed) in step; callers replace both at
     * once through this method.
     */
    protected void setControlPath(Path ctrlPath)
    {
        mCtrlPath = ctrlPath;
        mCtrlMeasure = new PathMeasure(mCtrlPath, false);
    }
    /**
     * Fractions count from the right and bottom: percent 0.25 on a page at x 0, 400 wide, gives
     * mControlX = 300; percentageY 0.1 on a page at y 0, 600 high, gives 540. With origin (400,
     * 600), mKp = -(600 - 540) / (400 - 300) = -0.6 and mLength = sqrt(1.36) ≈ 1.166. When
     * mControlX equals mOrigControlX the division gives an infinite or NaN slope.
     */
    protected void calculateControlPointPos(float percent,float percentageY)
    {

        mControlX = mPageLeft + mPageWidth* (1f - percent);
        mControlY = mPageTop + mPageHeight*(1f-percentageY);
        mKp = -(mOrigControlY - mControlY) / (mOrigControlX - mControlX);
        mLength = (float) Math.sqrt(mKp * mKp + 1);
        
        
    }
    /**
     * Builds the unfolded part of the page as a polygon whose cut edge is the fold line; the
     * branch depends on whether the control point is below, level with or above the starting one.
     */
    protected void calculateCutPath()
    {
        // Control point below the start: the top-right corner folds, A sits on the top edge, C on
        // the right edge, and the fold line from A to C has slope 1/k.
        if(mControlY>mOrigControlY)
        {
            float k = mKp;
            float ck = mLength;
            mCutPath.reset();
            mCutPath.moveTo(mPageLeft, mPageTop);           
            // 求A点
            float l = (float) Math.sqrt((mControlY - mOrigControlY) * (mControlY - mOrigControlY)
                    + (mControlX - mOrigControlX) * (mControlX - mOrigControlX)) / 2;           
            // l is half the distance between the original and current control points; la, the
            // distance from mPageWidth back to A, adds mOrigControlY * k to l * sqrt(k² + 1).
            // Example: origin (400, 300), control (300, 360), k = 0.6: l ≈ 58.3, la ≈ 68.0 + 180 =
            // 248, so mAx = 152.
            float la = l * ck + mOrigControlY * k;          
            mAx = mPageWidth - la;
            mAy = mPageTop;                     

                // Keeps A at least 10 px inside the left and right limits and recomputes la, so B
                // and C stay on the same fold line through the clamped A.
                if (mAx <= mPageLeft + 10)  //边界检查
                {
                    mAx = mPageLeft + 10;                   
                    la = mPageWidth - mAx;
                }
                if (mAx >= mPageWidth - 10)
                {
                    mAx = mPageWidth - 10;                  
                    la = mPageWidth - mAx;
                }
            mCutPath.lineTo(mAx, mAy);
            
            
            // 求B点
            mBx = mPageWidth - 2 * la / (k * k + 1);            
            // Together with mBx, B is the corner (mPageWidth, 0) reflected across the line through
            // A with slope 1/k; in the example B ≈ (35.3, 218.8) and C = (400, 248 / 0.6 ≈ 413.3).
            mBy = 2 * la * k / (k * k + 1);     
            mCutPath.lineTo(mBx, mBy);
            
            mCx = mPageRight;                   
            mCy = la / k;                       
            mCutPath.lineTo(mCx, mCy);
            mCutPath.lineTo(mPageRight, mPageBottom);   
            mCutPath.lineTo(mPageLeft, mPageBottom);        
            Log.d(TAG, "mOrigControlX: " + mOrigControlX);
            Log.d(TAG, "mOrigControlY: " + mOrigControlY);
            Log.d(TAG, "mControlX: " + mControlX);
            Log.d(TAG, "mControlY: " + mControlY);
            Log.d(TAG, "ax: " + mAx);
            Log.d(TAG, "ay: " + mAy);
            Log.d(TAG, "bx: " + mBx);
            Log.d(TAG, "by: " + mBy);
            Log.d(TAG, "cx: " + mCx);
            Log.d(TAG, "cy: " + mCy);
            mCutPath.close();
        }
        else if(mControlY == mOrigControlY)
        {
            // Level control point: the fold is vertical, A sits halfway between mControlX and
            // mPageWidth (control 300 on a 400-wide page gives 350), and B is the control point
            // itself; this branch leaves the path open.
            mCutPath.reset();
            mCutPath.moveTo(mPageLeft, mPageTop);
            
            // 求A点
            mAx = mPageWidth - (mPageWidth - mControlX)/2;
            mAy = mPageTop;
            mCutPath.lineTo(mAx, mAy);
            
            mBx = mControlX;
            mBy = mControlY;
            mCutPath.lineTo(mBx, mPageTop);
            
            mCutPath.lineTo(mBx, mPageBottom);
            
            mCx = mAx;
            mCy = mPageBottom;
            mCutPath.lineTo(mCx, mCy);       
            mCutPath.lineTo(mPageLeft, mPageBottom);
            
        }
        else    // 下翻
        {           
            // Control point above the start: the bottom-right corner folds, so the same
            // construction runs mirrored in y, with k = -mKp, A on the bottom edge and distances
            // measured from mPageHeight.
            float k = -mKp;
            float ck = mLength;
            mCutPath.reset();
            mCutPath.moveTo(mPageLeft, mPageBottom);
            
            // 求A点
            float l = (float) Math.sqrt((mControlY - mOrigControlY) * (mControlY - mOrigControlY)
                    + (mControlX - mOrigControlX) * (mControlX - mOrigControlX)) / 2;           
            float la = l * ck + (mPageHeight-mOrigControlY) * k;            
            mAx = mPageWidth - la;
            mAy = mPageBottom;                      

                if (mAx <= mPageLeft + 10)  //边界处理
                {
                    mAx = mPageLeft + 10;                   
                    la = mPageWidth - mAx ;
                }
                if (mAx >= mPageWidth-10)
                {
                    mAx = mPageWidth -10;                   
                    la = mPageWidth - mAx ;
                }
            mCutPath.lineTo(mAx, mAy);

            // 求B点
            mBx = mPageWidth - 2 * la / (k * k + 1);            
            // Together with mBx, B is the corner (mPageWidth, mPageHeight) reflected across the
            // fold line.
            mBy = mPageHeight - 2 * la * k / (k * k + 1);
            mCutPath.lineTo(mBx, mBy);

            // 求C点
            mCx = mPageRight;                   
            // C is where the fold line reaches the right edge, measured up from mPageHeight.
            mCy = mPageHeight - la / k;
            mCutPath.lineTo(mCx, mCy);
            mCutPath.lineTo(mPageRight, mPageTop);          
            mCutPath.lineTo(mPageLeft, mPageTop);           
            mCutPath.close();
          
        }
    }
    /**
     * Outlines the flap from the points left by calculateCutPath, so it must run after it in the
     * same frame: triangle A, B, C, or for a vertical fold the quadrilateral A, B at the top, B at
     * the bottom, C.
     */
    protected void calculateCurlPath()
    {
            if(mControlY == mOrigControlY)
            {
                mCurlPath.reset();          
                mCurlPath.moveTo(mAx,mAy);      
                mCurlPath.lineTo(mBx,mPageTop);     
                mCurlPath.lineTo(mBx,mPageBottom);              
                mCurlPath.lineTo(mCx,mCy);  
                mCurlPath.lineTo(mAx,mAy);  
            }
            else
            {
            mCurlPath.reset();          
            mCurlPath.moveTo(mAx,mAy);      
            mCurlPath.lineTo(mBx,mBy);      
            mCurlPath.lineTo(mCx,mCy);              
            mCurlPath.lineTo(mAx,mAy);  
            }           
        
    }
    /**
     * Builds mUnderShadePath from the bezier paths and midpoints plus a straight cut line offset
     * from them.
     */
    protected void calculateShadePath()
    {
        Path tempPath =new Path();
        
        // The reference segment starts at the control point unless that point is in the top third;
        // then y is reflected about two thirds of the height and capped at mPageHeight: height 600
        // and mControlY 150 give 250, while mControlY -300 gives 700, capped to 600.
        if(mControlY>=mPageHeight/3)
        {
            tempPath.moveTo(mControlX,mControlY);
        }
        else
        {
            float yPos=2*mPageHeight/3-mControlY;   
            if(yPos<=mPageHeight)
            {
                tempPath.moveTo(mControlX,yPos);
            }
            else
            {
                tempPath.moveTo(mControlX,mPageHeight);
            }
        }
        tempPath.lineTo(mPageRight,mPageBottom);
        PathMeasure measure = new PathMeasure(tempPath,false);
        // A quarter of the segment length divided by mLength sets the offset; the left point moves
        // 0.1 of it in x, the right point the full amount, and both move mKp times it in y.
        float len=(float)measure.getLength()/4;
        float cacheKp=len  /mLength;
        mLeftShadeX = (float)(mLeftBezierMiddleX + 0.1 * cacheKp);
        mLeftShadeY = mLeftBezierMiddleY + mKp * cacheKp;       
        mRightShadeX = mRightBezierMiddleX + cacheKp;
        mRightShadeY = mRightBezierMiddleY + mKp * cacheKp;
        // shadeK and shadeB define y = shadeK * x + shadeB through the two shade points; the line
        // is cut at the right edge, and on the left at the bottom edge when that crossing lies
        // right of mPageLeft.
        float shadeK=(mRightShadeY - mLeftShadeY)/(mRightShadeX - mLeftShadeX);
        float shadeB = mRightShadeY - mRightShadeX*shadeK;
        float shadeCutRightY = mPageRight * shadeK + shadeB;
        mUnderShadePath.reset();    
        mUnderShadePath.moveTo(mControlX, mControlY);       
        mUnderShadePath.addPath(mRightBezierPath);          
        mUnderShadePath.lineTo(mPageRight, shadeCutRightY);     
        if(mLeftShadeX < mPageLeft)
        {
            mUnderShadePath.lineTo(mLeftShadeX, mLeftShadeY);       
        }
        else
        {
            float shadeCutBottomX = (mPageBottom-shadeB)/shadeK;
            if(shadeCutBottomX>mPageLeft)
            {
                mUnderShadePath.lineTo(shadeCutBottomX, mPageBottom);                 
            }
            else
            {
                mUnderShadePath.lineTo(mLeftShadeX, mLeftShadeY);   
            }
        }
        mUnderShadePath.lineTo(mCutLeftX, mCutLeftY);       
        mUnderShadePath.addPath(mLeftBezierPath);           
        mUnderShadePath.close();
    }
    
    
    /**
     * Must follow setPageInfo because it reads the page size; the starting control point sits at x
     * = mPageWidth with y taken from percentageY as in calculateControlPointPos, and the flag is
     * set so frames draw again.
     */
    public void SetOrigPosition(float percentageX , float percentageY , int OrigDirection)
	{
        mOrigControlX = mPageWidth;
        mOrigControlY = mPageTop + mPageHeight *(1f-percentageY);
	    mOrigDirection= OrigDirection;	
	    mOrigPercentageX =percentageX;
	    mOrigPercentageY = percentageY;
	    mComeGoFlag = true;
	}
	
    /**
     * Draws nothing for a NaN percentageX or for values below 0.05 or above 0.95; those ends also
     * clear mComeGoFlag.
     */
    @Override
    public	void drawPlaneFrame(Canvas canvas, float percentageX,float percentageY,Bitmap bitmap,Paint cachePaint)
	{
        float percent;
        
        if(!Float.isNaN(percentageX))
        {
            percent = percentageX;
            if (percentageX < 0.05f) 
            {
                mComeGoFlag = false;
            } 
            else if (percentageX > 0.95f)
            {
                mComeGoFlag = false;
            }
            else
            {
                // With DIRECTION_UP, a fraction above the starting one clears the flag and skips
                // the frame, and later frames keep skipping until SetOrigPosition; DIRECTION_DOWN
                // mirrors this, and any other direction skips both checks.
                if(mOrigDirection == DIRECTION_UP)
                {
                    if(percent>mOrigPercentageX)
                    {            
                        mComeGoFlag = false;
                        return;
                    }
                    else
                    {
                        if(!mComeGoFlag)
                        {
                            return;
                        }
                        else
                        {
                            mComeGoFlag = true;
                        }
                    }
                    
                }
                if (mOrigDirection == DIRECTION_DOWN)
                {
                    if(percent<mOrigPercentageX)
                    {
                       mComeGoFlag = false;
                       return;
                    }
                    else
                    {
                        if(!mComeGoFlag)
                        {
                            return;
                        }
                        else
                        {
                            mComeGoFlag = true;
                        }
                    }
                } 
                // Above 0.8 the value is fixed at 0.1; otherwise it falls linearly, so 0.3 gives
                // 0.7.
                if(percent>0.8)
                    mShadeAlphaPercent = 0.1f;
                else mShadeAlphaPercent = 1f - percent;
                // This order is required: the cut path needs the control point and slope, the curl
                // path and plumb point need A, B and C, and the drawing steps read all of them.
                calculateControlPointPos(percent,percentageY);
                
                calculateCutPath();
                calculateCurlPath();
                calculateShadePath();
                calculatePlumbPoint();
                doDraw(canvas, bitmap,cachePaint);
                drawTexture(canvas);
                drawBorder(canvas);
        }
    }
    }
};

/*
 * Maps view coordinates to canvas ones and keeps the canvas offset within range. zoom and
 * adjustSize change the scale or the view size and then call restrictBoundary, since the allowed
 * offset range depends on both. createObject makes objects tagged with a tool, and add commits
 * them to mObjects.
 */
package com.huawei.launcher.totem.paintlib;

import java.util.ArrayList;

/**
 * Holds a drawing: the committed objects, the tool in use, and how the canvas sits in the view
 * (offset mToLeft, mToTop and scale mScale). View coordinates map to canvas ones through these.
 */
public class PaintServer {
    /** The canvas size and the tool: 1 move, 2 pen, 3 erase, 4 symbol, 5 text. */
    public class PaintState {
        public int mWidth;
        public int mHeight;
        public int mAction = 2;
    }

    public final PaintState mPaintState = new PaintState();
    public final ArrayList<Object> mObjects = new ArrayList<Object>();
    public float mToLeft;
    public float mToTop;
    public float mScale = 1.0f;
    /** The view size. */
    public int mWidth;
    public int mHeight;

    public PaintServer(int canvasWidth, int canvasHeight, int viewWidth, int viewHeight) {
        mPaintState.mWidth = canvasWidth;
        mPaintState.mHeight = canvasHeight;
        mWidth = viewWidth;
        mHeight = viewHeight;
    }

    public void add(Object object) {
        mObjects.add(object);
    }

    public void applyAction(int action) {
        mPaintState.mAction = action;
    }

    public PaintObject createObject(int action) {
        return new PaintObject(new PaintStroke(action));
    }

    /**
     * Undoes the offset and then the scale: with mToLeft -120 and mScale 2, view x 80 maps to
     * canvas x 100.
     */
    public float viewToCanvasX(float x) {
        return (x - mToLeft) / mScale;
    }

    public float viewToCanvasY(float y) {
        return (y - mToTop) / mScale;
    }

    public void zoom(float scale) {
        mScale = scale;
        restrictBoundary();
    }

    public void adjustSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        restrictBoundary();
    }

    /**
     * Keeps the canvas in view: a canvas smaller than the view stays inside it, a larger one
     * keeps covering it.
     */
    public void restrictBoundary() {
        mToLeft = clamp(mToLeft, mWidth - mPaintState.mWidth * mScale);
        mToTop = clamp(mToTop, mHeight - mPaintState.mHeight * mScale);
    }

    /**
     * room is the view size minus the scaled canvas size, and the offset is held between 0 and
     * room, whichever way round they fall. View 480 and canvas 600 at scale 1 give room -120, so
     * an offset of 30 becomes 0 and -200 becomes -120.
     */
    private static float clamp(float offset, float room) {
        return Math.max(Math.min(0, room), Math.min(Math.max(0, room), offset));
    }
}

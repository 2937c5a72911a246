/*
 * Records one drawn object as an ordered list of canvas points, one PointF per record call, until
 * recordEnd marks it finished. measureBound and move work over that same public list, and destroy
 * empties it, after which measureBound returns the empty rect at the origin.
 */
package com.huawei.launcher.totem.paintlib;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * One drawn object: the points it was recorded through, in canvas coordinates, and its stroke.
 */
public class PaintObject {
    private final PaintStroke mStroke;
    public final ArrayList<PointF> mPoints = new ArrayList<PointF>();
    public boolean mEnded;

    public PaintObject(PaintStroke stroke) {
        mStroke = stroke;
    }

    public void record(float x, float y) {
        mPoints.add(new PointF(x, y));
    }

    public void recordEnd() {
        mEnded = true;
    }

    public PaintStroke getStroke() {
        return mStroke;
    }

    /**
     * What the server keeps once the object is committed: the object itself.
     */
    public Object getObject() {
        return this;
    }

    /**
     * The bounds of the recorded points; empty at the origin when there is none.
     */
    public RectF measureBound() {
        RectF bound = new RectF();
        for (int i = 0; i < mPoints.size(); i++) {
            PointF p = mPoints.get(i);
            if (i == 0) {
                bound.set(p.x, p.y, p.x, p.y);
            } else {
                bound.union(p.x, p.y);
            }
        }
        return bound;
    }

    /**
     * Offsets each stored PointF in place, so anyone holding mPoints or its points sees the moved
     * object, and a later measureBound reflects the shift.
     */
    public void move(float dx, float dy) {
        for (PointF p : mPoints) {
            p.offset(dx, dy);
        }
    }

    public void destroy() {
        mPoints.clear();
    }
}

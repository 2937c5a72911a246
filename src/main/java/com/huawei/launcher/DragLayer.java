/*
 * Runs the launcher's drag and drop. startDrag snapshots a view and sets the shared drag state.
 * From then on onInterceptTouchEvent claims the gesture and onTouchEvent tracks it: each move uses
 * findDropTarget to find the deepest visible DropTarget under the finger, sends it enter, over or
 * exit calls, asks it for an estimated drop rectangle to show as a ghost, and arms an edge-scroll
 * timer. A release calls drop and then endDrag, which resets the state and tells listeners. While
 * mDragging is set, dispatchDraw paints the ghost and the snapshot over the children.
 */
package com.huawei.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Root of the launcher's views. While a drag runs it takes every touch, draws the dragged view's
 * snapshot under the finger and hands the drop to the innermost drop target under it.
 */
public class DragLayer extends FrameLayout implements DragController, LauncherView {
    /** Holding the drag this long at an edge scrolls the workspace one screen. */
    private static final int SCROLL_DELAY = 600;
    /**
     * Width of each edge zone in dp; onCreate converts it to pixels, for example 20 at density 1.5
     * gives 30.
     */
    private static final int SCROLL_ZONE_DP = 20;

    /**
     * True from startDrag until endDrag; it gates interception, touch handling, edge scrolling and
     * the drag drawing.
     */
    private boolean mDragging;
    /**
     * Last touch point in this layer's coordinates, written by both touch handlers; startDrag
     * reads it to measure the grab offset.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * Distance from the snapshot's top-left to the finger. For example, a touch at (120, 300) on a
     * view whose frame starts at (100, 260) gives 20 and 40.
     */
    private float mTouchOffsetX;
    private float mTouchOffsetY;
    /**
     * Private copy of the view's drawing cache, set to null again by endDrag.
     */
    private Bitmap mDragBitmap;
    private DragSource mDragSource;
    private Object mDragInfo;
    /**
     * Target that got the previous move, used to choose between enter, over and exit.
     */
    private DropTarget mLastDropTarget;
    /**
     * Output of findDropTarget: the hit point in the found target's own scrolled coordinates, read
     * right after each call.
     */
    private final int[] mDropCoordinates = new int[2];
    /**
     * Estimated drop area in this layer's coordinates; when it is empty, no ghost is drawn.
     */
    private final Rect mDropRect = new Rect();
    private final ArrayList<DragListener> mListeners = new ArrayList<DragListener>();
    private final Paint mDragPaint = new Paint();
    private Drawable mGhost;

    /**
     * May stay null, in which case edge scrolls do nothing.
     */
    private DragScroller mDragScroller;
    private final ScrollRunnable mScrollRunnable = new ScrollRunnable();
    /**
     * True while a ScrollRunnable post is pending.
     */
    private boolean mScrollWaiting;
    private int mScrollZone;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 200 of 255 makes the dragged snapshot partly see-through.
        mDragPaint.setAlpha(200);
    }

    @Override
    public void onCreate() {
        // Needs the display metrics, so it is set here and not in the constructor; until onCreate
        // runs, the zone width is 0.
        mScrollZone = (int) (SCROLL_ZONE_DP * getResources().getDisplayMetrics().density);
        onLoadDrawables();
    }

    @Override
    public void onLoadDrawables() {
        // Called from onCreate, and can be called again on its own to reload the ghost drawable.
        mGhost = getResources().getDrawable(R.drawable.drop_rect);
    }

    @Override
    public void onLoadData() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // After this, a drag notifies no listener until new ones are added.
        mListeners.clear();
    }

    public void setDragScroller(DragScroller scroller) {
        mDragScroller = scroller;
    }

    /**
     * A listener whose id is already registered is not added twice.
     */
    public void addDragListener(DragListener l) {
        // Removing first, matched by getDragListenerId and not by object identity, keeps one entry
        // per id; a re-added listener moves to the end.
        removeDragListener(l);
        mListeners.add(l);
    }

    public void removeDragListener(DragListener l) {
        // Walks backwards so that a removal doesn't skip the next element.
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            if (mListeners.get(i).getDragListenerId() == l.getDragListenerId()) {
                mListeners.remove(i);
            }
        }
    }

    public boolean isDragging() {
        return mDragging;
    }

    /**
     * Snapshots the view at once, so its owner may hide it right after this call.
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        // Maps the view's drawing rect into this layer's coordinates, so the offset from the last
        // touch point is measured in one space.
        Rect frame = new Rect();
        v.getDrawingRect(frame);
        offsetDescendantRectToMyCoords(v, frame);
        mTouchOffsetX = mLastMotionX - frame.left;
        mTouchOffsetY = mLastMotionY - frame.top;
        // The cache is copied before destroyDrawingCache releases it. A view with no cache yields
        // a 1x1 bitmap, so dispatchDraw always has something to draw.
        v.buildDrawingCache();
        Bitmap snapshot = v.getDrawingCache();
        mDragBitmap = snapshot != null ? Bitmap.createBitmap(snapshot) : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        v.destroyDrawingCache();
        mDragSource = source;
        mDragInfo = dragInfo;
        mDragging = true;
        // Iterates over a copy, so a listener may add or remove listeners inside its callback.
        for (DragListener l : new ArrayList<DragListener>(mListeners)) {
            l.onDragStart(v, source, dragInfo, dragAction);
        }
        invalidate();
    }

    /**
     * A drag started by a long press takes the gesture; a release that comes without any move
     * reaches only this method, so it drops here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records touches even before a drag, because startDrag measures the grab offset from this
        // point.
        mLastMotionX = ev.getX();
        mLastMotionY = ev.getY();
        if (mDragging && ev.getAction() != MotionEvent.ACTION_MOVE) {
            onTouchEvent(ev);
        }
        // Returning true for a drag takes the rest of the gesture away from the children.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Outside a drag nothing is consumed, so touches reach the children.
        if (!mDragging) {
            return false;
        }
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        mLastMotionX = x;
        mLastMotionY = y;
        // The offsets are truncated to ints, the form the DropTarget callbacks take.
        final int xOffset = (int) mTouchOffsetX;
        final int yOffset = (int) mTouchOffsetY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // findDropTarget also fills mDropCoordinates, which are read on the next lines.
                DropTarget target = findDropTarget(this, x, y);
                final int dropX = mDropCoordinates[0];
                final int dropY = mDropCoordinates[1];
                // When the finger moves to another target, the old one gets exit before the new
                // one gets enter; staying on one target sends over.
                if (target != mLastDropTarget && mLastDropTarget != null) {
                    mLastDropTarget.onDragExit(mDragSource, dropX, dropY, xOffset, yOffset, mDragInfo);
                }
                if (target != null) {
                    if (target == mLastDropTarget) {
                        target.onDragOver(mDragSource, dropX, dropY, xOffset, yOffset, mDragInfo);
                    } else {
                        target.onDragEnter(mDragSource, dropX, dropY, xOffset, yOffset, mDragInfo);
                    }
                }
                mLastDropTarget = target;
                // Cleared on every move, so a missing target or a missing estimate removes the
                // ghost.
                mDropRect.setEmpty();
                if (target != null && DesktopSettings.GHOST_ENABLED) {
                    // The target receives mDropRect to write into. A non-null result is in the
                    // target's coordinates and is shifted into this layer's before being copied.
                    Rect estimate = target.estimateDropLocation(mDragSource, dropX, dropY, xOffset, yOffset,
                            mDragInfo, mDropRect);
                    if (estimate != null) {
                        // The cast holds because findDropTarget only returns child views.
                        offsetDescendantRectToMyCoords((View) target, estimate);
                        mDropRect.set(estimate);
                    }
                }
                updateEdgeScroll(x);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // drop runs first, while the drag is still marked active and before listeners get
                // onDragEnd.
                drop(x, y, xOffset, yOffset);
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture reports no target and no acceptance to the source.
                mDragSource.onDropCompleted(null, false);
                endDrag();
                break;
        }
        return true;
    }

    /**
     * Arms the edge scroll when the finger enters either edge zone, and drops it on leaving.
     */
    private void updateEdgeScroll(int x) {
        // Example with a 30 px zone on a 480 px wide layer: x 10 gives LEFT, x 460 gives RIGHT,
        // and x 200 or x 450 gives 0.
        int direction = x < mScrollZone ? ScrollRunnable.LEFT : x > getWidth() - mScrollZone ? ScrollRunnable.RIGHT : 0;
        if (direction == 0) {
            // Leaving the zones cancels a pending scroll, so passing through a zone quickly
            // doesn't scroll.
            if (mScrollWaiting) {
                mScrollWaiting = false;
                removeCallbacks(mScrollRunnable);
            }
        } else if (!mScrollWaiting) {
            // While a scroll is pending, further moves inside a zone neither restart the timer nor
            // change its direction, so the wait counts from first entry.
            mScrollWaiting = true;
            mScrollRunnable.mDirection = direction;
            postDelayed(mScrollRunnable, SCROLL_DELAY);
        }
    }

    /**
     * A single reused instance; mDirection is set before each post.
     */
    private class ScrollRunnable implements Runnable {
        static final int LEFT = 1;
        static final int RIGHT = 2;
        int mDirection;

        public void run() {
            // Clears the flag first, so the next move inside a zone arms another scroll one
            // SCROLL_DELAY later.
            mScrollWaiting = false;
            if (mDragScroller != null) {
                if (mDirection == LEFT) {
                    mDragScroller.scrollLeft();
                } else {
                    // Any direction other than LEFT scrolls right.
                    mDragScroller.scrollRight();
                }
            }
        }
    }

    /**
     * Looks the target up again at the release point instead of using mLastDropTarget. The target
     * gets exit before acceptDrop, and gets onDrop only if it accepts. The source always gets
     * onDropCompleted, with a null view when no target was hit.
     */
    private void drop(int x, int y, int xOffset, int yOffset) {
        DropTarget target = findDropTarget(this, x, y);
        boolean accepted = false;
        if (target != null) {
            final int dropX = mDropCoordinates[0];
            final int dropY = mDropCoordinates[1];
            target.onDragExit(mDragSource, dropX, dropY, xOffset, yOffset, mDragInfo);
            if (target.acceptDrop(mDragSource, dropX, dropY, xOffset, yOffset, mDragInfo)) {
                target.onDrop(mDragSource, dropX, dropY, xOffset, yOffset, mDragInfo);
                accepted = true;
            }
        }
        mDragSource.onDropCompleted((View) target, accepted);
    }

    private void endDrag() {
        // Removing the callback keeps a pending edge scroll from firing after the drag.
        mDragging = false;
        mScrollWaiting = false;
        removeCallbacks(mScrollRunnable);
        mLastDropTarget = null;
        mDropRect.setEmpty();
        // The bitmap is released; dispatchDraw no longer draws it, because mDragging is now false.
        mDragBitmap = null;
        for (DragListener l : new ArrayList<DragListener>(mListeners)) {
            l.onDragEnd();
        }
        invalidate();
    }

    /**
     * The innermost visible drop target under (x, y), given in the group's coordinates. The
     * point in the target's own scrolled coordinates is left in mDropCoordinates.
     */
    private DropTarget findDropTarget(ViewGroup group, int x, int y) {
        // Scans children from last to first, the topmost-drawn first, so overlapping views resolve
        // to the one on top.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            // Converts the point into the child's coordinates by adding the group's scroll and
            // subtracting the child's position; e.g. x 50 in a group scrolled by 480 with a child
            // at left 480 gives 50.
            int childX = x + group.getScrollX() - child.getLeft();
            int childY = y + group.getScrollY() - child.getTop();
            if (childX < 0 || childY < 0 || childX >= child.getWidth() || childY >= child.getHeight()) {
                continue;
            }
            // Descendants are searched before the child itself, so a nested target wins over an
            // enclosing group that is also a DropTarget.
            if (child instanceof ViewGroup) {
                DropTarget inner = findDropTarget((ViewGroup) child, childX, childY);
                if (inner != null) {
                    return inner;
                }
            }
            if (child instanceof DropTarget) {
                // Adds the target's own scroll, so the point is in its content's coordinates.
                mDropCoordinates[0] = childX + child.getScrollX();
                mDropCoordinates[1] = childY + child.getScrollY();
                return (DropTarget) child;
            }
        }
        // Null when no visible DropTarget contains the point.
        return null;
    }

    /**
     * While dragging, the ghost of the drop area (when enabled) and then the dragged view are
     * drawn over the children.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the ghost and the snapshot overlay them.
        super.dispatchDraw(canvas);
        if (mDragging) {
            if (DesktopSettings.GHOST_ENABLED && !mDropRect.isEmpty() && mGhost != null) {
                mGhost.setBounds(mDropRect);
                mGhost.draw(canvas);
            }
            // Drawing at the touch point minus the grab offset keeps the same spot of the snapshot
            // under the finger.
            canvas.drawBitmap(mDragBitmap, mLastMotionX - mTouchOffsetX, mLastMotionY - mTouchOffsetY, mDragPaint);
        }
    }
}

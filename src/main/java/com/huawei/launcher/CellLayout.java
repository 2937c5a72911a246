/*
 * Lays out item views on a fixed grid whose column and row counts come from the short and long
 * axis attributes, swapped by orientation. onMeasure fixes the cell size and gaps and stores each
 * child's pixel position in its LayoutParams, and onLayout places children from those, so the
 * point-to-cell and cell-to-rect conversions are right only after a measure. Occupancy is
 * recomputed from the children when needed and copied into a CellInfo, which then searches for
 * free areas in its own snapshot.
 */
package com.huawei.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * One workspace screen: a grid of cells holding item views. Its tag is a CellInfo describing the
 * cell under the last touch-down.
 */
public class CellLayout extends ViewGroup {
    /**
     * Anything but landscape, including a square or undefined orientation, counts as portrait.
     */
    private final boolean mPortrait;

    /**
     * Configured cell size from the attributes; onMeasure may shrink the used size below it, while
     * rectToCell still divides by it.
     */
    private int mCellWidth;
    private int mCellHeight;
    private int mLongAxisStartPadding;
    private int mLongAxisEndPadding;
    private int mShortAxisStartPadding;
    private int mShortAxisEndPadding;

    /** Grid size: the short axis runs across in portrait, down in landscape. */
    private final int mCountX;
    private final int mCountY;

    /** Cell size and gaps of the last measure, so the cells fill the screen evenly. */
    private int mUsedCellWidth;
    private int mUsedCellHeight;
    private int mWidthGap;
    private int mHeightGap;

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellLayout);
        mCellWidth = a.getDimensionPixelSize(R.styleable.CellLayout_cellWidth, 10);
        mCellHeight = a.getDimensionPixelSize(R.styleable.CellLayout_cellHeight, 10);
        mLongAxisStartPadding = a.getDimensionPixelSize(R.styleable.CellLayout_longAxisStartPadding, 0);
        mLongAxisEndPadding = a.getDimensionPixelSize(R.styleable.CellLayout_longAxisEndPadding, 0);
        mShortAxisStartPadding = a.getDimensionPixelSize(R.styleable.CellLayout_shortAxisStartPadding, 0);
        mShortAxisEndPadding = a.getDimensionPixelSize(R.styleable.CellLayout_shortAxisEndPadding, 0);
        int shortAxisCells = a.getInt(R.styleable.CellLayout_shortAxisCells, 4);
        int longAxisCells = a.getInt(R.styleable.CellLayout_longAxisCells, 4);
        a.recycle();

        mPortrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        mCountX = mPortrait ? shortAxisCells : longAxisCells;
        mCountY = mPortrait ? longAxisCells : shortAxisCells;
        mUsedCellWidth = mCellWidth;
        mUsedCellHeight = mCellHeight;
    }

    /**
     * Where an item sits in the grid, or the empty cell that was touched.
     */
    public static final class CellInfo {
        /**
         * The touched item view, or null when an empty cell was touched.
         */
        public View cell;
        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;
        public int screen;
        /**
         * True when an item was hit, or when the touched or found cell is free.
         */
        public boolean valid;

        /** Occupied cells of the screen when this info was made, [x][y]. */
        boolean[][] mOccupied;

        /**
         * Writes into xy the given cell when the area from it is free, else the first free area
         * of spanX by spanY cells, scanning rows from the top. Returns false when none is free.
         */
        public boolean findCellForSpan(int[] xy, int spanX, int spanY) {
            // Only an empty touched cell is tried first; for an item's info the search always
            // starts at the top left.
            if (cell == null && isVacant(cellX, cellY, spanX, spanY)) {
                xy[0] = cellX;
                xy[1] = cellY;
                return true;
            }
            // mOccupied[0].length is the row count, so the array needs at least one column.
            for (int y = 0; y < mOccupied[0].length; y++) {
                for (int x = 0; x < mOccupied.length; x++) {
                    if (isVacant(x, y, spanX, spanY)) {
                        xy[0] = x;
                        xy[1] = y;
                        return true;
                    }
                }
            }
            return false;
        }

        boolean isVacant(int x, int y, int spanX, int spanY) {
            // Areas reaching past the grid edge are never vacant, which also keeps the loops
            // inside the array.
            if (x < 0 || y < 0 || x + spanX > mOccupied.length || y + spanY > mOccupied[0].length) {
                return false;
            }
            for (int i = x; i < x + spanX; i++) {
                for (int j = y; j < y + spanY; j++) {
                    if (mOccupied[i][j]) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan = 1;
        public int cellVSpan = 1;

        /**
         * Pixel position of the top-left corner, set by setup during measure and read by onLayout.
         */
        int x;
        int y;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        void setup(int cellWidth, int cellHeight, int widthGap, int heightGap, int left, int top) {
            // A span covers its cells plus the gaps between them, minus the margins: two columns
            // of 100 with a gap of 26 give 226 pixels before margins, and column 1 starts at left
            // + 126.
            width = cellHSpan * cellWidth + (cellHSpan - 1) * widthGap - leftMargin - rightMargin;
            height = cellVSpan * cellHeight + (cellVSpan - 1) * heightGap - topMargin - bottomMargin;
            x = left + cellX * (cellWidth + widthGap) + leftMargin;
            y = top + cellY * (cellHeight + heightGap) + topMargin;
        }
    }

    private int getGridLeft() {
        return mPortrait ? mShortAxisStartPadding : mLongAxisStartPadding;
    }

    private int getGridTop() {
        return mPortrait ? mLongAxisStartPadding : mShortAxisStartPadding;
    }

    /**
     * Occupied cells of the visible item views. Open folders overlay the grid and take no cell,
     * and a dragged view is GONE, so its cell counts as free.
     */
    boolean[][] getOccupiedCells() {
        boolean[][] occupied = new boolean[mCountX][mCountY];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || child instanceof Folder) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Spans are cut at the grid edge, so an item placed past it does not overrun the
            // array.
            for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan && x < mCountX; x++) {
                for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan && y < mCountY; y++) {
                    occupied[x][y] = true;
                }
            }
        }
        return occupied;
    }

    private int getScreen() {
        // The screen number is this layout's index in its parent, so the parent must hold the
        // screens in order.
        return ((ViewGroup) getParent()).indexOfChild(this);
    }

    /**
     * A CellInfo on the first free cell of this screen; valid tells whether there is one. A
     * non-null occupied array (row by row) replaces the cells of the views.
     */
    CellInfo findAllVacantCells(boolean[] occupied) {
        CellInfo info = new CellInfo();
        if (occupied != null && occupied.length == mCountX * mCountY) {
            info.mOccupied = new boolean[mCountX][mCountY];
            for (int i = 0; i < occupied.length; i++) {
                // Index i maps to column i % mCountX and row i / mCountX, so with 4 columns index
                // 5 is cell (1, 1); an array of any other length is ignored and the views decide.
                info.mOccupied[i % mCountX][i / mCountX] = occupied[i];
            }
        } else {
            info.mOccupied = getOccupiedCells();
        }
        info.screen = getScreen();
        info.spanX = 1;
        info.spanY = 1;
        int[] xy = new int[2];
        // valid is false when the screen is full, and cellX and cellY then stay 0.
        info.valid = info.findCellForSpan(xy, 1, 1);
        info.cellX = xy[0];
        info.cellY = xy[1];
        return info;
    }

    /**
     * Refreshes the tag on every touch-down, before any child sees the event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The scroll offset is added so the point matches the children's hit rectangles.
            final int x = (int) ev.getX() + getScrollX();
            final int y = (int) ev.getY() + getScrollY();
            CellInfo info = new CellInfo();
            info.mOccupied = getOccupiedCells();
            info.screen = getScreen();
            final Rect frame = new Rect();
            // Children are tested from last to first, so the one drawn on top wins where views
            // overlap; invisible, gone and folder views are skipped.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child.getVisibility() == VISIBLE && !(child instanceof Folder)) {
                    child.getHitRect(frame);
                    if (frame.contains(x, y)) {
                        LayoutParams lp = (LayoutParams) child.getLayoutParams();
                        info.cell = child;
                        info.cellX = lp.cellX;
                        info.cellY = lp.cellY;
                        info.spanX = lp.cellHSpan;
                        info.spanY = lp.cellVSpan;
                        info.valid = true;
                        break;
                    }
                }
            }
            if (info.cell == null) {
                int[] cell = new int[2];
                pointToCell(x, y, cell);
                info.cellX = cell[0];
                info.cellY = cell[1];
                info.spanX = 1;
                info.spanY = 1;
                // A touch that hits no item is valid only if the cell it falls in is free.
                info.valid = info.isVacant(cell[0], cell[1], 1, 1);
            }
            setTag(info);
        }
        // Never intercepts, so the children still get the whole gesture.
        return false;
    }

    /**
     * The cell under (x, y), kept inside the grid.
     */
    void pointToCell(int x, int y, int[] result) {
        // The step is one cell plus one gap, as in onMeasure: with cells of 100 and a gap of 26, a
        // point 300 pixels into the grid is column 2, and points before or past the grid clamp to
        // the first or last cell.
        int column = (int) Math.floor((x - getGridLeft()) / (float) (mUsedCellWidth + mWidthGap));
        int row = (int) Math.floor((y - getGridTop()) / (float) (mUsedCellHeight + mHeightGap));
        result[0] = Math.max(0, Math.min(mCountX - 1, column));
        result[1] = Math.max(0, Math.min(mCountY - 1, row));
    }

    /**
     * The cell nearest to a view whose top-left corner is at (left, top).
     */
    void nearestCell(int left, int top, int[] result) {
        // The view's centre is used: a cell-sized view of 100 at left 180, with the grid starting
        // at 0 and a gap of 26, has its centre at 230, which is column 1.
        pointToCell(left + mUsedCellWidth / 2, top + mUsedCellHeight / 2, result);
    }

    /**
     * The area of the given cells, in this layout's coordinates.
     */
    void cellToRect(int cellX, int cellY, int spanX, int spanY, Rect result) {
        int left = getGridLeft() + cellX * (mUsedCellWidth + mWidthGap);
        int top = getGridTop() + cellY * (mUsedCellHeight + mHeightGap);
        result.set(left, top, left + spanX * mUsedCellWidth + (spanX - 1) * mWidthGap,
                top + spanY * mUsedCellHeight + (spanY - 1) * mHeightGap);
    }

    /**
     * The cells a widget of the given size in pixels needs, at least one and at most the grid.
     */
    public int[] rectToCell(int width, int height) {
        // Ceiling division by the configured, not the measured, cell size: 150 pixels with cells
        // of 100 needs 2 cells, and so does 200.
        int spanX = (width + mCellWidth - 1) / mCellWidth;
        int spanY = (height + mCellHeight - 1) / mCellHeight;
        return new int[] {
            Math.max(1, Math.min(mCountX, spanX)), Math.max(1, Math.min(mCountY, spanY))
        };
    }

    /**
     * Cells keep the configured size when it fits, and the space left over becomes gaps.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Each padding is taken along its own axis: in portrait the short axis runs across, in
        // landscape the long one does.
        int usableWidth = width - mShortAxisStartPadding - mShortAxisEndPadding;
        int usableHeight = height - mLongAxisStartPadding - mLongAxisEndPadding;
        if (!mPortrait) {
            usableWidth = width - mLongAxisStartPadding - mLongAxisEndPadding;
            usableHeight = height - mShortAxisStartPadding - mShortAxisEndPadding;
        }
        // A cell shrinks only when the grid cannot hold the configured size, and never below 1
        // pixel: 480 across with 4 columns of 100 keeps cells of 100, and the 80 spare pixels
        // become three gaps of 26, with 2 pixels lost to integer division.
        mUsedCellWidth = Math.max(1, Math.min(mCellWidth, usableWidth / mCountX));
        mUsedCellHeight = Math.max(1, Math.min(mCellHeight, usableHeight / mCountY));
        // A single column or row has no gaps, and any leftover space stays after the cells.
        mWidthGap = mCountX > 1 ? (usableWidth - mCountX * mUsedCellWidth) / (mCountX - 1) : 0;
        mHeightGap = mCountY > 1 ? (usableHeight - mCountY * mUsedCellHeight) / (mCountY - 1) : 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.setup(mUsedCellWidth, mUsedCellHeight, mWidthGap, mHeightGap, getGridLeft(), getGridTop());
            // setup overwrites each child's width and height, so a child always gets exactly the
            // size of its span.
            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children are not laid out.
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
            }
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Converted params keep only the size; the cell fields start at 0, 0 with spans of 1, and
        // the margins at 0.
        return new LayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}

/*
 * A horizontal pager of CellLayout screens, each laid out at i * width, which holds the desktop
 * items' views and is scrolled one screen at a time by touch, fling or method calls.
 * onInterceptTouchEvent decides when a horizontal move becomes a scroll. onTouchEvent then follows
 * the finger and picks the screen to snap to on release. snapToScreen starts the Scroller and
 * computeScroll plays it out, jumping back into range after a loop past either end. With looping,
 * the scroll may go up to one width past either end, where the active transition draws the wrapped
 * screen. As a drag source and drop target, it moves items between cells and screens and writes
 * their new places to the item facade.
 */
package com.huawei.launcher;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * The desktop: one CellLayout per screen, side by side, scrolled a screen at a time. While it
 * scrolls, the active workspace transition draws the wallpaper and the two screens in view.
 */
public class Workspace extends ViewGroup implements LauncherView, DragSource, DropTarget, DragScroller {
    /**
     * Marks that no snap is running; it lies far from any page a loop can reach (-1 to count).
     */
    private static final int INVALID_SCREEN = -1000;
    /**
     * Horizontal fling speed, in pixels per second, above which a release turns exactly one
     * screen, whatever the offset.
     */
    private static final int SNAP_VELOCITY = 1000;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /** Size of WallpaperController.ACTIVEWALLPAPER, read by the transitions. */
    public int mWallpaperWidth;
    public int mWallpaperHeight;

    private int mCurrentScreen;
    private int mDefaultScreen;
    /** Page a running snap ends on; past either end while looping. */
    private int mNextScreen = INVALID_SCREEN;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * REST until a move passes the touch slop; SCROLLING while the finger drives the scroll or a
     * new touch has caught a running snap.
     */
    private int mTouchState = TOUCH_STATE_REST;
    private final int mTouchSlop;
    private final int mMaximumVelocity;
    /**
     * Cleared once a move turns into a scroll and set again on each down; allowLongPress also
     * checks mLocked.
     */
    private boolean mAllowLongPress = true;
    /**
     * While set, touch events are not handled and do not scroll, and long presses are refused.
     */
    private boolean mLocked;

    /**
     * Kept so that screens built later in onCreate, and views added by addInScreen, get the same
     * listener.
     */
    private OnLongClickListener mLongClickListener;
    private DragController mDragger;
    /** The item being dragged from this workspace, with the cell and screen it came from. */
    private CellLayout.CellInfo mDragInfo;

    private final WorkspaceTransitions mWorkspaceTransitions = new WorkspaceTransitions();
    /** Page renderings reused by the flip transitions. */
    private Bitmap mLeftPage;
    private Bitmap mRightPage;
    /**
     * Output of findDropCell, shared by acceptDrop, estimateDropLocation and onDrop; each call
     * overwrites it.
     */
    private final int[] mTargetCell = new int[2];

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        setHapticFeedbackEnabled(false);
    }

    /**
     * Builds DESKTOP_SCREENS + 1 screens and shows the default one.
     */
    @Override
    public void onCreate() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The loop runs up to DESKTOP_SCREENS inclusive, so a setting of 4 builds five screens.
        for (int i = 0; i <= DesktopSettings.DESKTOP_SCREENS; i++) {
            CellLayout screen = (CellLayout) inflater.inflate(R.layout.workspace_screen, this, false);
            screen.setOnLongClickListener(mLongClickListener);
            addView(screen);
        }
        // Clamped to the screens that were built: a default of 9 with five screens gives 4, and a
        // negative default gives 0.
        mDefaultScreen = Math.max(0, Math.min(DesktopSettings.DESKTOP_DEFAULT, getChildCount() - 1));
        setCurrentScreen(mDefaultScreen);
    }

    @Override
    public void onDestroy() {
        // Only item views that are LauncherViews get the lifecycle call.
        for (View view : getItemViews()) {
            if (view instanceof LauncherView) {
                ((LauncherView) view).onDestroy();
            }
        }
    }

    @Override
    public void onPause() {
        for (View view : getItemViews()) {
            if (view instanceof LauncherView) {
                ((LauncherView) view).onPause();
            }
        }
    }

    /**
     * Replaces the item views with the stored desktop items. Open folders stay.
     */
    @Override
    public void onLoadData() {
        // getItemViews returns a new list, so removing views from their screens inside the loop
        // does not disturb it.
        for (View view : getItemViews()) {
            if (!(view instanceof Folder)) {
                // LauncherViews get onDestroy before they are detached from their screen.
                if (view instanceof LauncherView) {
                    ((LauncherView) view).onDestroy();
                }
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        // A copy, because a widget whose provider is gone removes itself while it is created.
        ArrayList<ItemInfo> items =
            new ArrayList<ItemInfo>(Launcher.getActiveInstance().getItemFacade().getItems().values());
        for (ItemInfo item : items) {
            // Only items in the desktop container go on screens; addInScreen places each at its
            // stored screen and cell.
            if (item.mContainer == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                addInScreen(item);
            }
        }
    }

    @Override
    public void onLoadDrawables() {
        for (View view : getItemViews()) {
            if (view instanceof LauncherView) {
                ((LauncherView) view).onLoadDrawables();
            }
        }
        invalidate();
    }

    /**
     * Collects the children of every screen into a new list, screen by screen. Open Folder views
     * are included, since they are added to screens as well.
     */
    private ArrayList<View> getItemViews() {
        ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup screen = (ViewGroup) getChildAt(i);
            for (int j = 0; j < screen.getChildCount(); j++) {
                views.add(screen.getChildAt(j));
            }
        }
        return views;
    }

    /**
     * Kept and handed to every screen and item view, since Launcher.onLongClick reads the
     * screen's CellInfo tag.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        mLongClickListener = l;
        for (int i = 0; i < getChildCount(); i++) {
            // Screens that already exist get the listener now; screens built later get it in
            // onCreate.
            getChildAt(i).setOnLongClickListener(l);
        }
    }

    @Override
    public void setDragger(DragController dragger) {
        mDragger = dragger;
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    /**
     * Shows the screen at once, without animation; before layout the scroll follows in onLayout.
     */
    public void setCurrentScreen(int currentScreen) {
        // Otherwise a running snap would keep scrolling toward its old target after the new screen
        // is set.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        // Clamped to 0..count-1 with no looping: 7 with five screens gives 4.
        mCurrentScreen = Math.max(0, Math.min(currentScreen, getChildCount() - 1));
        // Clears any pending loop jump so that computeScroll does not move the scroll again.
        mNextScreen = INVALID_SCREEN;
        // Before layout getWidth is 0, so this scrolls to 0; onLayout then scrolls to the screen's
        // place.
        scrollTo(mCurrentScreen * getWidth(), 0);
        NavigationFroyoDrawables.getInstance().setIndicatorLevel(mCurrentScreen);
        invalidate();
    }

    public void showDefaultScreen() {
        setCurrentScreen(mDefaultScreen);
    }

    public boolean isDefaultScreenShowing() {
        return mCurrentScreen == mDefaultScreen;
    }

    public void moveToDefaultScreen() {
        snapToScreen(mDefaultScreen);
    }

    /**
     * Scrolls to the screen. Past either end it goes on to the screen at the other end while
     * DesktopSettings.LOOP_ENABLED, and stops at the end otherwise.
     */
    void snapToScreen(int whichScreen) {
        final int count = getChildCount();
        if (DesktopSettings.LOOP_ENABLED) {
            // Looping allows one page past each end, -1 or count: with five screens, 9 becomes 5
            // and -3 becomes -1.
            whichScreen = Math.max(-1, Math.min(whichScreen, count));
        } else {
            whichScreen = Math.max(0, Math.min(whichScreen, count - 1));
        }
        mNextScreen = whichScreen;
        // Adding count before the modulo maps -1 to count-1 and count to 0 and leaves 0..count-1
        // unchanged, so the current screen and the indicator already show the screen the snap ends
        // on.
        mCurrentScreen = (whichScreen + count) % count;
        NavigationFroyoDrawables.getInstance().setIndicatorLevel(mCurrentScreen);
        // The distance from the current scroll to the target page's place. The duration is 2 ms
        // per pixel, so 240 pixels take 480 ms.
        final int delta = whichScreen * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        invalidate();
    }

    private void snapToDestination() {
        final int width = getWidth();
        // Rounds to the nearest page. With width 480, scrollX 250 gives floor(490/480) = 1, and
        // scrollX -250 gives floor(-10/480) = -1, a loop past the left end.
        snapToScreen((int) Math.floor((getScrollX() + width / 2.0f) / width));
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame moves the scroll and asks for another frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else if (mNextScreen != INVALID_SCREEN) {
            // After a loop past either end, the scroll jumps to the same screen's own place.
            mNextScreen = INVALID_SCREEN;
            // With five screens of width 480, a snap to page 5 ends at 2400 and then jumps to 0,
            // where screen 0 is laid out. For in-range snaps the scroll is already at this place.
            scrollTo(mCurrentScreen * getWidth(), 0);
        }
    }

    public void scrollLeft() {
        // Ignored while a snap runs, so repeated calls do not skip screens mid-animation.
        if (mScroller.isFinished()) {
            snapToScreen(mCurrentScreen - 1);
        }
    }

    public void scrollRight() {
        if (mScroller.isFinished()) {
            snapToScreen(mCurrentScreen + 1);
        }
    }

    public void lock() {
        mLocked = true;
    }

    public void unlock() {
        mLocked = false;
    }

    /**
     * No long press after a scroll started or while the workspace is locked.
     */
    public boolean allowLongPress() {
        return mAllowLongPress && !mLocked;
    }

    public void setAllowLongPress(boolean allowLongPress) {
        mAllowLongPress = allowLongPress;
    }

    public float getLastMotionY() {
        return mLastMotionY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every screen is measured at exactly the workspace's full size, so each screen is one
        // page wide.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childLeft = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final int childWidth = child.getMeasuredWidth();
            // Screens are laid side by side: screen i spans i*width to (i+1)*width.
            child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
            childLeft += childWidth;
        }
        // Only at rest is the scroll moved to the current screen's place, so a size change keeps
        // the same screen in view without interrupting a snap or a finger drag.
        if (mScroller.isFinished() && mTouchState == TOUCH_STATE_REST) {
            scrollTo(mCurrentScreen * (right - left), 0);
        }
    }

    private boolean isScrolling() {
        // True whenever the scroll is not exactly at the current screen's place: during a snap,
        // while the finger drags, and at a loop's end position before computeScroll jumps.
        return getScrollX() != mCurrentScreen * getWidth();
    }

    /**
     * The active transition draws the wallpaper, and both screens in view while scrolling. Without
     * one, the screens are drawn as laid out.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        WorkspaceTransition transition = mWorkspaceTransitions.getActiveTransition();
        if (transition != null) {
            canvas.save();
            // The canvas is in scrolled coordinates; shifting it by the scroll lets the background
            // draw from the view's own origin, fixed on screen.
            canvas.translate(getScrollX(), getScrollY());
            transition.drawBackground(canvas, this);
            canvas.restore();
            // At rest the children are drawn in the normal way even with a transition, so only the
            // background comes from it.
            if (isScrolling()) {
                transition.draw(canvas, this);
                return;
            }
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Draws one screen at its place in the strip; other indexes are ignored. The pages are drawn
     * directly, so the cache flags and the paint are not needed.
     */
    public void drawChild(Canvas canvas, int screen, boolean fromCache, boolean leftPage, Paint paint) {
        if (screen >= 0 && screen < getChildCount()) {
            // ViewGroup.drawChild places the screen at its laid-out left; the caller's canvas
            // translation moves it from there.
            drawChild(canvas, getChildAt(screen), getDrawingTime());
        }
    }

    private Bitmap renderPage(int screen, Bitmap page) {
        // The cached bitmap is reused while its size matches the view and is rebuilt after a
        // resize; before layout it is 1x1.
        if (page == null || page.getWidth() != getWidth() || page.getHeight() != getHeight()) {
            page = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        }
        // Cleared first, so an out-of-range screen gives a transparent page rather than the
        // previous rendering.
        page.eraseColor(Color.TRANSPARENT);
        if (screen >= 0 && screen < getChildCount()) {
            // View.draw paints the screen from its own origin, not from its place in the strip.
            getChildAt(screen).draw(new Canvas(page));
        }
        return page;
    }

    /**
     * Draws the screen over the whole view at scrollX and returns its rendering, which the flip
     * reveals under the turning page.
     */
    public Bitmap drawChildRight(Canvas canvas, int screen, boolean fromCache, boolean leftPage, Paint paint,
            int scrollX) {
        // Kept in mRightPage and returned, so the flip can use it as its bottom image.
        mRightPage = renderPage(screen, mRightPage);
        canvas.drawBitmap(mRightPage, scrollX, 0, paint);
        return mRightPage;
    }

    public void drawFlipAnimation(Canvas canvas, int screen, boolean fromCache, boolean leftPage, Paint paint,
            float interpolatedTime, int scrollX, Bitmap bottom, FlipAnimation animation) {
        mLeftPage = renderPage(screen, mLeftPage);
        // The turning page is a fresh rendering of this screen, drawn at scrollX so that it covers
        // the visible view.
        canvas.drawBitmap(animation.genFinalBitmap(interpolatedTime, paint, mLeftPage, bottom), scrollX, 0, paint);
    }

    public void drawFlipAnimation(Canvas canvas, int screen, boolean fromCache, boolean leftPage, Paint paint,
            float interpolatedTime, float percentageY, int scrollX, int scrollY, Bitmap bottom,
            FlipAnimation2 animation) {
        mLeftPage = renderPage(screen, mLeftPage);
        canvas.drawBitmap(animation.genFinalBitmap(interpolatedTime, percentageY, paint, mLeftPage, bottom),
                scrollX, 0, paint);
    }

    public WorkspaceTransitions getWorkspaceTransitions() {
        return mWorkspaceTransitions;
    }

    public void loadWallpaper() {
        Bitmap wallpaper = WallpaperController.ACTIVEWALLPAPER;
        // Both are zero when no static wallpaper is loaded.
        mWallpaperWidth = wallpaper == null ? 0 : wallpaper.getWidth();
        mWallpaperHeight = wallpaper == null ? 0 : wallpaper.getHeight();
        invalidate();
    }

    public boolean liveWallpaper() {
        // A live wallpaper is running when the wallpaper manager reports wallpaper info;
        // NormalTransition then skips the bitmap.
        return WallpaperManager.getInstance(getContext()).getWallpaperInfo() != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Once scrolling, moves are taken without being checked again, so the screen's children no
        // longer receive them.
        if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
            return true;
        }
        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mLastMotionY = y;
                mAllowLongPress = true;
                // A down during a running snap goes straight to SCROLLING, so the workspace takes
                // the touch and the finger catches the page.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastMotionY = y;
                // Only horizontal travel beyond the slop counts; vertical moves just update
                // mLastMotionY. A locked workspace never starts scrolling here.
                if (!mLocked && Math.abs(x - mLastMotionX) > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                    // The reference point moves to where the slop was crossed, so the page does
                    // not jump by the slop distance.
                    mLastMotionX = x;
                    mAllowLongPress = false;
                    // Cancels the screen's pending long press now that the touch has become a
                    // scroll.
                    getChildAt(mCurrentScreen).cancelLongPress();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                break;
        }
        // Returning true intercepts, so later events go to onTouchEvent instead of the screen.
        return mTouchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While locked, the event is not handled and no velocity is tracked.
        if (mLocked) {
            return false;
        }
        if (mVelocityTracker == null) {
            // Created on the first event and recycled on up; a cancel keeps it for the next
            // gesture.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        final float x = ev.getX();
        mLastMotionY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    // A touch stops a running snap where it is; the scroll rests between pages
                    // until the release snaps again.
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Repeats the slop test for moves that onInterceptTouchEvent has not already
                // marked as scrolling.
                if (mTouchState != TOUCH_STATE_SCROLLING && Math.abs(x - mLastMotionX) > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                    mLastMotionX = x;
                    mAllowLongPress = false;
                }
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    final int width = getWidth();
                    final int count = getChildCount();
                    // Looping lets the drag go one width past each end: with five screens of 480
                    // the scroll stays within -480..2400, and without looping within 0..1920.
                    final int min = DesktopSettings.LOOP_ENABLED ? -width : 0;
                    final int max = DesktopSettings.LOOP_ENABLED ? count * width : (count - 1) * width;
                    // A finger moving right (x growing) gives a negative delta, which scrolls
                    // toward lower screens.
                    final int deltaX = (int) (mLastMotionX - x);
                    mLastMotionX = x;
                    scrollTo(Math.max(min, Math.min(max, getScrollX() + deltaX)), 0);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // Velocity in pixels per second, capped at the platform's maximum fling speed.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    final float velocityX = mVelocityTracker.getXVelocity();
                    // A fast fling right goes to the previous screen and a fast fling left to the
                    // next one, counted from mCurrentScreen, not from where the scroll rests.
                    if (velocityX > SNAP_VELOCITY) {
                        snapToScreen(mCurrentScreen - 1);
                    } else if (velocityX < -SNAP_VELOCITY) {
                        snapToScreen(mCurrentScreen + 1);
                    } else {
                        // A slow release snaps to whichever page covers more of the view.
                        snapToDestination();
                    }
                }
                // Reset after every up, even a plain tap, so the next down starts from rest.
                mTouchState = TOUCH_STATE_REST;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                break;
        }
        return true;
    }

    /**
     * Places the item's view at its screen and cell; items without a view are skipped.
     */
    public void addInScreen(ItemInfo info) {
        View view = info.createDefaultView();
        if (view != null) {
            // Uses the item's stored screen and cell; the overload below drops the view without
            // error if the screen is out of range.
            addInScreen(view, info.mScreen, info.mDimensions.mCellX, info.mDimensions.mCellY,
                    info.mDimensions.mSpanX, info.mDimensions.mSpanY);
        }
    }

    /**
     * A Folder overlays the screen and takes no cell; any other view gets the long-click listener.
     */
    public void addInScreen(View child, int screen, int x, int y, int spanX, int spanY) {
        // Views for screens that do not exist are not added, and no error is raised.
        if (screen < 0 || screen >= getChildCount()) {
            return;
        }
        CellLayout group = (CellLayout) getChildAt(screen);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // Existing CellLayout params are reused and updated in place; any other params are
        // replaced by full-size ones, whose cell fields are set below.
        CellLayout.LayoutParams lp = params instanceof CellLayout.LayoutParams
            ? (CellLayout.LayoutParams) params
            : new CellLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        lp.cellX = x;
        lp.cellY = y;
        lp.cellHSpan = spanX;
        lp.cellVSpan = spanY;
        group.addView(child, lp);
        // Folders keep their own long-click handling.
        if (!(child instanceof Folder)) {
            child.setOnLongClickListener(mLongClickListener);
        }
    }

    /**
     * The current screen's first free cell; valid is false when the screen is full.
     */
    public CellLayout.CellInfo findAllVacantCells(boolean[] occupied) {
        return ((CellLayout) getChildAt(mCurrentScreen)).findAllVacantCells(occupied);
    }

    public Folder getOpenFolder() {
        for (View view : getItemViews()) {
            if (view instanceof Folder) {
                return (Folder) view;
            }
        }
        return null;
    }

    public Folder getFolderForTag(Object tag) {
        for (View view : getItemViews()) {
            // Matches by identity of the folder's info, not by equals.
            if (view instanceof Folder && ((Folder) view).getInfo() == tag) {
                return (Folder) view;
            }
        }
        return null;
    }

    public View getViewForTag(Object tag) {
        for (View view : getItemViews()) {
            // Compares tags by identity; the first match, going through the screens in order,
            // wins.
            if (view.getTag() == tag) {
                return view;
            }
        }
        return null;
    }

    public int getScreenForView(View v) {
        // Climbs the parent chain. When the parent is this workspace, v is the screen holding the
        // original view, so its child index is the screen number. Views outside the workspace give
        // -1.
        for (ViewParent parent = v.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == this) {
                return indexOfChild(v);
            }
            v = (View) parent;
        }
        return -1;
    }

    /**
     * Starts dragging the item's view; its cell counts as free until the drop.
     */
    public void startDrag(CellLayout.CellInfo cellInfo) {
        View child = cellInfo.cell;
        // Outside touch mode nothing is dragged.
        if (!child.isInTouchMode()) {
            return;
        }
        mDragInfo = cellInfo;
        // Records the origin screen so that onDrop can tell whether the item moved.
        mDragInfo.screen = mCurrentScreen;
        mDragger.startDrag(child, this, child.getTag(), DragController.DRAG_ACTION_MOVE);
        // Hidden rather than removed, so the view keeps its parent and cell until the drop is
        // resolved.
        child.setVisibility(View.GONE);
        invalidate();
    }

    /**
     * A view that went to another target leaves the desktop; a refused drop puts it back.
     */
    @Override
    public void onDropCompleted(View target, boolean success) {
        // Null when the drag did not start here.
        if (mDragInfo == null) {
            return;
        }
        View cell = mDragInfo.cell;
        // A refused drop shows the hidden view again in its old cell. A drop accepted by another
        // target detaches the view from its screen. A drop accepted here is left to onDrop.
        if (!success) {
            cell.setVisibility(View.VISIBLE);
        } else if (target != this) {
            ((ViewGroup) cell.getParent()).removeView(cell);
        }
        // Cleared so that a later onDropCompleted with no drag from here is ignored.
        mDragInfo = null;
    }

    private ItemInfo.ItemDimension getDimensions(Object dragInfo) {
        return ((ItemInfo) dragInfo).mDimensions;
    }

    /**
     * The cell the dragged item would take: the nearest to its top-left corner on this screen.
     */
    private CellLayout findDropCell(int x, int y, int xOffset, int yOffset) {
        CellLayout layout = (CellLayout) getChildAt(mCurrentScreen);
        // The grab offset is removed to get the item's top-left corner, then the screen's left and
        // top are subtracted to make it relative to that screen; the nearest cell lands in
        // mTargetCell.
        layout.nearestCell(x - xOffset - layout.getLeft(), y - yOffset - layout.getTop(), mTargetCell);
        return layout;
    }

    /**
     * Only a drop whose cells are all free is taken.
     */
    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        CellLayout layout = findDropCell(x, y, xOffset, yOffset);
        ItemInfo.ItemDimension dimensions = getDimensions(dragInfo);
        CellLayout.CellInfo cells = layout.findAllVacantCells(null);
        // Checks the whole span from the target cell: a 2x2 item at (3,3) needs cells 3..4 free on
        // both axes.
        return cells.isVacant(mTargetCell[0], mTargetCell[1], dimensions.mSpanX, dimensions.mSpanY);
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo,
            Rect recycle) {
        CellLayout layout = findDropCell(x, y, xOffset, yOffset);
        ItemInfo.ItemDimension dimensions = getDimensions(dragInfo);
        // Fills the caller's rect when one is given, so repeated drag frames need no new Rect.
        Rect rect = recycle != null ? recycle : new Rect();
        layout.cellToRect(mTargetCell[0], mTargetCell[1], dimensions.mSpanX, dimensions.mSpanY, rect);
        // Converts from screen-relative to workspace coordinates.
        rect.offset(layout.getLeft(), layout.getTop());
        return rect;
    }

    /**
     * Moves a desktop item to the cell, or makes an item from elsewhere a desktop item there. A
     * desktop item dropped back on its own cell opens the item menu.
     */
    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        CellLayout layout = findDropCell(x, y, xOffset, yOffset);
        ItemInfo info = (ItemInfo) dragInfo;
        CellLayout.CellInfo cellInfo = new CellLayout.CellInfo();
        cellInfo.screen = mCurrentScreen;
        cellInfo.cellX = mTargetCell[0];
        cellInfo.cellY = mTargetCell[1];
        Launcher launcher = Launcher.getActiveInstance();
        if (source == this) {
            View view = mDragInfo.cell;
            // Compared against the origin recorded in startDrag.
            boolean moved = mDragInfo.screen != mCurrentScreen || mDragInfo.cellX != cellInfo.cellX
                || mDragInfo.cellY != cellInfo.cellY;
            // A drop on another screen moves the view to that screen's layout; on the same screen
            // it stays in its layout and only its cell changes.
            if (view.getParent() != layout) {
                ((ViewGroup) view.getParent()).removeView(view);
                // Added without params, so the view keeps its own CellLayout params, which are
                // updated below.
                layout.addView(view);
            }
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
            lp.cellX = cellInfo.cellX;
            lp.cellY = cellInfo.cellY;
            view.setVisibility(View.VISIBLE);
            // Lays the screen out again so that the new cell takes effect.
            layout.requestLayout();
            if (moved) {
                info.setCellInfo(cellInfo);
                // Only a real move is written to storage.
                launcher.getItemFacade().updateItem(info);
            } else {
                // Dropped back on its own cell, the drag counts as a press and opens the item menu
                // for this item.
                LauncherApplication.getInstance().setContextItem(info);
                launcher.startActivity(new Intent(launcher, DialogContext.class));
            }
        } else {
            // From another source, the item takes this screen and cell; id 0 means it has no
            // stored row yet.
            info.setCellInfo(cellInfo);
            if (info.mId == 0) {
                // insertItem's result replaces info, so the view is built from what the facade
                // returns.
                info = launcher.getItemFacade().insertItem(info);
            } else {
                launcher.getItemFacade().updateItem(info);
            }
            // A new view is made from the item; the source's view is not reused here.
            addInScreen(info);
        }
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }
}

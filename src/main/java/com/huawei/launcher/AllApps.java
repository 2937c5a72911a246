/*
 * Hosts the drawer pages as children laid out one screen-width apart and moves between them by
 * scrolling this group horizontally, either following a drag or animating with a Scroller toward a
 * page. onCreate must run first to make the pages and pick the start page, then onLoadData fills
 * them; setHomeButton must come before open and close, which use the button. mCurrentScreen is the
 * page the scroll rests on: touch handling, layout, drawing and focus all read it, and only
 * onCreate and snapToScreen change it. Edit mode and the all-icons flag are kept here and
 * consulted by each page.
 */
package com.huawei.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * The application drawer: MenuSettings.MENU_SCREENS pages of AllAppsGridView side by side. While
 * the pages scroll, the menu transition named by AppearanceSettings.ACTIVE_MENU_TRANSITION draws
 * them.
 */
public class AllApps extends android.view.ViewGroup implements LauncherView {
    /**
     * Fling speed in pixels per second, matching computeCurrentVelocity(1000) below; above it a
     * release turns the page however far it was dragged.
     */
    private static final int SNAP_VELOCITY = 1000;

    private final MenuTransition[] mTransitions = { new MenuNormalTransition(), new MenuFastCubeTransition() };
    private ImageView mHomeButton;
    private int mCurrentScreen;
    private boolean mEditing;
    private boolean mAllIconsShowing;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private float mLastMotionX;
    /**
     * True from the moment a horizontal drag is recognised, or a touch lands while a snap is still
     * animating, until the finger lifts; while true this group takes the touch events from the
     * grid pages.
     */
    private boolean mScrolling;
    private final int mTouchSlop;

    public AllApps(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The button that closes the drawer; it shows only while the drawer is open.
     */
    public void setHomeButton(ImageView homeButton) {
        mHomeButton = homeButton;
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Launcher.getActiveInstance().closeAllApplications();
            }
        });
    }

    @Override
    public void onCreate() {
        DragController dragger =
            ((ViewController) Launcher.getActiveInstance().getController(Controller.VIEW_CONTROLLER)).getDragLayer();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // At least one page is made even when the setting is zero or negative, and the start page
        // is clamped to the pages made, so a default of 5 with 3 pages starts on page 2.
        int pages = Math.max(1, MenuSettings.MENU_SCREENS);
        for (int i = 0; i < pages; i++) {
            AllAppsGridView page = (AllAppsGridView) inflater.inflate(R.layout.all_apps_grid, this, false);
            page.setDragger(dragger);
            addView(page);
        }
        mCurrentScreen = Math.max(0, Math.min(MenuSettings.MENU_DEFAULT, pages - 1));
    }

    @Override
    public void onPause() {
        closedialogs();
    }

    @Override
    public void onDestroy() {
        closedialogs();
    }

    private void closedialogs() {
        for (int i = 0; i < getChildCount(); i++) {
            ((AllAppsGridView) getChildAt(i)).closedialog();
        }
    }

    /**
     * Spreads a copy of the application list evenly over the pages.
     */
    @Override
    public void onLoadData() {
        ArrayList<ApplicationInfo> apps =
            new ArrayList<ApplicationInfo>(Launcher.getActiveInstance().getApplicationFacade().getApplications());
        int pages = getChildCount();
        // Ceiling division so no app is left over: 10 apps on 3 pages gives 4 per page, split as
        // 0-4, 4-8 and 8-10, while 2 apps on 3 pages leaves the last page the empty range 2-2.
        int perPage = (apps.size() + pages - 1) / pages;
        for (int i = 0; i < pages; i++) {
            int from = Math.min(apps.size(), i * perPage);
            int to = Math.min(apps.size(), from + perPage);
            AllAppsGridView page = (AllAppsGridView) getChildAt(i);
            // Each page gets its own list copied from the sublist, so changes to one adapter's
            // list reach neither the other pages nor the full list.
            page.setAdapter(new ApplicationsAdapter(getContext(), new ArrayList<ApplicationInfo>(apps.subList(from, to))));
            refilter(page);
        }
    }

    /**
     * Unless all icons show, only the apps whose visibility is "true" stay in the page.
     */
    void refilter(AllAppsGridView page) {
        ApplicationsAdapter adapter = (ApplicationsAdapter) page.getAdapter();
        // Null is passed when all icons show and the string "true" otherwise; the page is the
        // listener told when filtering finishes.
        adapter.getFilter().filter(mAllIconsShowing ? null : Boolean.toString(true), page.getFilter());
    }

    @Override
    public void onLoadDrawables() {
        Theme theme = ThemeHandler.SELECTED_THEME;
        setBackgroundDrawable(theme.getDrawable(theme.mGUI.Menu.DrawableNormal, getContext()));
        for (int i = 0; i < getChildCount(); i++) {
            ((AllAppsGridView) getChildAt(i)).invalidateViews();
        }
    }

    public void open(boolean animated) {
        Workspace workspace =
            ((ViewController) Launcher.getActiveInstance().getController(Controller.VIEW_CONTROLLER)).getWorkspace();
        setVisibility(VISIBLE);
        workspace.setVisibility(INVISIBLE);
        mHomeButton.setVisibility(VISIBLE);
        if (animated) {
            startAnimation(AnimationHelper.getFadeInAnimation(this));
        }
        getChildAt(mCurrentScreen).requestFocus();
    }

    public void close(boolean animated) {
        Workspace workspace =
            ((ViewController) Launcher.getActiveInstance().getController(Controller.VIEW_CONTROLLER)).getWorkspace();
        setVisibility(GONE);
        mHomeButton.setVisibility(GONE);
        workspace.setVisibility(VISIBLE);
        if (animated) {
            workspace.startAnimation(AnimationHelper.getFadeInAnimation(workspace));
        }
    }

    public boolean isOpened() {
        return getVisibility() == VISIBLE;
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    public boolean isEditing() {
        return mEditing;
    }

    /**
     * Turns the edit mode, in which a tap offers to hide or show the app, on or off.
     */
    public void editCurrentScreen() {
        mEditing = !mEditing;
    }

    public boolean isAllAppIconsShowing() {
        return mAllIconsShowing;
    }

    /**
     * Switches between showing the visible apps only and showing all apps.
     */
    public void hideOrshowIcons() {
        mAllIconsShowing = !mAllIconsShowing;
        for (int i = 0; i < getChildCount(); i++) {
            refilter((AllAppsGridView) getChildAt(i));
        }
    }

    public void setFocus() {
        getChildAt(mCurrentScreen).requestFocus();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // The scroll is reset to the current page only when no animation or drag is running, so a
        // relayout during a swipe does not make the pages jump.
        if (mScroller.isFinished() && !mScrolling) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    /**
     * Returns null when no transition's name matches, and the pages are then drawn the ordinary
     * way.
     */
    private MenuTransition getActiveTransition() {
        for (MenuTransition transition : mTransitions) {
            if (transition.getName().equals(AppearanceSettings.ACTIVE_MENU_TRANSITION)) {
                return transition;
            }
        }
        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        MenuTransition transition = getActiveTransition();
        // A transition draws only while the scroll lies between pages: with a width of 480 and
        // page 1 current, a scroll of 480 draws normally and 600 goes through the transition.
        if (transition != null && getScrollX() != mCurrentScreen * getWidth()) {
            transition.draw(canvas, this);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * Draws one page at its place; other indexes are ignored.
     */
    public void drawChild(Canvas canvas, int screen, boolean fromCache, boolean leftPage, android.graphics.Paint paint) {
        if (screen >= 0 && screen < getChildCount()) {
            drawChild(canvas, getChildAt(screen), getDrawingTime());
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves the scroll to the Scroller's position and asks for another frame until
        // the animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    private void snapToScreen(int whichScreen) {
        // The target is clamped to the existing pages, and the duration grows at 2 ms per pixel,
        // so a scroll of 240 pixels takes 480 ms.
        mCurrentScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        final int delta = mCurrentScreen * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                // A touch landing while a snap is still animating is taken at once, so the moving
                // pages can be caught.
                mScrolling = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // A horizontal move beyond the touch slop starts a drag only when there is more
                // than one page; the last position is reset here so the drag starts without a
                // jump.
                if (getChildCount() > 1 && Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                    mScrolling = true;
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mScrolling = false;
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent and cancels it for the grid
        // page under the finger.
        return mScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        final float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mScrolling) {
                    int max = (getChildCount() - 1) * getWidth();
                    // The scroll follows the finger, clamped between the first and the last page,
                    // so a drag never shows space past either end.
                    scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (mLastMotionX - x))), 0);
                    mLastMotionX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                final float velocityX = mVelocityTracker.getXVelocity();
                // A positive velocity is a finger moving right, which brings in the previous page.
                if (velocityX > SNAP_VELOCITY) {
                    snapToScreen(mCurrentScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY) {
                    snapToScreen(mCurrentScreen + 1);
                } else {
                    // Otherwise the page whose half the scroll has passed: with a width of 480, a
                    // scroll of 700 gives (700 + 240) / 480 = 1 and 730 gives 2; the max keeps a
                    // zero width from dividing by zero.
                    snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
                }
                mScrolling = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }
}

/*
 * Horizontal or vertical bar of three toolbar buttons and two preview images that also reacts to
 * drags. onCreate must run first: it fetches the view controller, finds the children, tags them,
 * registers the center button and this bar as drag listeners, and binds actions. Nothing is drawn
 * and touches are swallowed until onLoadDrawables loads the themed background and sets mLoaded.
 * While a drag runs, the side buttons hide and the center button loses its background; onDragEnd
 * restores both. Each layout pass pushes the workspace's current screen to the shared navigation
 * indicators.
 */
package com.huawei.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ToolFroyo extends LinearLayout implements
		LauncherView, DragController.DragListener {

	/**
	 * Identifier this bar reports through getDragListenerId.
	 */
	private static final int ID_TOOLFROYO = 529;
	/**
	 * These tags are set on the child views in onCreate.
	 */
	public static final String TAG_CENTER = "FroyoCenter";
	public static final String TAG_LEFT = "FroyoLeft";
	public static final String TAG_PREVIEW_LEFT = "PreviewLeft";
	public static final String TAG_PREVIEW_RIGHT = "PreviewRight";
	public static final String TAG_RIGHT = "FroyoRight";
	/**
	 * Number of square slots of the button_bar_height dimension used to center the buttons in
	 * onMeasure.
	 */
	private static final int CHILD_NUMBER = 5;

	private Drawable mBackgroundDrawable;
	private ToolbarButton mButtonLeft;
	private ToolbarButton mButtonRight;
	private ToolbarButton mButtonCenter;
	private boolean mLoaded;
	private NavigationFroyoDrawables mNavigationFroyoDrawables;
	private ToolbarActions mToolbarActions;
	private ImageView mPreviewLeft;
	private ImageView mPreviewRight;
	private Drawable mNext;
	private Drawable mPrevious;
	private ViewController mViewController;
	private boolean mStateDragging = false;
	/**
	 * Center button background saved by onDragStart and put back by onDragEnd.
	 */
	private Drawable mCenterBg;

	public ToolFroyo(Context context) {
		super(context);
		init();
	}

	public ToolFroyo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mLoaded = false;
		mToolbarActions = new ToolbarActions();
		mNavigationFroyoDrawables = NavigationFroyoDrawables.getInstance();
	}

	/**
	 * Needs the views that onCreate finds; called at the end of onCreate.
	 */
	public void loadActions() {
		// Preview images for Left & Right action
		mPrevious = mPreviewLeft.getDrawable();
		mNext = mPreviewRight.getDrawable();
		mNavigationFroyoDrawables.setIndicators(mPrevious, mNext);

		// Normal and drop actions for Left & Right & Center buttons
		mButtonLeft.setNormalAction(mToolbarActions
				.getToolbarAction(ToolbarSettings.ACTION_LEFT));
		mButtonLeft.setDropAction(null);
		mButtonRight.setNormalAction(mToolbarActions
				.getToolbarAction(ToolbarSettings.ACTION_RIGHT));
		mButtonRight.setDropAction(null);
		// The center button opens the menu on a click and runs the Delete action when something is
		// dropped on it; the side buttons accept no drops.
		mButtonCenter.setNormalAction(new ActionMenu());
		mButtonCenter.setDropAction(mToolbarActions.getToolbarAction("Delete"));
		this.invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Before onLoadDrawables has run, neither the background nor the children are drawn.
		if (mLoaded) {
			if (mStateDragging) {
				// During a drag a transparent drawable is painted in place of the themed
				// background.
				Drawable draggingBack = getResources().getDrawable(
						android.R.color.transparent);
				draggingBack.setBounds(0, 0, getWidth(), getHeight());
				draggingBack.draw(canvas);
			} else if (mBackgroundDrawable != null) {
				mBackgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
				mBackgroundDrawable.draw(canvas);
			}

			super.dispatchDraw(canvas);
		}
	}

	public ToolbarActions getActions() {
		return this.mToolbarActions;
	}

	public void onCreate() {
		// The controller gives access to the drag layer used below and to the workspace read in
		// onLayout.
		mViewController = (ViewController) Launcher.getActiveInstance()
				.getController(Controller.VIEW_CONTROLLER);
		mToolbarActions.load();

		mPreviewLeft = this.findViewById(R.id.toolfroyo_preview_left);
		mPreviewLeft.setTag(TAG_PREVIEW_LEFT);

		mPreviewRight = this.findViewById(R.id.toolfroyo_preview_right);
		mPreviewRight.setTag(TAG_PREVIEW_RIGHT);

		mButtonLeft = this.findViewById(R.id.toolfroyo_left);
		mButtonLeft.setTag(TAG_LEFT);

		mButtonRight = this.findViewById(R.id.toolfroyo_right);
		mButtonRight.setTag(TAG_RIGHT);

		mButtonCenter = this.findViewById(R.id.toolfroyo_center);
		mButtonCenter.setTag(TAG_CENTER);

		DragLayer dragLayer = mViewController.getDragLayer();
		// Both the center button, as a drop target, and this bar, for drag start and end, listen
		// to the drag layer.
		dragLayer.addDragListener(mButtonCenter);
		dragLayer.addDragListener(this);

		loadActions();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int orientation = getOrientation();
		// Each slot is a square of this dimension along the bar's axis.
		float buttonbarWidth = getResources()
				.getDimension(R.dimen.button_bar_height);
		float buttonbarTotalWidth = buttonbarWidth
				* CHILD_NUMBER;

		LayoutParams lpleft = new LayoutParams((int) buttonbarWidth, (int) buttonbarWidth);
		LayoutParams lpright = new LayoutParams((int) buttonbarWidth, (int) buttonbarWidth);

		float margin;
		// Margins split the spare length evenly before the first and after the last button; with a
		// height of 800 and a slot of 60, margin is (800 - 300) / 2 = 250.
		if (orientation == LinearLayout.VERTICAL) {
			// getHeight and getWidth give the size from the previous layout, so on the first pass
			// they are 0, margin is negative and the layout params are left untouched.
			int height = getHeight();
			margin = (height - buttonbarTotalWidth) / 2.0f;

			if (margin > 0) {
				lpleft.setMargins(0, (int) margin, 0, 0);
				mButtonLeft.setLayoutParams(lpleft);

				lpright.setMargins(0, 0, 0, (int) margin);
				mButtonRight.setLayoutParams(lpright);
			}
		} else {
			int width = getWidth();
			margin = (width - buttonbarTotalWidth) / 2.0f;

			if (margin > 0) {
				lpleft.setMargins((int) margin, 0, 0, 0);
				mButtonLeft.setLayoutParams(lpleft);

				lpright.setMargins(0, 0, (int) margin, 0);
				mButtonRight.setLayoutParams(lpright);
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout can run before onCreate, so the controller is fetched here if still unset.
		if (mViewController == null) {
			mViewController = (ViewController) Launcher.getActiveInstance()
					.getController(Controller.VIEW_CONTROLLER);
		}
		int currentScreen = mViewController.getWorkspace().getCurrentScreen();

		// Keeps the preview indicators in step with the workspace's current screen.
		mNavigationFroyoDrawables.setIndicatorLevel(currentScreen);
		super.onLayout(changed, l, t, r, b);
	}

	public void onDestroy() {
		// Empties the action map shared with the buttons; the selectable list is left as is.
		this.mToolbarActions.mActions.clear();

		// Any exception while unregistering is ignored, so destroy never throws from here.
		try {
			if (mViewController == null) {
				mViewController = (ViewController) Launcher
						.getActiveInstance().getController(
								Controller.VIEW_CONTROLLER);
			}

			DragLayer layer = mViewController.getDragLayer();
			layer.removeDragListener(this.mButtonCenter);
			layer.removeDragListener(this);
		} catch (Exception e) {
		}
	}

	public void onLoadData() {
	}

	public void onLoadDrawables() {
		Theme theme = ThemeHandler.SELECTED_THEME;

		// Orientation 0 selects the normal toolbar background, any other value the landscape one.
		if (ActivityController.SCREEN_ORIENTATION == 0) {
			mBackgroundDrawable = theme.getDrawable(
					theme.mGUI.Toolbar.DrawableNormal, getContext());
		} else {
			mBackgroundDrawable = theme
					.getDrawable(theme.mGUI.Toolbar.DrawableLandscapeNormal,
							getContext());
		}

		// The buttons exist only after onCreate, so each is reloaded only if already found.
		if (mButtonLeft != null) {
			mButtonLeft.onLoadDrawables();
		}
		if (mButtonRight != null) {
			mButtonRight.onLoadDrawables();
		}
		if (mButtonCenter != null) {
			mButtonCenter.onLoadDrawables();
		}
		this.invalidate();
		// Set last, so drawing and touch handling start only once the drawables are ready.
		this.mLoaded = true;
	}

	public void onPause() {
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (!mLoaded) {
			// Returning true consumes touches while the bar is not yet loaded.
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public int getDragListenerId() {
		return ID_TOOLFROYO;
	}

	@Override
	public void onDragEnd() {
		mStateDragging = false;
		mButtonLeft.setVisibility(View.VISIBLE);
		mButtonRight.setVisibility(View.VISIBLE);
		mButtonCenter.setBackgroundDrawable(mCenterBg);
	}

	@Override
	public void onDragStart(View view, DragSource source, Object info,
			int dragAction) {
		// The flag makes dispatchDraw paint the transparent background; INVISIBLE hides the side
		// buttons but keeps their space in the layout.
		mStateDragging = true;
		mButtonLeft.setVisibility(View.INVISIBLE);
		mButtonRight.setVisibility(View.INVISIBLE);
		mCenterBg = mButtonCenter.getBackground();
		mButtonCenter.setBackgroundDrawable(null);
	}
}

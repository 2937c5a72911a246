/*
 * Frame-based toolbar with left, right and center buttons whose actions come from its own
 * ToolbarActions. onCreate must run first: it loads the actions, finds and tags the buttons,
 * registers the right button with the drag layer and binds actions. Drawing and touches stay off
 * until onLoadDrawables loads the themed background and sets mLoaded.
 */
package com.huawei.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class Toolbar extends FrameLayout implements LauncherView {

	private Drawable mBackgroundDrawable;
	private ToolbarButton mButtonLeft;
	private ToolbarButton mButtonRight;
	private ToolbarButton mButtonCenter;
	private boolean mLoaded = false;
	private ToolbarActions mToolbarActions = new ToolbarActions();
	private ViewController mViewController;

	public Toolbar(Context context) {
		super(context);
	}

	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Needs the buttons found in onCreate.
	 */
	public void loadActions() {
		// For one particular theme version string, the left button runs the action registered
		// under ActionPreview's name instead of the left setting.
		if (ThemeHandler.SELECTED_THEME.mVersion
				.equals("com.rogro.GDE.THEME.2")) {
			ActionPreview preview = new ActionPreview();
			mButtonLeft.setNormalAction(mToolbarActions.getToolbarAction(preview
					.getName()));
		} else {
			mButtonLeft.setNormalAction(mToolbarActions
					.getToolbarAction(ToolbarSettings.ACTION_LEFT));
		}

		mButtonLeft.setDropAction(null);
		mButtonRight.setNormalAction(mToolbarActions
				.getToolbarAction(ToolbarSettings.ACTION_RIGHT));
		// The right button is the drop target here and deletes what is dropped on it, matching its
		// registration as a drag listener in onCreate.
		mButtonRight.setDropAction(mToolbarActions.getToolbarAction("Delete"));
		mButtonCenter.setNormalAction(new ActionMenu());
		mButtonCenter.setDropAction(null);
		this.invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Before onLoadDrawables has run, neither background nor children are drawn.
		if (this.mLoaded) {
			if (this.mBackgroundDrawable != null) {
				this.mBackgroundDrawable.setBounds(0, 0, getWidth(),
						getHeight());
				this.mBackgroundDrawable.draw(canvas);
			}

			super.dispatchDraw(canvas);
		}
	}

	public ToolbarActions getActions() {
		return this.mToolbarActions;
	}

	public void onCreate() {
		mViewController = (ViewController) Launcher.getActiveInstance()
				.getController(Controller.VIEW_CONTROLLER);

		this.mToolbarActions.load();
		this.mButtonLeft = findViewById(R.id.toolbar_left);
		this.mButtonLeft.setTag("Left");
		this.mButtonRight = findViewById(R.id.toolbar_right);
		this.mButtonRight.setTag("Right");
		// The center button gets no tag, unlike the side buttons.
		this.mButtonCenter = findViewById(R.id.toolbar_center);
		DragLayer layer = mViewController.getDragLayer();
		layer.addDragListener(this.mButtonRight);

		loadActions();
	}

	public void onDestroy() {
		this.mToolbarActions.mActions.clear();

		// The controller is fetched again, and any exception is ignored so destroy never throws
		// from here.
		try {
			mViewController = (ViewController) Launcher.getActiveInstance()
					.getController(Controller.VIEW_CONTROLLER);
			DragLayer layer = mViewController.getDragLayer();
			layer.removeDragListener(this.mButtonRight);
		} catch (Exception e) {
		}
	}

	public void onLoadData() {
	}

	public void onLoadDrawables() {
		Theme theme = ThemeHandler.SELECTED_THEME;

		// Orientation 0 selects the normal background, any other value the landscape one.
		if (ActivityController.SCREEN_ORIENTATION == 0) {
			this.mBackgroundDrawable = theme.getDrawable(
					theme.mGUI.Toolbar.DrawableNormal, getContext());
		} else {
			this.mBackgroundDrawable = theme.getDrawable(
					theme.mGUI.Toolbar.DrawableLandscapeNormal, getContext());
		}

		if (this.mButtonLeft != null) {
			this.mButtonLeft.onLoadDrawables();
		}
		if (this.mButtonRight != null) {
			this.mButtonRight.onLoadDrawables();
		}
		if (this.mButtonCenter != null) {
			this.mButtonCenter.onLoadDrawables();
		}
		this.invalidate();
		// Set last, so drawing and touch handling start only once the drawables are ready.
		this.mLoaded = true;
	}

	public void onPause() {
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (!this.mLoaded) {
			// Returning true consumes touches until loaded.
			return true;
		}
		return super.onTouchEvent(event);
	}

}

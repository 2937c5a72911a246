/*
 * A folder panel that lists the applications stored in one folder and lets the user launch them,
 * drag them out, drop new ones in or rename the folder. load must run first: it creates the
 * ContainerFacade and wires the themed list, selector and title button. bind then stores the
 * FolderInfo, and onOpen asks the facade to load the applications for CONTAINER_FOLDER and the
 * folder's id before installing the facade's adapter. Drops reassign an ApplicationInfo to this
 * folder, persist it through the item facade and reload the list the same way. Tapping the title
 * closes the folder; long-pressing it also opens the rename dialog.
 */
package com.huawei.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class Folder extends LinearLayout implements DragSource, OnItemLongClickListener, OnItemClickListener, OnClickListener, OnLongClickListener, DropTarget {
	protected AbsListView mContent;
	/**
	 * Set by bind; onOpen, onDrop and the title handlers read it, so bind must precede them.
	 */
	protected FolderInfo mInfo;
	private Drawable mBackgroundDrawable;
	private ContainerFacade mContainerFacade;
	protected Button mCloseButton; 
    protected DragController mDragger;
    private Rect mBackgroundRect = new Rect();
	/**
	 * Remembers the application handed to the drag controller by the last long press.
	 */
	protected ApplicationInfo mDragItem;
	
	public Folder(Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		// Turns off the default of drawing children from their drawing caches.
		setAlwaysDrawnWithCacheEnabled(false);
	}

	public boolean acceptDrop(final DragSource source, final int x, final int y, final int xOffset, final int yOffset, final Object dragInfo)
	{
		return dragInfo instanceof ApplicationInfo;
	}

	/**
	 * Needs load to have run, since mCloseButton is only looked up there; the cast requires a
	 * FolderInfo.
	 */
	public void bind(ItemInfo baseitem) {
		mInfo = (FolderInfo)baseitem;
		mCloseButton.setText(this.mInfo.mTitle);
	}

	public void onClick(View v) {
		Launcher launcher = Launcher.getActiveInstance();
		launcher.closeFolder(this);
	}

	public void onClose() {
		Launcher launcher = Launcher.getActiveInstance();
		ViewController controller = (ViewController)launcher.getController(ViewController.VIEW_CONTROLLER);
		Workspace workspace = controller.getWorkspace();
		// Gives focus to the layout of the workspace's current screen once the folder is closed.
		View layout = workspace.getChildAt(workspace.getCurrentScreen());
		layout.requestFocus();
	}

	@Override
	public void onDragEnter(final DragSource source, final int x, final int y, final int xOffset, final int yOffset, final Object dragInfo) {
	}

	@Override
	public void onDragExit(final DragSource source, final int x, final int y, final int xOffset, final int yOffset, final Object dragInfo) {
	}

	@Override
	public void onDragOver(final DragSource source, final int x, final int y, final int xOffset, final int yOffset, final Object dragInfo) {
	}

	@Override
	public void onDrop(final DragSource source, final int x, final int y, final int xOffset, final int yOffset, Object dragInfo) {
		// The cast relies on acceptDrop admitting only ApplicationInfo instances.
		ApplicationInfo app = (ApplicationInfo)dragInfo;
		app.mContainer = LauncherSettings.Favorites.CONTAINER_FOLDER;
		// For items inside a folder, mScreen holds the folder's id rather than a screen index;
		// FolderIcon.onDrop stores it the same way.
		app.mScreen = getInfo().mId;
		// Items whose mId is 0 go through insertItem; any other id is updated in place through
		// updateItem.
		if(app.mId == 0) {
			Launcher.getActiveInstance().getItemFacade().insertItem(app);
		} else {
			Launcher.getActiveInstance().getItemFacade().updateItem(app);
		}
		// Reloads the folder's applications and swaps in the refreshed adapter so the dropped item
		// shows up at once.
		mContainerFacade.loadApplications(LauncherSettings.Favorites.CONTAINER_FOLDER, this.mInfo.mId);
		mContent.requestLayout();
		setContentAdapter(mContainerFacade.getApplicationAdapter());
	}

	public FolderInfo getInfo() {
		return this.mInfo;
	}

	public void onOpen() {
		// Each open reloads from the facade rather than reusing an earlier adapter, so the list
		// reflects items added or moved since.
		mContainerFacade.loadApplications(LauncherSettings.Favorites.CONTAINER_FOLDER, this.mInfo.mId);
		mContent.requestLayout();
		setContentAdapter(mContainerFacade.getApplicationAdapter());
		mCloseButton.setText(this.mInfo.mTitle);
	}


	/**
	 * Creates mContainerFacade and finds mContent and mCloseButton, so it must run before bind,
	 * onOpen or any drop.
	 */
	public void load() {
		Launcher launcher = Launcher.getActiveInstance();
		mContainerFacade = new ContainerFacade(launcher);
		Theme theme = ThemeHandler.SELECTED_THEME;
		Context context = getContext();
		mBackgroundDrawable = theme.getDrawable(theme.mGlobal.Folder.FolderContent.DrawableNormal, context);
		mContent = findViewById(R.id.folder_content);
		mContent.setOnItemClickListener(this);
		mContent.setOnItemLongClickListener(this);
		mContent.setBackgroundDrawable(mBackgroundDrawable);
		// Color 0 is fully transparent and serves as the selector's idle state.
		ColorDrawable transparent = new ColorDrawable(0);
		StateListDrawable grid_selector = new StateListDrawable();	
		Drawable gridItemDrawablePressed = theme.getDrawable(theme.mGlobal.GridItem.DrawablePressed, context);
		grid_selector.addState(View.PRESSED_ENABLED_STATE_SET, gridItemDrawablePressed);

		Drawable gridItemDrawableFocused = theme.getDrawable(theme.mGlobal.GridItem.DrawableFocused, context);
		grid_selector.addState(View.FOCUSED_STATE_SET, gridItemDrawableFocused);		

		// A StateListDrawable uses the first entry that matches, so the empty state set, which
		// matches anything, must come after the pressed and focused entries.
		grid_selector.addState(View.EMPTY_STATE_SET, transparent);
		mContent.setSelector(grid_selector);
		mContent.setDrawingCacheEnabled(false);
		mContent.setScrollingCacheEnabled(false);
		StateListDrawable stateContainer = new StateListDrawable();
		Drawable folderTitleDrawablePressed = theme.getDrawable(theme.mGlobal.Folder.FolderTitle.DrawablePressed, context);
		stateContainer.addState(View.PRESSED_ENABLED_STATE_SET, folderTitleDrawablePressed);
		Drawable folderTitleDrawableFocused = theme.getDrawable(theme.mGlobal.Folder.FolderTitle.DrawableFocused, context);
		stateContainer.addState(View.FOCUSED_STATE_SET, folderTitleDrawableFocused);
		Drawable folderTitleDrawableNormal = theme.getDrawable(theme.mGlobal.Folder.FolderTitle.DrawableNormal, context);
		// WILD_CARD matches every state, so it is added last as the fallback for the title button.
		stateContainer.addState(StateSet.WILD_CARD, folderTitleDrawableNormal);
		mCloseButton = findViewById(R.id.folder_close);
		mCloseButton.setBackgroundDrawable(stateContainer);
		int color = theme.getColor(theme.mGlobal.Folder.FolderTitle.ColorNormal, context);
		mCloseButton.setTextColor(color);
		mCloseButton.setOnClickListener(this);
		mCloseButton.setOnLongClickListener(this);
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y,
			int xOffset, int yOffset, Object dragInfo, Rect recycle) {
		return null;
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
	}

	@Override
	public void setDragger(DragController dragger) {
	       mDragger = dragger;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	} 

	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
		ApplicationInfo info = (ApplicationInfo)parent.getItemAtPosition(position);
		Launcher launcher = Launcher.getActiveInstance();
		ActivityController controller = launcher.getActivityController();
		controller.startActivitySafely(info.mLaunchIntent);
	}

	public boolean onItemLongClick(final AdapterView<?> parent, final View v, final int position, final long id) {
		// Outside touch mode the long press is not taken over; returning false lets the list
		// handle it as usual.
		if(!v.isInTouchMode()) {
			return false;
		}
		ApplicationInfo info = (ApplicationInfo)parent.getItemAtPosition(position);

		// The drag starts with this folder as its source, and the folder closes right away so the
		// drag can continue over whatever lies beneath.
		mDragger.startDrag(v, this, info, DragController.DRAG_ACTION_COPY);
		Launcher launcher = Launcher.getActiveInstance();
		launcher.closeFolder(this);
		mDragItem = info;
		return true;
	}

	public boolean onLongClick(View v) {
		Launcher launcher = Launcher.getActiveInstance();
		launcher.closeFolder(this);
		// The folder closes before the rename dialog for its FolderInfo is shown.
		launcher.showRenameDialog(this.mInfo);
		return true;
	}
	
	void setContentAdapter(ListAdapter adapter) {
		mContent.setAdapter(adapter);
	}
}

/*
 * A horizontal bar whose first child is the Menu button; the other children are views for items
 * stored in the toolstrip container, rebuilt from the item facade on each onLoadData. Dropping an
 * ApplicationInfo gives it the toolstrip container and a sort order one past the highest docked
 * one, stores it, then rebuilds the bar. Docked views share one long-click listener that puts the
 * item in the application's context slot and opens the item dialog. Until onCreate runs,
 * onLoadDrawables skips the Menu button.
 */
package com.huawei.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The dock: the stored items of container 5 in their sort order, after a Menu button that opens
 * the drawer. Applications dropped on it join the dock; a long press on a docked item opens the
 * item menu.
 */
public class Toolstrip extends LinearLayout implements LauncherView, DropTarget {
    private ToolbarButton mMenuButton;

    /**
     * The tag is cast to ItemInfo, so every view given this listener must carry its ItemInfo as
     * its tag.
     */
    private final View.OnLongClickListener mItemLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            Launcher launcher = Launcher.getActiveInstance();
            LauncherApplication.getInstance().setContextItem((ItemInfo) v.getTag());
            launcher.startActivity(new Intent(launcher, DialogContext.class));
            return true;
        }
    };

    public Toolstrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate() {
        mMenuButton = findViewById(R.id.toolbar_menu);
        mMenuButton.setNormalAction(new ActionMenu());
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    /**
     * Rebuilds the docked item views; the Menu button stays first.
     */
    public void onLoadData() {
        // Walks backwards so that removing a child does not shift the children still to be
        // checked.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getId() != R.id.toolbar_menu) {
                removeViewAt(i);
            }
        }
        ArrayList<ItemInfo> docked = new ArrayList<ItemInfo>();
        // Every stored item is scanned; only those in the toolstrip container are kept.
        for (ItemInfo item : Launcher.getActiveInstance().getItemFacade().getItems().values()) {
            if (item.mContainer == LauncherSettings.Favorites.CONTAINER_TOOLSTRIP) {
                docked.add(item);
            }
        }
        // Sorted by stored sort order, so the bar's order follows mSortOrder rather than the map's
        // iteration order.
        Collections.sort(docked, ItemHandler.SORTINDEX_ORDER);
        for (ItemInfo item : docked) {
            View view = item.createDefaultView();
            // Items that give no view are left off the bar but stay stored.
            if (view != null) {
                view.setOnLongClickListener(mItemLongClickListener);
                // Width 0 with weight 1 shares the bar equally among the docked items; the Menu
                // button keeps its own layout params.
                addView(view, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            }
        }
    }

    public void onLoadDrawables() {
        Theme theme = ThemeHandler.SELECTED_THEME;
        // Orientation 0 picks the normal background; any other value picks the landscape one.
        String background = ActivityController.SCREEN_ORIENTATION == 0
            ? theme.mGUI.Toolstrip.DrawableNormal : theme.mGUI.Toolstrip.DrawableLandscapeNormal;
        setBackgroundDrawable(theme.getDrawable(background, getContext()));
        if (mMenuButton != null) {
            mMenuButton.onLoadDrawables();
        }
    }

    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // Any other kind of drag info is refused.
        return dragInfo instanceof ApplicationInfo;
    }

    /**
     * The application joins the dock at its end.
     */
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        ApplicationInfo app = (ApplicationInfo) dragInfo;
        ItemFacade items = Launcher.getActiveInstance().getItemFacade();
        app.mContainer = LauncherSettings.Favorites.CONTAINER_TOOLSTRIP;
        // Starts at 0, so an empty bar gives order 0; docked orders 0, 1 and 4 give max(1, 2, 5) =
        // 5.
        app.mSortOrder = 0;
        for (int i = 0; i < getChildCount(); i++) {
            Object docked = getChildAt(i).getTag();
            // Children whose tag is not an ItemInfo do not count.
            if (docked instanceof ItemInfo) {
                app.mSortOrder = Math.max(app.mSortOrder, ((ItemInfo) docked).mSortOrder + 1);
            }
        }
        // Id 0 means the item has never been stored, so it is inserted; otherwise its row is
        // updated with the new container and order.
        if (app.mId == 0) {
            items.insertItem(app);
        } else {
            items.updateItem(app);
        }
        // Rebuilt from the store, so the new item shows up in sort order, which puts it at the
        // end.
        onLoadData();
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo,
            Rect recycle) {
        return null;
    }
}

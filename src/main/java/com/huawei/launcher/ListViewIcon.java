/*
 * A list row whose title and description text colors follow the selected theme and the row's
 * pressed or selected state, and which joins drag and drop only to highlight itself.
 * onFinishInflate applies the normal colors once the children exist, and drawableStateChanged
 * recolors them on each state change. As a drop target it refuses every drop and reports no drop
 * location; a drag entering paints the row black and leaving clears it.
 */
package com.huawei.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListViewIcon extends LinearLayout implements DropTarget {
    TextView mListViewTitle = null;
    TextView mListViewDescription = null;

    /**
     * Plain holder for one row's title, description and image views.
     */
    public static class ViewHolder {
        public TextView Title;
        public TextView Description;
        public ImageView Image;
    }

    public ListViewIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewIcon(Context context) {
        super(context);
    }

    public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
            int yOffset,
            Object dragInfo) {
        return false;
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // The children are looked up again on every call, so the colors still apply if this runs
        // before onFinishInflate has set the fields.
        mListViewTitle = findViewById(R.id.textview_menu_title);
        mListViewDescription = findViewById(R.id.textview_menu_description);

        // Both views are required; a row lacking either keeps its current colors.
        if (mListViewTitle == null || mListViewDescription == null) {
            return;
        }

        Theme theme = ThemeHandler.SELECTED_THEME;
        Context context = getContext();
        int iconColor;

        // Pressed takes priority over selected: a row that is both gets the pressed colors.
        if (isPressed()) {
            iconColor = theme.getColor(theme.mGlobal.ListItem.ColorPressed, context);
            mListViewTitle.setTextColor(iconColor);
            iconColor = theme.getColor(theme.mGlobal.ListItemDescription.ColorPressed, context);
            mListViewDescription.setTextColor(iconColor);
        } else if (isSelected()) {
            iconColor = theme.getColor(theme.mGlobal.ListItem.ColorFocused, context);
            mListViewTitle.setTextColor(iconColor);
            iconColor = theme.getColor(theme.mGlobal.ListItemDescription.ColorFocused, context);
            mListViewDescription.setTextColor(iconColor);
        } else {
            iconColor = theme.getColor(theme.mGlobal.ListItem.ColorNormal, context);
            mListViewTitle.setTextColor(iconColor);
            iconColor = theme.getColor(theme.mGlobal.ListItemDescription.ColorNormal, context);
            mListViewDescription.setTextColor(iconColor);
        }
    }

    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo, Rect recycle) {
        return null;
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
        // 0xff000000 is opaque black in ARGB; onDragExit sets a fully transparent background,
        // replacing any background the row had before.
        setBackgroundColor(0xff000000);
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
        setBackgroundColor(0x00000000);
    }

    public void onDragOver(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
    }

    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo) {
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        mListViewTitle = findViewById(R.id.textview_menu_title);
        mListViewDescription = findViewById(R.id.textview_menu_description);

        Theme theme = ThemeHandler.SELECTED_THEME;
        Context context = getContext();

        // Each view is colored on its own here, unlike drawableStateChanged, which needs both to
        // be present.
        if (mListViewTitle != null) {
            int iconColor = theme.getColor(theme.mGlobal.ListItem.ColorNormal, context);
            mListViewTitle.setTextColor(iconColor);
        }

        if (mListViewDescription != null) {
            int iconColor = theme.getColor(theme.mGlobal.ListItemDescription.ColorNormal, context);
            mListViewDescription.setTextColor(iconColor);
        }
    }
}

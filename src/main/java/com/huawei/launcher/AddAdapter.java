/*
 * Builds the four fixed rows of the add dialog once, at construction, from the active launcher's
 * strings and drawables, and renders each row as a single text view with its icon on the left.
 * Positions are the only identity: the item id is the position, so a caller maps a choice to a row
 * by its index.
 */
package com.huawei.launcher;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the add dialog, in the order CreateShortcut's switch expects: shortcuts, widgets,
 * folders, preferences.
 */
public class AddAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final ArrayList<ListItem> mItems = new ArrayList<ListItem>();

    /**
     * Holds the text and drawable already resolved, so building a row view does no resource
     * lookups.
     */
    private class ListItem {
        final String mText;
        final Drawable mImage;

        ListItem(Resources res, int textResourceId, int imageResourceId) {
            mText = res.getString(textResourceId);
            mImage = res.getDrawable(imageResourceId);
        }
    }

    public AddAdapter() {
        Launcher launcher = Launcher.getActiveInstance();
        mInflater = launcher.getLayoutInflater();
        Resources res = launcher.getResources();
        mItems.add(new ListItem(res, R.string.group_shortcuts, R.drawable.icon_shortcuts));
        mItems.add(new ListItem(res, R.string.group_widgets, R.drawable.icon_widgets));
        mItems.add(new ListItem(res, R.string.group_live_folders, R.drawable.folder));
        mItems.add(new ListItem(res, R.string.add_menu_special_style, R.drawable.icon_appearance));
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = mItems.get(position);
        // A recycled view is reused as it is; it must be the TextView that add_list_icon inflates,
        // since the cast below depends on that.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.add_list_icon, parent, false);
        }
        TextView textView = (TextView) convertView;
        textView.setText(item.mText);
        textView.setCompoundDrawablesWithIntrinsicBounds(item.mImage, null, null, null);
        return convertView;
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
}

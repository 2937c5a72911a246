/*
 * Turns a live folder provider's cursor into list or grid rows. query fetches every row ordered by
 * name. newView inflates a layout chosen by the folder's display mode and attaches a ViewHolder;
 * bindView fills that holder from the current row, and cleanup releases the cursor. Views are
 * built from the active Launcher, so one must exist when the adapter is made.
 */
package com.huawei.launcher;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.provider.LiveFolders;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URISyntaxException;

/**
 * Rows of a live folder, read from its provider through the LiveFolders columns. Each row's view
 * is tagged with a ViewHolder telling LiveFolder what a tap starts.
 */
class LiveFolderAdapter extends CursorAdapter {
    /**
     * Fixed at construction from the display mode; any mode other than list gets grid rows.
     */
    private final boolean mIsList;
    private final LayoutInflater mInflater;

    static class ViewHolder {
        TextView name;
        TextView description;
        ImageView icon;
        boolean useBaseIntent;
        long id;
        Intent intent;
    }

    LiveFolderAdapter(LiveFolderInfo info, Cursor cursor) {
        // autoRequery is true, so the adapter re-queries when the provider reports a change.
        super(Launcher.getActiveInstance(), cursor, true);
        mIsList = info.mDisplayMode.intValue() == LiveFolders.DISPLAY_MODE_LIST;
        mInflater = LayoutInflater.from(Launcher.getActiveInstance());
    }

    static Cursor query(Context context, LiveFolderInfo info) {
        // Asks for all columns, sorted ascending by name.
        return context.getContentResolver().query(info.mUri, null, null, null, LiveFolders.NAME + " ASC");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view;
        if (mIsList) {
            view = mInflater.inflate(R.layout.list_icon, parent, false);
            // The list layout has separate title, description and icon views.
            holder.name = view.findViewById(R.id.textview_menu_title);
            holder.description = view.findViewById(R.id.textview_menu_description);
            holder.icon = view.findViewById(R.id.imageview_menu_icon);
        } else {
            view = mInflater.inflate(R.layout.grid_icon, parent, false);
            // In grid mode the inflated view is itself the TextView; description and icon stay
            // null, and the icon is drawn as its top compound drawable.
            holder.name = (TextView) view;
        }
        // The holder rides on the view's tag, where bindView and tap handling read it.
        view.setTag(holder);
        return view;
    }

    /**
     * A row with an intent starts it; one without starts the folder's base intent for its id.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // getColumnIndexOrThrow makes the id and name columns required; the intent, description
        // and icon columns are optional, since getColumnIndex returns -1 when they are absent.
        holder.id = cursor.getLong(cursor.getColumnIndexOrThrow(LiveFolders._ID));
        holder.name.setText(cursor.getString(cursor.getColumnIndexOrThrow(LiveFolders.NAME)));
        // Reset because views are recycled; otherwise an intent from an earlier row would survive.
        holder.intent = null;
        int intentColumn = cursor.getColumnIndex(LiveFolders.INTENT);
        if (intentColumn != -1 && cursor.getString(intentColumn) != null) {
            try {
                holder.intent = Intent.parseUri(cursor.getString(intentColumn), 0);
            } catch (URISyntaxException e) {
                // The row falls back to the base intent.
            }
        }
        // A missing, null or unparsable intent sets useBaseIntent.
        holder.useBaseIntent = holder.intent == null;
        Drawable icon = loadIcon(context, cursor);
        if (mIsList) {
            int descriptionColumn = cursor.getColumnIndex(LiveFolders.DESCRIPTION);
            // An absent description column clears the text.
            holder.description.setText(descriptionColumn == -1 ? null : cursor.getString(descriptionColumn));
            holder.icon.setImageDrawable(icon);
        } else {
            // A null icon clears the top drawable.
            holder.name.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
    }

    /**
     * The row's icon bitmap, if it has one.
     */
    private Drawable loadIcon(Context context, Cursor cursor) {
        int bitmapColumn = cursor.getColumnIndex(LiveFolders.ICON_BITMAP);
        // A missing column or a null blob gives no icon.
        if (bitmapColumn == -1 || cursor.getBlob(bitmapColumn) == null) {
            return null;
        }
        byte[] data = cursor.getBlob(bitmapColumn);
        // The blob is decoded afresh on every bind.
        return new FastBitmapDrawable(BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    void cleanup() {
        // Changing the cursor to null closes the old one.
        changeCursor(null);
    }
}

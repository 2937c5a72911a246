/*
 * Lets the user reorder a set of related items and stores the new order as each item's mSortOrder.
 * onCreate applies the theme, reads the "extra_type" extra and calls reloadList. That method
 * selects either the context item's siblings or a user folder's contents, sorts them by
 * SORTINDEX_ORDER and wraps them in a SortAdapter. Up and down buttons on each row swap neighbours
 * in the adapter's list, and the A-Z button sorts that list by title. Save shows a progress
 * dialog; 500 ms later each item gets its list index as mSortOrder, the data source is updated and
 * listeners are notified.
 */
package com.huawei.launcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class DialogSort extends Activity {

    private SortAdapter mAdapter;
    private Button mButtonClose;
    private Button mButtonDown;
    private Button mButtonSave;
    private Button mButtonSortAZ;
    private Button mButtonUp;
    private Button mDialogTitle;
    private ItemInfo mContextItem;
    private LinearLayout mDialogContent;
    private ListView mListView;
    private ProgressDialog mProgressDialog = null;
    /**
     * "parent" (ignoring case) selects the context item's siblings. Any other value lists the
     * contents of the context item, but only if it is a user folder.
     */
    private String mSortType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContextItem = LauncherApplication.getInstance().getContextItem();

        setContentView(R.layout.dialog_sort);

        // Notes: used for title
        mDialogTitle = findViewById(R.id.dialog_title);
        // Set Background (Normal)
        mDialogTitle.setBackgroundDrawable(ThemeHandler.SELECTED_THEME.getDrawable(
                ThemeHandler.SELECTED_THEME.mGlobal.Folder.FolderTitle.DrawableNormal, this));

        // Set Text Color
        mDialogTitle.setTextColor(ThemeHandler.SELECTED_THEME.getColor(
                ThemeHandler.SELECTED_THEME.mGlobal.Folder.FolderTitle.ColorNormal, this));

        mDialogContent = findViewById(R.id.dialog_content);
        mDialogContent.setBackgroundDrawable(ThemeHandler.SELECTED_THEME.getDrawable(
                ThemeHandler.SELECTED_THEME.mGlobal.Folder.FolderContent.DrawableNormal, this, false));

        // The starting intent must carry extras, because getExtras() is dereferenced directly.
        mSortType = getIntent().getExtras().getString("extra_type");

        mButtonClose = findViewById(R.id.btn_close);
        mButtonClose.setOnClickListener(new CloseClickListener());

        mButtonSave = findViewById(R.id.btn_save);
        mButtonSave.setOnClickListener(new SaveClickListener());

        mButtonSortAZ = findViewById(R.id.btn_sort_az);
        mButtonSortAZ.setOnClickListener(new SortClickListener());

        reloadList();
    }

    /**
     * Rebuilds the list and the adapter. If the context item matches none of the cases, the list
     * is simply empty.
     */
    public void reloadList() {
        HashMap<Integer, ItemInfo> items = (HashMap<Integer, ItemInfo>) LauncherApplication.getInstance()
                .getResourceHandler("ItemHandler").getData(ItemHandler.DATASOURCE_ITEMS).getReference();

        LinkedList<ItemInfo> foundItems = new LinkedList<ItemInfo>();

        // Items in the drawer or the dock are matched by container alone. Items in a widget or a
        // folder must also share the context item's screen.
        if (mSortType.equalsIgnoreCase("parent")) {
            if ((mContextItem.mContainer == LauncherSettings.Favorites.CONTAINER_APPMENU)
             || (mContextItem.mContainer == LauncherSettings.Favorites.CONTAINER_TOOLSTRIP)) {

                for (Iterator<ItemInfo> i = items.values().iterator(); i
                        .hasNext();) {
                    final ItemInfo item = i.next();

                    if (item.mContainer == mContextItem.mContainer) {
                        foundItems.add(item);
                    }
                }
            }

            if ((mContextItem.mContainer == LauncherSettings.Favorites.CONTAINER_WIDGET)
             || (mContextItem.mContainer == LauncherSettings.Favorites.CONTAINER_FOLDER)) {
                for (Iterator<ItemInfo> i = items.values().iterator(); i
                        .hasNext();) {
                    final ItemInfo item = i.next();

                    if ((item.mContainer == mContextItem.mContainer)
                            && (item.mScreen == mContextItem.mScreen)) {

                        foundItems.add(item);
                    }
                }
            }
        }
        else if (mContextItem.mItemType == LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER) {
            for (Iterator<ItemInfo> i = items.values().iterator(); i
                    .hasNext();) {
                final ItemInfo item = i.next();

                if ((item.mContainer == LauncherSettings.Favorites.CONTAINER_FOLDER)
                        && (item.mScreen == mContextItem.mId)) {
                    foundItems.add(item);
                }
            }
        }

        // The stored sort order gives the starting order that the user then edits.
        Collections.sort(foundItems, ItemHandler.SORTINDEX_ORDER);

        // ArrayAdapter keeps the list it is given, so foundItems is both mItems and the adapter's
        // own backing list. Swaps made through getLinkedList() are therefore seen by getItem.
        mAdapter = new SortAdapter(this, foundItems);
        mListView = findViewById(R.id.lv_sort);
        mListView.setDrawingCacheEnabled(false);
        mListView.setScrollingCacheEnabled(false);
        mListView.setAdapter(mAdapter);
    }

    public class SortAdapter extends ArrayAdapter<ItemInfo> {

        LayoutInflater mInflater;
        LinkedList<ItemInfo> mItems;

        public LinkedList<ItemInfo> getLinkedList() {
            return mItems;
        }

        /**
         * Positions come from the same list that the swap listeners edit, matched with equals.
         */
        @Override
        public int getPosition(ItemInfo item) {
            return mItems.indexOf(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemInfo item = getItem(position);

            View view = null;
            if (convertView == null)
                view = mInflater.inflate(R.layout.list_sort, parent, false);
            else
                view = convertView;

            TextView shortcutTitle = view
                    .findViewById(R.id.item_name);
            shortcutTitle.setText(item.mTitle);

            ImageView shortcutIcon = view
                    .findViewById(R.id.item_icon);
            // The icon is cleared first so that a recycled row does not keep another item's icon.
            // Items that are neither applications nor folders show no icon.
            shortcutIcon.setImageDrawable(null);
            if (item instanceof ApplicationInfo)
                shortcutIcon.setImageDrawable(item.getIcon());
            if (item instanceof FolderInfo)
                shortcutIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.folder));

            // Each row's buttons carry their row index as a tag. Down is disabled on the last row
            // and up on the first, which keeps the swap listeners' index of plus or minus one
            // inside the list.
            mButtonDown = view.findViewById(R.id.btn_down);
            if (position == (mItems.size() - 1))
                mButtonDown.setEnabled(false);
            else
                mButtonDown.setEnabled(true);
            mButtonDown.setTag(position);
            // Clears any pressed state left over when convertView is reused.
            mButtonDown.setPressed(false);
            mButtonDown.setOnClickListener(new DownClickListener());

            mButtonUp = view.findViewById(R.id.btn_up);
            if (position == 0)
                mButtonUp.setEnabled(false);
            else
                mButtonUp.setEnabled(true);
            mButtonUp.setTag(position);
            mButtonUp.setPressed(false);
            mButtonUp.setOnClickListener(new UpClickListener());

            return view;
        }

        /**
         * SortClickListener passes the list it already holds, so here this only forces the list
         * view to redraw.
         */
        public void setLinkedList(LinkedList<ItemInfo> items) {
            mItems = items;
            notifyDataSetInvalidated();
        }

        public SortAdapter(Context context, LinkedList<ItemInfo> items) {
            super(context, 0, items);
            mInflater = LayoutInflater.from(context);
            mItems = items;
        }

        /**
         * Swaps the tagged row with the one above. For tag 3, the items at 2 and 3 are exchanged
         * and the selection moves to 2.
         */
        class UpClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                // The tag was set from an int in getView, so parsing its string form gives the row
                // index back.
                int position = Integer.parseInt(v.getTag().toString());
                ItemInfo item1 = mAdapter.getLinkedList().get(position - 1);
                ItemInfo item2 = mAdapter.getLinkedList().get(position);

                mAdapter.getLinkedList().set(position, item1);
                mAdapter.getLinkedList().set(position - 1, item2);

                mAdapter.notifyDataSetChanged();

                mListView.setSelection(position - 1);
            }
        }

        /**
         * Swaps the tagged row with the one below. For tag 3, the items at 3 and 4 are exchanged
         * and the selection moves to 4.
         */
        private class DownClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                int position = Integer.parseInt(v.getTag().toString());
                ItemInfo item1 = mAdapter.getLinkedList().get(position + 1);
                ItemInfo item2 = mAdapter.getLinkedList().get(position);

                mAdapter.getLinkedList().set(position, item1);
                mAdapter.getLinkedList().set(position + 1, item2);

                mAdapter.notifyDataSetChanged();

                mListView.setSelection(position + 1);
            }
        }

    }

    private class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Shows the progress dialog before scheduling the write, so that it is already set when the
     * runnable dismisses it.
     */
    private class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Resources res = getResources();

            String title = res.getString(R.string.progress_dialog_title);
            String msg = res.getString(R.string.progress_dialog_msg);
            mProgressDialog = ProgressDialog
                   .show(DialogSort.this, title, msg, true);
            save();
        }
    }

    private class SortClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Sorts the adapter's list in place by title, replacing any manual order made so far.
            Collections.sort(mAdapter.getLinkedList(), ItemHandler.TITLE_ORDER);

            mAdapter.setLinkedList(mAdapter.getLinkedList());
        }

    }

    /**
     * Posts the saving runnable, which writes the new sort order, to run after
     * a short delay.
     */
    public void save() {
        // Posted on the UI thread's handler, so the update runs there 500 ms later, while the
        // progress dialog is shown.
        Handler h = new Handler();

        h.postDelayed(new saveRunnable(), 500);
    }

    /**
     * Numbers the items by their current list position. For a list [B, A, C], B gets 0, A gets 1
     * and C gets 2, and each item is then written to the items data source.
     */
    private void updateDatabase() {
        ResourceData<?> items = LauncherApplication.getInstance().getResourceHandler("ItemHandler")
                .getData(ItemHandler.DATASOURCE_ITEMS);
        int i = 0;
        for (Iterator<ItemInfo> iterator = mAdapter.getLinkedList().iterator(); iterator
                .hasNext();) {
            final ItemInfo item = iterator.next();

            item.mSortOrder = i;

            items.update(item, false);

            i++;
        }
    }

    public class saveRunnable implements Runnable {

        public void run() {
            updateDatabase();
            // Listeners are notified once, after every item has been updated.
            LauncherApplication.getInstance().getResourceHandler("ItemHandler").notifyListeners();

            finish();
            mProgressDialog.dismiss();
        }
    }

}

/*
 * Shows the rows of a live folder query in a list or grid and loads them off the UI thread. bind()
 * sets the title and starts a FolderLoadingTask, first cancelling one that is still running. That
 * task queries LiveFolderAdapter in the background and, on success, installs a LiveFolderAdapter
 * on the content view. onClose() cancels a running load and calls cleanup() on the adapter. Item
 * clicks start either the folder's base intent, with the item id appended to its data, or the
 * row's own intent; the drag callbacks do nothing and acceptDrop() returns false.
 */
package com.huawei.launcher;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.LiveFolders;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.lang.ref.WeakReference;

public class LiveFolder extends Folder implements DropTarget {
    /**
     * The load started by the latest bind(); bind() and onClose() cancel it only while its status
     * is RUNNING.
     */
    private AsyncTask<LiveFolderInfo, Void, Cursor> mLoadingTask;

    /**
     * Runs the folder query on a background thread and hands the cursor to the folder on the UI
     * thread; the folder is reached through a weak reference, and a cleared referent skips both
     * the query and the hand-off.
     */
    class FolderLoadingTask extends AsyncTask<LiveFolderInfo, Void, Cursor> {
        private LiveFolderInfo mInfo;
        private Launcher mLauncher;
        private final WeakReference<LiveFolder> mFolder;

        /**
         * Only the first argument is used; it is kept in mInfo so onPostExecute can build the
         * adapter from the same info. A null result means the folder was gone before the query
         * ran.
         */
        protected Cursor doInBackground(LiveFolderInfo... info) {
            LiveFolder folder = this.mFolder.get();
            if (folder != null) {
                this.mInfo = info[0];
                return LiveFolderAdapter.query(this.mLauncher, this.mInfo);
            }
            return null;
        }

        /**
         * A cancelled task never reaches onPostExecute, so a cursor that was already produced
         * would stay open without this close.
         */
        protected void onCancelled(Cursor cursor) {
            if (cursor != null) {
                cursor.close();
            }
        }

        protected void onPostExecute(Cursor cursor) {
            // Cancellation can land after the query has finished; the cursor is then closed rather
            // than shown.
            if (isCancelled()) {
                if (cursor != null) {
                    cursor.close();
                }
            } else if (cursor != null) {
                // A null cursor leaves whatever adapter the content view already has in place.
                LiveFolder folder = this.mFolder.get();
                if (folder != null) {
                    folder.setContentAdapter(new LiveFolderAdapter(this.mInfo, cursor));
                }
            }
        }

        /**
         * The launcher is kept as the context for LiveFolderAdapter.query.
         */
        FolderLoadingTask(Launcher launcher) {
            this.mLauncher = launcher;
            this.mFolder = new WeakReference<>(LiveFolder.this);
        }
    }

    public LiveFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Picks the list or the grid layout from the display mode; the inflated root must be a
     * LiveFolder or the cast throws ClassCastException.
     */
    public static LiveFolder fromXml(Context context, LiveFolderInfo folderInfo) {
        return (LiveFolder) LayoutInflater.from(context).inflate(isDisplayModeList(folderInfo) ? R.layout.live_folder_list : R.layout.live_folder_grid, null);
    }

    private static boolean isDisplayModeList(LiveFolderInfo folderInfo) {
        // mDisplayMode is an Integer, so intValue() throws NullPointerException if it was never
        // set, for example by fromCursor.
        return folderInfo.mDisplayMode.intValue() == LiveFolders.DISPLAY_MODE_LIST;
    }

    public void bind(LiveFolderInfo info) {
        this.mInfo = info;
        this.mCloseButton.setText(this.mInfo.mTitle);
        // Cancelling with interrupt lets a new bind() replace an unfinished load, so the older
        // cursor is closed instead of being shown over the new content.
        if (this.mLoadingTask != null && this.mLoadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.mLoadingTask.cancel(true);
        }
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        this.mLoadingTask = new FolderLoadingTask(Launcher.getActiveInstance()).execute(info);
    }

    public void onClose() {
        // Focus returns to the workspace screen that is currently shown.
        Workspace workspace = ((ViewController) Launcher.getActiveInstance().getController(ViewController.VIEW_CONTROLLER)).getWorkspace();
        workspace.getChildAt(workspace.getCurrentScreen()).requestFocus();
        if (this.mLoadingTask != null && this.mLoadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.mLoadingTask.cancel(true);
        }
        // The cast assumes that any adapter on the content view is a LiveFolderAdapter; the
        // adapter is null if no load ever completed.
        LiveFolderAdapter adapter = (LiveFolderAdapter) this.mContent.getAdapter();
        if (adapter != null) {
            adapter.cleanup();
        }
    }

    /**
     * Called from FolderLoadingTask.onPostExecute, which runs on the UI thread.
     */
    void setContentAdapter(ListAdapter adapter) {
        this.mContent.setAdapter(adapter);
    }

    public void onOpen() {
        this.mContent.requestLayout();
        // The selector is rebuilt from the current theme on each open. StateListDrawable uses the
        // first entry that matches, so pressed wins over focused, and the empty state set, added
        // last, matches any remaining state.
        StateListDrawable list_selector = new StateListDrawable();
        list_selector.addState(new int[]{android.R.attr.state_pressed}, ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.mGlobal.ListItem.DrawablePressed, getContext()));
        list_selector.addState(new int[]{android.R.attr.state_focused}, ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.mGlobal.ListItem.DrawableFocused, getContext()));
        list_selector.addState(new int[]{android.R.attr.state_window_focused}, ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.mGlobal.ListItem.DrawableFocused, getContext()));
        list_selector.addState(new int[0], ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.mGlobal.ListItem.DrawableNormal, getContext()));
        this.mContent.setSelector(list_selector);
        requestFocus();
    }

    /**
     * Closes the folder first and then opens the rename dialog for this folder's info.
     */
    public boolean onLongClick(View v) {
        Launcher.getActiveInstance().closeFolder(this);
        Launcher.getActiveInstance().showRenameDialog(this.mInfo);
        return true;
    }

    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Relies on the row's tag being the ViewHolder that the adapter set.
        LiveFolderAdapter.ViewHolder holder = (LiveFolderAdapter.ViewHolder) view.getTag();
        if (holder.useBaseIntent) {
            Intent baseIntent = ((LiveFolderInfo) this.mInfo).mLaunchIntent;
            if (baseIntent != null) {
                // The launch goes through a copy, so the stored base intent keeps its own data
                // uri.
                Intent intent = new Intent(baseIntent);
                Uri uri = baseIntent.getData();
                // Append the item id to the folder's base data uri, when it has one
                if (uri != null) {
                    // For example, a base uri whose path ends in /items and an item id of 42 give
                    // a uri ending in /items/42.
                    intent.setData(uri.buildUpon().appendPath(Long.toString(holder.id)).build());
                }
                Launcher.getActiveInstance().getActivityController().startActivitySafely(intent);
            }
        } else if (holder.intent != null) {
            Launcher.getActiveInstance().getActivityController().startActivitySafely(holder.intent);
        }
    }

    /**
     * Returning false leaves long presses on items unhandled.
     */
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        return false;
    }

    /**
     * No drop location is estimated because the folder takes no drops.
     */
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, Rect recycle) {
        return null;
    }

    /**
     * Every drop is rejected, which matches the empty drag callbacks above.
     */
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        return false;
    }
}

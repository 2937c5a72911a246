/*
 * Handles taps and long presses on one drawer page: it reads the ApplicationInfo at the touched
 * position, asks the parent AllApps whether edit mode is on, and then launches the app, opens a
 * one-item visibility dialog, or hands a copy to the DragController for the desktop. The dragger
 * must be set before any long press, and the page must sit directly inside an AllApps, because
 * clicks and the dialog both cast the parent.
 */
package com.huawei.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.GridView;

/**
 * One page of the drawer. A tap starts the app, or in edit mode offers to hide or show it; a
 * long press drags a copy of the app to the desktop.
 */
public class AllAppsGridView extends GridView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, DragSource {
    private DragController mDragger;
    /**
     * The last dialog opened, kept so closedialog can dismiss it when the drawer pauses or is
     * destroyed.
     */
    private AlertDialog mDialog;

    public AllAppsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AllAppsGridView);
        setBackgroundDrawable(a.getDrawable(R.styleable.AllAppsGridView_texture));
        a.recycle();
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
    }

    public void setDragger(DragController dragger) {
        mDragger = dragger;
    }

    public void onDropCompleted(View target, boolean success) {
    }

    /**
     * The grid itself hears when its adapter's filter is done.
     */
    public Filter.FilterListener getFilter() {
        return this;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ApplicationInfo app = (ApplicationInfo) parent.getItemAtPosition(position);
        AllApps allApps = (AllApps) getParent();
        if (allApps.isEditing()) {
            showVisibilityDialog(app);
        } else {
            Launcher.getActiveInstance().getActivityController().startActivitySafely(app.mLaunchIntent);
        }
    }

    /**
     * Offers hide for a visible app and show for a hidden one; the choice is stored.
     */
    private void showVisibilityDialog(final ApplicationInfo app) {
        String action = getResources().getString(app.mIsVisible ? R.string.hide_icon : R.string.show_icon);
        mDialog = new AlertDialog.Builder(getContext())
            .setTitle(app.mTitle)
            .setItems(new CharSequence[] { action }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is flipped on the shared ApplicationInfo and stored through the
                    // facade, then only this page is refiltered, so a newly hidden app leaves the
                    // page at once unless all icons show.
                    app.mIsVisible = !app.mIsVisible;
                    Launcher.getActiveInstance().getApplicationFacade().updateItem(app);
                    ((AllApps) getParent()).refilter(AllAppsGridView.this);
                }
            })
            .create();
        mDialog.show();
    }

    public void closedialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Drags a copy, so every drop target stores the app as a new item.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside touch mode the long press is not consumed and nothing is dragged.
        if (!view.isInTouchMode()) {
            return false;
        }
        ApplicationInfo app = (ApplicationInfo) parent.getItemAtPosition(position);
        mDragger.startDrag(view, this, new ApplicationInfo(app), DragController.DRAG_ACTION_COPY);
        // The drawer closes right after the drag starts, so the desktop beneath is there to drop
        // on.
        Launcher.getActiveInstance().closeAllApplications();
        return true;
    }
}

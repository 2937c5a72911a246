/*
 * Models a launcher-drawn widget, stored in the favorites table with type
 * ITEM_TYPE_LAUNCHER_APPWIDGET, and builds its view. The stored title selects one of three
 * widgets, compared without regard to case, both in createDefaultView and in getLabel; any other
 * title yields no view and no label. Reading from a cursor and writing content values are left
 * entirely to ItemInfo.
 */
package com.huawei.launcher;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LauncherWidgetInfo extends ItemInfo {

    /**
     * Empty unless set elsewhere; getName returns it, and LauncherWidgetManager.getLauncherWidget
     * matches on it without regard to case.
     */
    public String mWidgetName = "";
    public String mWidgetLabel = "";
    public int mWidgetIcon = 0;

    /**
     * Set by createDefaultView to the view it last built; stays null until then or when the title
     * matched no layout.
     */
    public LauncherWidgetHostView mHostView = null;

    public LauncherWidgetInfo() {
        super();
        mItemType = LauncherSettings.Favorites.ITEM_TYPE_LAUNCHER_APPWIDGET;
    }

    @Override
    public View createDefaultView() {
        Launcher launcher = Launcher.getActiveInstance();
        ViewController viewController = (ViewController)launcher.getController(Controller.VIEW_CONTROLLER);
        Workspace workspace = viewController.getWorkspace();
        LayoutInflater inflater;
        ViewGroup parent;
        View view;

        // mTitle must be non-null here or this call throws.
        if(mTitle.equalsIgnoreCase("SearchWidget")) {
            inflater = launcher.getLayoutInflater();
            // The current workspace screen is passed only so inflation can build layout
            // parameters; with attachToRoot false the view is not added, leaving placement to the
            // caller.
            parent = (ViewGroup)workspace.getChildAt(workspace.getCurrentScreen());
            view = inflater.inflate(R.layout.widget_search, parent, false);
            // The tag links the view back to this item for code that is handed only the view.
            view.setTag(this);
            ((SearchWidget)view).onCreate();
            // The cast needs the layout's root to be a SearchWidget, and the assignment needs that
            // class to be a LauncherWidgetHostView.
            mHostView = (SearchWidget)view;
            return view;

        } else if(mTitle.equalsIgnoreCase("AnalogClock")) {
            inflater = launcher.getLayoutInflater();
            parent = (ViewGroup)workspace.getChildAt(workspace.getCurrentScreen());
            view = inflater.inflate(R.layout.widget_analogclock, parent, false);
            view.setTag(this);
            ((AnalogClockWidgetView)view).onCreate();
            mHostView = (AnalogClockWidgetView)view;
            return view;
        } else if (mTitle.equalsIgnoreCase("ConversationWidget")) {
            inflater = launcher.getLayoutInflater();
            parent = (ViewGroup)workspace.getChildAt(workspace.getCurrentScreen());
            view = inflater.inflate(R.layout.widget_conversation, parent, false);
            view.setTag(this);
            ((ConversationWidgetView)view).onCreate();
            mHostView = (ConversationWidgetView)view;
            return view;
        }

        return null;
    }

    @Override
    public void fromCursor(Cursor c) {
        super.fromCursor(c);
    }

    public String getName() {
        return mWidgetName;
    }

    @Override
    public String toString() {
        return mTitle;
    }

    public String getLabel() {
        LauncherApplication context = LauncherApplication.getInstance();
        // Uses the same title matching as createDefaultView and returns the localized name for
        // each of the three known widgets.
        if (mTitle.equalsIgnoreCase("SearchWidget"))
            return context.getResources().getString(R.string.group_search);
        else if (mTitle.equalsIgnoreCase("AnalogClock"))
            return context.getResources().getString(R.string.analog_clock);
        else if (mTitle.equalsIgnoreCase("ConversationWidget"))
            return context.getResources().getString(R.string.conversations);
        else
            return null;
    }

    @Override
    public void toContentValues(ContentValues values) {
        super.toContentValues(values);
    }
}

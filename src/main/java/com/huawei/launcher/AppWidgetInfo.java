package com.huawei.launcher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;

/**
 * 
 * Contains information about a widget dropped 
 * onto the Workspace.
 *
 */
public class AppWidgetInfo extends ItemInfo
{	
	
	/** The package name of the widget provider. */
	public String mPackageName = "";	
	
	/**
	 * Stays 0 until set by a constructor or fromCursor.
	 */
	public int mWidgetId;
	
	/** The widget host view. */
	public AppWidgetHostView mHostView = null;

	/**
	 * Used before fromCursor fills the fields. The item type marks a widget and must match the
	 * other constructor.
	 */
	public AppWidgetInfo()
	{
		mItemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
	}
	
	/**
	 * Instantiates a new widget info.
	 */
	public AppWidgetInfo(int appWidgetId)
	{
		mItemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
		mWidgetId = appWidgetId;
	}	
	
	/* (non-Javadoc)
	 * @see com.huawei.launcher.ItemInfo#createDefaultView()
	 */
	@Override
	public View createDefaultView()
	{
		AppWidgetManager widgetManager = LauncherApplication.getInstance().getAppWidgetManager();
		AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(mWidgetId);
		// No provider info means the widget can't be shown. The item is removed, and mHostView is
		// returned as it stands: null unless a view was created earlier.
		if (info == null)
		{
			// the widget provider is gone, drop the item
			Launcher activity = Launcher.getActiveInstance();
			ItemFacade facade = activity.getItemFacade();
			facade.removeItem(this);
		}
		else
		{
		    LauncherApplication launcherApp = LauncherApplication.getInstance();
		    LauncherAppWidgetHost appWidgetHost = launcherApp.getAppWidgetHost();
		    mHostView = appWidgetHost.createView(Launcher.getActiveInstance(), mWidgetId, info);
		    mHostView.setAppWidget(mWidgetId, info);
		    // The tag lets code holding only the view reach this item.
		    mHostView.setTag(this);
		}
		return mHostView;
	}	
	
	/* (non-Javadoc)
	 * @see com.huawei.launcher.ItemInfo#fromCursor(android.database.Cursor)
	 */
	@Override
	public void fromCursor(Cursor cursor)
	{
		super.fromCursor(cursor);		
		// If a column is missing, the fields not yet read keep their prior values and no exception
		// escapes.
		try
		{
			mWidgetId = cursor.getInt(cursor.getColumnIndexOrThrow("appWidgetId"));
			mPackageName = cursor.getString(cursor.getColumnIndexOrThrow("packageName"));
		}
		catch (Exception e)
		{			
		}		
	}	
	
	/* (non-Javadoc)
	 * @see com.huawei.launcher.ItemInfo#toContentValues(android.content.ContentValues)
	 */
	@Override
	public void toContentValues(ContentValues values)
	{
		super.toContentValues(values);		
		values.put("appWidgetId", mWidgetId);
		values.put("packageName", mPackageName);
	}	

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Only the widget id is printed, so two items with the same id print alike.
		return Integer.toString(mWidgetId);
	}	
}

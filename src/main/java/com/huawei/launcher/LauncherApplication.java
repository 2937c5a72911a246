package com.huawei.launcher;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.util.Log;

import dalvik.system.VMRuntime;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The one live instance is exposed through getInstance, which returns null before onCreate and
 * after onTerminate.
 */
public class LauncherApplication extends Application {
	
	public static String LOG_TAG = "LauncherApplication";

	private static LauncherApplication ACTIVE_INSTANCE = null;
	
	/**
	 * AppWidgetManager ties widget ids to this host id, so widgets allocated under another id do
	 * not reach this host.
	 */
	private final int APPWIDGET_HOST_ID = 128;
	
	private LauncherAppWidgetHost mAppWidgetHost;

	private AppWidgetManager mAppWidgetManager;
	
	/**
	 * Used to link specific item data with popup menu selections. 
	 */
	private ItemInfo mContextItem;
	
	/**
	 * Manages AppWidgets
	 */
	private LauncherWidgetManager mLauncherWidgetManager;
	
	/**
	 * Contains references to each resource handler. When a new activity is loaded or unloaded,
	 *  we need re-register launcher broadcastIntentReceivers. By using this reference, we make sure
	 *  each resource handler is properly receiving the intents that require access to resources in the activity
	 */
	private HashMap<String,ResourceHandler> mResourceHandlers = new HashMap<String, ResourceHandler>();
	
	private Settings mSettings;
	
	public static LauncherApplication getInstance() {
		return ACTIVE_INSTANCE;
	}
	
	public LauncherAppWidgetHost getAppWidgetHost() {
		return mAppWidgetHost;
	}
	
	public AppWidgetManager getAppWidgetManager() {
		return mAppWidgetManager;
	}
	
	public ItemInfo getContextItem() {
		return mContextItem;
	}
	
	public LauncherWidgetManager getLauncherWidgetManager() {
		return mLauncherWidgetManager;
	}
	
	/**
	 * Get a reference to the specified resource handler
	 * @param resourceHandler The name of the resource handler
	 * @return ResourceHandler The resource handler (when the name is valid) or null of the resource handler does not exist
	 */
	public ResourceHandler getResourceHandler(String resourceHandler) {
		// Returns null for any name other than the four keys registered in onCreate.
		return mResourceHandlers.get(resourceHandler);
	}
	
	public Settings getSettings() {
		return mSettings;
	}
	 
	/**
	 * Called when the application is created..
	 * This is the first entry point we have just before things start actually popping
	 */
	@Override
	public void onCreate() {
		// Raise the minimum heap size to 4M
		VMRuntime.getRuntime().setMinimumHeapSize(1024 * 1024 * 4);
		super.onCreate();
		// Set before settings and handlers are built, so anything they reach through getInstance
		// sees this instance.
		ACTIVE_INSTANCE = this;
		// Load current configuration
		mSettings = new Settings();
		mSettings.load();
		mLauncherWidgetManager = new LauncherWidgetManager();
		// Create manager/host objects
		mAppWidgetManager = AppWidgetManager.getInstance(this);
		mAppWidgetHost = new LauncherAppWidgetHost(this, APPWIDGET_HOST_ID);
		
		// Each key matches the name passed to its handler. getResourceHandler looks handlers up by
		// these exact strings.
		mResourceHandlers.put("ThemeHandler", new ThemeHandler("ThemeHandler"));
		mResourceHandlers.put("IconHandler", new IconHandler("IconHandler"));
		mResourceHandlers.put("ItemHandler", new ItemHandler("ItemHandler"));
		mResourceHandlers.put("ApplicationHandler", new ApplicationHandler("ApplicationHandler"));
		
		Log.d(LOG_TAG, "LauncherApplication created");
	}
	
	/**
	 * Destroy (reset) all resource handlers.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Free all resources
		Iterator<ResourceHandler> itr = mResourceHandlers.values().iterator();
		// HashMap iteration order is unspecified, so handlers must not depend on being destroyed
		// in a given order.
		while (itr.hasNext()) {
			ResourceHandler resourceHandler = itr.next();
			resourceHandler.onDestroy();
		}
		ACTIVE_INSTANCE = null;
		Log.d(LOG_TAG, "LauncherApplication terminated");
	}
	
	/**
	 * Pairs with unregisterActivity: each activity load calls onCreate on every handler, in no
	 * fixed order.
	 */
	public void registerActivity() {
		// Creates all broadcastIntentReceivers which are dependent on the current activity
		Iterator<ResourceHandler> itr = mResourceHandlers.values().iterator();
		while (itr.hasNext()) {
			ResourceHandler resourceHandler = itr.next();
			resourceHandler.onCreate();
		}
	}
	
	/**
	 * Sets the object item which has context menu
	 * @param item
	 */
	public void setContextItem(ItemInfo item) {
		mContextItem = item;
	}
	
	/**
     * Called by the launcher the remove the current set of broadcastIntentReceivers
     */
	public void unregisterActivity() {
		Log.d(LOG_TAG, "Unregister current activity");
		// Remove all broadcast broadcastIntentReceivers between the current activity and this resourcehandler
		Iterator<ResourceHandler> itr = mResourceHandlers.values().iterator();
		while (itr.hasNext()) {
			ResourceHandler resourceHandler = itr.next();
			// For each handler, listeners are removed before the activity reference is released.
			resourceHandler.unregisterListeners();
			resourceHandler.unregisterActivity();
		}
	}
}

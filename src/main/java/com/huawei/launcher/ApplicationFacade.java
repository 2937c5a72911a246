/*
 * Keeps the all-apps menu in step with installed packages. The constructor looks up the resource
 * handler registered as "ApplicationHandler" and keeps the application list from its applications
 * data source; load then registers the facade as a listener, after which any change the handler
 * reports makes the view controller rebuild the all-apps view. removeItem and addPackage work more
 * finely: they change the handler's data source and, when the grid on the current all-apps screen
 * has an adapter, edit that adapter and rerun its filter so the visible icons refresh. Both rely
 * on Launcher's active instance being set.
 */
package com.huawei.launcher;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Application facade communicates with the
 * resource handlers to oversee application
 * related information.
 *
 */
public class ApplicationFacade extends BaseFacade implements ResourceListener
{
	
	/** The application handler. */
	private ResourceHandler mApplicationHandler;
	
	/** The applications. */
	private ArrayList<ApplicationInfo> mApplications;	
	
	/**
	 * Default constructor.
	 */
	public ApplicationFacade()
	{
		// Lookup is by name, so the handler must be registered under exactly this string before
		// the facade is built.
		mApplicationHandler = LauncherApplication.getInstance().getResourceHandler("ApplicationHandler");
		ApplicationHandler.ApplicationData manager = (ApplicationHandler.ApplicationData)mApplicationHandler.getData(ApplicationHandler.DATASOURCE_APPLICATIONS);
		// mApplications is never reassigned, so it reflects later additions or removals only if
		// the data source changes this same list.
		mApplications = manager.get();
	}
	
	/**
	 * Initialize the facade data.
	 */
	public void load()
	{	
		// The handler can notify this facade only after it is registered here.
		mApplicationHandler.registerListener(this);
	}
	
	/**
	 * Return the application info based on 
	 * the identifier.
	 *
	 * @param identifier the identifier
	 * @return the application
	 */
	public ApplicationInfo getApplication(String identifier)
	{
		return null;
	}

	/**
	 * @return the mApplications
	 */
	public ArrayList<ApplicationInfo> getApplications()
	{
		return mApplications;
	}
	
	/* (non-Javadoc)
	 * @see com.huawei.launcher.ResourceListener#getListenerIdentity()
	 */
	@Override
	public String getListenerIdentity()
	{
		// The simple class name serves as the identity, e.g. "ApplicationFacade".
		return getClass().getSimpleName();
	}	

	/* (non-Javadoc)
	 * @see com.huawei.launcher.ResourceListener#onResourceChanged(java.lang.String, int, java.lang.String, com.huawei.launcher.ResourceData)
	 */
	@Override
	public void onResourceChanged(String handlerName, int code, String data, ResourceData<?> object)
	{
		Log.d("Launcher", "ApplicationHandler reported onResourceChanged");
		ViewController viewController = (ViewController) Launcher.getActiveInstance().getController(Controller.VIEW_CONTROLLER);
		// Rebuilds the whole all-apps view whatever code or data was reported.
		viewController.loadAllApps();		
	}

	/**
	 * Used to handle removal of the package
	 * from the all apps view.
	 *
	 * @param packageName the package name
	 */
	public void removeItem(String packageName)
	{
		// map the SIM toolkit activity name to its package name
		if (packageName.equals("com.android.stk.StkLauncherActivity"))
		{
			// Only this one activity name is rewritten; any other value is used as the package
			// name as given.
			packageName = "com.android.stk";
		}
        ViewController viewController = (ViewController) Launcher.getActiveInstance().getController(Controller.VIEW_CONTROLLER);
        AllApps allApps = viewController.getAllApps();        
        int currentScreen = allApps.getCurrentScreen();
        // Only the grid on the screen currently shown is edited.
        AllAppsGridView grid = (AllAppsGridView) allApps.getChildAt(currentScreen);
        ApplicationsAdapter applications = (ApplicationsAdapter) grid.getAdapter();
        int removeCount = mApplications.size();
        ApplicationHandler.ApplicationData applicationManager = (ApplicationHandler.ApplicationData)mApplicationHandler.getData(ApplicationHandler.DATASOURCE_APPLICATIONS);
        // With no adapter and nothing cached there are no ApplicationInfo objects to match, so
        // removal uses the package-name form instead.
        if (applications == null && removeCount == 0)
        	{
        		Launcher.hwLog("removeItem appData.remove = " + packageName);
                applicationManager.remove(packageName, false);
        	}
        else
        {
	        // Walking from the end keeps lower indices valid if the removal shrinks mApplications;
	        // every entry of the package is removed, so an app with two launcher activities loses
	        // both icons.
	        for (int i = removeCount - 1; i >= 0; i--)
	        {
	        	ApplicationInfo appInfo = mApplications.get(i);
	            if (appInfo.mPackageName.equals(packageName))
	            {
	            	if (applications != null)
	            		applications.remove(appInfo);
	            	Launcher.hwLog("removeItem appData.remove 2 = " + packageName);
	                applicationManager.remove(appInfo, false);
	            }
	        }
	        if (applications == null)
	        	Launcher.hwLog("removeItem adapter == null end");
	        else
	        {
	        	if (allApps.isAllAppIconsShowing())
	        	{
	        		// A null constraint shows every icon; otherwise the string "true" is passed so
	        		// the filter reruns in its other mode and the grid refreshes.
	        		applications.getFilter().filter(null,grid.getFilter());
	        	}
	        	else
	        	{
	        		// to refresh the content.
	        		applications.getFilter().filter(Boolean.toString(true), grid.getFilter());
	        	}
	        	applications.notifyDataSetChanged();
	        }
        }
	}

	/**
	 * Used to handle update of the item 
	 * if any.
	 *
	 * @param info the info
	 */
	public void updateItem(ItemInfo info)
	{
		mApplicationHandler.getData(ApplicationHandler.DATASOURCE_APPLICATIONS).update(info, false);
	}

	public void addItem(ItemInfo info)
	{
		mApplicationHandler.getData(ApplicationHandler.DATASOURCE_APPLICATIONS).add(info, false);
	}

	/**
	 * Calls the application handler
	 * to reload the content.
	 */
	public void requestReload()
	{
		if (mApplicationHandler != null)
			mApplicationHandler.onReload(true);	
	}
	
	/**
	 * synchronized stops two calls on this facade from interleaving their sort-order reads and
	 * appends.
	 */
	synchronized void addPackage(String packageName)
	{
		// map the SIM toolkit activity name to its package name
		if (packageName.equals("com.android.stk.StkLauncherActivity"))
		{
			packageName = "com.android.stk";
		}
        ViewController viewController = (ViewController) Launcher.getActiveInstance().getController(Controller.VIEW_CONTROLLER);
        AllApps allApps = viewController.getAllApps();
        int currentScreen = allApps.getCurrentScreen();
        AllAppsGridView grid = (AllAppsGridView) allApps.getChildAt(currentScreen);
        
		// An empty name returns here before any package query.
		if(packageName == null || packageName.length() == 0)
		{
			return;
		}
		PackageManager packageManager = Launcher.getActiveInstance().getPackageManager();
		// Only activities matching MAIN with the LAUNCHER category count; a package with none adds
		// nothing.
		List<ResolveInfo> apps = findActivitiesForPackage(packageManager, packageName);
		
		if (apps.size() > 0)
		{
            ApplicationsAdapter adapter = (ApplicationsAdapter) grid.getAdapter();
			for (ResolveInfo resolveInfo : apps)
			{
				ApplicationInfo appInfo = new ApplicationInfo();
				generateApplicationItemCache(resolveInfo, packageManager, appInfo);
				appInfo.mIsVisible = true;
				// The sort order is the current item count, placing the entry after existing ones:
				// with 20 adapter items, the first new activity gets 20.
				int pos = 0;
				if(adapter == null)
				{
					pos = mApplications.size();
				}
				else
				{
					pos = adapter.getCount();
				}
                appInfo.mSortOrder = pos;
                Launcher.hwLog("addPackage mSortOrder = " + appInfo.mSortOrder);

                // Records the item in the handler's data source; the adapter update below only
                // changes what the grid shows.
                addItem(appInfo);
                if (adapter != null) {
            	// Per-add notification is turned off so the grid is refreshed by the
            	// notifyDataSetChanged after the loop.
            	adapter.setNotifyOnChange(false);
               adapter.add(appInfo);
               }
			}
            if (adapter == null){
            	Launcher.hwLog("addPackage adapter == null");
        } else {
        	if (allApps.isAllAppIconsShowing()){
        		adapter.getFilter().filter(null,grid.getFilter());
        	} else {
                // to refresh the content.
        		adapter.getFilter().filter(Boolean.toString(true), grid.getFilter());
        	}
             adapter.notifyDataSetChanged();
        }
        }
	}
	
	/**
	 * Fills the application info from the resolved launcher activity.
	 */
	private ApplicationInfo generateApplicationItemCache(ResolveInfo info, PackageManager manager, ApplicationInfo application) 
	{
		ActivityInfo activity = info.activityInfo;
		application.mTitle = info.loadLabel(manager).toString();
		if (application.mTitle == null)
		{
			application.mTitle = activity.name;
		}
		application.mPackageName = activity.packageName;
		application.mActivityName = activity.name;
		// Dots become underscores and the result is lower-cased: package "com.example.app" with
		// activity "com.example.app.Main" gives "com_example_app_com_example_app_main".
		application.mIdentifier = (activity.packageName + "_" + activity.name).replace(".", "_").toLowerCase();
		application.mIcon.mType = LauncherSettings.Favorites.ICON_TYPE_DEFAULT;
		application.mScreen = 0;
		// Marks the item as belonging to the all-apps menu, on its first screen.
		application.mContainer = LauncherSettings.Favorites.CONTAINER_APPMENU;
		application.setLaunchIntent();
		application.getIcon();
		return application;
	}

    private static List<ResolveInfo> findActivitiesForPackage(PackageManager packageManager, String packageName) 
    {
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);        
        // Queries every launcher activity on the device and filters by package below, so cost
        // grows with the number of installed apps.
        final List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
        List<ResolveInfo> resultList = new ArrayList<ResolveInfo>();
        // A null query result leaves the list empty, so callers get an empty list, not null.
        if (apps != null) 
        {
            final int count = apps.size();
            for (int i = 0; i < count; i++)
            {
                ResolveInfo info = apps.get(i);
                ActivityInfo activityInfo = info.activityInfo;
                if (packageName.equals(activityInfo.packageName)) 
                {
                	resultList.add(info);
                }
            }
        }
        return resultList;
    }
}

/*
 * Keeps the launcher's in-memory list of launchable applications in step with the app database
 * model and the package manager. A background loader first publishes the apps already stored in
 * the database. It then adds each launcher activity whose activity name is not yet stored,
 * inserting it into the model. Both batches are merged into the shared list on the main thread,
 * re-sorted by sort order then title when something was added, and listeners are notified. The
 * lifecycle callbacks stop a running loader before starting a new one, and each start clears the
 * list first.
 */
package com.huawei.launcher;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ApplicationHandler extends ResourceHandler {

    /* Resource Identifiers */
    public static String DATASOURCE_APPLICATIONS = "Applications";

    /* Title comparator */
    private static final TitleOrder TITLE_ORDER = new TitleOrder();

    /**
     * Database-backed model shared by the data source and the loader; app rows are inserted,
     * updated and removed through it.
     */
    private LauncherModel mModel = new LauncherModel();

    private ApplicationData mApplicationData;
    private ApplicationLoader mApplicationLoader;
    /**
     * Static, so background loads from every handler instance are serialized on one monitor, not
     * just the loads of this instance.
     */
    private static final Object lock = new Object();

    /**
     * Data source registered under the applications name; get() and getReference() hand out the
     * list itself, so callers see later additions, removals and sorts directly.
     */
    public class ApplicationData extends ResourceData<ApplicationInfo> {

        private ArrayList<ApplicationInfo> mAllAppslist = new ArrayList<ApplicationInfo>();

        public ApplicationData(String name, ResourceHandler handler) {
            super(name, handler);
        }

        private ApplicationInfo add(ApplicationInfo item, boolean notifyListener) {
            mAllAppslist.add(item);
            if (notifyListener)
                notifyListeners();
            return item;
        }

        @Override
        public Object add(Object item, boolean notifyListener) {
            ApplicationInfo appinfo = ((ApplicationInfo) item);
            boolean success = false;
            // Matching is by identifier, case-insensitively, over the whole list; a duplicate
            // leaves both the list and the database unchanged, but listeners are still notified
            // when asked.
            Iterator<ApplicationInfo> i = mAllAppslist.iterator();
            while (i.hasNext()) {
                ApplicationInfo app = i.next();
                if (app.getIdentifier().equalsIgnoreCase(appinfo.getIdentifier())) {
                    success = true;
                }
            }
            if (!success) {// not in the list yet, add it
                Launcher.hwLog("add package = " + appinfo.mPackageName);
                mAllAppslist.add(appinfo);
                if (appinfo.mId <= 0)
                {
                    mModel.insertApp(appinfo);//only add app to model when not yet in database
                    Launcher.hwLog("add mModel.insertApp  = " + appinfo.mPackageName);
                }
            }
            if (notifyListener)
                notifyListeners();
            return appinfo;
        }

        @Override
        public boolean addAll(ArrayList<ApplicationInfo> items, boolean notifyListener) {

            // Appends every item without the identifier check that add makes; listeners are
            // notified whenever the list grew, regardless of notifyListener.
            boolean result = mAllAppslist.addAll(items);
            if (result) {
                notifyListeners();
            }
            return result;
        }

        /**
         * Linear, case-insensitive search by identifier; null when nothing matches, which
         * updateData uses to decide whether an item is new.
         */
        public ApplicationInfo get(String identifier) {
            Iterator<ApplicationInfo> i = mAllAppslist.iterator();
            while (i.hasNext()) {
                ApplicationInfo app = i.next();
                if (app.getIdentifier().equalsIgnoreCase(identifier)) {
                    return app;
                }
            }
            return null;
        }

        @Override
        public Object get(Object identifier) {
            return get((String) identifier);
        }

        @Override
        public ArrayList<ApplicationInfo> get() {
            return mAllAppslist;
        }

        @Override
        public Object getReference() {
            return mAllAppslist;
        }

        /**
         * Deletes the package's row from the model first, then drops every in-memory entry with
         * the same identifier; the result is always true.
         */
        public boolean remove(ApplicationInfo item, boolean notifyListener) {
            mModel.removeApp(item.mPackageName);
            int count = mAllAppslist.size();

            // Walking backwards means removing a match never shifts an entry that has not been
            // visited yet.
            for (int i = (count - 1); i >= 0; i--) {
                ApplicationInfo app = mAllAppslist.get(i);
                if (app.getIdentifier().equalsIgnoreCase(item.getIdentifier())) {
                    mAllAppslist.remove(app);
                }
            }
            if (notifyListener)
                notifyListeners();
            return true;
        }

        @Override
        public boolean remove(Object item, boolean notifyListener) {
            // A string is taken as a package name: only the model row is removed, the in-memory
            // list is left as is and no listeners are notified.
            if (item instanceof String) {
                Launcher.hwLog("handler remove 4 mAllAppslist.size() = " + mAllAppslist.size());
                mModel.removeApp((String) item);
                return true;
            } else {
                return remove((ApplicationInfo) item, notifyListener);
            }
        }

        @Override
        public boolean removeAll(boolean notifyListener) {
            // Clears memory only; database rows stay, which lets startApplicationLoader rebuild
            // the list from the model.
            mAllAppslist.clear();
            if (notifyListener)
                notifyListeners();
            return true;
        }

        @Override
        public void sort(Comparator<ApplicationInfo> comparator) {
            super.sort(comparator);
            Collections.sort(mAllAppslist, comparator);
        }

        /**
         * Reports whether an entry with the same identifier is listed but changes no list entry;
         * the item is written to the model only when its database id is above zero.
         */
        private boolean update(ApplicationInfo item, boolean notifyListener) {
            boolean success = false;
            Iterator<ApplicationInfo> i = mAllAppslist.iterator();
            while (i.hasNext()) {
                ApplicationInfo app = i.next();
                if (app.getIdentifier().equalsIgnoreCase(item.getIdentifier())) {
                    success = true;
                }
            }
            if (notifyListener)
                notifyListeners();
            if (item.mId > 0) {
                mModel.updateApp(item);
            }
            return success;
        }

        @Override
        public boolean update(Object item, boolean notifyListener) {
            return update((ApplicationInfo) item, notifyListener);
        }
    }

    public ApplicationHandler(String handlerName) {
        super(handlerName);
        mApplicationData = new ApplicationData(DATASOURCE_APPLICATIONS, this);
        addData(mApplicationData);
    }

    /**
     * Creates and starts a new {@link ApplicationLoader}.
     */
    public void startApplicationLoader() {
        Launcher.hwLog("handler startApplicationLoader");
        // The state stays LOADING until onPostExecute sets it to LOADED. A cancelled task never
        // reaches onPostExecute, so onCreate will reload again.
        setState(LOADING);
        // Emptied without notification so that the loader's progress and result batches rebuild it
        // from scratch.
        getData(DATASOURCE_APPLICATIONS).removeAll(false);
        mApplicationLoader = new ApplicationLoader(this);
        mApplicationLoader.execute();
    }

    public void stopApplicationLoader() {
        // Only a task that has started running is cancelled; cancel(true) may interrupt the
        // background thread, and a cancelled task never delivers its final result.
        if (mApplicationLoader != null && mApplicationLoader.getStatus() == AsyncTask.Status.RUNNING) {
            mApplicationLoader.cancel(true);
            Launcher.hwLog("stopApplicationLoader cancel");
        }
    }

    /**
     * This asynchronous task wraps the process of instantiating the Application objects in a separate thread.
     */
    private class ApplicationLoader extends AsyncTask<Void, ArrayList<ApplicationInfo>, ArrayList<ApplicationInfo>> {

        private ApplicationData mData;
        private ResourceHandler mHandler;

        public ApplicationLoader(ResourceHandler handler) {
            mHandler = handler;
            mData = (ApplicationData) mHandler.getData(DATASOURCE_APPLICATIONS);
        }

        @Override
        protected ArrayList<ApplicationInfo> doInBackground(Void... params) {
            synchronized (lock) {// database access happens here, serialize it
                Launcher.hwLog("ApplicationLoader doInBackground begin");
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                // One-element array so the stored list can go through the varargs publishProgress;
                // onProgressUpdate reads element zero.
                ArrayList<ApplicationInfo>[] allApps = new ArrayList[1];
                allApps[0] = mModel.getApps();

                ArrayList<String> databaseList = new ArrayList<String>();
                int num = allApps[0] == null ? 0 : allApps[0].size();
                for (int i = 0; i < num; i++) {
                    ApplicationInfo appInfo = allApps[0].get(i);
                    databaseList.add(appInfo.mActivityName);
                }
                Launcher.hwLog("ApplicationLoader doInBackground database num = " + num);
                // Stored apps reach the UI before the slower package manager query; the final
                // result repeats them, and updateData skips those already present.
                publishProgress(allApps);

                PackageManager pm = LauncherApplication.getInstance().getPackageManager();
                List<android.content.pm.ApplicationInfo> installedAppList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                int count = installedAppList == null ? 0 : installedAppList.size();
                for (int i = 0; i < count; i++) {
                    android.content.pm.ApplicationInfo appInfo = installedAppList.get(i);
                    map.put(appInfo.packageName, appInfo.flags);
                }

                ArrayList<ApplicationInfo> applications = new ArrayList<ApplicationInfo>();
                applications.addAll(allApps[0]);

                final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Every activity that answers the main action in the launcher category, that is,
                // each app with a launcher entry.
                List<ResolveInfo> resolveList = pm.queryIntentActivities(mainIntent, 0);
                int size = resolveList.size();

                for (int i = 0; i < size; i++) {//compare packages to package list in database, add app to model and mApplicationData
                    ResolveInfo app = resolveList.get(i);
                    if (!(databaseList.contains(app.activityInfo.name))) {
                        ApplicationInfo appInfo = generateApplicationItemCache(app, pm);
                        appInfo.mScreen = 0;
                        appInfo.mIsVisible = true;
                        appInfo.mContainer = LauncherSettings.Favorites.CONTAINER_APPMENU;
                        // New apps all get the count of stored rows as sort order, e.g. 3 when
                        // three rows are stored, so TITLE_ORDER places them after stored apps with
                        // lower sort orders and orders them among themselves by title.
                        appInfo.mSortOrder = num;
                        mModel.insertApp(appInfo);
                        Launcher.hwLog("add doInBackground mModel.insertApp correct = "+appInfo.mPackageName);
                        applications.add(appInfo);
                    }
                }
                databaseList.clear();
                map.clear();
                Launcher.hwLog("ApplicationLoader doInBackground  end applications.size() = " + applications.size());
                return applications;
            }
        }

        /**
         * Builds an app-menu item from a resolved activity: the title comes from the localized
         * label, and the identifier joins package and activity name with dots turned into
         * underscores, lower-cased, e.g. package a.b and activity a.b.Main give a_b_a_b_main, the
         * same value getIdentifier would compute.
         */
        private ApplicationInfo generateApplicationItemCache(ResolveInfo resolveInfo, PackageManager packageManager) {
            ApplicationInfo app = new ApplicationInfo();

            final ActivityInfo activity = resolveInfo.activityInfo;

            app.mTitle = resolveInfo.loadLabel(packageManager).toString();
            if (app.mTitle == null) {
                app.mTitle = activity.name;
            }

            app.mPackageName = activity.packageName;
            app.mActivityName = activity.name;
            app.mIdentifier = (activity.packageName + "_" + activity.name).replace(".", "_").toLowerCase();

            app.mIcon.mType = LauncherSettings.Favorites.ICON_TYPE_DEFAULT;
            // Needs the package and activity names set above, otherwise setLaunchIntent leaves the
            // intent unchanged; getIcon then resolves the icon and caches it.
            app.setLaunchIntent();
            app.getIcon();

            return app;
        }

        @Override
        protected void onPostExecute(ArrayList<ApplicationInfo> result) {
            super.onPostExecute(result);
            // Runs on the main thread. The state returns to LOADED before the full result is merged.
            mHandler.setState(LOADED);
            Launcher.hwLog("handler ApplicationLoader onPostExecute");
            // Merges the full result; items whose identifier is already present on the same screen
            // are skipped.
            updateData(result);
            mHandler.notifyListeners();
        }

        @Override
        protected void onProgressUpdate(ArrayList<ApplicationInfo>... result) {
            super.onProgressUpdate(result);
            updateData(result[0]);
            Launcher.hwLog("handler ApplicationLoader onProgressUpdate");
            mHandler.notifyListeners();
        }

        /**
         * Flags an item when no entry has its identifier, or when the listed entry's screen
         * differs. In the second case add finds the identifier already listed and leaves the list
         * as is, but the flag still forces a re-sort. The list is sorted only when something was
         * flagged, and callers notify once per batch.
         */
        private void updateData(ArrayList<ApplicationInfo> update) {
            boolean itemsAdded = false;
            Iterator<ApplicationInfo> it = update.iterator();

            ApplicationInfo existing;
            Launcher.hwLog("updateData mData.get().size()= "+mData.get().size());
            while (it.hasNext()) {
                ApplicationInfo item = it.next();
                existing = mData.get(item.getIdentifier());
                if (existing == null || (existing != null && item.mScreen != existing.mScreen)) {
                    mData.add((Object) item, false);
                    itemsAdded = true;
                }
            }
            if (itemsAdded) {
                mData.sort(TITLE_ORDER);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Reloads when the locale changed, because titles come from localized labels, or when the
        // last load never reached LOADED.
        if (Launcher.getActiveInstance().isLocaleChanged() || getState() != LOADED) {
            Launcher.hwLog("application handler onCreate");
            stopApplicationLoader();
            startApplicationLoader();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopApplicationLoader();
    }

    @Override
    public void onReload(boolean resourcesChanged) {
        super.onReload(resourcesChanged);
        Launcher.hwLog("application handler onReload");
        stopApplicationLoader();
        startApplicationLoader();
    }

    /**
     * Compare ApplicationInfo instances using their sort order, then their titles.
     */
    public static class TitleOrder implements Comparator<ApplicationInfo> {

        public int compare(ApplicationInfo a, ApplicationInfo b) {
            // Sort order decides first, e.g. 0 before 3; on a tie the titles compare
            // case-insensitively, so camera comes before Clock.
            int result = a.mSortOrder.compareTo(b.mSortOrder);
            if (result != 0) {
                return result;
            }

            return a.mTitle.compareToIgnoreCase(b.mTitle);
        }

    }

    /**
     * Breaks all references to drawables.
     */
    @Override
    public void unregisterActivity() {
        super.unregisterActivity();

        // Only the drawables' callbacks are cleared; the list and its icons are kept for the next
        // activity.
        ArrayList<ApplicationInfo> apps = mApplicationData.get();
        Iterator<ApplicationInfo> i = apps.iterator();
        while (i.hasNext()) {
            ApplicationInfo app = i.next();
            if (app.mIcon != null) {
                if (app.mIcon.mBitmap instanceof BitmapDrawable) {
                    ((BitmapDrawable) app.mIcon.mBitmap).setCallback(null);
                }
            }
        }
    }
}

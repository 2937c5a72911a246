/*
 * Loads the applications in one container and screen into an adapter, scanning on a background
 * thread. loadApplications records the target, builds a new adapter over the shared cache list and
 * clears it. It then stops any earlier loader, waiting up to five seconds, and starts a fresh one.
 * The loader reads the item map from the ItemHandler resource, keeps the ApplicationInfo entries
 * that match mContainer and mScreen, and posts a UI-thread task that empties the cache and adds
 * the results through the adapter.
 */
package com.huawei.launcher;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ContainerFacade {

    static final int ADAPTER_NOTIFICATION_RATE = 16;
    /**
     * Milliseconds stopContainerLoader waits for the old loader thread before the next one starts.
     */
    private static final long NOT_RESPONDING_TIMEOUT = 5000;
    private Launcher mLauncher;
    private static boolean mLoaded = false;
    ContainerLoader mContainerLoader;
    private ApplicationsAdapter mApplicationsAdapter;
    Thread mContainerLoaderThread = new Thread();
    /**
     * Backing list for every adapter built here; it is final, so it is only cleared and refilled,
     * never replaced.
     */
    private final ArrayList<ApplicationInfo> mApplicationsCache = new ArrayList<ApplicationInfo>();
    private int mContainer;
    private int mScreen;

    public ContainerFacade(Launcher launcher) {
        this.mLauncher = launcher;
    }

    public void clearApplicationsCache() {
        mApplicationsCache.clear();
    }

    public ApplicationsAdapter getApplicationAdapter() {
        return mApplicationsAdapter;
    }

    public void loadApplications(int container, int screen) {
        try {
            mContainer = container;
            mScreen = screen;
            mApplicationsAdapter = new ApplicationsAdapter(mLauncher, mApplicationsCache);
            clearApplicationsCache();
            stopContainerLoader();
            startContainerLoader();
        } catch (Exception e) {
        }
    }

    void startContainerLoader() {
        mContainerLoader = new ContainerLoader();

        mContainerLoaderThread = new Thread(mContainerLoader, "Applications Loader");
        mContainerLoaderThread.start();
    }

    void stopContainerLoader() {
        // Only a loader still inside run() is stopped. stop() just sets a flag that run() checks
        // once at its start, so a scan already under way finishes and join waits for it.
        if (mContainerLoader != null && mContainerLoader.isRunning()) {
            try {
                mContainerLoader.stop();
                mContainerLoaderThread.join(NOT_RESPONDING_TIMEOUT);
            } catch (InterruptedException e) {
            }
        }
    }

    private class ContainerLoader implements Runnable {
        private boolean mRunning;
        private boolean mStopped;

        boolean isRunning() {
            return mRunning;
        }

        public void run() {
            mRunning = true;
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
            if (mStopped) {
                mRunning = false;
            } else {
                ResourceHandler itemHandler = LauncherApplication.getInstance().getResourceHandler(
                        "ItemHandler");
                ResourceData<?> resourceData = itemHandler.getData(ItemHandler.DATASOURCE_ITEMS);
                HashMap<Integer, ItemInfo> items = (HashMap<Integer, ItemInfo>) resourceData.getReference();
                final ArrayList<ApplicationInfo> applications = new ArrayList<ApplicationInfo>();
                // Collect the applications that belong to the requested container and screen
                for (Iterator<ItemInfo> iterator = items.values().iterator(); iterator.hasNext();) {
                    try {
                        // Items that are not ApplicationInfo fail this cast; the exception is
                        // caught and logged, so only applications are collected.
                        ApplicationInfo info = (ApplicationInfo) iterator.next();
                        // mContainer and mScreen are read when the scan runs, so they hold the
                        // values from the latest loadApplications call.
                        if (info.mContainer == mContainer) {
                            if (info.mScreen == mScreen) {
                                applications.add(info);
                            }
                        }
                    } catch (Exception e) {
                        Log.d("Launcher", "Error trying to load item: " + e.getMessage());
                    }
                }
                // The scan runs off the UI thread, so the list the adapter shows is refilled, and
                // the adapter notified, on the UI thread where the list is drawn.
                mLauncher.runOnUiThread(new Runnable() {
                    public void run() {
                        // Emptying first makes the results replace the earlier list rather than
                        // append to it; ArrayAdapter.addAll also notifies the adapter.
                        mApplicationsCache.clear();
                        mApplicationsAdapter.addAll(applications);
                    }
                });
                // mRunning drops once the UI task is posted, not when that task has run.
                mRunning = false;
            }
        }

        void stop() {
            mStopped = true;
        }
    }

}

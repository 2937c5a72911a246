/*
 * Describes one launchable application as a launcher item: its package and activity names, a
 * lazily built identifier, an explicit launch intent and an icon. getIcon resolves the icon
 * through a chain: a stored bitmap, then a shared icon cache keyed by identifier, then the
 * activity's own icon, and finally a shared default, caching what it builds. Rows move to and from
 * the database through the cursor and content-values methods, with the launch intent carried as a
 * URI string; the overloads taking a boolean read and write the app-list columns themselves.
 * createDefaultView inflates a bound icon view, and IconLoaderTask refreshes a cached thumbnail in
 * the background.
 */
package com.huawei.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.InputStream;

/**
 * Represents an application in the application list or can be placed on the workspace.
 */
public class ApplicationInfo extends ItemInfo {

    /**
     * Shared default thumbnail bitmap, built once by getIcon from the package manager's default
     * activity icon; IconLoaderTask may return it while it is still null.
     */
    public static Bitmap DEFAULTICON;
    public Intent mLaunchIntent;
    public String mActivityName = "";
    /**
     * Empty means not yet computed; getIdentifier fills it once and returns that value from then
     * on.
     */
    public String mIdentifier = "";
    public String mPackageName = "";
    boolean mFiltered;
    public boolean mIsVisible  = false;

    public ApplicationInfo() {
        mPackageName = "";
        mActivityName = "";
        mIdentifier = "";
        mLaunchIntent = new Intent();
        mItemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    /**
     * Copies the title, the names, a new intent built from the source's, and the same bitmap
     * reference. The identifier is not copied, so getIdentifier recomputes it from the copied
     * names. Null names in the source leave this item's empty strings in place.
     */
    public ApplicationInfo(ApplicationInfo item) {
        super(item);
        mTitle = item.mTitle;
        mLaunchIntent = new Intent(item.mLaunchIntent);
        if (item.mPackageName != null) {
            mPackageName = item.mPackageName;
        }
        if (item.mActivityName != null) {
            mActivityName = item.mActivityName;
        }
        mIcon.mBitmap = item.mIcon.mBitmap;
    }

    @Override
    public View createDefaultView() {
        Launcher launcher = Launcher.getActiveInstance();
        ViewController controller = (ViewController) launcher.getController(Controller.VIEW_CONTROLLER);
        Workspace workspace = controller.getWorkspace();
        // Loads a resource icon before setTag, so that the view's getIcon call can return it.
        loadIcon();

        LayoutInflater inflater = launcher.getLayoutInflater();
        int screen = workspace.getCurrentScreen();
        ViewGroup root = (ViewGroup) workspace.getChildAt(screen);

        // Inflated against the current screen to get its layout parameters, but not attached; the
        // caller adds the view.
        ApplicationIcon icon = (ApplicationIcon) inflater.inflate(R.layout.application_icon, root, false);
        icon.setTag(this);
        icon.setOnClickListener(launcher);
        icon.setOnLongClickListener(launcher);

        return icon;
    }

    /**
     * Applies only to resource icons without a bitmap. Any failure is swallowed and leaves the
     * bitmap null, so getIcon takes its other paths.
     */
    private void loadIcon() {
        if (mIcon.mBitmap == null && mIcon.mType == LauncherSettings.Favorites.ICON_TYPE_RESOURCE) {
            try {
                PackageManager pm = LauncherApplication.getInstance().getPackageManager();
                Resources res = pm.getResourcesForApplication(mIcon.mPackage);
                int id = res.getIdentifier(mIcon.mResource, null, null);
                InputStream in = res.openRawResource(id);
                Bitmap b = BitmapFactory.decodeStream(in);
                in.close();
                mIcon.mBitmap = new ThumbnailDrawable(b, mIcon.mResource);
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Reads the launch intent, package name and activity name from the cursor.
     */
    @Override
    public void fromCursor(Cursor c) {
        super.fromCursor(c);

        try {
            int colIndex = c.getColumnIndexOrThrow("intent");
            // Expects the URI form written by toContentValues; a parse failure or a missing column
            // skips the reads that follow and leaves those fields as they were.
            mLaunchIntent = Intent.getIntent(c.getString(colIndex));

            colIndex = c.getColumnIndexOrThrow("packageName");
            mPackageName = c.getString(colIndex);

            colIndex = c.getColumnIndexOrThrow("activityName");
            mActivityName = c.getString(colIndex);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the full app-list row without calling the base class; the flag only selects this
     * overload. A failure stops at the failing column, with earlier fields already set.
     */
    public void fromCursor(Cursor c, boolean isAllApps) {

        try {

            int colIndex = c.getColumnIndexOrThrow("_id");
            mId = c.getInt(colIndex);

            colIndex = c.getColumnIndexOrThrow("title");
            mTitle = c.getString(colIndex);

            colIndex = c.getColumnIndexOrThrow("screen");
            mScreen = c.getInt(colIndex);

            colIndex = c.getColumnIndexOrThrow("sortOrder");
            mSortOrder = c.getInt(colIndex);

            colIndex = c.getColumnIndexOrThrow("isVisible");
            // Stored as an integer, where only 1 means visible.
            mIsVisible = c.getInt(colIndex) == 1;

            colIndex = c.getColumnIndexOrThrow("intent");
            mLaunchIntent = Intent.getIntent(c.getString(colIndex));

            colIndex = c.getColumnIndexOrThrow("packageName");
            mPackageName = c.getString(colIndex);

            colIndex = c.getColumnIndexOrThrow("activityName");
            mActivityName = c.getString(colIndex);

            // Rows read this way are always placed in the app menu, whatever their container
            // column holds.
            mContainer = LauncherSettings.Favorites.CONTAINER_APPMENU;// for app from db

        } catch (Exception e) {
        }
    }

    private Drawable getIcon(Intent intent) {
        Launcher launcher = Launcher.getActiveInstance();
        PackageManager packageManager = launcher.getPackageManager();
        Drawable icon = null;

        final ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);

        if (resolveInfo == null) {
            return null;
        }

        final ActivityInfo activityInfo = resolveInfo.activityInfo;
        Drawable unthumbedIcon = activityInfo.loadIcon(packageManager);
        icon = Utilities.createIconThumbnail(unthumbedIcon, launcher);

        return icon;
    }

    @Override
    public Drawable getIcon() {
        // A stored bitmap is used only for the bitmap and resource icon types; default-type icons
        // always go through the cache.
        if (mIcon.mBitmap != null && (mIcon.mType == LauncherSettings.Favorites.ICON_TYPE_BITMAP
                || mIcon.mType == LauncherSettings.Favorites.ICON_TYPE_RESOURCE)) {
            return mIcon.mBitmap;
        }

        String identifier = getIdentifier();
        // The cache is keyed by identifier, so items with the same package and activity share one
        // thumbnail.
        ThumbnailDrawable icon = IconHandler.getIcon(identifier);

        if (icon != null) {
            return icon;
        }

        PackageManager packageManager = LauncherApplication.getInstance().getPackageManager();

        // Needs a launch intent that resolves; an uninstalled app or an empty intent falls through
        // to the default icon.
        final ResolveInfo resolveInfo = packageManager.resolveActivity(mLaunchIntent, 0);
        if (resolveInfo != null) {
            final ActivityInfo activityInfo = resolveInfo.activityInfo;
            final Drawable iconDrawable = activityInfo.loadIcon(packageManager);

            if (iconDrawable != null) {
                final Bitmap iconb = Utilities.createAllAppsBitmap(iconDrawable);
                icon = new ThumbnailDrawable(iconb, identifier);
                IconHandler.putIcon(icon);
                return icon;
            }
        }

        // The default thumbnail is cached as well, so later calls for this identifier return it
        // from the cache without asking the package manager again.
        if (DEFAULTICON == null) {
            DEFAULTICON = Utilities.createAllAppsBitmap(packageManager.getDefaultActivityIcon());
        }

        icon = new ThumbnailDrawable(DEFAULTICON, identifier);
        IconHandler.putIcon(icon);
        return icon;
    }

    /**
     * Example: package a.b with activity a.b.Main yields a_b_a_b_main; with both names null and id
     * 12 it yields ApplicationItem12.
     */
    public String getIdentifier() {
        if (mIdentifier.length() != 0) {
            return mIdentifier;
        } else if ((mPackageName == null) && (mActivityName == null)) {
            mIdentifier = "ApplicationItem" + mId;
            return mIdentifier;
        } else {
            mIdentifier = (mPackageName + "_" + mActivityName).replace(".", "_").toLowerCase();
            return mIdentifier;
        }
    }

    public void setLaunchIntent() {
        // Leaves the current intent unchanged when either name is null or empty; otherwise it
        // builds an explicit intent for that component that starts in a new task and resets an
        // existing task when needed.
        if (mPackageName == null || mPackageName.length() <= 0 || mActivityName == null
                || mActivityName.length() <= 0) {
            return;
        }
        final ComponentName component = new ComponentName(mPackageName, mActivityName);
        mLaunchIntent = new Intent(Intent.ACTION_MAIN);
        mLaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mLaunchIntent.setComponent(component);
        mLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    @Override
    public void toContentValues(ContentValues values) {
        super.toContentValues(values);
        // Serialized with toURI so that fromCursor can rebuild it with Intent.getIntent.
        values.put("intent", mLaunchIntent.toURI());
        values.put("packageName", mPackageName);
        values.put("activityName", mActivityName);
        values.put("isVisible", mIsVisible ? 1 : 0);
    }

    /**
     * Writes the app-list columns directly without the base class; the flag only selects this
     * overload, and the id is not written.
     */
    public void toContentValues(ContentValues values, boolean isAllApps) {
        values.put("title", mTitle);
        values.put("screen", mScreen);
        values.put("container", mContainer);

        values.put("sortOrder", mSortOrder);

        values.put("intent", mLaunchIntent.toURI());
        values.put("isVisible", mIsVisible ? 1 : 0);

        values.put("packageName", mPackageName);
        values.put("activityName", mActivityName);
    }

    /**
     * Replaces the intent with an explicit launcher intent using the caller's flags, and resets
     * the item type to an application.
     */
    final void setActivity(ComponentName className, int launchFlags) {
        mLaunchIntent = new Intent(Intent.ACTION_MAIN);
        mLaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mLaunchIntent.setComponent(className);
        mLaunchIntent.setFlags(launchFlags);
        mItemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    @Override
    public String toString() {
        return Boolean.toString(mIsVisible);
    }

    /**
     * Decodes a fresh icon bitmap off the main thread and pushes it into the thumbnail already
     * cached under the item's identifier.
     */
    public class IconLoaderTask extends AsyncTask<Void, Void, Bitmap> {

        private ApplicationInfo mApplication;

        public IconLoaderTask(ApplicationInfo application) {
            mApplication = application;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            PackageManager pm = LauncherApplication.getInstance().getPackageManager();

            Bitmap bm = null;
            try {
                // Default-type icons come from the activity's icon resource, and resource-type
                // icons from the named resource in the icon's package; other types leave the
                // bitmap null, so onPostExecute does nothing.
                if (mApplication.mIcon.mType == LauncherSettings.Favorites.ICON_TYPE_DEFAULT) {
                    final ComponentName componentName = new ComponentName(mApplication.mPackageName,
                            mApplication.mActivityName);
                    final ActivityInfo activityInfo = pm.getActivityInfo(componentName, 0);
                    int id = activityInfo.getIconResource();
                    Resources resources = pm.getResourcesForActivity(componentName);
                    InputStream dis = resources.openRawResource(id);
                    bm = BitmapFactory.decodeStream(dis);
                    dis.close();
                }

                if (mApplication.mIcon.mType == LauncherSettings.Favorites.ICON_TYPE_RESOURCE) {
                    Resources resources = pm.getResourcesForApplication(mApplication.mIcon.mPackage);
                    int id = resources.getIdentifier(mApplication.mIcon.mResource, null, null);
                    InputStream dis = resources.openRawResource(id);
                    bm = BitmapFactory.decodeStream(dis);
                    dis.close();
                }
            } catch (Exception e) {
                // On failure the shared default is returned only if the item has no bitmap yet;
                // otherwise null keeps the current picture.
                if (mApplication.mIcon.mBitmap == null) {
                    return DEFAULTICON;
                } else {
                    bm = null;
                }
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    LauncherApplication app = LauncherApplication.getInstance();
                    ResourceData<?> data = app.getResourceHandler("IconHandler").getData(
                            IconHandler.DATASOURCE_ICONS);
                    String identifier = mApplication.getIdentifier();
                    // Only a thumbnail already in the cache is updated; if none is cached for the
                    // identifier, the bitmap is dropped.
                    ThumbnailDrawable icon = (ThumbnailDrawable) data.get(identifier);
                    if (icon != null) {
                        icon.setBitmap(result);
                        // Invalidating makes views that show this drawable redraw with the new
                        // bitmap.
                        icon.invalidateSelf();
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}

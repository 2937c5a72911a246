/*
 * Reads and writes launcher items through a content provider with two tables, favorites and all
 * apps, each offering a bulk load into typed item objects, insert, delete by package or by id, and
 * update. Every call gets its ContentResolver from the active Launcher instance, so one must exist
 * first. Both load methods first rewrite stored titles with current activity labels when the
 * launcher reports a locale change, so the rows read back carry the new language. Updates run on
 * fresh background threads and share one static lock with the label-refresh queries.
 */
package com.huawei.launcher;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class LauncherModel {
    static final boolean DEBUG_LOADERS = false;
    static final String TAG = "Launcher.Model";
    /**
     * Held by the background update threads and by the query in each label refresh, so a pending
     * update and a refresh query never overlap.
     */
    private static final Object lock = new Object();

    public LauncherModel() {
    }

    public ArrayList<ItemInfo> getItems() {
        Launcher launcher = Launcher.getActiveInstance();

        final ContentResolver cr = launcher.getContentResolver();
        final PackageManager manager = launcher.getPackageManager();

        // The refresh runs before the query below, so the titles loaded here already reflect the
        // new locale.
        if (launcher.isLocaleChanged()) {
            updateShortcutLabels(cr, manager);
        }

        Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, LauncherSettings.Favorites.TABLE_COLUMNS,
                            null, null, null);
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        int itemType;

        c.moveToFirst();
        // The count check also stops the loop at once when the table returns no rows.
        while (!c.isAfterLast() && (c.getCount() > 0)) {
            itemType = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.ITEM_TYPE));

            // Rows whose type matches none of these cases, such as ITEM_TYPE_WIDGET_CLOCK and the
            // other types numbered from 1000, are not added to the result.
            switch (itemType) {
                // Applications and shortcuts both load into ApplicationInfo.
                case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
                case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
                    ApplicationInfo application = new ApplicationInfo();
                    application.fromCursor(c);
                    items.add(application);
                    break;
                case LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER:
                    UserFolderInfo userFolder = new UserFolderInfo();
                    userFolder.fromCursor(c);
                    items.add(userFolder);
                    break;
                case LauncherSettings.Favorites.ITEM_TYPE_LIVE_FOLDER:
                    LiveFolderInfo liveFolder = new LiveFolderInfo();
                    liveFolder.fromCursor(c);
                    items.add(liveFolder);
                    break;
                case LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET:
                    AppWidgetInfo widget = new AppWidgetInfo();
                    widget.fromCursor(c);
                    items.add(widget);
                    break;
                case LauncherSettings.Favorites.ITEM_TYPE_LAUNCHER_APPWIDGET:
                    LauncherWidgetInfo launcherwidget = new LauncherWidgetInfo();
                    launcherwidget.fromCursor(c);
                    items.add(launcherwidget);
                    break;
            }

            c.moveToNext();
        }

        c.close();
        return items;
    }

    public ItemInfo insertItem(ItemInfo item) {
        ContentValues values = new ContentValues();
        ContentResolver cr = Launcher.getActiveInstance().getContentResolver();

        item.toContentValues(values);
        Uri result = cr.insert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, values);
        // The new id is parsed from the second path segment of the returned URI: for a path of
        // favorites/42 the segments are favorites and 42, so mId becomes 42. When insert returns
        // null, mId keeps its previous value, and a non-numeric segment throws
        // NumberFormatException.
        if(null != result)
            item.mId = Integer.parseInt(result.getPathSegments().get(1));

        return item;
    }

    public int removeItem(String packageName) {
        ContentResolver cr = Launcher.getActiveInstance().getContentResolver();

        // Deletes every favorites row whose packageName equals the bound argument; String.valueOf
        // turns a null name into the text null, which then matches only a row storing that text.
        cr.delete(LauncherSettings.Favorites.CONTENT_URI,
                LauncherSettings.Favorites.PACKAGE_NAME + "=?", new String[] { String.valueOf(packageName) });

        return 0;
    }

    public boolean removeItem(final ItemInfo item) {
        // Connect to a content resolver
        final ContentResolver cr = Launcher.getActiveInstance().getContentResolver();

        // Remove the item from the favorites table
        final Uri uri = LauncherSettings.Favorites.getContentUri(item.mId, false);

        // Deletes by id URI, for example getContentUri(42, false) addresses favorites/42 with
        // notify=false; true is returned whether or not a row matched.
        cr.delete(uri, null, null);

        return true;
    }

    public boolean updateItem(ItemInfo item) {
        // Save the item
        final ContentValues values = new ContentValues();
        final ContentResolver cr = Launcher.getActiveInstance().getContentResolver();
        // The values are captured on the calling thread, so later edits to the item's fields miss
        // this write, while item.mId is read only when the thread runs.
        item.toContentValues(values);
        Runnable r = new Runnable() {
            public void run() {
                synchronized (lock) {
                    cr.update(LauncherSettings.Favorites.getContentUri(item.mId, false), values, null,
                              null);
                }
            }
        };
        // Each call starts its own thread and returns before the write happens, so two quick
        // updates of one item may land in either order; the lock only stops them from overlapping.
        Thread t = new Thread(r);
        t.start();

        return true;
    }

    public ArrayList<ApplicationInfo> getApps() {
        Launcher launcher = Launcher.getActiveInstance();

        final ContentResolver cr = launcher.getContentResolver();
        final PackageManager manager = launcher.getPackageManager();

        // The refresh runs before the query below, so the titles loaded here already reflect the
        // new locale.
        if (launcher.isLocaleChanged()) {
            updateApplicationLabels(cr, manager);
        }

        Cursor c = cr.query(LauncherSettings.AllApps.CONTENT_URI, LauncherSettings.AllApps.TABLE_COLUMNS,
                            null, null, null);
        ArrayList<ApplicationInfo> items = new ArrayList<ApplicationInfo>();
        c.moveToFirst();
        while (!c.isAfterLast() && (c.getCount() > 0)) {
            ApplicationInfo applicationInfo = new ApplicationInfo();
            // Any exception from fromCursor drops just that row, so the list can be shorter than
            // the cursor.
            try {
                applicationInfo.fromCursor(c, true);
                items.add(applicationInfo);
            } catch (Exception ex) {

            }
            c.moveToNext();
        }

        c.close();

        return items;
    }

    public ApplicationInfo insertApp(ApplicationInfo item) {
        ContentValues values = new ContentValues();
        ContentResolver cr = Launcher.getActiveInstance().getContentResolver();

        item.toContentValues(values, true);
        Cursor c;
        int count = 0;
        Uri result;

        // For this single package a row is inserted only when no all-apps row already has that
        // package name; if one exists the item is returned unchanged, without a new id.
        // mPackageName must be non-null here.
        if (item.mPackageName.equals("com.android.stk")) {
            c = cr.query(LauncherSettings.AllApps.CONTENT_URI_NO_NOTIFICATION,
                    null, LauncherSettings.AllApps.PACKAGE_NAME + "=?",
                    new String[] { item.mPackageName }, null);
            count = c.getCount();
            c.close();
            if (count > 0)
                return item;
            Launcher.hwLog("insertApp count = " + count);
        }

        result = cr.insert(LauncherSettings.AllApps.CONTENT_URI_NO_NOTIFICATION, values);
        // The id is parsed from the returned URI as in insertItem, so allapps/7 gives mId 7.
        if (null != result)
            item.mId = Integer.parseInt(result.getPathSegments().get(1));

        return item;
    }

    public int removeApp(String packageName) {
        ContentResolver cr = Launcher.getActiveInstance().getContentResolver();

        // Deletes every all-apps row whose packageName equals the bound argument; a null name
        // becomes the text null.
        cr.delete(LauncherSettings.AllApps.CONTENT_URI,
                  LauncherSettings.AllApps.PACKAGE_NAME + "=?", new String[] { String.valueOf(packageName) });

        return 0;
    }

    public boolean removeApp(final ApplicationInfo item) {
        // Connect to a content resolver
        final ContentResolver cr = Launcher.getActiveInstance().getContentResolver();

        // Remove the item from the all apps table
        final Uri uri = LauncherSettings.AllApps.getContentUri(item.mId, false);

        // Deletes the single all-apps row for item.mId; true is returned whether or not a row
        // matched.
        cr.delete(uri, null, null);

        return true;
    }

    public boolean updateApp(ApplicationInfo item) {
        // Save the item
        final ContentValues values = new ContentValues();
        final ContentResolver cr = Launcher.getActiveInstance().getContentResolver();

        // Same deferred write as updateItem, aimed at the all-apps row for item.mId and serialized
        // on the same lock.
        item.toContentValues(values, true);
        Runnable r = new Runnable() {
            public void run() {
                synchronized (lock) {
                    cr.update(LauncherSettings.AllApps.getContentUri(item.mId, false), values, null,
                              null);
                }
            }
        };
        Thread t = new Thread(r);
        t.start();

        return true;
    }

    /**
     * Scans every favorites row and, for application rows whose intent is a MAIN action naming a
     * component, replaces the stored title with the activity's current label when the two differ
     * or the title is null. Only the query holds the lock; the per-row writes run outside it
     * through the no-notification URI.
     */
    private static void updateShortcutLabels(ContentResolver resolver, PackageManager manager) {
        Cursor c = null;
        synchronized (lock) {
            c = resolver.query(LauncherSettings.Favorites.CONTENT_URI,
                               new String[] { LauncherSettings.Favorites._ID, LauncherSettings.Favorites.TITLE,
                    LauncherSettings.Favorites.INTENT, LauncherSettings.Favorites.ITEM_TYPE
                },
                               null, null, null);
        }

        // Indexes are looked up by column name, so they stay right even if the projection order
        // above changes.
        final int idIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseLauncherColumns._ID);
        final int intentIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseLauncherColumns.INTENT);
        final int itemTypeIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseLauncherColumns.ITEM_TYPE);
        final int titleIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseLauncherColumns.TITLE);

        try {
            while (c.moveToNext()) {
                try {
                    int itemType = c.getInt(itemTypeIndex);

                    // Shortcuts, folders and widgets keep their stored titles; only application
                    // rows are relabelled.
                    if (itemType != LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION) {
                        continue;
                    }

                    String intentUri = c.getString(intentIndex);

                    if (intentUri != null) {
                        // A malformed intent string throws URISyntaxException, caught below so
                        // only this row is skipped.
                        final Intent shortcut = Intent.parseUri(intentUri, 0);
                        if (Intent.ACTION_MAIN.equals(shortcut.getAction())) {
                            final ComponentName name = shortcut.getComponent();
                            if (name != null) {
                                // Throws NameNotFoundException when the component is no longer
                                // installed; that row is skipped and keeps its old title.
                                final ActivityInfo activityInfo = manager.getActivityInfo(name, 0);
                                final String title = c.getString(titleIndex);
                                final String label = getLabel(manager, activityInfo);

                                // For example, a stored title Mail with a current label Email
                                // differs, so the row is rewritten; equal strings cause no write.
                                if (title == null || !title.equals(label)) {
                                    final ContentValues values = new ContentValues();
                                    values.put(LauncherSettings.Favorites.TITLE, label);

                                    // The row is addressed through an _id selection on the table
                                    // URI rather than an id URI.
                                    resolver.update(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, values,
                                                    "_id=?", new String[] { String.valueOf(c.getLong(idIndex)) });
                                }
                            }
                        }
                    }
                } catch (URISyntaxException e) {
                    // Ignore
                } catch (PackageManager.NameNotFoundException e) {
                    // Ignore
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if an unexpected exception leaves
            // the loop.
            c.close();
        }
    }

    /**
     * Same relabelling pass as updateShortcutLabels over the all-apps table, but with no item-type
     * filter because this projection has no type column, so every row with a MAIN component intent
     * is checked.
     */
    private static void updateApplicationLabels(ContentResolver resolver, PackageManager manager) {
        Cursor c = null;
        synchronized (lock) {
            c = resolver.query(LauncherSettings.AllApps.CONTENT_URI,
                               new String[] { LauncherSettings.AllApps._ID, LauncherSettings.AllApps.TITLE,
                                              LauncherSettings.AllApps.INTENT },
                               null, null, null);
        }

        final int idIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseLauncherColumns._ID);
        final int intentIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseLauncherColumns.INTENT);
        final int titleIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseLauncherColumns.TITLE);

        try {
            while (c.moveToNext()) {
                try {
                    String intentUri = c.getString(intentIndex);

                    if (intentUri != null) {
                        final Intent shortcut = Intent.parseUri(intentUri, 0);
                        if (Intent.ACTION_MAIN.equals(shortcut.getAction())) {
                            final ComponentName name = shortcut.getComponent();
                            if (name != null) {
                                final ActivityInfo activityInfo = manager.getActivityInfo(name, 0);
                                final String title = c.getString(titleIndex);
                                final String label = getLabel(manager, activityInfo);

                                if (title == null || !title.equals(label)) {
                                    final ContentValues values = new ContentValues();
                                    values.put(LauncherSettings.AllApps.TITLE, label);

                                    resolver.update(LauncherSettings.AllApps.CONTENT_URI_NO_NOTIFICATION,
                                                    values, "_id=?", new String[] { String.valueOf(c.getLong(idIndex)) });
                                }
                            }
                        }
                    }
                } catch (URISyntaxException e) {
                    // Ignore
                } catch (PackageManager.NameNotFoundException e) {
                    // Ignore
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * Returns the label from loadLabel, trying the application label and then the activity class
     * name when the previous result is null.
     */
    private static String getLabel(PackageManager manager, ActivityInfo activityInfo) {
        String label = activityInfo.loadLabel(manager).toString();
        if (label == null) {
            label = manager.getApplicationLabel(activityInfo.applicationInfo).toString();
            if (label == null) {
                label = activityInfo.name;
            }
        }

        return label;
    }
}

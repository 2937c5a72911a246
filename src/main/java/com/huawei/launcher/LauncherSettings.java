package com.huawei.launcher;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and content URIs for the launcher settings provider. Favorites and AllApps share
 * BaseLauncherColumns and one authority. The notify query parameter selects whether observers are
 * told of a change.
 */
class LauncherSettings {

    interface BaseLauncherColumns extends BaseColumns {
        /**
         * @description title of the item
         */
        static final String TITLE = "title";

        /**
         * @description intent uri of the item
         */
        static final String INTENT = "intent";

        /**
         * @description one of the ITEM_TYPE_XXX constants
         */
        static final String ITEM_TYPE = "itemType";

        /**
         * @description value when item is application
         */
        static final int ITEM_TYPE_APPLICATION = 0;

        /**
         * @description value when item is shortcut
         */
        static final int ITEM_TYPE_SHORTCUT = 1;

        /**
         * @description package name
         */
        static final String PACKAGE_NAME = "packageName";

        /**
         * @description activity class name
         */
        static final String ACTIVITY_NAME = "activityName";

        /**
         * @description custom title of the item
         */
        static final String TITLE_CUSTOM = "titleCustom";

        //////////////////////////////////////
        /// ICON ///
        //////////////////////////////////////

        /**
         * @description bitmap icon
         */
        static final String ICON = "icon";

        /**
         * @description custom bitmap icon
         */
        static final String ICON_CUSTOM = "iconCustom";

        /**
         * @description
         * Indicates how the icon is provided, one of the ICON_TYPE_XXX constants
         */
        static final String ICON_TYPE = "iconType";
        /**
         * Values stored in the ICON_TYPE column. They live in the database, so renumbering them
         * changes the meaning of existing rows.
         */
        static final int ICON_TYPE_NONE = 0;
        static final int ICON_TYPE_DEFAULT = 1;
        static final int ICON_TYPE_RESOURCE = 2;
        static final int ICON_TYPE_BITMAP = 3;
        static final int ICON_TYPE_BITMAP_CUSTOM = 4;

        /**
         * @description package name for resource icon
         */
        static final String ICON_PACKAGE = "iconPackage";

        /**
         * @description resource name for resource icon
         */
        static final String ICON_RESOURCE = "iconResource";

        //////////////////////////////////////
        /// ICON end ///
        //////////////////////////////////////
    } // BaseLauncherColumns

    /**
     * Columns and URIs for the favorites table, which LauncherModel.getItems reads.
     */
    static final class Favorites implements BaseLauncherColumns {

        /**
         * @description The content:// style URL for favorites
         */
        static final Uri CONTENT_URI;
        static {
            CONTENT_URI = Uri.parse("content://com.huawei.launcher.settings/favorites?notify=true");
        }

        /**
         * @description The content:// style URL for favorites, without change notification
         */
        static final Uri CONTENT_URI_NO_NOTIFICATION;
        static {
            CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://com.huawei.launcher.settings/favorites?notify=false");
        }

        /**
         * The id goes into the path, so id 7 with notify false gives
         * ".../favorites/7?notify=false". Its path segments are "favorites" and "7". LauncherModel
         * reads new ids from segment 1, so the path must keep this shape.
         */
        static Uri getContentUri(long id, boolean notify) {
            return Uri.parse("content://com.huawei.launcher.settings/favorites/" + id + "?notify=" +
                             notify);
        }

        @Deprecated
        static final String IS_SHORTCUT = "isShortcut";

        /**
         * @description container describes what the item is contained in
         */
        static final String CONTAINER = "container";
        /**
         * Persisted CONTAINER values; renumbering breaks stored rows.
         */
        static final int CONTAINER_NONE = 0;
        static final int CONTAINER_DESKTOP = 1;
        static final int CONTAINER_APPMENU = 2;
        static final int CONTAINER_FOLDER = 3;
        static final int CONTAINER_WIDGET = 4;
        static final int CONTAINER_TOOLSTRIP = 5;

        /**
         * @description screen of items located
         */
        static final String SCREEN = "screen";

        /**
         * @description cellX of items located
         */
        static final String CELLX = "cellX";

        /**
         * @description cellY of items located
         */
        static final String CELLY = "cellY";

        /**
         * @description item span x
         */
        static final String SPANX = "spanX";

        /**
         * @description item span y
         */
        static final String SPANY = "spanY";

        /**
         * These continue the ITEM_TYPE numbering after 0 and 1 from BaseLauncherColumns.
         * LauncherModel.getItems builds objects only for 0 to 5, so the 1000-range types are
         * skipped there.
         */
        static final int ITEM_TYPE_USER_FOLDER = 2;
        static final int ITEM_TYPE_LIVE_FOLDER = 3;
        static final int ITEM_TYPE_APPWIDGET = 4;
        static final int ITEM_TYPE_LAUNCHER_APPWIDGET = 5;
        static final int ITEM_TYPE_WIDGET_CLOCK = 1000;
        static final int ITEM_TYPE_WIDGET_SEARCH = 1001;
        static final int ITEM_TYPE_WIDGET_PHOTO_FRAME = 1002;

        /**
         * @description
         * The icon bitmap.
         */
        static final String ICON = "icon";

        /**
         * @description
         * Display mode of the folder.
         */
        static final String DISPLAY_MODE = "displayMode";

        /**
         * @description id of widget
         */
        static final String APPWIDGET_ID = "appWidgetId";

        /**
         * @description uri of content
         */
        static final String URI = "uri";

        /**
         * @description
         * Visibility flag of the item.
         */
        static final String ISVISIBLE = "isVisible";
        static final String SORT_ORDER = "sortOrder";

        /**
         * Projection used by getItems. A column left out here is missing from every loaded
         * favorites row.
         */
        static final String[] TABLE_COLUMNS = new String[] {
            LauncherSettings.BaseLauncherColumns._ID, LauncherSettings.BaseLauncherColumns.TITLE,
            LauncherSettings.BaseLauncherColumns.TITLE_CUSTOM, LauncherSettings.BaseLauncherColumns.INTENT,
            LauncherSettings.BaseLauncherColumns.PACKAGE_NAME, LauncherSettings.BaseLauncherColumns.ACTIVITY_NAME,
            LauncherSettings.Favorites.CONTAINER, LauncherSettings.Favorites.SCREEN, LauncherSettings.Favorites.CELLX,
            LauncherSettings.Favorites.CELLY, LauncherSettings.Favorites.SPANX, LauncherSettings.Favorites.SPANY,
            LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.ICON, LauncherSettings.BaseLauncherColumns.ICON_CUSTOM,
            LauncherSettings.BaseLauncherColumns.ICON_TYPE, LauncherSettings.BaseLauncherColumns.ICON_PACKAGE,
            LauncherSettings.BaseLauncherColumns.ICON_RESOURCE, LauncherSettings.Favorites.URI,
            LauncherSettings.Favorites.DISPLAY_MODE, LauncherSettings.Favorites.APPWIDGET_ID,
            LauncherSettings.Favorites.SORT_ORDER
        };

    }; // Favorites

    /**
     * Columns and URIs for the all-apps table. It uses the same authority as Favorites with the
     * path "allapps".
     */
    static final class AllApps implements BaseLauncherColumns {

        /**
         * @description The content:// style URL for all apps
         */
        static final Uri CONTENT_URI;
        static {
            CONTENT_URI = Uri.parse("content://com.huawei.launcher.settings/allapps?notify=true");
        }

        /**
         * Same per-row shape as Favorites.getContentUri, so the id again sits at path segment 1.
         */
        static Uri getContentUri(long id, boolean notify) {
            return Uri.parse("content://com.huawei.launcher.settings/allapps/" + id + "?notify=" +
                             notify);
        }

        /**
         * @description The content:// style URL for all apps, without change notification
         */
        static final Uri CONTENT_URI_NO_NOTIFICATION;
        static {
            CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://com.huawei.launcher.settings/allapps?notify=false");
        }

        static final String SCREEN = "screen";
        static final String SORT_ORDER = "sortOrder";

        /**
         * ISVISIBLE is taken from Favorites. Only its column name string matters in this
         * projection.
         */
        static final String[] TABLE_COLUMNS = new String[] {
            LauncherSettings.BaseLauncherColumns._ID, LauncherSettings.BaseLauncherColumns.TITLE,
            LauncherSettings.BaseLauncherColumns.INTENT, LauncherSettings.BaseLauncherColumns.PACKAGE_NAME,
            LauncherSettings.BaseLauncherColumns.ACTIVITY_NAME, LauncherSettings.AllApps.SCREEN,
            LauncherSettings.AllApps.SORT_ORDER, Favorites.ISVISIBLE
        };

    };
};

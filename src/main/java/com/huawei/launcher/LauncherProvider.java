/*
 * Keeps launcher data in a two-table SQLite database and serves it through the ContentProvider
 * calls. Each call turns its URI into a table and a row selection with SqlArguments and runs it on
 * the database opened by DatabaseHelper. After a write that changes something, observers of the
 * URI are notified unless notify=false is given. Query cursors watch their URI, so those writes
 * reach them.
 */
package com.huawei.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher's settings provider. URIs are content://com.huawei.launcher.settings/<table>[/<id>]
 * with an optional notify=false parameter; the tables are favorites and allapps. Favorites ids are
 * never reused, because rows of a folder name the folder by its id.
 */
public class LauncherProvider extends ContentProvider {
    private static final String DATABASE_NAME = "launcher.db";
    /**
     * onUpgrade does nothing, so raising this version leaves existing tables unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    private DatabaseHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT stops SQLite from reusing the ids of deleted favorites rows.
            db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, titleCustom TEXT, "
                    + "intent TEXT, packageName TEXT, activityName TEXT, container INTEGER, screen INTEGER, "
                    + "cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER, "
                    + "icon BLOB, iconCustom BLOB, iconType INTEGER, iconPackage TEXT, iconResource TEXT, "
                    + "uri TEXT, displayMode INTEGER, appWidgetId INTEGER, "
                    + "sortOrder INTEGER, isVisible INTEGER)");
            // allapps uses a plain INTEGER PRIMARY KEY, so the id of a deleted last row may be
            // reused.
            db.execSQL("CREATE TABLE allapps (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, "
                    + "packageName TEXT, activityName TEXT, screen INTEGER, sortOrder INTEGER, "
                    + "isVisible INTEGER, container INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * The table and the row selection a URI names; a row id is matched as a parameter.
     */
    private static class SqlArguments {
        final String table;
        final String where;
        final String[] args;

        SqlArguments(Uri uri, String selection, String[] selectionArgs) {
            // The first path segment is used as the table name.
            List<String> segments = uri.getPathSegments();
            table = segments.get(0);
            // A URI with only a table keeps the caller's selection and arguments unchanged.
            if (segments.size() == 1) {
                where = selection;
                args = selectionArgs;
            } else {
                where = "_id=?" + (selection == null || selection.length() == 0 ? "" : " AND (" + selection + ")");
                // The row id is bound first, matching the leading _id=?, and the caller's
                // selection is parenthesized and joined by AND; e.g. .../favorites/7 with
                // "screen=?" and {"2"} gives "_id=? AND (screen=?)" with {"7", "2"}.
                List<String> all = new ArrayList<String>();
                all.add(segments.get(1));
                if (selectionArgs != null) {
                    all.addAll(Arrays.asList(selectionArgs));
                }
                args = all.toArray(new String[all.size()]);
            }
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        SqlArguments sql = new SqlArguments(uri, null, null);
        // With no selection passed in, where is null exactly when the URI has no row id, which
        // picks the directory type.
        return (sql.where == null ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + sql.table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SqlArguments sql = new SqlArguments(uri, selection, selectionArgs);
        // No grouping or having clause is applied.
        Cursor result = mOpenHelper.getReadableDatabase().query(sql.table, projection, sql.where, sql.args,
                null, null, sortOrder);
        // The cursor watches the query URI, so sendNotify on that URI tells its observers.
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    /**
     * Returns the URI with the new row id appended, so its second path segment is the id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SqlArguments sql = new SqlArguments(uri, null, null);
        // Only the table segment is used; any row id in the URI is ignored.
        long rowId = mOpenHelper.getWritableDatabase().insert(sql.table, null, values);
        // SQLite insert returns -1 on failure; nothing is notified in that case.
        if (rowId <= 0) {
            return null;
        }
        // The id is appended to the URI as given, so inserting into .../favorites yields
        // .../favorites/<id>.
        Uri result = ContentUris.withAppendedId(uri, rowId);
        sendNotify(uri);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SqlArguments sql = new SqlArguments(uri, selection, selectionArgs);
        int count = mOpenHelper.getWritableDatabase().update(sql.table, values, sql.where, sql.args);
        // Observers are told only if at least one row changed.
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SqlArguments sql = new SqlArguments(uri, selection, selectionArgs);
        int count = mOpenHelper.getWritableDatabase().delete(sql.table, sql.where, sql.args);
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    /**
     * Observers are told of a change unless the URI says notify=false.
     */
    private void sendNotify(Uri uri) {
        // Any value other than the exact string false, including a missing parameter, notifies
        // observers.
        if (!"false".equals(uri.getQueryParameter("notify"))) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}

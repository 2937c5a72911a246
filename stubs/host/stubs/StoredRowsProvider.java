package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for other apps' content providers (messages, call log, contacts, live folders, media):
 * it keeps the rows a run inserts, one SQLite table per URI path, and answers queries with them,
 * SQLite doing the selection and the order. A path whose last segment is a number and has no rows
 * of its own selects that _id among its parent path's rows.
 */
public class StoredRowsProvider extends ContentProvider {
    private SQLiteDatabase mDatabase;

    /** Registers a stand-in provider answering for the authority. */
    public static void serve(String authority) {
        Robolectric.setupContentProvider(StoredRowsProvider.class, authority);
    }

    @Override
    public boolean onCreate() {
        // In memory, so rows last only as long as this provider instance, where real providers
        // keep them on disk.
        mDatabase = SQLiteDatabase.create(null);
        return true;
    }

    private static String table(List<String> segments) {
        return "t_" + TextUtils.join("_", segments).replaceAll("[^A-Za-z0-9_]", "_");
    }

    private boolean exists(String table) {
        Cursor c = mDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[] { table });
        boolean exists = c.getCount() > 0;
        c.close();
        return exists;
    }

    /** Creates the table, and adds the columns it lacks, as the rows need them. */
    private void ensureColumns(String table, Iterable<String> columns) {
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY)");
        Cursor c = mDatabase.rawQuery("PRAGMA table_info(" + table + ")", null);
        List<String> present = new ArrayList<String>();
        while (c.moveToNext()) {
            present.add(c.getString(c.getColumnIndexOrThrow("name")));
        }
        c.close();
        for (String column : columns) {
            if (!present.contains(column)) {
                mDatabase.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
                present.add(column);
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri.getPathSegments());
        // Unknown columns are added rather than rejected, as a real provider with a fixed schema
        // would reject them.
        ensureColumns(table, values.keySet());
        long id = mDatabase.insert(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String table = table(segments);
        String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        if (!exists(table) && segments.size() > 1 && TextUtils.isDigitsOnly(last)) {
            table = table(segments.subList(0, segments.size() - 1));
            selection = "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
            List<String> args = new ArrayList<String>();
            args.add(last);
            if (selectionArgs != null) {
                for (String arg : selectionArgs) {
                    args.add(arg);
                }
            }
            selectionArgs = args.toArray(new String[args.size()]);
        }
        if (!exists(table)) {
            return new MatrixCursor(projection != null ? projection : new String[] { "_id" });
        }
        if (projection != null) {
            List<String> columns = new ArrayList<String>();
            for (String column : projection) {
                columns.add(column);
            }
            ensureColumns(table, columns);
        }
        return mDatabase.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri.getPathSegments());
        // Unlike insert, observers of the URI are not notified, where a real provider notifies
        // them after an update.
        ensureColumns(table, values.keySet());
        return mDatabase.update(table, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri.getPathSegments());
        return exists(table) ? mDatabase.delete(table, selection, selectionArgs) : 0;
    }

    @Override
    public String getType(Uri uri) {
        // Always null, where real providers give the MIME type of the URI's rows.
        return null;
    }
}

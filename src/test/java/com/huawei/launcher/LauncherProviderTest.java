/*
 * Exercises the settings content provider through the application's ContentResolver. One test
 * inserts, queries, updates and deletes rows in the favorites and all-apps tables, by id URI and
 * by selection. The other checks which writes notify observers. row builds a minimal row with a
 * title and a screen, and count opens a cursor, reads its size and closes it.
 */
package com.huawei.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues row(String title, int screen) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("screen", screen);
        return values;
    }

    private int count(Uri uri, String selection, String... args) {
        // With no args passed, the varargs array is empty and only the selection string applies.
        Cursor c = mResolver.query(uri, null, selection, args, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void insertQueryUpdateDeleteByIdAndSelection() {
        // Favorites and all-apps rows are written through different URIs; a returned URI carries
        // the table name and then the new id.
        Uri first = mResolver.insert(LauncherSettings.Favorites.CONTENT_URI, row("Mail", 1));
        Uri second = mResolver.insert(LauncherSettings.AllApps.CONTENT_URI_NO_NOTIFICATION, row("Camera", 2));
        assertEquals("favorites", first.getPathSegments().get(0));
        long id = Long.parseLong(first.getPathSegments().get(1));

        Cursor byId = mResolver.query(LauncherSettings.Favorites.getContentUri(id, false), null, null, null, null);
        assertTrue(byId.moveToFirst());
        assertEquals("Mail", byId.getString(byId.getColumnIndexOrThrow("title")));
        byId.close();
        // Each table holds only its own rows: Camera is found in all-apps and not in favorites.
        assertEquals(1, count(LauncherSettings.AllApps.CONTENT_URI, "title=?", "Camera"));
        assertEquals(0, count(LauncherSettings.Favorites.CONTENT_URI, "title=?", "Camera"));

        // Updating through the notifying id URI changes exactly the one row, as the follow-up
        // count confirms.
        assertEquals(1, mResolver.update(LauncherSettings.Favorites.getContentUri(id, true), row("Inbox", 3), null, null));
        assertEquals(1, count(LauncherSettings.Favorites.CONTENT_URI, "title=? AND screen=?", "Inbox", "3"));
        // An id and a selection must both match.
        assertEquals(0, mResolver.update(LauncherSettings.Favorites.getContentUri(id, true), row("X", 0), "title=?",
                new String[] { "Mail" }));

        // One row is deleted by selection and the other by id URI, leaving favorites empty.
        assertEquals(1, mResolver.delete(LauncherSettings.AllApps.CONTENT_URI, "title=?", new String[] { "Camera" }));
        assertEquals(1, mResolver.delete(LauncherSettings.Favorites.getContentUri(id, false), null, null));
        assertEquals(0, count(LauncherSettings.Favorites.CONTENT_URI, null));
        assertEquals(0, count(Uri.parse(second.toString()), null));
        // A deleted folder's id is not handed to a new row, which its items' rows would name.
        Uri third = mResolver.insert(LauncherSettings.Favorites.CONTENT_URI, row("Folder", 1));
        // The new id must be strictly greater than the deleted one.
        assertTrue(Long.parseLong(third.getPathSegments().get(1)) > id);
    }

    @Test
    public void observersHearChangesUnlessNotifyIsFalse() {
        // A one-element array lets the anonymous observer increment a count the test can read.
        final int[] changes = new int[1];
        Uri favorites = Uri.parse("content://com.huawei.launcher.settings/favorites");
        // Registered with descendants true, so changes reported on id URIs under favorites count
        // as well.
        mResolver.registerContentObserver(favorites, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        // The NO_NOTIFICATION insert leaves the count at 0 and the plain insert raises it to 1; a
        // delete that matches nothing returns 0 and adds no change.
        mResolver.insert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, row("Quiet", 0));
        assertEquals(0, changes[0]);
        mResolver.insert(LauncherSettings.Favorites.CONTENT_URI, row("Loud", 0));
        assertEquals(1, changes[0]);
        assertFalse(mResolver.delete(LauncherSettings.Favorites.CONTENT_URI, "title=?", new String[] { "None" }) > 0);
        assertEquals(1, changes[0]);
    }
}

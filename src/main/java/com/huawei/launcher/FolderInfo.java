/*
 * A folder item whose overrides add nothing to ItemInfo's cursor and ContentValues mapping, so
 * mOpened lives only in memory.
 */
package com.huawei.launcher;

import android.content.ContentValues;
import android.database.Cursor;

public class FolderInfo extends ItemInfo {
    public Boolean mOpened = false;

    public FolderInfo()
    {
    }

    @Override
    public void fromCursor(final Cursor cursor)
    {
        super.fromCursor(cursor);
    }

    @Override
    public void toContentValues(final ContentValues values)
    {
        super.toContentValues(values);
    }
}

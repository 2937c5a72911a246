package android.telephony;

import android.database.Cursor;

/**
 * Stand-in for the device firmware's caller lookup: picks, from a contacts phone lookup cursor,
 * the first row whose "number" column matches the given number.
 */
public class CallerInfoHW implements TelephonyInterfacesHW {
    @Override
    public int getCallerIndex(Cursor cursor, String number) {
        int column = cursor.getColumnIndex("number");
        if (column < 0 || !cursor.moveToFirst()) {
            return -1;
        }
        do {
            if (PhoneNumberUtils.compare(cursor.getString(column), number)) {
                return cursor.getPosition();
            }
        } while (cursor.moveToNext());
        return -1;
    }
}

package android.telephony;

import android.database.Cursor;

/**
 * Stand-in for the device firmware's caller-lookup interface, which no public SDK or registry
 * serves. ConversationWidgetView loads the implementation, CallerInfoHW, by name.
 */
public interface TelephonyInterfacesHW {
    int getCallerIndex(Cursor cursor, String number);
}

/*
 * Drives the launcher's add-widget flow end to end: the add dialog's widget entry starts the
 * system picker, and the test answers that request the way the picker or a configure screen would.
 * Launcher widgets come back tagged with a "custom_widget" name, and the launcher must release the
 * id it allocated; other apps' widgets are bound to a provider registered with the shadow
 * AppWidgetManager. Each test installs packages, providers or stored rows first and only then
 * calls start(), because the launcher reads them while starting. The last test restarts the
 * process to check which stored widgets are restored.
 */
package com.huawei.launcher;

import static com.huawei.launcher.LauncherHost.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

import stubs.InstalledApps;
import stubs.PackageResources;
import stubs.StoredRowsProvider;
import stubs.WidgetServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    /**
     * These three are filled only by start(), so every helper below needs start() to have run
     * first.
     */
    private ActivityController<Launcher> mController;
    private Launcher mLauncher;
    private ShadowActivity mShadow;

    private void start() {
        mController = LauncherHost.start();
        mLauncher = mController.get();
        mShadow = Shadows.shadowOf(mLauncher);
    }

    /** Opens the widget picker through the add dialog and returns its request. */
    private ShadowActivity.IntentForResult pickWidget() {
        // Position 1 of the add dialog's list is the widget entry, and the assertion below fails
        // if it ever starts anything but the picker.
        mLauncher.addItems(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = mShadow.getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
        return pick;
    }

    private ItemInfo addLauncherWidget(String name) {
        ShadowActivity.IntentForResult pick = pickWidget();
        int id = pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // The "custom_widget" extra names one of the launcher's own widgets and carries back the
        // id the pick allocated.
        mShadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("custom_widget", name));
        // Choosing a launcher widget must give that allocated id back to the widget service.
        assertFalse(WidgetServiceStandIn.isAllocated(id));
        // Null here means no item was placed, for example when the desktop had no room left.
        return onlyItemTitled(name);
    }

    /**
     * Scans every loaded item and keeps the last one whose title matches, or null when none does.
     */
    private ItemInfo onlyItemTitled(String title) {
        ItemInfo found = null;
        for (ItemInfo item : mLauncher.getItemFacade().getItems().values()) {
            if (title.equals(item.mTitle)) {
                found = item;
            }
        }
        return found;
    }

    private View viewOf(ItemInfo item) {
        return LauncherHost.workspace(mLauncher).getViewForTag(item);
    }

    @Test
    public void thePickerOffersTheLaunchersWidgetsWhichAreStoredAndShownAtTheirSpan() {
        start();
        ShadowActivity.IntentForResult pick = pickWidget();
        ArrayList<AppWidgetProviderInfo> offered = pick.intent.getParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO);
        ArrayList<String> labels = new ArrayList<String>();
        for (AppWidgetProviderInfo info : offered) {
            labels.add(info.label);
        }
        // The picker is offered the launcher's three widgets in this fixed order.
        assertEquals(java.util.Arrays.asList(mLauncher.getString(R.string.group_search),
                mLauncher.getString(R.string.analog_clock), mLauncher.getString(R.string.conversations)), labels);
        // One extras bundle per offered widget, so the two lists line up by position.
        assertEquals(3, pick.intent.getParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS).size());
        // The first pick is cancelled, which adds nothing, before the widgets are added one by
        // one.
        mShadow.receiveResult(pick.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)));

        ItemInfo search = addLauncherWidget("SearchWidget");
        ItemInfo clock = addLauncherWidget("AnalogClock");
        ItemInfo conversations = addLauncherWidget("ConversationWidget");
        assertEquals(LauncherSettings.Favorites.ITEM_TYPE_LAUNCHER_APPWIDGET, search.mItemType);
        // Search spans 4 x 1 and the clock 2 x 2, so together they leave too little room for the 4
        // x 4 conversations widget.
        assertEquals(4, search.mDimensions.mSpanX);
        assertEquals(1, search.mDimensions.mSpanY);
        assertEquals(2, clock.mDimensions.mSpanX);
        assertEquals(2, clock.mDimensions.mSpanY);
        assertTrue(viewOf(search) instanceof SearchWidget);
        assertTrue(viewOf(clock) instanceof AnalogClockWidgetView);
        // The 4 x 4 conversations widget no longer fits beside the other two.
        assertNull(conversations);
        // The failed placement tells the user with the out-of-space toast.
        assertEquals(mLauncher.getString(R.string.out_of_space), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapOnTheSearchWidgetStartsTheSearch() {
        // A global-search handler has to be installed before start so that the tap has an activity
        // to resolve to.
        InstalledApps.install("com.example.search", "Search", SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
        start();
        ItemInfo search = addLauncherWidget("SearchWidget");
        LauncherHost.layout(mLauncher);
        LauncherHost.tap(mLauncher, viewOf(search));
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, mShadow.getNextStartedActivity().getAction());
    }

    /** The colour the clock shows on the minute hand's line, or null when the minute turned. */
    private Integer minuteHandColor(View clock) {
        // The time is read on both sides of the draw; if the minute changed in between, the hand's
        // drawn angle is uncertain, so the method returns null and the caller retries.
        Calendar before = Calendar.getInstance();
        Bitmap frame = Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888);
        clock.draw(new Canvas(frame));
        Calendar after = Calendar.getInstance();
        if (before.get(Calendar.MINUTE) != after.get(Calendar.MINUTE)) {
            return null;
        }
        // The minute hand turns 6 degrees a minute, seconds included, so 15:30 gives (15 + 0.5) ×
        // 6 = 93 degrees clockwise from twelve.
        double angle = Math.toRadians((before.get(Calendar.MINUTE) + before.get(Calendar.SECOND) / 60.0) * 6);
        int radius = clock.getHeight() / 4;
        // The point lies a quarter of the height from the centre along the hand; y is subtracted
        // because screen y grows downward, so 90 degrees lands at (w/2 + r, h/2).
        return frame.getPixel((int) (clock.getWidth() / 2 + radius * Math.sin(angle)),
                (int) (clock.getHeight() / 2 - radius * Math.cos(angle)));
    }

    @Test
    public void theClockShowsTheTimeRedrawsOnTicksAndFollowsTheTheme() {
        // The theme package is installed at start but takes effect only when it is selected
        // further down.
        InstalledApps.install("com.example.theme", "Theme", ThemeHandler.THEME_HUAWEI_PACKAGE_V1, Intent.CATEGORY_DEFAULT);
        PackageResources.of("com.example.theme").drawable("clock_dial", Color.GREEN);
        start();
        ItemInfo item = addLauncherWidget("AnalogClock");
        LauncherHost.layout(mLauncher);
        View clock = ((ViewGroup) viewOf(item)).findViewById(R.id.analogclock_view);
        Integer hand = minuteHandColor(clock);
        // A second try can't also straddle a minute change, so hand is not null by the time it is
        // unboxed.
        hand = hand != null ? hand : minuteHandColor(clock);
        assertEquals(Color.parseColor("#d32f2f"), hand.intValue());
        Bitmap frame = Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888);
        Point dial = dialClearOfTheHands(clock);
        clock.draw(new Canvas(frame));
        // The dial keeps its round shape in the taller view, centred.
        int dialBottom = clock.getHeight() / 2 + clock.getWidth() / 2;
        assertEquals(Color.parseColor("#eceff1"), frame.getPixel(dial.x, dial.y));
        assertEquals(0, frame.getPixel(clock.getWidth() / 2, dialBottom + 4));

        // Drawing clears the dirty flag, so this check makes the flag set by the TIME_TICK
        // broadcast meaningful.
        assertFalse(clock.isDirty());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        LauncherHost.idle(10);
        assertTrue(clock.isDirty());

        ThemeSettings.THEME_SELECTED_PACKAGE = "com.example.theme";
        // Selecting the package and reloading the theme handler switches the clock to the theme's
        // green dial without a restart.
        LauncherApplication.getInstance().getResourceHandler("ThemeHandler").onReload(true);
        // Clearing the frame keeps pixels from the first draw from passing the green check.
        frame.eraseColor(0);
        // The point is chosen again because the hands may have moved since the first pick.
        dial = dialClearOfTheHands(clock);
        clock.draw(new Canvas(frame));
        assertEquals(Color.GREEN, frame.getPixel(dial.x, dial.y));
    }

    /** A point near the dial's rim, at the quarter hour farthest from both hands now. */
    private static Point dialClearOfTheHands(View clock) {
        Calendar now = Calendar.getInstance();
        // The minute hand's angle in degrees, 6 per minute; the hour hand's below adds the hour's
        // elapsed fraction and turns 30 degrees per hour.
        double minute = (now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60.0) * 6;
        double hour = (now.get(Calendar.HOUR) + minute / 360) * 30;
        int best = 0;
        // Among 0, 90, 180 and 270 degrees, keeps the one whose nearer hand is farthest away, and
        // ties keep the earlier one. At 3:30 the minute is 180 and the hour 105, so 0 degrees
        // scores 105 and wins over 270, which scores 90.
        for (int degrees = 90; degrees < 360; degrees += 90) {
            if (Math.min(angleBetween(degrees, minute), angleBetween(degrees, hour))
                    > Math.min(angleBetween(best, minute), angleBetween(best, hour))) {
                best = degrees;
            }
        }
        // Eight pixels in from the rim, since the dial's diameter equals the view's width.
        int radius = clock.getWidth() / 2 - 8;
        return new Point((int) (clock.getWidth() / 2 + radius * Math.sin(Math.toRadians(best))),
                (int) (clock.getHeight() / 2 - radius * Math.cos(Math.toRadians(best))));
    }

    private static double angleBetween(double a, double b) {
        // Smallest turn between two angles, from 0 to 180; the added 540 keeps Java's signed
        // remainder non-negative. For 10 and 350: -340 + 540 = 200, and 200 - 180 = 20.
        return Math.abs(((a - b) % 360 + 540) % 360 - 180);
    }

    /**
     * Fixed once per class, so every inserted date is measured from the same instant.
     */
    private static final long NOW = System.currentTimeMillis();

    /**
     * Takes alternating column names and values; a Long or Integer is stored as that type and
     * anything else is cast to String.
     */
    private static void insert(ContentResolver resolver, String uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Long) {
                values.put((String) pairs[i], (Long) pairs[i + 1]);
            } else if (pairs[i + 1] instanceof Integer) {
                values.put((String) pairs[i], (Integer) pairs[i + 1]);
            } else {
                values.put((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        resolver.insert(Uri.parse(uri), values);
    }

    private static ArrayList<String> rows(ListView list) {
        ArrayList<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            ConversationWidgetView.Conversation c = (ConversationWidgetView.Conversation) list.getItemAtPosition(i);
            // Rows with a body show it; others, such as calls, show their status and duration
            // instead.
            rows.add(c.mAddress + ":" + (c.mBody != null ? c.mBody : c.mStatus + "/" + c.mDuration));
        }
        return rows;
    }

    @Test
    public void conversationsListRecentIncomingMessagesAndCallsNewestFirstWithContactNames() {
        for (String authority : new String[] { "sms", "mms", "call_log", "contacts", ContactsContract.AUTHORITY }) {
            // Each authority the widget queries is answered from rows stored through insert().
            StoredRowsProvider.serve(authority);
        }
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long minute = 60 * 1000L;
        insert(resolver, "content://sms/inbox", "thread_id", 3, "address", "5551234", "person", 0,
                "date", NOW - 10 * minute, "body", "See you", "read", 0);
        insert(resolver, "content://sms/inbox", "thread_id", 4, "address", "5550000", "person", 0,
                "date", NOW - 4 * 24 * 60 * minute, "body", "Too old", "read", 1);
        // Lookup row that turns 5551234 into the name Ann.
        insert(resolver, "content://com.android.contacts/phone_lookup/5551234",
                "display_name", "Ann", "number", "555-1234", "type", 2, "label", "");
        // The MMS date is in seconds, unlike the SMS and call dates in milliseconds.
        insert(resolver, "content://mms/inbox", "thread_id", 5, "read", 0, "date", (NOW - 20 * minute) / 1000,
                "sub", "Photos", "sub_cs", 106);
        // Address row for MMS message 1, which supplies the sender shown for the "Photos" message.
        insert(resolver, "content://mms/1/addr", "address", "5559999", "charset", 106, "type", 137);
        insert(resolver, CallLog.Calls.CONTENT_URI.toString(), "type", CallLog.Calls.MISSED_TYPE,
                "date", NOW - 5 * minute, "number", "5558888", "duration", 0);
        insert(resolver, CallLog.Calls.CONTENT_URI.toString(), "type", CallLog.Calls.INCOMING_TYPE,
                "date", NOW - 30 * minute, "number", "5557777", "duration", 125);
        // The outgoing call is newest of all, yet it never appears in the expected rows.
        insert(resolver, CallLog.Calls.CONTENT_URI.toString(), "type", CallLog.Calls.OUTGOING_TYPE,
                "date", NOW - minute, "number", "5556666", "duration", 30);
        start();
        ItemInfo widget = addLauncherWidget("ConversationWidget");
        final ListView list = (ListView) ((ViewGroup) viewOf(widget)).findViewById(R.id.listview_conversation);
        // The list fills in the background, so the test waits for the adapter and all four rows.
        LauncherHost.waitUntil(() -> list.getAdapter() != null && list.getCount() == 4);

        // Newest first: missed at 5 minutes, Ann at 10, the MMS at 20 and the incoming call at 30.
        assertEquals(java.util.Arrays.asList("5558888:" + CallLog.Calls.MISSED_TYPE + "/0", "Ann:See you",
                "5559999:Photos", "5557777:" + CallLog.Calls.INCOMING_TYPE + "/125"), rows(list));
        LauncherHost.layout(mLauncher);
        android.widget.TextView subject = (android.widget.TextView) list.getChildAt(0).findViewById(R.id.conversation_subject);
        assertEquals(mLauncher.getString(R.string.missed_call), subject.getText().toString());
        subject = (android.widget.TextView) list.getChildAt(3).findViewById(R.id.conversation_subject);
        // The 125-second call shows as 2 minutes.
        assertEquals(mLauncher.getString(R.string.duration) + "2" + mLauncher.getString(R.string.minutes), subject.getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        // Tapping Ann's row opens the conversation for her message's thread 3.
        assertEquals("content://mms-sms/conversations/3", mShadow.getNextStartedActivity().getDataString());

        insert(resolver, "content://sms/inbox", "thread_id", 6, "address", "5552222", "person", 0,
                "date", NOW - minute, "body", "Hello", "read", 0);
        // A message arriving while the widget is shown is picked up without any action and goes to
        // the top.
        LauncherHost.waitUntil(() -> list.getCount() == 5);
        assertEquals("5552222:Hello", rows(list).get(0));

        // A message without a body, and a rejected call shown in a row scrolled into view, show no
        // earlier row's subject or icon.
        insert(resolver, "content://sms/inbox", "thread_id", 7, "address", "5553333", "person", 0,
                "date", NOW - 2 * minute, "read", 0);
        for (int i = 0; i < 3; i++) {
            insert(resolver, CallLog.Calls.CONTENT_URI.toString(), "type", CallLog.Calls.MISSED_TYPE,
                    "date", NOW - (40 + i) * minute, "number", "5554444", "duration", 0);
        }
        insert(resolver, CallLog.Calls.CONTENT_URI.toString(), "type", CallLog.Calls.REJECTED_TYPE,
                "date", NOW - 50 * minute, "number", "5554444", "duration", 0);
        // Five rows plus the bodyless message, three missed calls and the rejected call makes ten,
        // so calls from one number are not merged.
        LauncherHost.waitUntil(() -> list.getCount() == 10);
        LauncherHost.layout(mLauncher);
        // Row 1 is the bodyless message at two minutes, just after the one-minute "Hello".
        subject = (android.widget.TextView) list.getChildAt(1).findViewById(R.id.conversation_subject);
        assertEquals("", subject.getText().toString());
        list.scrollListBy(4 * list.getChildAt(0).getHeight());
        // The rejected call is the oldest, at position 9; subtracting the first visible position
        // gives its child index after the scroll.
        View rejected = list.getChildAt(9 - list.getFirstVisiblePosition());
        subject = (android.widget.TextView) rejected.findViewById(R.id.conversation_subject);
        assertEquals("", subject.getText().toString());
        assertNull(((android.widget.ImageView) rejected.findViewById(R.id.conversation_type)).getDrawable());
    }

    private AppWidgetProviderInfo installProvider(String packageName, ComponentName configure) {
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName(packageName, packageName + ".Widget");
        // A minimum of 150 x 90 comes out as a 2 x 1 span, as the next test checks.
        provider.minWidth = 150;
        provider.minHeight = 90;
        provider.configure = configure;
        // Registering with the shadow manager makes the provider known before the picker is
        // answered.
        Shadows.shadowOf(AppWidgetManager.getInstance(mLauncher)).addInstalledProvider(provider);
        return provider;
    }

    /** Answers the picker as it would: the chosen provider is bound to the allocated id. */
    private int pickProvider(AppWidgetProviderInfo provider) {
        ShadowActivity.IntentForResult pick = pickWidget();
        int id = pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        Shadows.shadowOf(AppWidgetManager.getInstance(mLauncher)).bindAppWidgetId(id, provider.provider);
        mShadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        return id;
    }

    private AppWidgetInfo widgetWithId(int id) {
        // Looks up a stored widget by its widget id rather than its item id, or returns null when
        // none is on the desktop.
        for (ItemInfo item : mLauncher.getItemFacade().getItems().values()) {
            if (item instanceof AppWidgetInfo && ((AppWidgetInfo) item).mWidgetId == id) {
                return (AppWidgetInfo) item;
            }
        }
        return null;
    }

    @Test
    public void anotherAppsWidgetIsAddedAtItsSizeAfterItsConfigurationAndACancelledPickFreesTheId() {
        start();
        AppWidgetProviderInfo weather = installProvider("com.example.weather", null);
        int id = pickProvider(weather);
        AppWidgetInfo added = widgetWithId(id);
        assertEquals("com.example.weather", added.mPackageName);
        assertEquals(2, added.mDimensions.mSpanX);
        assertEquals(1, added.mDimensions.mSpanY);
        assertTrue(viewOf(added) instanceof AppWidgetHostView);

        AppWidgetProviderInfo clock = installProvider("com.example.clock",
                new ComponentName("com.example.clock", "com.example.clock.Configure"));
        id = pickProvider(clock);
        // A provider with a configure activity makes the launcher start it after the pick and hold
        // the widget back until it answers.
        ShadowActivity.IntentForResult configure = mShadow.getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, configure.intent.getAction());
        assertNull(widgetWithId(id));
        mShadow.receiveResult(configure.intent, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertTrue(viewOf(widgetWithId(id)) instanceof AppWidgetHostView);

        ShadowActivity.IntentForResult pick = pickWidget();
        int cancelled = pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // The id is allocated as soon as the picker opens, and cancelling must free it again.
        assertTrue(WidgetServiceStandIn.isAllocated(cancelled));
        mShadow.receiveResult(pick.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, cancelled));
        assertFalse(WidgetServiceStandIn.isAllocated(cancelled));
    }

    @Test
    public void widgetsComeBackAfterARestartButOneWhoseProviderIsGoneIsRemoved() {
        // The favorite row is stored before start, pointing at a package that has no registered
        // provider.
        AppWidgetInfo orphan = at(new AppWidgetInfo(77), 2, 0, 3);
        orphan.mPackageName = "com.example.gone";
        int orphanId = LauncherHost.storeFavorite(orphan);
        start();
        // Loading drops the widget whose provider is missing.
        assertNull(mLauncher.getItemFacade().getItem(orphanId));
        AppWidgetProviderInfo weather = installProvider("com.example.weather", null);
        int widgetId = pickProvider(weather);
        ItemInfo clock = addLauncherWidget("AnalogClock");

        // After the restart the new activity must rebuild both the other app's widget and the
        // launcher clock from storage.
        LauncherHost.restartProcess(mController);
        start();
        assertTrue(viewOf(widgetWithId(widgetId)) instanceof AppWidgetHostView);
        assertTrue(viewOf(mLauncher.getItemFacade().getItem(clock.mId)) instanceof AnalogClockWidgetView);
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
            .query(LauncherSettings.Favorites.CONTENT_URI, null, "appWidgetId=?", new String[] { "77" }, null);
        // The orphan's favorite row was deleted from storage, not only left out of the desktop.
        assertEquals(0, c.getCount());
        c.close();
    }
}

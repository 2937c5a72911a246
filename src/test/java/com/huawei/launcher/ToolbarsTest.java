/*
 * Robolectric tests of the launcher's bars and global input: which bar each theme version shows,
 * what the froyo buttons do, deleting and docking items by drag, the options menu items, typing to
 * search, state kept across a recreation, and crash reports across process restarts. Static
 * settings fields are set before start() when the launcher reads them while it is built, or
 * followed by a reload call when the launcher is already running. Started activities are read one
 * at a time through started(), so each action is checked before the next one runs.
 */
package com.huawei.launcher;

import static com.huawei.launcher.LauncherHost.app;
import static com.huawei.launcher.LauncherHost.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.InstalledApps;
import stubs.StatusBarStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolbarsTest {
    private ActivityController<Launcher> mController;
    private Launcher mLauncher;
    private ShadowActivity mShadow;

    /**
     * Runs again after each restart so that the fields point at the new launcher.
     */
    private void start() {
        mController = LauncherHost.start();
        mLauncher = mController.get();
        mShadow = Shadows.shadowOf(mLauncher);
    }

    /** Selects a theme package standing in for another app, answering the given theme action. */
    private static void selectTheme(String packageName, String action) {
        // The package is registered for the given action in the default category, so a lookup by
        // that action finds it.
        InstalledApps.install(packageName, "Theme " + packageName, action, Intent.CATEGORY_DEFAULT);
        ThemeSettings.THEME_SELECTED_PACKAGE = packageName;
    }

    /**
     * Returns the id of the single visible bar, or 0 if none is visible; it fails if two are
     * visible or if a hidden bar is INVISIBLE rather than GONE.
     */
    private int visibleBar() {
        int[] bars = { R.id.toolfroyo, R.id.toolbar, R.id.toolstrip };
        int visible = 0;
        for (int bar : bars) {
            if (mLauncher.findViewById(bar).getVisibility() == View.VISIBLE) {
                assertEquals("one bar visible", 0, visible);
                visible = bar;
            } else {
                assertEquals(View.GONE, mLauncher.findViewById(bar).getVisibility());
            }
        }
        return visible;
    }

    @Test
    public void theBarFollowsTheThemeVersion() {
        start();
        assertEquals(R.id.toolfroyo, visibleBar());
        // Each row holds a theme action and the bar id it should show, as a string that is parsed
        // below.
        String[][] themes = {
            { ThemeHandler.THEME_HUAWEI_PACKAGE_V1, "" + R.id.toolbar },
            { ThemeHandler.THEME_GDE_PACKAGE_V1, "" + R.id.toolbar },
            { ThemeHandler.THEME_AHOME_PACKAGE_V1, "" + R.id.toolbar },
            { ThemeHandler.THEME_AHOME_PACKAGE_V2, "" + R.id.toolbar },
            { ThemeHandler.THEME_HUAWEI_PACKAGE_V2, "" + R.id.toolstrip },
        };
        for (int i = 0; i < themes.length; i++) {
            // Each row installs its own package, com.example.theme0 to com.example.theme4.
            selectTheme("com.example.theme" + i, themes[i][0]);
            // onReload(true) applies the newly selected theme to the running launcher, with no
            // restart.
            LauncherApplication.getInstance().getResourceHandler("ThemeHandler").onReload(true);
            assertEquals(themes[i][0], ThemeHandler.THEME_VERSION_LOADED);
            // The theme action is the failure message, so a failing row names itself.
            assertEquals(themes[i][0], Integer.parseInt(themes[i][1]), visibleBar());
        }
        // A package answering no theme action is read as a GDE v1 theme.
        InstalledApps.install("com.example.plain", "Plain");
        ThemeSettings.THEME_SELECTED_PACKAGE = "com.example.plain";
        LauncherApplication.getInstance().getResourceHandler("ThemeHandler").onReload(true);
        assertEquals(ThemeHandler.THEME_GDE_PACKAGE_V1, ThemeHandler.THEME_VERSION_LOADED);
        assertEquals(R.id.toolbar, visibleBar());
    }

    private Intent started() {
        // Returns null once every started activity has been read, as at the check after the long
        // press.
        return mShadow.getNextStartedActivity();
    }

    @Test
    public void theFroyoButtonsRunTheirActionsOnTapAndLongPress() {
        start();
        View left = mLauncher.findViewById(R.id.toolfroyo_left);
        View right = mLauncher.findViewById(R.id.toolfroyo_right);

        LauncherHost.tap(mLauncher, left);
        // By default the left button opens the dialer.
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        float[] at = LauncherHost.center(right);
        // A long press followed by an up at the same spot runs the right button's long-press
        // action, which opens settings.
        LauncherHost.pressLong(mLauncher, at[0], at[1]);
        LauncherHost.touch(mLauncher, MotionEvent.ACTION_UP, at[0], at[1]);
        assertEquals(Settings.ACTION_SETTINGS, started().getAction());
        // Only one activity was started, so the press did not also fire the tap action.
        assertNull(started());

        ToolbarSettings.ACTION_LEFT = "SMS";
        ToolbarSettings.ACTION_RIGHT = "Contacts";
        // loadActions reads ToolbarSettings again, so the new actions apply without a restart.
        LauncherHost.views(mLauncher).getToolFroyo().loadActions();
        LauncherHost.tap(mLauncher, left);
        assertEquals(new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList"), started().getComponent());
        LauncherHost.tap(mLauncher, right);
        assertEquals("content://contacts/people/", started().getDataString());

        ToolbarSettings.ACTION_LEFT = "Browse";
        LauncherHost.views(mLauncher).getToolFroyo().loadActions();
        // With activity checking on, starting an intent that nothing resolves fails, and the
        // launcher shows its not-found toast instead.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        LauncherHost.tap(mLauncher, left);
        assertEquals(mLauncher.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theClassicToolbarsRightButtonDeletesADroppedItem() {
        // The classic theme is chosen before start; storeFavorite returns the stored item's id.
        selectTheme("com.example.classic", ThemeHandler.THEME_HUAWEI_PACKAGE_V1);
        int mail = LauncherHost.storeFavorite(at(app("com.example.mail", "Mail"), 2, 0, 0));
        start();
        assertEquals(R.id.toolbar, visibleBar());
        ToolbarButton right = (ToolbarButton) mLauncher.findViewById(R.id.toolbar_right);

        View icon = LauncherHost.workspace(mLauncher).getViewForTag(mLauncher.getItemFacade().getItem(mail));
        float[] from = LauncherHost.center(icon);
        LauncherHost.pressLong(mLauncher, from[0], from[1]);
        // While the icon is being dragged, the right button shows a red delete image, sampled at
        // the middle of its row 4.
        android.graphics.Bitmap shown = ((BitmapDrawable) right.getDrawable()).getBitmap();
        assertEquals(Color.parseColor("#c62828"), shown.getPixel(shown.getWidth() / 2, 4));
        float[] to = LauncherHost.center(right);
        // Dropping on the right button removes the item from the store and its view from screen 2.
        LauncherHost.dragTo(mLauncher, from[0], from[1], to[0], to[1]);

        assertNull(mLauncher.getItemFacade().getItem(mail));
        assertEquals(0, ((ViewGroup) LauncherHost.workspace(mLauncher).getChildAt(2)).getChildCount());
    }

    private ItemInfo docked(String title, int sortOrder) {
        ApplicationInfo app = app("com.example." + title.toLowerCase(), title);
        // Places the item in the toolstrip; mSortOrder decides its position there.
        app.mContainer = LauncherSettings.Favorites.CONTAINER_TOOLSTRIP;
        app.mSortOrder = sortOrder;
        return app;
    }

    private String dockTitle(Toolstrip dock, int index) {
        return ((ItemInfo) dock.getChildAt(index).getTag()).mTitle;
    }

    @Test
    public void theDockShowsItsItemsInSortOrderTakesDropsAndOpensTheDrawer() {
        selectTheme("com.example.dock", ThemeHandler.THEME_HUAWEI_PACKAGE_V2);
        LauncherHost.storeFavorite(docked("Maps", 7));
        // Clock is stored after Maps but sorts first, 1 before 7.
        LauncherHost.storeFavorite(docked("Clock", 1));
        int mail = LauncherHost.storeFavorite(at(app("com.example.mail", "Mail"), 2, 0, 0));
        start();
        Toolstrip dock = (Toolstrip) mLauncher.findViewById(R.id.toolstrip);
        assertEquals(R.id.toolstrip, visibleBar());
        assertEquals(3, dock.getChildCount());
        // Child 0 is the menu button; docked items follow from index 1.
        assertEquals(R.id.toolbar_menu, dock.getChildAt(0).getId());
        assertEquals("Clock", dockTitle(dock, 1));
        assertEquals("Maps", dockTitle(dock, 2));
        // A docked item gets the height its icon and title need.
        View clock = dock.getChildAt(1);
        int shown = clock.getHeight();
        // Remeasuring with an unspecified height gives the height the content needs, and this must
        // fit within the height it was laid out with.
        clock.measure(View.MeasureSpec.makeMeasureSpec(clock.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(clock.getMeasuredHeight() <= shown);

        View icon = LauncherHost.workspace(mLauncher).getViewForTag(mLauncher.getItemFacade().getItem(mail));
        float[] from = LauncherHost.center(icon);
        LauncherHost.pressLong(mLauncher, from[0], from[1]);
        float[] to = LauncherHost.center(dock.getChildAt(2));
        // Dropping on Maps adds Mail at the end, index 3, instead of in front of the drop target.
        LauncherHost.dragTo(mLauncher, from[0], from[1], to[0], to[1]);
        assertEquals("Mail", dockTitle(dock, 3));
        assertEquals(LauncherSettings.Favorites.CONTAINER_TOOLSTRIP, mLauncher.getItemFacade().getItem(mail).mContainer);

        View maps = dock.getChildAt(2);
        float[] at = LauncherHost.center(maps);
        LauncherHost.pressLong(mLauncher, at[0], at[1]);
        LauncherHost.touch(mLauncher, MotionEvent.ACTION_UP, at[0], at[1]);
        // A long press on a docked item opens DialogContext and stores that item as the context
        // item.
        assertEquals(DialogContext.class.getName(), started().getComponent().getClassName());
        assertSame(maps.getTag(), LauncherApplication.getInstance().getContextItem());

        // Tapping the menu button at index 0 opens the drawer.
        LauncherHost.tap(mLauncher, dock.getChildAt(0));
        assertTrue(LauncherHost.views(mLauncher).getAllApps().isOpened());
    }

    /** The launcher's options menu, with selections going to the launcher as on a device. */
    private MenuBuilder menu() {
        // Creation and preparation both run, in the platform's order, so the returned menu holds
        // the items a user would be shown.
        MenuBuilder menu = new MenuBuilder(mLauncher);
        menu.setCallback(new MenuBuilder.Callback() {
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                return mLauncher.onOptionsItemSelected(item);
            }

            public void onMenuModeChange(MenuBuilder menu) {
            }
        });
        mLauncher.onCreateOptionsMenu(menu);
        mLauncher.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * Item ids passed to performIdentifierAction and findItem; they must equal the ids the
     * launcher gives its menu items.
     */
    private static final int MENU_ADD = 2;
    private static final int MENU_WALLPAPER = 3;
    private static final int MENU_SEARCH = 4;
    private static final int MENU_NOTIFICATIONS = 5;
    private static final int MENU_PREFERENCES = 6;
    private static final int MENU_SETTINGS = 7;

    private static boolean fullscreen(Launcher launcher) {
        // True while the window has the fullscreen flag set.
        return (launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void theDesktopMenuItemsDoTheirJobs() {
        InstalledApps.install("com.example.search", "Search", SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
        // With the status bar turned off before start, the launcher window opens fullscreen.
        DesktopSettings.STATUSBAR_ENABLED = false;
        start();
        assertTrue(fullscreen(mLauncher));

        menu().performIdentifierAction(MENU_ADD, 0);
        // The add dialog lists four choices.
        assertEquals(4, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        menu().performIdentifierAction(MENU_WALLPAPER, 0);
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        menu().performIdentifierAction(MENU_SEARCH, 0);
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, started().getAction());
        menu().performIdentifierAction(MENU_PREFERENCES, 0);
        assertEquals(DialogPreferences.class.getName(), started().getComponent().getClassName());
        menu().performIdentifierAction(MENU_SETTINGS, 0);
        assertEquals(Settings.ACTION_SETTINGS, started().getAction());

        // Opening notifications expands the status bar and drops fullscreen; getting focus back
        // restores it.
        menu().performIdentifierAction(MENU_NOTIFICATIONS, 0);
        assertTrue(StatusBarStandIn.isExpanded());
        assertFalse(fullscreen(mLauncher));
        mLauncher.onWindowFocusChanged(true);
        assertTrue(fullscreen(mLauncher));
    }

    @Test
    public void typingALetterStartsGlobalSearchUnlessThePropertyHidesSearch() {
        InstalledApps.install("com.example.search", "Search", SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
        start();
        // A letter typed on the desktop starts global search, with that letter as the query.
        mLauncher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_M));
        Intent search = started();
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, search.getAction());
        assertEquals("m", search.getStringExtra(SearchManager.QUERY));
        mLauncher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_U));
        assertEquals("u", started().getStringExtra(SearchManager.QUERY));

        // Once this property is set, a typed letter starts nothing and the menu has no search
        // item.
        ShadowSystemProperties.override("ro.config.hw_hide_googleSearch", "true");
        mLauncher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        assertNull(started());
        assertNull(menu().findItem(MENU_SEARCH));
    }

    @Test
    public void theScreenTheOpenDrawerAndTheRenameTargetSurviveARecreation() {
        UserFolderInfo folder = new UserFolderInfo();
        folder.mTitle = "Work";
        // storeFavorite returns the folder's id, which is used later to pick the rename target.
        int id = LauncherHost.storeFavorite(at(folder, 2, 0, 0));
        start();
        LauncherHost.workspace(mLauncher).setCurrentScreen(4);
        mLauncher.showRenameDialog((FolderInfo) mLauncher.getItemFacade().getItem(id));
        // Showing and then dismissing the rename dialog is enough to record the folder as the
        // rename target.
        ShadowDialog.getLatestDialog().dismiss();
        mLauncher.showAllApps(false);

        // Recreation destroys and rebuilds the activity from its saved state, so mLauncher has to
        // be fetched again.
        mController.recreate();
        mLauncher = mController.get();

        assertEquals(4, LauncherHost.workspace(mLauncher).getCurrentScreen());
        assertTrue(LauncherHost.views(mLauncher).getAllApps().isOpened());
        // The rename dialog comes back filled with the folder's title, which shows the target
        // survived.
        mLauncher.showDialog(Launcher.DIALOG_RENAME_FOLDER);
        assertEquals("Work", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.folder_name)).getText().toString());
    }

    private static void crash(Throwable t) {
        // Passes the throwable to the current default handler, which start() has replaced with the
        // launcher's own.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
    }

    private void restart() {
        // The process restart is followed by start() so that the fields point at the new launcher.
        LauncherHost.restartProcess(mController);
        start();
    }

    @Test
    public void aCrashIsReportedAtTheNextStartUntilNeverIsChosen() {
        final Throwable[] forwarded = new Throwable[1];
        // The runtime's own crash handler, which the launcher passes crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> forwarded[0] = e);
        start();
        File report = mLauncher.getFileStreamPath("stack.trace");

        // A RemoteViews ActionException message is left unreported: no report file is written.
        crash(new RuntimeException("android.widget.RemoteViews$ActionException: stale view"));
        assertFalse(report.exists());
        crash(new IllegalStateException("boom"));
        // Any other crash writes stack.trace and is still passed on to the previous handler.
        assertTrue(report.exists());
        assertEquals("boom", forwarded[0].getMessage());

        restart();
        // At the next start the report file is used up and an offer dialog is shown.
        assertFalse(report.exists());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting starts a chooser around a send intent whose text contains the crash message.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LauncherHost.idle(10);
        Intent send = started();
        assertEquals(Intent.ACTION_CHOOSER, send.getAction());
        Intent mail = send.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));

        crash(new IllegalStateException("again"));
        restart();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        LauncherHost.idle(10);
        assertFalse(GenericSettings.EXCEPTION_SHOW_DIALOG);

        crash(new IllegalStateException("third"));
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        restart();
        // After that a new crash brings no new dialog at restart; the newest dialog is still the
        // one from before.
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}

/*
 * Robolectric tests for the app drawer, the AllApps view opened by the centre toolbar button. They
 * check how opening and closing switch the workspace, toolbars and options menu; the order of
 * listed apps across pages and drawing during page transitions; launching apps; hiding apps in
 * edit mode; package broadcasts and removed theme or icon pack packages; and D-pad focus. start()
 * keeps the ActivityController so tests can deliver new intents and restart the process.
 * openDrawer() must run before page contents are read, because a page only gets its adapter once
 * the drawer has opened.
 */
package com.huawei.launcher;

import static com.huawei.launcher.LauncherHost.app;
import static com.huawei.launcher.LauncherHost.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.GridView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.InstalledApps;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {
    /**
     * Options menu item ids, looked up with findItem and clicked with clickMenuItem.
     */
    private static final int MENU_ADD = 2;
    private static final int MENU_APP_EDIT = 8;
    private static final int MENU_APP_HIDE = 9;

    private ActivityController<Launcher> mController;
    private Launcher mLauncher;
    private AllApps mDrawer;

    private void start() {
        mController = LauncherHost.start();
        mLauncher = mController.get();
        mDrawer = LauncherHost.views(mLauncher).getAllApps();
    }

    private void openDrawer() {
        LauncherHost.tap(mLauncher, mLauncher.findViewById(R.id.toolfroyo_center));
        // Waits for page 0 to get an adapter, then lays out so its children can be hit by taps.
        LauncherHost.waitUntil(() -> page(0).getAdapter() != null);
        LauncherHost.layout(mLauncher);
    }

    private GridView page(int index) {
        return (GridView) mDrawer.getChildAt(index);
    }

    /** The titles the page lists, once its filter has run. */
    private ArrayList<String> titles(int index) {
        // Settling first lets the page's filter run; entries come from the adapter, so ones not
        // laid out as children are listed too.
        LauncherHost.settle();
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < page(index).getCount(); i++) {
            titles.add(((ApplicationInfo) page(index).getItemAtPosition(i)).mTitle);
        }
        return titles;
    }

    private View appView(String title) {
        // Only page 0's laid-out children are searched, by label text; a title that isn't shown
        // fails the test.
        LauncherHost.layout(mLauncher);
        GridView page = page(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            if (title.equals(((TextView) page.getChildAt(i)).getText().toString())) {
                return page.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not shown");
    }

    private MenuBuilder preparedMenu() {
        // A fresh menu each call, run through both create and prepare so item visibility reflects
        // the drawer's current state.
        MenuBuilder menu = new MenuBuilder(mLauncher);
        mLauncher.onCreateOptionsMenu(menu);
        mLauncher.onPrepareOptionsMenu(menu);
        return menu;
    }

    private void pressBack() {
        // Key down then up make one back press.
        mLauncher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mLauncher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void assertClosed() {
        // The closed state: workspace and toolbar shown, home button gone, desktop long press
        // allowed again.
        assertFalse(mDrawer.isOpened());
        assertEquals(View.VISIBLE, LauncherHost.workspace(mLauncher).getVisibility());
        assertEquals(View.VISIBLE, mLauncher.findViewById(R.id.toolfroyo).getVisibility());
        assertEquals(View.GONE, mLauncher.findViewById(R.id.home_button).getVisibility());
        assertTrue(LauncherHost.workspace(mLauncher).allowLongPress());
    }

    private void closeSystemDialogs(String reason) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        // Gives the broadcast time to be delivered.
        LauncherHost.idle(10);
    }

    @Test
    public void theCentreButtonOpensTheDrawerAndBackHomeAndSystemDialogsCloseIt() {
        start();
        // With the drawer closed Add is shown and app edit hidden; opening the drawer reverses
        // both.
        assertTrue(preparedMenu().findItem(MENU_ADD).isVisible());
        assertFalse(preparedMenu().findItem(MENU_APP_EDIT).isVisible());

        openDrawer();
        assertTrue(mDrawer.isOpened());
        assertEquals(View.INVISIBLE, LauncherHost.workspace(mLauncher).getVisibility());
        assertEquals(View.INVISIBLE, mLauncher.findViewById(R.id.toolfroyo).getVisibility());
        assertEquals(View.VISIBLE, mLauncher.findViewById(R.id.home_button).getVisibility());
        assertFalse(LauncherHost.workspace(mLauncher).allowLongPress());
        assertFalse(preparedMenu().findItem(MENU_ADD).isVisible());
        assertTrue(preparedMenu().findItem(MENU_APP_EDIT).isVisible());

        pressBack();
        assertClosed();
        // Two menu actions in a row leave the drawer closed.
        new ActionMenu().executeAction();
        new ActionMenu().executeAction();
        assertClosed();
        openDrawer();
        LauncherHost.tap(mLauncher, mLauncher.findViewById(R.id.home_button));
        assertClosed();
        openDrawer();
        // A new home intent closes it too.
        mController.newIntent(LauncherHost.homeIntent());
        assertClosed();
        openDrawer();
        // A homekey reason leaves the drawer open, while recentapps closes it.
        closeSystemDialogs("homekey");
        assertTrue(mDrawer.isOpened());
        closeSystemDialogs("recentapps");
        assertClosed();
    }

    private int storeAllApps(String packageName, String title, int sortOrder, boolean visible) {
        // Writes an app menu row straight into the AllApps table and returns its id, taken from
        // the second path segment of the inserted row's uri.
        ApplicationInfo app = app(packageName, title);
        app.mSortOrder = sortOrder;
        app.mIsVisible = visible;
        app.mContainer = LauncherSettings.Favorites.CONTAINER_APPMENU;
        ContentValues values = new ContentValues();
        app.toContentValues(values, true);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(LauncherSettings.AllApps.CONTENT_URI, values);
        return Integer.parseInt(uri.getPathSegments().get(1));
    }

    private int sortOrderStored(String title) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
            .query(LauncherSettings.AllApps.CONTENT_URI, null, "title=?", new String[] { title }, null);
        // Exactly one row may carry the title.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        int sortOrder = c.getInt(c.getColumnIndexOrThrow("sortOrder"));
        c.close();
        return sortOrder;
    }

    @Test
    public void theDrawerListsStoredThenNewAppsInSortOrderOnTilesOverItsPages() {
        InstalledApps.install("com.example.zoo", "Zoo");
        InstalledApps.install("com.example.mail", "Mail");
        InstalledApps.install("com.example.camera", "Camera");
        // Only Zoo is stored beforehand; Mail and Camera are installed but new to the table.
        storeAllApps("com.example.zoo", "Zoo", 0, true);
        MenuSettings.MENU_SCREENS = 2;
        start();
        openDrawer();

        // Stored Zoo comes first, then the new apps by title (Camera, the launcher's own entry,
        // Mail) spread two per page over the two screens; both new installs are stored with sort
        // order 1.
        assertEquals(Arrays.asList("Zoo", "Camera"), titles(0));
        assertEquals(Arrays.asList("Launcher", "Mail"), titles(1));
        assertEquals(1, sortOrderStored("Camera"));
        assertEquals(1, sortOrderStored("Mail"));
        Bitmap icon = ((BitmapDrawable) ((TextView) appView("Camera")).getCompoundDrawables()[1]).getBitmap();
        // The tile's icon must show this colour near its left edge.
        assertEquals(Color.parseColor("#455a64"), icon.getPixel(3, icon.getHeight() / 2));

        page(0).setBackgroundColor(Color.RED);
        page(1).setBackgroundColor(Color.BLUE);
        for (String name : new String[] { "Normal", "Cube" }) {
            AppearanceSettings.ACTIVE_MENU_TRANSITION = name;
            // Scrolled half a page, page 0's right half fills the left of the screen and page 1's
            // left half the right, so each quarter point must show its page's background under
            // both transitions.
            mDrawer.scrollTo(LauncherHost.WIDTH / 2, 0);
            Bitmap frame = Bitmap.createBitmap(LauncherHost.WIDTH, LauncherHost.HEIGHT, Bitmap.Config.ARGB_8888);
            mLauncher.getWindow().getDecorView().draw(new Canvas(frame));
            assertEquals(name, Color.RED, frame.getPixel(LauncherHost.WIDTH / 4, 200));
            assertEquals(name, Color.BLUE, frame.getPixel(LauncherHost.WIDTH * 3 / 4, 200));
        }
    }

    @Test
    public void aTapStartsTheAppOrShowsActivityNotFoundWhenItIsGone() {
        InstalledApps.install("com.example.mail", "Mail");
        storeAllApps("com.example.gone", "Gone", 0, true);
        // A second row of the same app, on another screen, is listed once.
        ContentValues screen = new ContentValues();
        screen.put("screen", 1);
        RuntimeEnvironment.getApplication().getContentResolver().update(LauncherSettings.AllApps.getContentUri(
                storeAllApps("com.example.gone", "Gone", 0, true), false), screen, null, null);
        // Robolectric now checks that a started activity resolves, so starting a package that
        // isn't installed fails.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        start();
        openDrawer();
        // Gone has two rows but is listed once, ahead of the launcher's entry and Mail.
        assertEquals(Arrays.asList("Gone", "Launcher", "Mail"), titles(0));

        LauncherHost.tap(mLauncher, appView("Mail"));
        // The installed app's main activity is its package name plus .Main.
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"),
                Shadows.shadowOf(mLauncher).getNextStartedActivity().getComponent());
        LauncherHost.tap(mLauncher, appView("Gone"));
        // Gone isn't installed, so the tap shows the activity_not_found toast.
        assertEquals(mLauncher.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
    }

    private boolean storedVisible(final int id) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
            .query(LauncherSettings.AllApps.getContentUri(id, false), null, null, null, null);
        c.moveToFirst();
        // isVisible holds 1 for shown apps.
        boolean visible = c.getInt(c.getColumnIndexOrThrow("isVisible")) == 1;
        c.close();
        return visible;
    }

    @Test
    public void inEditModeATapHidesAnAppWhichStaysHiddenUntilShowAllAndAfterARestart() {
        InstalledApps.install("com.example.mail", "Mail");
        InstalledApps.install("com.example.camera", "Camera");
        final int camera = storeAllApps("com.example.camera", "Camera", 0, true);
        start();
        openDrawer();

        // In edit mode the menu item reads finish edit, and a tap opens a dialog instead of
        // launching.
        Shadows.shadowOf(mLauncher).clickMenuItem(MENU_APP_EDIT);
        assertTrue(mDrawer.isEditing());
        assertEquals(mLauncher.getString(R.string.menu_finish_edit), preparedMenu().findItem(MENU_APP_EDIT).getTitle());
        LauncherHost.tap(mLauncher, appView("Camera"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mLauncher.getString(R.string.hide_icon), dialog.getListView().getItemAtPosition(0));
        // Choosing the first entry, hide icon, drops Camera from the list at once; the row's flag
        // is written later, so it is polled.
        dialog.getListView().performItemClick(null, 0, 0);
        assertFalse(titles(0).contains("Camera"));
        LauncherHost.waitUntil(() -> !storedVisible(camera));

        // This item lists hidden apps again, for this session only; back then leaves edit mode but
        // keeps the drawer open.
        Shadows.shadowOf(mLauncher).clickMenuItem(MENU_APP_HIDE);
        assertTrue(titles(0).contains("Camera"));
        pressBack();
        assertFalse(mDrawer.isEditing());
        assertTrue(mDrawer.isOpened());

        // After a restart the stored flag still hides Camera, while Mail stays listed.
        LauncherHost.restartProcess(mController);
        start();
        openDrawer();
        assertFalse(titles(0).contains("Camera"));
        assertTrue(titles(0).contains("Mail"));
    }

    private void broadcast(String action, String packageName) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(action, Uri.fromParts("package", packageName, null)));
        // Waits until the launcher has handled the app change.
        LauncherHost.waitForApps();
    }

    @Test
    public void packageChangesUpdateTheDrawerAndRemoveTheDesktopItemsOfAGonePackage() {
        InstalledApps.install("com.example.mail", "Mail");
        final int mail = LauncherHost.storeFavorite(at(app("com.example.mail", "Mail"), 2, 0, 0));
        start();
        openDrawer();

        InstalledApps.install("com.example.notes", "Notes");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        // An added package is listed and gets exactly one row.
        assertTrue(titles(0).contains("Notes"));
        assertEquals(1, sortOrderStoredCount("Notes"));

        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.mail");
        assertFalse(titles(0).contains("Mail"));
        // A removed package loses its row and its desktop favorite, leaving desktop screen 2 with
        // no children.
        assertEquals(0, sortOrderStoredCount("Mail"));
        assertNull(mLauncher.getItemFacade().getItem(mail));
        assertEquals(0, ((ViewGroup) LauncherHost.workspace(mLauncher).getChildAt(2)).getChildCount());

        // A second launcher activity in the notes package gives the change broadcast a new entry
        // to list.
        ActivityInfo second = new ActivityInfo();
        second.packageName = "com.example.notes";
        second.name = "com.example.notes.Archive";
        second.nonLocalizedLabel = "Archive";
        second.applicationInfo = new android.content.pm.ApplicationInfo();
        second.applicationInfo.packageName = "com.example.notes";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        Shadows.shadowOf(mLauncher.getPackageManager()).addOrUpdateActivity(second);
        Shadows.shadowOf(mLauncher.getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.example.notes", "com.example.notes.Archive"), launcher);
        broadcast(Intent.ACTION_PACKAGE_CHANGED, "com.example.notes");
        // Polls until the page has an adapter that lists Archive.
        LauncherHost.waitUntil(() -> page(0).getAdapter() != null && titles(0).contains("Archive"));
    }

    private int sortOrderStoredCount(String title) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
            .query(LauncherSettings.AllApps.CONTENT_URI, null, "title=?", new String[] { title }, null);
        // Unlike sortOrderStored, zero rows is allowed.
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void removingTheSelectedThemeOrIconPackRestoresTheLaunchersOwn() {
        // Registers a package under the V2 theme version and selects it, along with an icon pack
        // package that is never installed.
        InstalledApps.install("com.example.theme", "Theme", ThemeHandler.THEME_HUAWEI_PACKAGE_V2, Intent.CATEGORY_DEFAULT);
        ThemeSettings.THEME_SELECTED_PACKAGE = "com.example.theme";
        ThemeSettings.THEME_SELECTED_VERSION = ThemeHandler.THEME_HUAWEI_PACKAGE_V2;
        ThemeSettings.ICONPACK_SELECTED_PACKAGE = "com.example.icons";
        start();
        // With a V2 theme selected the toolstrip is shown.
        assertEquals(View.VISIBLE, mLauncher.findViewById(R.id.toolstrip).getVisibility());

        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.icons");
        // Removing the icon pack switches it to the launcher's own package and leaves the theme
        // alone.
        assertEquals(mLauncher.getPackageName(), ThemeSettings.ICONPACK_SELECTED_PACKAGE);
        assertEquals("com.example.theme", ThemeSettings.THEME_SELECTED_PACKAGE);
        assertEquals(View.VISIBLE, mLauncher.findViewById(R.id.toolstrip).getVisibility());

        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.theme");
        // Removing the theme switches to the launcher's own, loaded as V3, which shows the froyo
        // toolbar and hides the toolstrip.
        assertEquals(mLauncher.getPackageName(), ThemeSettings.THEME_SELECTED_PACKAGE);
        assertEquals(ThemeHandler.THEME_HUAWEI_PACKAGE_V3, ThemeHandler.THEME_VERSION_LOADED);
        assertEquals(View.VISIBLE, mLauncher.findViewById(R.id.toolfroyo).getVisibility());
        assertEquals(View.GONE, mLauncher.findViewById(R.id.toolstrip).getVisibility());
    }

    @Test
    public void movingFocusOffTheHomeButtonGoesIntoTheDrawersPage() {
        InstalledApps.install("com.example.mail", "Mail");
        start();
        openDrawer();
        // The window manager gives the window focus; a first D-pad press leaves touch mode.
        ViewRootImpl window = mLauncher.getWindow().getDecorView().getViewRootImpl();
        window.windowFocusChanged(true);
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        LauncherHost.idle(10);
        View home = mLauncher.findViewById(R.id.home_button);
        // Out of touch mode the home button can take focus; D-pad up from it must move focus into
        // page 0.
        assertTrue(home.requestFocus());
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        LauncherHost.idle(10);
        assertTrue(page(0).hasFocus());
    }
}

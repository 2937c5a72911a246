/*
 * Robolectric tests that drive the launcher as a user would. Items are stored through LauncherHost
 * before start(), the activity is started, and then taps, long presses, menu clicks and dialog
 * rows are replayed. Each outcome is checked in started intents, toasts, workspace views and the
 * stored favorites rows. The helpers share the controller, activity and shadow that start() sets,
 * so start() must run before any of them. answer() replays results in the order the launcher
 * started activities for them.
 */
package com.huawei.launcher;

import static com.huawei.launcher.LauncherHost.app;
import static com.huawei.launcher.LauncherHost.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.LiveFolders;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.InstalledApps;
import stubs.StoredRowsProvider;

@RunWith(RobolectricTestRunner.class)
public class DesktopItemsTest {
    /**
     * Kept so restartProcess can tear this activity down before start() builds a new one.
     */
    private ActivityController<Launcher> mController;
    private Launcher mLauncher;
    private ShadowActivity mShadow;

    /**
     * Sets all three fields; tests call it after storing their favorites, and again after each
     * restart.
     */
    private void start() {
        mController = LauncherHost.start();
        mLauncher = mController.get();
        mShadow = Shadows.shadowOf(mLauncher);
    }

    /**
     * Maps a stored item id to its desktop view through the item facade, so tests address views by
     * the id storeFavorite returned.
     */
    private View viewOf(int id) {
        return LauncherHost.workspace(mLauncher).getViewForTag(mLauncher.getItemFacade().getItem(id));
    }

    /**
     * Scans every loaded item and fails if two carry the title; returns null when none does.
     */
    private ItemInfo onlyItemTitled(String title) {
        ItemInfo found = null;
        for (ItemInfo item : mLauncher.getItemFacade().getItems().values()) {
            if (title.equals(item.mTitle)) {
                assertNull("one item titled " + title, found);
                found = item;
            }
        }
        return found;
    }

    /**
     * Queries the favorites row for the id and fails unless it exists; the cursor is left on that
     * row for the getters.
     */
    private Cursor storedRow(int id) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
            .query(LauncherSettings.Favorites.getContentUri(id, false), null, null, null, null);
        assertTrue(c.moveToFirst());
        return c;
    }

    /** Long-presses an empty cell of the current screen and picks a row of the add dialog. */
    private void addFromCell(float x, float y, int row) {
        LauncherHost.pressLong(mLauncher, x, y);
        LauncherHost.touch(mLauncher, MotionEvent.ACTION_UP, x, y);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Four rows are expected; the tests use row 0 for applications or other shortcuts, 2 for
        // folders and 3 for preferences.
        assertEquals(4, dialog.getListView().getCount());
        dialog.getListView().performItemClick(null, row, row);
    }

    /** Answers the activity the launcher started for a result, as that other app would. */
    private Intent answer(Intent result) {
        // Takes the oldest start-for-result not yet consumed, so consecutive calls answer the
        // picker first, then whatever the launcher starts from that answer; the request intent is
        // returned so callers can check what was asked for.
        ShadowActivity.IntentForResult started = mShadow.getNextStartedActivityForResult();
        mShadow.receiveResult(started.intent, Activity.RESULT_OK, result);
        return started.intent;
    }

    @Test
    public void tapOnAnAppIconLaunchesItInANewTaskWithTheIconsBounds() {
        // Mail is installed before its favorite is stored at screen 2, cell (1, 1), so the tap
        // resolves to a real activity.
        InstalledApps.install("com.example.mail", "Mail");
        int id = LauncherHost.storeFavorite(at(app("com.example.mail", "Mail"), 2, 1, 1));
        start();
        View icon = viewOf(id);

        LauncherHost.tap(mLauncher, icon);

        Intent launched = mShadow.getNextStartedActivity();
        assertEquals("com.example.mail.Main", launched.getComponent().getClassName());
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The expected source bounds are the icon's on-screen rectangle: its screen location plus
        // its width and height.
        int[] at = new int[2];
        icon.getLocationOnScreen(at);
        assertEquals(new Rect(at[0], at[1], at[0] + icon.getWidth(), at[1] + icon.getHeight()),
                launched.getSourceBounds());
    }

    @Test
    public void tapOnAnIconWhoseAppIsGoneShowsActivityNotFound() {
        // With activity checking on, Robolectric throws ActivityNotFoundException for intents that
        // no installed activity resolves, which is the case the toast must cover.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        int id = LauncherHost.storeFavorite(at(app("com.example.gone", "Gone"), 2, 0, 0));
        start();

        LauncherHost.tap(mLauncher, viewOf(id));

        assertEquals(mLauncher.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applicationsEntryAddsThePickedAppToThePressedCell() {
        InstalledApps.install("com.example.mail", "Mail");
        start();
        // The pressed point is in cell (1, 1) of the default screen.
        addFromCell(100, 150, 0);

        // Answering the picker with the applications group name as the shortcut name sends the
        // launcher on to an app pick; the picker request must carry a create-shortcut intent and
        // list that group name.
        Intent shortcutPick = answer(new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME,
                mLauncher.getString(R.string.group_applications)));
        assertEquals(Intent.ACTION_CREATE_SHORTCUT,
                ((Intent) shortcutPick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertTrue(shortcutPick.getStringArrayListExtra(Intent.EXTRA_SHORTCUT_NAME)
                .contains(mLauncher.getString(R.string.group_applications)));
        // The app picker request asks for launcher-category activities; answering with Mail's
        // component adds Mail.
        Intent appPick = answer(new Intent().setClassName("com.example.mail", "com.example.mail.Main"));
        assertTrue(((Intent) appPick.getParcelableExtra(Intent.EXTRA_INTENT)).hasCategory(Intent.CATEGORY_LAUNCHER));

        ItemInfo mail = onlyItemTitled("Mail");
        Cursor row = storedRow(mail.mId);
        // The stored row and the workspace view must both place Mail where it was pressed, on
        // screen 2.
        assertEquals(2, row.getInt(row.getColumnIndexOrThrow("screen")));
        assertEquals(1, row.getInt(row.getColumnIndexOrThrow("cellX")));
        assertEquals(1, row.getInt(row.getColumnIndexOrThrow("cellY")));
        assertEquals(2, LauncherHost.workspace(mLauncher).getScreenForView(viewOf(mail.mId)));
    }

    /**
     * Native graphics mode makes drawing produce real pixels, which the center-pixel check at the
     * end needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anotherShortcutPickStartsItsCreatorWhoseResultIsStoredWithItsBitmap() {
        start();
        // Adds from the options menu rather than a cell press; answering row 0 with a component
        // other than the applications entry makes the launcher start that component as a shortcut
        // creator.
        mShadow.clickMenuItem(MENU_ADD);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        answer(new Intent().setClassName("com.example.notes", "com.example.notes.CreateShortcut"));
        // A solid red 40 by 30 bitmap keeps its center pixel red whatever scaling the launcher
        // applies.
        Bitmap icon = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        Intent creator = answer(new Intent()
            .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Note")
            .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("content://notes/1")))
            .putExtra(Intent.EXTRA_SHORTCUT_ICON, icon));
        // The second request goes to the component named in the first answer.
        assertEquals("com.example.notes.CreateShortcut", creator.getComponent().getClassName());

        ItemInfo note = onlyItemTitled("Note");
        Cursor row = storedRow(note.mId);
        // The row must be bitmap-backed, with iconType 3 and a non-null icon blob, and its intent
        // text must hold the creator's data URI.
        assertEquals(3, row.getInt(row.getColumnIndexOrThrow("iconType")));
        assertNotNull(row.getBlob(row.getColumnIndexOrThrow("icon")));
        assertTrue(row.getString(row.getColumnIndexOrThrow("intent")).contains("content://notes/1"));
        // The small icon is drawn over the whole of its place on the desktop.
        Drawable shown = ((TextView) viewOf(note.mId)).getCompoundDrawables()[1];
        Bitmap drawn = Bitmap.createBitmap(shown.getBounds().width(), shown.getBounds().height(),
                Bitmap.Config.ARGB_8888);
        shown.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
    }

    private static final int MENU_ADD = 2;

    @Test
    public void folderEntryCreatesAUserFolderAndOtherPicksAddALiveFolder() {
        start();
        // Row 2 answered with the folder group name creates a plain folder titled with the
        // user_folder string.
        addFromCell(20, 30, 2);
        answer(new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, mLauncher.getString(R.string.group_folder)));
        ItemInfo folder = onlyItemTitled(mLauncher.getString(R.string.user_folder));
        assertEquals(LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER, folder.mItemType);
        assertTrue(viewOf(folder.mId) instanceof FolderIcon);

        // A second row 2 pick at another cell, answered with a component, starts that component as
        // a live folder creator; its answer carries the provider URI as data plus the name and
        // display mode extras.
        addFromCell(100, 150, 2);
        answer(new Intent().setClassName("com.example.contacts", "com.example.contacts.CreateLiveFolder"));
        answer(new Intent(null, Uri.parse("content://com.example.contacts/live"))
            .putExtra(LiveFolders.EXTRA_LIVE_FOLDER_NAME, "Friends")
            .putExtra(LiveFolders.EXTRA_LIVE_FOLDER_DISPLAY_MODE, LiveFolders.DISPLAY_MODE_LIST));
        ItemInfo live = onlyItemTitled("Friends");
        Cursor row = storedRow(live.mId);
        // The row keeps the live folder type and the provider URI, and the desktop shows a
        // LiveFolderIcon for it.
        assertEquals(LauncherSettings.Favorites.ITEM_TYPE_LIVE_FOLDER, row.getInt(row.getColumnIndexOrThrow("itemType")));
        assertEquals("content://com.example.contacts/live", row.getString(row.getColumnIndexOrThrow("uri")));
        assertTrue(viewOf(live.mId) instanceof LiveFolderIcon);
    }

    @Test
    public void preferencesRowOpensThePreferencesScreen() {
        start();
        // Row 3 starts the preferences activity directly, with no result to answer.
        addFromCell(20, 30, 3);
        assertEquals(DialogPreferences.class.getName(), mShadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFullScreenDisablesMenuAddAndAnAddThereShowsOutOfSpace() {
        // Sixteen apps, one at every x and y from 0 to 3 on screen 2, where the adds in the other
        // tests land.
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                LauncherHost.storeFavorite(at(app("com.example.a" + x + y, "A" + x + y), 2, x, y));
            }
        }
        start();
        // A MenuBuilder stands in for the options menu so the launcher's create and prepare
        // callbacks can run and their item state can be read.
        MenuBuilder menu = new MenuBuilder(mLauncher);
        mLauncher.onCreateOptionsMenu(menu);
        mLauncher.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(MENU_ADD).isEnabled());

        // Calls addItems directly because the menu item is disabled; the folder pick then has no
        // free cell, so a toast is shown and the item count stays at 16.
        mLauncher.addItems(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        answer(new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, mLauncher.getString(R.string.group_folder)));

        assertEquals(mLauncher.getString(R.string.out_of_space), ShadowToast.getTextOfLatestToast());
        assertEquals(16, mLauncher.getItemFacade().getItems().size());
    }

    /**
     * Stores the folder at cell (0, 0) of the given screen, then Mail inside it; for a folder
     * child, mScreen carries the folder's id rather than a screen.
     */
    private int storeFolderWithMail(int screen) {
        InstalledApps.install("com.example.mail", "Mail");
        UserFolderInfo folder = new UserFolderInfo();
        folder.mTitle = "Work";
        int folderId = LauncherHost.storeFavorite(at(folder, screen, 0, 0));
        ApplicationInfo mail = app("com.example.mail", "Mail");
        mail.mContainer = LauncherSettings.Favorites.CONTAINER_FOLDER;
        mail.mScreen = folderId;
        LauncherHost.storeFavorite(mail);
        return folderId;
    }

    private Folder openedFolder() {
        final Folder folder = LauncherHost.workspace(mLauncher).getOpenFolder();
        // The adapter may be set or filled after the tap, so this waits for at least one row, then
        // runs a layout so getChildAt finds row views.
        LauncherHost.waitUntil(() -> folder.mContent.getAdapter() != null && folder.mContent.getAdapter().getCount() > 0);
        LauncherHost.layout(mLauncher);
        return folder;
    }

    @Test
    public void aFolderListsItsItemsWhichLaunchAndCloseButtonAndBackCloseIt() {
        int folderId = storeFolderWithMail(2);
        start();

        // Tapping the icon opens the folder, and tapping its first row must launch Mail.
        LauncherHost.tap(mLauncher, viewOf(folderId));
        Folder folder = openedFolder();
        assertEquals(1, folder.mContent.getAdapter().getCount());
        LauncherHost.tap(mLauncher, folder.mContent.getChildAt(0));
        assertEquals("com.example.mail.Main", mShadow.getNextStartedActivity().getComponent().getClassName());

        // Closing is checked two ways: the close button, then a reopen followed by a back key down
        // and up pair; each must leave no open folder.
        LauncherHost.tap(mLauncher, folder.findViewById(R.id.folder_close));
        assertNull(LauncherHost.workspace(mLauncher).getOpenFolder());
        LauncherHost.tap(mLauncher, viewOf(folderId));
        assertNotNull(LauncherHost.workspace(mLauncher).getOpenFolder());
        mLauncher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mLauncher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(LauncherHost.workspace(mLauncher).getOpenFolder());
    }

    private void rename(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folder_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LauncherHost.idle(10);
    }

    @Test
    public void longPressOnTheTitleRenamesTheFolderButAnEmptyNameKeepsTheOld() {
        final int folderId = storeFolderWithMail(2);
        start();
        LauncherHost.tap(mLauncher, viewOf(folderId));
        // The long press is made at the center of the open folder's folder_close view; it must
        // close the folder and show the rename dialog that rename() fills.
        float[] title = LauncherHost.center(LauncherHost.workspace(mLauncher).getOpenFolder().findViewById(R.id.folder_close));
        LauncherHost.pressLong(mLauncher, title[0], title[1]);
        LauncherHost.touch(mLauncher, MotionEvent.ACTION_UP, title[0], title[1]);
        assertNull(LauncherHost.workspace(mLauncher).getOpenFolder());

        // The icon text changes at once but the stored title may lag, so the row is polled until
        // it reads Office.
        rename("Office");
        assertEquals("Office", ((FolderIcon) viewOf(folderId)).getText().toString());
        LauncherHost.waitUntil(() -> {
            Cursor row = storedRow(folderId);
            return "Office".equals(row.getString(row.getColumnIndexOrThrow("title")));
        });

        // Reopening the dialog directly and confirming an empty name must keep the title Office.
        mLauncher.showRenameDialog((FolderInfo) mLauncher.getItemFacade().getItem(folderId));
        rename("");
        assertEquals("Office", mLauncher.getItemFacade().getItem(folderId).mTitle);
    }

    @Test
    public void aFolderOpenOnAnotherScreenIsPulledToTheCurrentOne() {
        int folderId = storeFolderWithMail(1);
        start();
        Workspace workspace = LauncherHost.workspace(mLauncher);
        // The folder is opened while screen 1 is current, then the workspace moves to screen 2
        // with the folder still open.
        workspace.setCurrentScreen(1);
        LauncherHost.tap(mLauncher, viewOf(folderId));
        workspace.setCurrentScreen(2);

        // Clicking the folder again must move the open folder onto the now-current screen 2.
        mLauncher.handleFolderClick((FolderInfo) mLauncher.getItemFacade().getItem(folderId));

        assertEquals(2, workspace.getScreenForView(workspace.getOpenFolder()));
    }

    @Test
    public void aLiveFolderShowsItsProvidersRowsWhichStartTheirIntentOrTheBaseIntent() {
        // The stub provider answers for the contacts authority, so the inserts below and the live
        // folder's query share the same rows.
        StoredRowsProvider.serve("com.example.contacts");
        Uri live = Uri.parse("content://com.example.contacts/live");
        ContentValues ann = new ContentValues();
        ann.put(LiveFolders.NAME, "Ann");
        // Ann carries its own intent as a URI string; Bob carries none, so a tap on Bob falls back
        // to the folder's base intent.
        ann.put(LiveFolders.INTENT, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:555")).toUri(0));
        RuntimeEnvironment.getApplication().getContentResolver().insert(live, ann);
        ContentValues bob = new ContentValues();
        bob.put(LiveFolders.NAME, "Bob");
        long bobId = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(live, bob));
        LiveFolderInfo info = new LiveFolderInfo();
        info.mTitle = "Friends";
        info.mUri = live;
        info.mDisplayMode = LiveFolders.DISPLAY_MODE_LIST;
        info.mLaunchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.contacts/people"));
        // The same info is stored three times, changing only the launch intent: with data, null,
        // and without data; each store is expected to take the values current at its call.
        int id = LauncherHost.storeFavorite(at(info, 2, 0, 0));
        info.mLaunchIntent = null;
        int noBaseIntent = LauncherHost.storeFavorite(at(info, 2, 1, 0));
        info.mLaunchIntent = new Intent();
        int baseIntentWithoutData = LauncherHost.storeFavorite(at(info, 2, 2, 0));
        start();

        LauncherHost.tap(mLauncher, viewOf(id));
        LiveFolder folder = (LiveFolder) openedFolder();
        assertEquals(2, folder.mContent.getAdapter().getCount());
        // The rows' text is light on the folder's dark content.
        View row = folder.mContent.getChildAt(0);
        // A luminance above 0.5 means light text.
        assertTrue(Color.luminance(((TextView) row.findViewById(R.id.textview_menu_title)).getCurrentTextColor()) > 0.5f);
        assertTrue(Color.luminance(((TextView) row.findViewById(R.id.textview_menu_description)).getCurrentTextColor()) > 0.5f);
        LauncherHost.tap(mLauncher, folder.mContent.getChildAt(0));
        assertEquals("tel:555", mShadow.getNextStartedActivity().getData().toString());
        LauncherHost.tap(mLauncher, folder.mContent.getChildAt(1));
        // Bob's intent is the base intent with Bob's row id appended to its data path, the id the
        // insert returned.
        assertEquals("content://com.example.contacts/people/" + bobId, mShadow.getNextStartedActivity().getData().toString());

        LauncherHost.tap(mLauncher, folder.findViewById(R.id.folder_close));
        LauncherHost.tap(mLauncher, viewOf(noBaseIntent));
        LauncherHost.tap(mLauncher, openedFolder().mContent.getChildAt(1));
        // With no base intent, Bob's row starts nothing.
        assertNull(mShadow.getNextStartedActivity());

        LauncherHost.tap(mLauncher, openedFolder().findViewById(R.id.folder_close));
        LauncherHost.tap(mLauncher, viewOf(baseIntentWithoutData));
        LauncherHost.tap(mLauncher, openedFolder().mContent.getChildAt(1));
        // With a base intent that lacks data, Bob's row still starts an activity, but with no
        // data.
        assertNull(mShadow.getNextStartedActivity().getData());
    }

    /**
     * Starts in English so that the later switch to French is a real locale change.
     */
    @Test
    @Config(qualifiers = "en")
    public void storedItemsComeBackAfterARestartAndAppTitlesFollowALocaleChange() {
        InstalledApps.install("com.example.mail", "Mail");
        start();
        addFromCell(100, 150, 0);
        answer(new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, mLauncher.getString(R.string.group_applications)));
        answer(new Intent().setClassName("com.example.mail", "com.example.mail.Main"));
        final int id = onlyItemTitled("Mail").mId;
        // The stored title is overwritten behind the launcher, so the restart shows that titles
        // are loaded from the database.
        ContentValues stale = new ContentValues();
        stale.put("title", "Old mail");
        RuntimeEnvironment.getApplication().getContentResolver()
            .update(LauncherSettings.Favorites.getContentUri(id, false), stale, null, null);

        // After the restart, the stale title, screen 2 and cell (1, 1) must all come from the
        // stored row.
        LauncherHost.restartProcess(mController);
        start();
        assertEquals("Old mail", mLauncher.getItemFacade().getItem(id).mTitle);
        assertEquals(2, LauncherHost.workspace(mLauncher).getScreenForView(viewOf(id)));
        CellLayout.LayoutParams cell = (CellLayout.LayoutParams) viewOf(id).getLayoutParams();
        assertEquals(1, cell.cellX);
        assertEquals(1, cell.cellY);

        // After a locale change, the restart must replace the stored title with the app's label,
        // Mail.
        RuntimeEnvironment.setQualifiers("fr");
        LauncherHost.restartProcess(mController);
        start();
        assertEquals("Mail", mLauncher.getItemFacade().getItem(id).mTitle);
    }
}

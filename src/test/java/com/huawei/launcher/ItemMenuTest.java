/*
 * Drives the launcher's long-press item menu end to end. Each test first stores favorites rows
 * through the settings provider, then starts the launcher and long-presses an item's view. It
 * turns the DialogContext intent the launcher starts into a live activity and follows the next
 * started activity into the properties, icon picker or sort dialog. viewOf maps a stored row id to
 * its workspace view, openMenu turns a real touch sequence into the menu, and follow checks and
 * builds whatever a dialog starts next. Native graphics mode is needed because icon colours are
 * checked by sampling bitmap pixels.
 */
package com.huawei.launcher;

import static com.huawei.launcher.LauncherHost.app;
import static com.huawei.launcher.LauncherHost.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannedString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubs.InstalledApps;
import stubs.PackageResources;
import stubs.StoredRowsProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemMenuTest {
    /**
     * Kept so a test can hand it to LauncherHost.restartProcess, which destroys this launcher.
     */
    private ActivityController<Launcher> mController;
    /**
     * Null until start runs, so viewOf, openMenu and openProperties all need start to have been
     * called first.
     */
    private Launcher mLauncher;

    /**
     * Every test stores its rows before calling this, and the launcher only shows rows that exist
     * when it starts.
     */
    private void start() {
        mController = LauncherHost.start();
        mLauncher = mController.get();
    }

    private View viewOf(int id) {
        // Finds the ItemInfo the item facade holds for the row id, then the workspace view tagged
        // with it; dock items are reached through the Toolstrip instead.
        return LauncherHost.workspace(mLauncher).getViewForTag(mLauncher.getItemFacade().getItem(id));
    }

    /** Long-presses the view and releases it in place, which opens the item menu. */
    private DialogContext openMenu(View item) {
        // The menu is not a view inside the launcher: releasing the press starts DialogContext,
        // whose intent is read off the launcher's shadow and run through its lifecycle by setup.
        float[] at = LauncherHost.center(item);
        LauncherHost.pressLong(mLauncher, at[0], at[1]);
        LauncherHost.touch(mLauncher, MotionEvent.ACTION_UP, at[0], at[1]);
        Intent menu = Shadows.shadowOf(mLauncher).getNextStartedActivity();
        return Robolectric.buildActivity(DialogContext.class, menu).setup().get();
    }

    private <T extends Activity> T follow(Activity from, Class<T> to) {
        // Consumes the next started intent and asserts its class before building it, so a wrong
        // target fails with a clear class-name mismatch rather than a later cast error.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    @Test
    public void theMenuOffersPropertiesAndUninstallForAnAppAndClosesWithClose() {
        // Mail and the Work folder share screen 2 in different cells, so both views exist at once;
        // the folder's menu is what hides uninstall.
        int mail = LauncherHost.storeFavorite(at(app("com.example.mail", "Mail"), 2, 0, 0));
        UserFolderInfo folder = new UserFolderInfo();
        folder.mTitle = "Work";
        int work = LauncherHost.storeFavorite(at(folder, 2, 1, 0));
        start();

        DialogContext menu = openMenu(viewOf(mail));
        // For a desktop app the menu offers properties but hides both sort buttons, which only the
        // dock example below shows.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_properties).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btn_sort_parent).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btn_sort).getVisibility());
        // Uninstall hands the app's package to ACTION_DELETE as a "package:" data URI and closes
        // the menu in the same click.
        menu.findViewById(R.id.btn_uninstall).performClick();
        Intent uninstall = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.mail", uninstall.getDataString());
        assertTrue(menu.isFinishing());

        menu = openMenu(viewOf(work));
        assertEquals(View.GONE, menu.findViewById(R.id.btn_uninstall).getVisibility());
        menu.findViewById(R.id.btn_close).performClick();
        assertTrue(menu.isFinishing());
    }

    /**
     * The icon is the top compound drawable (index 1 of left, top, right, bottom); its centre
     * pixel shows the source's fill colour whatever scaling was applied.
     */
    private static int iconColor(View icon) {
        Bitmap bitmap = ((ThumbnailDrawable) ((TextView) icon).getCompoundDrawables()[1]).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void save(DialogProperties properties) {
        // The 600 ms of simulated looper time lets delayed work posted by the save run before
        // finishing and the launcher's views are checked.
        properties.findViewById(R.id.btn_save).performClick();
        LauncherHost.idle(600);
        assertTrue(properties.isFinishing());
    }

    @Test
    public void propertiesStoreANewTitleAndAGalleryIconWhichTheDesktopShowsAfterARestart() throws IOException {
        final int mail = LauncherHost.storeFavorite(at(app("com.example.mail", "Mail"), 2, 0, 0));
        // A 200 by 100 red PNG in the app's files directory stands as the gallery picture.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.png");
        Bitmap red = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's media provider, which knows where each image is stored.
        StoredRowsProvider.serve(MediaStore.AUTHORITY);
        ContentValues image = new ContentValues();
        // The media row's DATA column holds the file path, the only link from the returned content
        // URI to the PNG.
        image.put(MediaStore.Images.Media.DATA, picture.getAbsolutePath());
        Uri picked = RuntimeEnvironment.getApplication().getContentResolver()
            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        start();

        DialogProperties properties = openProperties(mail);
        ((EditText) properties.findViewById(R.id.txt_title)).setText("Inbox");
        properties.findViewById(R.id.btn_icon_picker).performClick();
        ShadowActivity shadow = Shadows.shadowOf(properties);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        save(properties);

        // After save the desktop view already shows the new title and a red centre pixel, without
        // a restart.
        assertEquals("Inbox", ((TextView) viewOf(mail)).getText().toString());
        assertEquals(Color.RED, iconColor(viewOf(mail)));
        // The row is written off the main thread, so this polls until it holds a stored icon type
        // of 3 together with a non-null icon blob.
        LauncherHost.waitUntil(() -> {
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(LauncherSettings.Favorites.getContentUri(mail, false), null, null, null, null);
            c.moveToFirst();
            boolean stored = c.getInt(c.getColumnIndexOrThrow("iconType")) == 3 && c.getBlob(c.getColumnIndexOrThrow("icon")) != null;
            c.close();
            return stored;
        });

        // The launcher is destroyed and start clears the icon cache, so the title and red icon
        // seen afterwards come from the stored row.
        LauncherHost.restartProcess(mController);
        start();
        assertEquals("Inbox", ((TextView) viewOf(mail)).getText().toString());
        assertEquals(Color.RED, iconColor(viewOf(mail)));
    }

    private DialogProperties openProperties(int id) {
        // Reaches DialogProperties the way a user does: menu first, then its properties button,
        // with follow asserting the target class.
        DialogContext menu = openMenu(viewOf(id));
        menu.findViewById(R.id.btn_properties).performClick();
        return follow(menu, DialogProperties.class);
    }

    @Test
    public void theIconPickerListsThePacksAndHandsBackThePickedIconOrCancels() {
        int mail = LauncherHost.storeFavorite(at(app("com.example.mail", "Mail"), 2, 0, 0));
        // The pack is an installed app whose activity answers the icon-pack action with the
        // default category.
        ComponentName pack = InstalledApps.install("com.example.icons", "Icons", "com.rogro.GDE.ICONS.1", Intent.CATEGORY_DEFAULT);
        // The package manager hands the pack's label over as styled text.
        Intent answer = new Intent("com.rogro.GDE.ICONS.1", null).addCategory(Intent.CATEGORY_DEFAULT);
        // The pack's own ResolveInfo is resolved, given a SpannedString label, and re-registered
        // as the answer to the action; clearing the activity's filter first leaves that styled
        // entry as the result.
        ResolveInfo styled = RuntimeEnvironment.getApplication().getPackageManager()
            .resolveActivity(new Intent(answer).setComponent(pack), 0);
        styled.nonLocalizedLabel = new SpannedString("Icons");
        ShadowPackageManager manager = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        manager.clearIntentFilterForActivity(pack);
        manager.addResolveInfoForIntent(answer, styled);
        // The pack lists two drawables in array order, yellow "sun" then blue "sea", so grid
        // position 1 is the blue one.
        PackageResources.of("com.example.icons").drawable("sun", Color.YELLOW).drawable("sea", Color.BLUE)
            .array("icons", "sun", "sea");
        start();
        DialogProperties properties = openProperties(mail);

        properties.findViewById(R.id.btn_icon_pack_picker).performClick();
        ShadowActivity shadow = Shadows.shadowOf(properties);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        DialogIconPicker picker = Robolectric.buildActivity(DialogIconPicker.class, request.intent).setup().get();
        Spinner packs = (Spinner) picker.findViewById(R.id.spinner_iconpacks);
        // The spinner holds two packs; the loop finds the example pack by package because the test
        // does not fix their order.
        assertEquals(2, packs.getCount());
        int icons = 0;
        while (!"com.example.icons".equals(((IconPack) packs.getItemAtPosition(icons)).mPackage)) {
            icons++;
        }
        packs.setSelection(icons);
        // Layout and idle let the grid's adapter load the selected pack's icons before they are
        // counted.
        LauncherHost.layout(picker);
        LauncherHost.idle(10);
        GridView grid = (GridView) picker.findViewById(R.id.gridview_icons);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is "sea", so the picker returns RESULT_OK with the pack's package, and the
        // saved icon turns blue.
        grid.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        Intent result = Shadows.shadowOf(picker).getResultIntent();
        assertEquals("com.example.icons", result.getStringExtra("package"));
        // The picker's own result intent is delivered to the properties dialog as the reply to its
        // request.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result);
        save(properties);
        assertEquals(Color.BLUE, iconColor(viewOf(mail)));

        // Built with no intent at all; close alone must set RESULT_CANCELED and finish the picker.
        DialogIconPicker cancelled = Robolectric.buildActivity(DialogIconPicker.class).setup().get();
        cancelled.findViewById(R.id.btn_close).performClick();
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());
    }

    private String dockTitle(Toolstrip dock, int index) {
        // The stored dock apps sit at children 1 to 3 here; child 0 is not one of them.
        return ((ItemInfo) dock.getChildAt(index).getTag()).mTitle;
    }

    private static String rowTitle(ListView list, int row) {
        return ((ItemInfo) list.getItemAtPosition(row)).mTitle;
    }

    @Test
    public void sortingTheDockMovesItemsUpDownOrByTitleAndSaveReordersTheDock() {
        // Setting the selected package directly, with a dock theme installed, makes start build
        // the dock toolstrip.
        InstalledApps.install("com.example.theme", "Dock", ThemeHandler.THEME_HUAWEI_PACKAGE_V2, Intent.CATEGORY_DEFAULT);
        ThemeSettings.THEME_SELECTED_PACKAGE = "com.example.theme";
        String[] titles = { "Maps", "Clock", "Books" };
        for (int i = 0; i < titles.length; i++) {
            ApplicationInfo app = app("com.example." + i, titles[i]);
            app.mContainer = LauncherSettings.Favorites.CONTAINER_TOOLSTRIP;
            // Sort orders 0 to 2 lay out Maps, Clock, Books in that order, so dock child 1 is
            // Maps.
            app.mSortOrder = i;
            LauncherHost.storeFavorite(app);
        }
        start();
        Toolstrip dock = (Toolstrip) mLauncher.findViewById(R.id.toolstrip);
        float[] at = LauncherHost.center(dock.getChildAt(1));
        LauncherHost.pressLong(mLauncher, at[0], at[1]);
        LauncherHost.touch(mLauncher, MotionEvent.ACTION_UP, at[0], at[1]);
        DialogContext menu = Robolectric.buildActivity(DialogContext.class,
                Shadows.shadowOf(mLauncher).getNextStartedActivity()).setup().get();
        // For a dock item the menu shows the sort-parent button, which opens DialogSort for the
        // dock's items.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_sort_parent).getVisibility());
        menu.findViewById(R.id.btn_sort_parent).performClick();
        DialogSort sort = follow(menu, DialogSort.class);
        // Lays the sort dialog out so its list has child views whose buttons can be clicked.
        LauncherHost.layout(sort);
        ListView list = (ListView) sort.findViewById(R.id.lv_sort);
        assertEquals("Maps", rowTitle(list, 0));

        // Down on row 0 swaps it with row 1, giving Clock, Maps, Books.
        list.getChildAt(0).findViewById(R.id.btn_down).performClick();
        // Laid out again so the list's child views match the new order before row 2's button is
        // clicked.
        LauncherHost.layout(sort);
        assertEquals("Clock", rowTitle(list, 0));
        assertEquals("Maps", rowTitle(list, 1));
        // Up on row 2 moves Books above Maps, giving Clock, Books, Maps; A to Z then gives Books,
        // Clock, Maps.
        list.getChildAt(2).findViewById(R.id.btn_up).performClick();
        assertEquals("Books", rowTitle(list, 1));
        sort.findViewById(R.id.btn_sort_az).performClick();
        assertEquals("Books", rowTitle(list, 0));
        assertEquals("Clock", rowTitle(list, 1));
        assertEquals("Maps", rowTitle(list, 2));

        sort.findViewById(R.id.btn_save).performClick();
        LauncherHost.idle(600);
        assertTrue(sort.isFinishing());
        // After save the dock children follow the sorted order, from child 1 on.
        assertEquals("Books", dockTitle(dock, 1));
        assertEquals("Clock", dockTitle(dock, 2));
        assertEquals("Maps", dockTitle(dock, 3));
    }

    @Test
    public void sortingAFoldersItemsListsThemAndSaveStoresTheirOrderByTitle() {
        UserFolderInfo folder = new UserFolderInfo();
        folder.mTitle = "Work";
        // The folder lives on the desktop; its items are tied to it by putting the folder's row id
        // in their screen column.
        int work = LauncherHost.storeFavorite(at(folder, 2, 1, 0));
        int[] ids = new int[2];
        String[] titles = { "Maps", "Books" };
        for (int i = 0; i < titles.length; i++) {
            ApplicationInfo app = app("com.example." + i, titles[i]);
            app.mContainer = LauncherSettings.Favorites.CONTAINER_FOLDER;
            app.mScreen = work;
            app.mSortOrder = i;
            ids[i] = LauncherHost.storeFavorite(app);
        }
        start();
        // Bypasses the menu: the folder is set as the application's context item, and DialogSort
        // is started with extra_type "item".
        LauncherApplication.getInstance().setContextItem(mLauncher.getItemFacade().getItem(work));
        DialogSort sort = Robolectric.buildActivity(DialogSort.class,
                new Intent().putExtra("extra_type", "item")).setup().get();
        ListView list = (ListView) sort.findViewById(R.id.lv_sort);
        assertEquals(2, list.getCount());
        assertEquals("Maps", rowTitle(list, 0));

        // A to Z puts Books first, so after save Books (ids[1]) gets sort order 0 and Maps
        // (ids[0]) gets 1.
        sort.findViewById(R.id.btn_sort_az).performClick();
        sort.findViewById(R.id.btn_save).performClick();
        LauncherHost.idle(600);
        assertTrue(sort.isFinishing());
        assertEquals(1, (int) mLauncher.getItemFacade().getItem(ids[0]).mSortOrder);
        assertEquals(0, (int) mLauncher.getItemFacade().getItem(ids[1]).mSortOrder);
    }
}

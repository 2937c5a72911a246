/*
 * Covers DialogPreferences as the launcher's options menu opens it. Each test installs stub theme,
 * icon-pack or market apps, starts the launcher and opens preferences. It then reads row summaries
 * and choice lists, picks entries and saves, and checks shared preferences, static settings fields
 * and what the launcher shows. choices opens a row's AlertDialog and renders each entry to text,
 * and choose clicks in that same dialog, so it must follow choices directly. save waits 600 ms of
 * looper time before checking that the dialog has finished.
 */
package com.huawei.launcher;

import static com.huawei.launcher.LauncherHost.app;
import static com.huawei.launcher.LauncherHost.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
import stubs.PackageResources;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferencesTest {
    /**
     * The options-menu item id clicked on the launcher's shadow to start the preferences.
     */
    private static final int MENU_PREFERENCES = 6;

    private ActivityController<Launcher> mController;
    private Launcher mLauncher;
    /**
     * Replaced on each openPreferences, so helpers always act on the latest dialog.
     */
    private DialogPreferences mPreferences;

    private void start() {
        mController = LauncherHost.start();
        mLauncher = mController.get();
    }

    /** Opens the preferences from the desktop menu, as the launcher starts them. */
    private void openPreferences() {
        // The menu click starts DialogPreferences; its intent is read off the launcher's shadow
        // and built through setup.
        Shadows.shadowOf(mLauncher).clickMenuItem(MENU_PREFERENCES);
        Intent intent = Shadows.shadowOf(mLauncher).getNextStartedActivity();
        mPreferences = Robolectric.buildActivity(DialogPreferences.class, intent).setup().get();
    }

    private String summary(int row) {
        // Each preference row has its own setting_summary view, looked up inside that row.
        return ((TextView) mPreferences.findViewById(row).findViewById(R.id.setting_summary)).getText().toString();
    }

    /** Opens the row's choice dialog and returns the entries it lists. */
    private ArrayList<String> choices(int row) {
        // Clicking the row opens its choice dialog, which is left open; choose depends on it being
        // the latest dialog.
        mPreferences.findViewById(row).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        LauncherHost.layout(mPreferences);
        ArrayList<String> entries = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // getView with no recycled view builds each entry afresh, so entries off screen are
            // read as well.
            entries.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return entries;
    }

    private void choose(int row, String entry) {
        int position = choices(row).indexOf(entry);
        // The entry must match a listed text exactly; the assertion message names the missing
        // entry.
        assertTrue(entry, position >= 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        // The summary changes as soon as an entry is picked, before anything is saved.
        assertEquals(entry, summary(row));
    }

    private void save() {
        mPreferences.findViewById(R.id.btn_save).performClick();
        LauncherHost.idle(600);
        assertTrue(mPreferences.isFinishing());
    }

    private static String stored(String file, String key) {
        // Returns null when the file has no such key.
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void preferencesFromTheMenuShowTheCurrentChoices() throws Exception {
        // A theme and an icon pack whose icons are not plain bitmaps.
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Both apps' activity icons resolve to a green ColorDrawable, registered by package and
        // icon resource id.
        for (ComponentName app : new ComponentName[] {
                InstalledApps.install("com.example.shiny", "Shiny", ThemeHandler.THEME_HUAWEI_PACKAGE_V1, Intent.CATEGORY_DEFAULT),
                InstalledApps.install("com.example.icons", "Icons", "com.rogro.GDE.ICONS.1", Intent.CATEGORY_DEFAULT) }) {
            Shadows.shadowOf(packageManager).addDrawableResolution(app.getPackageName(),
                    packageManager.getActivityInfo(app, 0).icon, new ColorDrawable(Color.GREEN));
        }
        start();
        openPreferences();
        // With nothing saved, the summaries show the built-in theme, default icon pack, normal
        // animation, and call and settings for the two buttons.
        assertEquals(mLauncher.getString(R.string.theme_v3_name), summary(R.id.select_theme));
        assertEquals(mLauncher.getString(R.string.default_icon_package_name), summary(R.id.select_iconpack));
        assertEquals(mLauncher.getString(R.string.animation_normal), summary(R.id.desktop_animation));
        assertEquals(mLauncher.getString(R.string.action_call), summary(R.id.select_left_button));
        assertEquals(mLauncher.getString(R.string.action_settings), summary(R.id.select_right_button));
        assertTrue(choices(R.id.select_theme).contains("Shiny"));
        assertTrue(choices(R.id.select_iconpack).contains("Icons"));
        // The themed buttons' text takes the theme's colour for each state.
        ColorStateList text = ((TextView) mPreferences.findViewById(R.id.btn_save)).getTextColors();
        // Pressed-and-enabled must give the pressed colour, and an empty state set the default
        // button colour.
        assertEquals(mLauncher.getColor(R.color.button_pressed_color),
                text.getColorForState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, 0));
        assertEquals(mLauncher.getColor(R.color.button_color), text.getColorForState(new int[0], 0));
    }

    @Test
    public void aSavedThemeIsStoredLoadedAndPicksTheBarAndTheBuiltInOneBringsItsWallpaper() {
        InstalledApps.install("com.example.classic", "Classic", ThemeHandler.THEME_HUAWEI_PACKAGE_V1, Intent.CATEGORY_DEFAULT);
        InstalledApps.install("com.example.dock", "Dock", ThemeHandler.THEME_HUAWEI_PACKAGE_V2, Intent.CATEGORY_DEFAULT);
        InstalledApps.install("com.example.gde", "Gde", ThemeHandler.THEME_GDE_PACKAGE_V1, Intent.CATEGORY_DEFAULT);
        InstalledApps.install("com.example.gde2", "Gde2", ThemeHandler.THEME_GDE_PACKAGE_V2, Intent.CATEGORY_DEFAULT);
        InstalledApps.install("com.example.ahome", "Ahome", ThemeHandler.THEME_AHOME_PACKAGE_V1, Intent.CATEGORY_DEFAULT);
        // Skins is installed without the default category, yet the list below still includes it.
        InstalledApps.install("com.example.skins", "Skins", ThemeHandler.THEME_AHOME_PACKAGE_V2);
        start();
        openPreferences();
        // The built-in theme comes first, then the installed themes in install order.
        assertEquals(Arrays.asList(mLauncher.getString(R.string.theme_v3_name), "Classic", "Dock", "Gde", "Gde2",
                "Ahome", "Skins"), choices(R.id.select_theme));

        // Saving Classic stores its package and version, loads that version, and swaps the bars:
        // toolbar shown, toolfroyo hidden.
        choose(R.id.select_theme, "Classic");
        save();
        assertEquals("com.example.classic", stored(ThemeSettings.THEME_SETTING, "THEME_SELECTED_PACKAGE"));
        assertEquals(ThemeHandler.THEME_HUAWEI_PACKAGE_V1, stored(ThemeSettings.THEME_SETTING, "THEME_SELECTED_VERSION"));
        assertEquals(ThemeHandler.THEME_HUAWEI_PACKAGE_V1, ThemeHandler.THEME_VERSION_LOADED);
        assertEquals(View.VISIBLE, mLauncher.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, mLauncher.findViewById(R.id.toolfroyo).getVisibility());

        openPreferences();
        // Choosing the built-in theme again brings back toolfroyo and sets a wallpaper 640 pixels
        // wide.
        choose(R.id.select_theme, mLauncher.getString(R.string.theme_v3_name));
        save();
        assertEquals(View.VISIBLE, mLauncher.findViewById(R.id.toolfroyo).getVisibility());
        Bitmap wallpaper = ((BitmapDrawable) WallpaperManager.getInstance(mLauncher).getDrawable()).getBitmap();
        assertEquals(640, wallpaper.getWidth());
        // The workspace gets the wallpaper width from work that finishes off the main thread, so
        // settle runs before it is checked.
        LauncherHost.settle();
        assertEquals(640, LauncherHost.workspace(mLauncher).mWallpaperWidth);
    }

    private static int iconColor(View icon) {
        Bitmap bitmap = ((ThumbnailDrawable) ((TextView) icon).getCompoundDrawables()[1]).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void afterSavingAnIconPackTheAppsItHasIconsForShowThem() {
        InstalledApps.install("com.example.mail", "Mail");
        InstalledApps.install("com.example.camera", "Camera");
        InstalledApps.install("com.example.icons", "Icons", "com.rogro.GDE.ICONS.1", Intent.CATEGORY_DEFAULT);
        // The pack defines one green drawable, named for mail's component; camera keeps its own
        // colour afterwards.
        PackageResources.of("com.example.icons").drawable("com_example_mail_com_example_mail_main", Color.GREEN);
        int mail = LauncherHost.storeFavorite(at(app("com.example.mail", "Mail"), 2, 0, 0));
        int camera = LauncherHost.storeFavorite(at(app("com.example.camera", "Camera"), 2, 1, 0));
        start();
        Workspace workspace = LauncherHost.workspace(mLauncher);
        // Before a pack is chosen, mail shows the colour its stub app was installed with.
        assertEquals(InstalledApps.colorOf("com.example.mail"),
                iconColor(workspace.getViewForTag(mLauncher.getItemFacade().getItem(mail))));
        openPreferences();
        ArrayList<String> packs = choices(R.id.select_iconpack);
        // Only the default entry and the installed pack are offered.
        assertEquals(2, packs.size());
        assertTrue(packs.containsAll(Arrays.asList(mLauncher.getString(R.string.default_icon_package_name), "Icons")));

        choose(R.id.select_iconpack, "Icons");
        save();

        assertEquals("com.example.icons", stored(ThemeSettings.THEME_SETTING, "ICONPACK_SELECTED_PACKAGE"));
        assertEquals(Color.GREEN, iconColor(workspace.getViewForTag(mLauncher.getItemFacade().getItem(mail))));
        assertEquals(InstalledApps.colorOf("com.example.camera"),
                iconColor(workspace.getViewForTag(mLauncher.getItemFacade().getItem(camera))));
    }

    @Test
    public void aSavedAnimationIsWhatTheWorkspaceDrawsWithAndItOutlivesARestart() {
        start();
        openPreferences();
        // Six animations are offered; choosing cube and saving makes the workspace's active
        // transition a FastCubeTransition.
        assertEquals(6, choices(R.id.desktop_animation).size());
        choose(R.id.desktop_animation, mLauncher.getString(R.string.animation_cube));
        save();

        assertTrue(LauncherHost.workspace(mLauncher).getWorkspaceTransitions().getActiveTransition()
                instanceof FastCubeTransition);
        // The static is set back by hand so that only reloading the stored setting during the
        // restart can bring back "Cube".
        AppearanceSettings.ACTIVE_WORKSPACE_TRANSITION = "Normal";
        LauncherHost.restartProcess(mController);
        assertEquals("Cube", AppearanceSettings.ACTIVE_WORKSPACE_TRANSITION);
    }

    @Test
    public void savedButtonActionsRunFromTheBarAndDockThemesOfferOnlyMenuAndPreview() {
        InstalledApps.install("com.example.dock", "Dock", ThemeHandler.THEME_HUAWEI_PACKAGE_V2, Intent.CATEGORY_DEFAULT);
        start();
        openPreferences();
        // With the default theme the left button offers five actions.
        assertEquals(5, choices(R.id.select_left_button).size());
        choose(R.id.select_left_button, mLauncher.getString(R.string.action_browse));
        choose(R.id.select_right_button, mLauncher.getString(R.string.action_sms));
        save();
        // Saving updates the static left action, and tapping the bar's left button starts the
        // browse action's address.
        assertEquals("Browse", ToolbarSettings.ACTION_LEFT);
        LauncherHost.tap(mLauncher, mLauncher.findViewById(R.id.toolfroyo_left));
        assertEquals("http://www.google.com", Shadows.shadowOf(mLauncher).getNextStartedActivity().getDataString());

        openPreferences();
        // Picking the dock theme, without saving, already narrows each button to one choice: menu
        // on the left and add on the right.
        choose(R.id.select_theme, "Dock");
        assertEquals(Arrays.asList(mLauncher.getString(R.string.action_menu)), choices(R.id.select_left_button));
        assertEquals(Arrays.asList(mLauncher.getString(R.string.action_add)), choices(R.id.select_right_button));
    }

    /** The last activity started, leaving none behind. */
    private static Intent lastStarted() {
        // Drains every started activity from the application's shadow and returns the last one, or
        // null when none was started.
        Intent last = null;
        for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    @Test
    public void downloadThemesOpensAMarketOrSaysThereIsNone() {
        // With activity checking on, starting an intent that nothing resolves fails, which drives
        // the "no market" case.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        start();
        openPreferences();
        mPreferences.findViewById(R.id.download_theme).performClick();
        // With no market installed the click shows the error toast and the dialog stays open.
        assertEquals(mLauncher.getString(R.string.check_download_error), ShadowToast.getTextOfLatestToast());
        assertFalse(mPreferences.isFinishing());

        InstalledApps.install("com.example.market", "Market", "android.intent.action.HwAppMarketThemeList", Intent.CATEGORY_DEFAULT);
        // Clears earlier starts, so the next lastStarted sees only this click's intent.
        lastStarted();
        mPreferences.findViewById(R.id.download_theme).performClick();
        // Once an app answers the market theme-list action, that action is started and the dialog
        // finishes.
        assertEquals("android.intent.action.HwAppMarketThemeList", lastStarted().getAction());
        assertTrue(mPreferences.isFinishing());

        // A store activity with a browsable market-scheme filter makes the click start a market
        // search URI.
        ComponentName store = InstalledApps.install(new ComponentName("com.android.vending",
                "com.android.vending.SearchAssetListActivity"), "Store", Intent.ACTION_VIEW);
        IntentFilter search = new IntentFilter(Intent.ACTION_VIEW);
        search.addCategory(Intent.CATEGORY_BROWSABLE);
        search.addDataScheme("market");
        Shadows.shadowOf(mLauncher.getPackageManager()).addIntentFilterForActivity(store, search);
        openPreferences();
        mPreferences.findViewById(R.id.download_theme).performClick();
        assertEquals("market://search?q=ahome theme", lastStarted().getDataString());
    }

    @Test
    public void savedDesktopSettingsRestartTheLauncherWhichUsesThemAndCloseKeepsTheOld() {
        start();
        openPreferences();
        mPreferences.findViewById(R.id.desktop_settings).performClick();
        Intent intent = Shadows.shadowOf(mLauncher).getNextStartedActivity();
        DialogDesktopSettings settings = Robolectric.buildActivity(DialogDesktopSettings.class, intent).setup().get();
        // Ghost is toggled and then Close is pressed, so the stored value stays false.
        settings.findViewById(R.id.checkbox_desktop_ghost).performClick();
        settings.findViewById(R.id.btn_close).performClick();
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(DesktopSettings.DESKTOP_SETTINGS, Context.MODE_PRIVATE)
                .getBoolean("GHOST_ENABLED", false));

        settings = Robolectric.buildActivity(DialogDesktopSettings.class, intent).setup().get();
        settings.findViewById(R.id.checkbox_desktop_ghost).performClick();
        settings.findViewById(R.id.checkbox_statusbar_showed).performClick();
        settings.findViewById(R.id.checkbox_mainmenubg_showed).performClick();
        // Saving asks for confirmation first; the positive button is what stores the settings and
        // starts the restart.
        settings.findViewById(R.id.btn_save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LauncherHost.idle(600);

        // The settings dialog starts the launcher again, while the old launcher is already
        // finishing.
        Intent restart = Shadows.shadowOf(settings).getNextStartedActivity();
        assertTrue(mLauncher.isFinishing());
        // The old launcher is destroyed before a new one is built from the restart intent, so only
        // one is alive.
        mController.pause().stop().destroy();
        Activity restarted = Robolectric.buildActivity(Launcher.class, restart).setup().get();
        // The status bar was turned off, so the restarted launcher's window is full screen, and
        // all three toggled settings are stored.
        assertTrue((restarted.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app.getSharedPreferences(DesktopSettings.DESKTOP_SETTINGS, Context.MODE_PRIVATE).getBoolean("GHOST_ENABLED", false));
        assertFalse(app.getSharedPreferences(DesktopSettings.DESKTOP_SETTINGS, Context.MODE_PRIVATE).getBoolean("STATUSBAR_ENABLED", true));
        assertFalse(app.getSharedPreferences(DesktopSettings.DESKTOP_SETTINGS, Context.MODE_PRIVATE).getBoolean("MAINMENUBG_ENABLE", true));
    }
}

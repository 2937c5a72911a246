/*
 * Shows a settings screen where the user picks a theme, an icon pack, a workspace transition and
 * the actions of the two toolbar buttons, then writes those choices into static settings holders
 * and refreshes the launcher. onCreate first builds each candidate list from installed packages or
 * built-in resources and finds the saved selection in it, then binds the setting rows. Each row
 * opens a managed list dialog, and a pick there only changes the in-memory selection fields and
 * the row summaries. Picking a theme also switches the icon pack to one from the same package and
 * rebuilds both toolbar action lists, which depend on the theme's version string. Nothing is
 * persisted until Save, which shows a progress dialog and posts SaveRunnable to copy the fields
 * into ThemeSettings, AppearanceSettings and ToolbarSettings, save them, reload resource handlers
 * and refresh the running Launcher.
 */
package com.huawei.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Dialog Preferences for Theme iconpack etc.
 */
public class DialogPreferences extends Activity {

    /**
     * Ids passed to showDialog and switched on in onCreateDialog; each maps to one selector class,
     * whose cleanup dismisses its dialog by the same id.
     */
    private static final int DIALOG_SELECT_THEME = 1;
    private static final int DIALOG_SELECT_ICONPACK = 2;
    private static final int DIALOG_SELECT_ANIMATION = 3;
    private static final int DIALOG_SELECT_LEFT_BUTTON = 4;
    private static final int DIALOG_SELECT_RIGHT_BUTTON = 5;

    /**
     * Setting rows bound in onCreate; the selector dialogs update their summaries, and for theme
     * and icon pack also their main icons, as soon as a choice is made.
     */
    private SettingItemView mSelectTheme;
    private SettingItemView mSelectIconPack;
    private SettingItemNoIconView mDownloadTheme;
    private SettingItemNoIconView mSelectAnimation;
    private SettingItemNoIconView mDesktopSettings;
    private SettingItemNoIconView mLeftButton;
    private SettingItemNoIconView mRightButton;

    private Button mButtonClose;
    private Button mButtonSave;

    /**
     * Backing lists for the two toolbar adapters. The adapters hold these same list objects, so
     * loadToolbarActions and reloadToolbarActions fill or clear them in place and then notify,
     * instead of replacing the lists.
     */
    private ArrayList<ToolbarAction> mLeftToolbarActions=
        new ArrayList<ToolbarAction>();
    private ArrayList<ToolbarAction> mRightToolbarActions=
        new ArrayList<ToolbarAction>();

    /**
     * Shown by SaveClickListener and dismissed at the end of SaveRunnable.
     */
    private ProgressDialog mProgressDialog;

    private ThemeAdapter mThemeAdapter;
    /**
     * Current, unsaved choices. The bindings in onCreate read them directly, so the load methods
     * fall back to empty Theme and IconPack objects when nothing matches the saved settings.
     */
    private Theme mSelectedTheme;
    /**
     * Theme name captured in onCreate; SaveRunnable compares it with the newly saved name to
     * decide whether the theme wallpaper must be reloaded.
     */
    private String mLocalTheme;
    private IconPackAdapter mIconPackAdapter;
    private IconPack mSelectedIconPack;
    private AnimationAdapter mAnimationAdapter;
    private AnimationAdapter.ListItem mSelectedAnimation;
    private ToolbarActionAdapter mLeftToolbarActionAdapter;
    private ToolbarActionAdapter mRightToolbarActionAdapter;
    private ToolbarAction mSelectedLeftToolbarAction;
    private ToolbarAction mSelectedRightToolbarAction;

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no screen is
     * alive.
     */
    private static DialogPreferences sInstance;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        // The loads must run before the views are bound below, because the bindings read the
        // selected items. loadThemes must also come before loadToolbarActions, which branches on
        // mSelectedTheme.mVersion. The adapters built here take their inflater from
        // Launcher.getActiveInstance(), so a launcher instance has to exist when this screen
        // opens.
        loadThemes();
        loadIconPacks();
        loadAnimations();
        loadToolbarActions();
        setContentView(R.layout.dialog_preferences);
        // Setting theme
        mSelectTheme = findViewById(R.id.select_theme);
        mSelectTheme.setOnClickListener(new ThemeClickListener());
        mLocalTheme = mSelectedTheme.mName;
        mSelectTheme.setMainIcon(mSelectedTheme.mIcon);
        mSelectTheme.setSummary(mSelectedTheme.mName);
        // Setting Iconpack
        mSelectIconPack = findViewById(R.id.select_iconpack);
        mSelectIconPack.setOnClickListener(new IconPackClickListener());
        mSelectIconPack.setMainIcon(mSelectedIconPack.mIcon);
        mSelectIconPack.setSummary(mSelectedIconPack.mName);
        // Setting Download Theme
        mDownloadTheme =
            findViewById(R.id.download_theme);
        mDownloadTheme.setOnClickListener(
            new DownloadThemeClickListener());
        // Setting Desktop Animation
        mSelectAnimation =
            findViewById(R.id.desktop_animation);
        mSelectAnimation.setOnClickListener(new AnimationClickListener());
        mSelectAnimation.setSummary(mSelectedAnimation.mTitle);

        mDesktopSettings =
            findViewById(R.id.desktop_settings);
        mDesktopSettings.setOnClickListener(
            new DesktopClickListener());

        mLeftButton =
            findViewById(R.id.select_left_button);
        mLeftButton.setOnClickListener(new LeftButtonClickListener());
        mLeftButton.setSummary(mSelectedLeftToolbarAction.getTitle());

        mRightButton =
            findViewById(R.id.select_right_button);
        mRightButton.setOnClickListener(new RightButtonClickListener());
        mRightButton.setSummary(mSelectedRightToolbarAction.getTitle());

        mButtonClose = findViewById(R.id.btn_close);
        mButtonClose.setOnClickListener(new CloseClickListener());
        mButtonSave = findViewById(R.id.btn_save);
        mButtonSave.setOnClickListener(new SaveClickListener());
    }

    /**
     * Called by the activity's managed-dialog handling the first time an id is shown; the dialog
     * is then kept and shown again. The toolbar dialogs still reflect later list rebuilds because
     * their adapters are notified after each rebuild.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
            case DIALOG_SELECT_THEME:
                SelectTheme selectTheme = new SelectTheme();
                result = selectTheme.createDialog();
                break;
            case DIALOG_SELECT_ICONPACK:
                SelectIconPack selectIconPack =
                 new SelectIconPack();
                result = selectIconPack.createDialog();
                break;
            case DIALOG_SELECT_ANIMATION:
                SelectAnimation selectAnimation =
                   new SelectAnimation();
                result = selectAnimation.createDialog();
                break;
            case DIALOG_SELECT_LEFT_BUTTON:
                SelectLeftButton selectLeftButton =
                    new SelectLeftButton();
                result = selectLeftButton.createDialog();
                break;
            case DIALOG_SELECT_RIGHT_BUTTON:
                SelectRightButton selectRightButton = new SelectRightButton();
                result = selectRightButton.createDialog();
                break;
            default:
                // Ids not handled here go to the Activity default, which creates no dialog.
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }


    /**
     * Listener for the Save button on the preferences screen.
     */
    private class SaveClickListener implements View.OnClickListener {
        /**
         * The progress dialog is shown before save() so it stays up while the delayed SaveRunnable
         * writes settings and reloads resources; the last argument makes it indeterminate.
         */
        public void onClick(View v) {
            Resources resources = getResources();
            String title = resources.getString(R.string.progress_dialog_title);
            String msg = resources.getString(R.string.progress_dialog_msg);

            mProgressDialog = ProgressDialog.show(
                                         DialogPreferences.this,
                                         title,
                                         msg,true);
            save();
        }
    }

    /**
     * Listener for the Close button on the preferences screen.
     */
    private class CloseClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Leaving here drops every unsaved selection, since nothing is written until
            // SaveRunnable runs.
            finish();
        }
    }


    /**
     * Selector dialog for the right toolbar button: createDialog lists mRightToolbarActionAdapter,
     * a tap stores the chosen action and updates the row summary, and cancel keeps the old choice.
     * The left button, animation, icon pack and theme selectors below follow the same shape.
     */
    private class SelectRightButton implements DialogInterface.OnClickListener,
           DialogInterface.OnCancelListener {
        /**
         * dismissDialog with the managed id keeps the activity's dialog bookkeeping in step, both
         * after a pick and after a cancel.
         */
        private void cleanup() {
            dismissDialog(DIALOG_SELECT_RIGHT_BUTTON);
        }

        Dialog createDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                                   DialogPreferences.this);
            builder.setTitle(getString(R.string.select_right_button_description));

            builder.setAdapter(mRightToolbarActionAdapter, this);
            builder.setInverseBackgroundForced(true);
            AlertDialog dialog = builder.create();
            // Cancel, for example the back key, only dismisses; mSelectedRightToolbarAction keeps
            // its previous value.
            dialog.setOnCancelListener(this);
            return dialog;
        }

        public void onCancel(DialogInterface dialog) {
            cleanup();
        }

        /**
         * which is the tapped row's position, so getItem(which) returns the matching entry of
         * mRightToolbarActions.
         */
        public void onClick(DialogInterface dialog, int which) {
            cleanup();
            mSelectedRightToolbarAction =
             mRightToolbarActionAdapter.getItem(which);
            mRightButton.setSummary(mSelectedRightToolbarAction.getTitle());
        }
    }

    /**
     * Dialog to select the action of the left toolbar button.
     */
    private class SelectLeftButton implements DialogInterface.OnClickListener,
           DialogInterface.OnCancelListener {
        /**
         * Same shape as SelectRightButton, but for the left button, using
         * mLeftToolbarActionAdapter and DIALOG_SELECT_LEFT_BUTTON.
         */
        private void cleanup() {
            dismissDialog(DIALOG_SELECT_LEFT_BUTTON);
        }

        Dialog createDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                                   DialogPreferences.this);
            builder.setTitle(getString(R.string.select_left_button_description));

            builder.setAdapter(mLeftToolbarActionAdapter, this);
            builder.setInverseBackgroundForced(true);
            AlertDialog dialog = builder.create();
            dialog.setOnCancelListener(this);
            return dialog;
        }

        public void onCancel(DialogInterface dialog) {
            cleanup();
        }

        public void onClick(DialogInterface dialog, int which) {
            cleanup();
            mSelectedLeftToolbarAction =
             mLeftToolbarActionAdapter.getItem(which);
            mLeftButton.setSummary(mSelectedLeftToolbarAction.getTitle());
        }
    }

    /**
     * Selector for the workspace transition; a pick replaces mSelectedAnimation, whose mValue is
     * the string SaveRunnable stores.
     */
    private class SelectAnimation implements DialogInterface.OnClickListener,
           DialogInterface.OnCancelListener {
        private void cleanup() {
            dismissDialog(DIALOG_SELECT_ANIMATION);
        }

        Dialog createDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                                   DialogPreferences.this);
            builder.setTitle(getString(R.string.select_animation_dialog_title));

            builder.setAdapter(mAnimationAdapter, this);
            builder.setInverseBackgroundForced(true);
            AlertDialog dialog = builder.create();
            dialog.setOnCancelListener(this);
            return dialog;
        }

        public void onCancel(DialogInterface dialog) {
            cleanup();
        }

        public void onClick(DialogInterface dialog, int which) {
            cleanup();
            // getItem returns Object, hence the cast; positions map directly to the six items
            // built in the AnimationAdapter constructor.
            mSelectedAnimation =
             (AnimationAdapter.ListItem)mAnimationAdapter.getItem(which);
            mSelectAnimation.setSummary(mSelectedAnimation.mTitle);
        }
    }

    /**
     * Selector for the icon pack. A pick here is independent of the theme, but a later theme pick
     * can overwrite it through changeIconPackByChangeTheme.
     */
    private class SelectIconPack implements DialogInterface.OnClickListener,
           DialogInterface.OnCancelListener {
        private void cleanup() {
            dismissDialog(DIALOG_SELECT_ICONPACK);
        }

        Dialog createDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                                   DialogPreferences.this);
            builder.setTitle(getString(R.string.select_iconpack_dialog_title));
            builder.setAdapter(mIconPackAdapter, this);
            builder.setInverseBackgroundForced(true);
            AlertDialog dialog = builder.create();
            dialog.setOnCancelListener(this);
            return dialog;
        }

        public void onCancel(DialogInterface dialog) {
            cleanup();
        }

        public void onClick(DialogInterface dialog, int which) {
            cleanup();
            mSelectedIconPack =
            (IconPack) mIconPackAdapter.getItem(which);
            mSelectIconPack.setMainIcon(mSelectedIconPack.mIcon);
            mSelectIconPack.setSummary(mSelectedIconPack.mName);
        }
    }

    /**
     * Selector for the theme. Unlike the other selectors, a pick here cascades into the icon pack
     * and both toolbar selections.
     */
    private class SelectTheme implements DialogInterface.OnClickListener,
           DialogInterface.OnCancelListener {
        private void cleanup() {
            dismissDialog(DIALOG_SELECT_THEME);
        }

        Dialog createDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                                   DialogPreferences.this);
            builder.setTitle(getString(R.string.select_theme_dialog_title));

            builder.setAdapter(mThemeAdapter, this);
            builder.setInverseBackgroundForced(true);
            AlertDialog dialog = builder.create();
            dialog.setOnCancelListener(this);
            return dialog;
        }

        public void onCancel(DialogInterface dialog) {
            cleanup();
        }

        public void onClick(DialogInterface dialog, int which) {
            cleanup();
            mSelectedTheme = (Theme) mThemeAdapter.getItem(which);
            mSelectTheme.setMainIcon(mSelectedTheme.mIcon);
            mSelectTheme.setSummary(mSelectedTheme.mName);
            // Order matters: the icon pack is matched to the new theme's package first, then the
            // theme is loaded, then the toolbar lists are rebuilt from mSelectedTheme.mVersion,
            // and only after that are the button summaries refreshed from the new selections.
            changeIconPackByChangeTheme(mSelectedTheme);
            mSelectedTheme.load(getApplicationContext());
            // reloadToolbarActions matches against the saved ToolbarSettings values, not the
            // unsaved picks, so changing the theme resets button choices made earlier in this
            // session to the saved ones or to the defaults.
            reloadToolbarActions();
            mLeftButton.setSummary(mSelectedLeftToolbarAction.getTitle());
            mRightButton.setSummary(mSelectedRightToolbarAction.getTitle());
        }
    }

    /**
     * Selects the icon pack whose package equals the theme's package, and keeps the current pack
     * when it already matches or when no pack matches. The loop does not stop at a match, so if
     * several packs share the package the last one in list order wins. The comparison is
     * case-sensitive, unlike the lookups in loadThemes and loadIconPacks. Example: theme package
     * "x.y" with packs [p.q, x.y] selects the second pack and updates the row.
     */
    private void changeIconPackByChangeTheme(Theme newSelectedTheme){
      String themePackageName = newSelectedTheme.mPackage;
      String iconPackagePackageName = mSelectedIconPack.mPackage;
      if(!themePackageName.equals(iconPackagePackageName)){
         // select the icon pack shipped in the theme's package
         int count = mIconPackAdapter.getCount();
         for(int i=0;i<count;i++){
           IconPack pack = (IconPack)(mIconPackAdapter.getItem(i));
           if(pack.mPackage.equals(themePackageName)){
              mSelectedIconPack = pack;
              //update the selected Icon title
              mSelectIconPack.setMainIcon(mSelectedIconPack.mIcon);
              mSelectIconPack.setSummary(mSelectedIconPack.mName);
           }
         }
      }
    }

    private class ThemeClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Opens the managed theme dialog, creating it through onCreateDialog on first use; the
            // other row listeners below do the same for their ids.
            showDialog(DIALOG_SELECT_THEME);
        }
    }

    private class IconPackClickListener implements View.OnClickListener {
        public void onClick(View v) {
            showDialog(DIALOG_SELECT_ICONPACK);
        }
    }

    /**
     * First tries an explicit store search activity. If starting it throws, for example because
     * that component is not installed, it falls back to a custom market action, and shows the
     * error toast only when both fail. finish() runs only after a launch succeeded, so the screen
     * stays open on error.
     */
    private class DownloadThemeClickListener implements View.OnClickListener {
        public void onClick(View v) {
            try {
                gotoGoogleMarket();
                finish();
            } catch (Exception e) {
                try {
                    gotoHuaweiMarket();
                    finish();
                } catch (Exception e2) {
                    Toast.makeText(DialogPreferences.this,
                                   R.string.check_download_error,
                                   Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private class AnimationClickListener implements View.OnClickListener {
        public void onClick(View v) {
            showDialog(DIALOG_SELECT_ANIMATION);
        }
    }

    private class DesktopClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // The desktop settings screen is started through the active Launcher instead of this
            // activity, so Launcher.getActiveInstance() has to be non-null when this row is
            // tapped.
            Intent i = new Intent(getApplicationContext(),
                                      DialogDesktopSettings.class);
            Launcher launcher = Launcher.getActiveInstance();
            launcher.startActivity(i);
        }
    }

    private class LeftButtonClickListener implements View.OnClickListener {
        public void onClick(View v) {
            showDialog(DIALOG_SELECT_LEFT_BUTTON);
        }
    }

    private class RightButtonClickListener implements View.OnClickListener {
        public void onClick(View v) {
            showDialog(DIALOG_SELECT_RIGHT_BUTTON);
        }
    }

    /**
     * Builds a VIEW intent with a market search URI and pins it to an explicit component.
     * startActivity throws if that component cannot be resolved, and the caller catches this to
     * try the fallback.
     */
    private void gotoGoogleMarket() throws Exception {
        Intent viewIntent = new Intent("android.intent.action.VIEW");
        viewIntent.addCategory("android.intent.category.BROWSABLE");
        Uri uri = Uri.parse("market://search?q=ahome theme");
        viewIntent.setData(uri);
        ComponentName componentName =
                  new ComponentName("com.android.vending",
                  "com.android.vending.SearchAssetListActivity");
        viewIntent.setComponent(componentName);
        startActivity(viewIntent);
    }

    /**
     * Fires an implicit intent with a custom action; if no activity handles it, startActivity
     * throws and the caller shows the toast.
     */
    private void gotoHuaweiMarket() throws Exception {
        Intent viewIntent = new Intent();
        viewIntent.setAction("android.intent.action.HwAppMarketThemeList");
        startActivity(viewIntent);
    }

    /**
     * Lists each activity that handles the given action with the DEFAULT category and wraps it as
     * a Theme labelled with the activity label, owned by the activity's package, and tagged with
     * the action string as mVersion. That mVersion later decides which toolbar actions are
     * offered. There is one Theme per matching activity, so a package with two such activities
     * appears twice.
     */
    public final ArrayList<Theme> getInstalledThemes(String version) {
        ArrayList<Theme> themes = new ArrayList<Theme>();
        Intent intent =new Intent(version, null);
        intent.addCategory("android.intent.category.DEFAULT");
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities =
            packageManager.queryIntentActivities(intent, 0);
        int count = activities.size();
        for (int i = 0; i < count; i++) {
            ResolveInfo resolveInfo = activities.get(i);
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            String label = resolveInfo.loadLabel(packageManager).toString();
            if (label == null) {
                label = activityInfo.name;
            }
            Theme theme = new Theme(label,
                                    activityInfo.packageName);
            theme.mVersion = version;
            // The activity icon, or the package manager's default icon if it has none, is drawn
            // into a bitmap, which is then wrapped in a ThumbnailDrawable.
            Drawable iconDrawable
                        = activityInfo.loadIcon(packageManager);
            if(iconDrawable != null) {
               theme.mIcon = new ThumbnailDrawable(Utilities.createAllAppsBitmap(iconDrawable),
                     null);
            } else {
               iconDrawable =
                              packageManager.getDefaultActivityIcon();
               theme.mIcon = new ThumbnailDrawable(Utilities.createAllAppsBitmap(iconDrawable),
                                                   null);
            }
            themes.add(theme);
        }
        return themes;
    }

    /**
     * Same conversion as getInstalledThemes, but the first query has no category filter, and a
     * second query for the skins action adds only packages that the first query did not return.
     * Those extra entries still get the version argument as mVersion, so they are treated like the
     * first group. Example: the first query returns packages A and B, the skins query returns B
     * and C; only C is added, giving A, B, C.
     */
    private final ArrayList<Theme> getInstalledThemesForAhome(String version) {
        ArrayList<Theme> themes = new ArrayList<Theme>();
        Intent intent =new Intent(version, null);
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities =
            packageManager.queryIntentActivities(intent, 0);
        int count = activities.size();
        for (int i = 0; i < count; i++) {
            ResolveInfo resolveInfo = activities.get(i);
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            String label = resolveInfo.loadLabel(packageManager).toString();
            if (label == null) {
                label = activityInfo.name;
            }
            Theme theme = new Theme(label,
                                    activityInfo.packageName);
            theme.mVersion = version;
            Drawable iconDrawable
                        = activityInfo.loadIcon(packageManager);
            if(iconDrawable != null) {
               theme.mIcon = new ThumbnailDrawable(Utilities.createAllAppsBitmap(iconDrawable),
                     null);
            } else {
               iconDrawable =
                              packageManager.getDefaultActivityIcon();
               theme.mIcon = new ThumbnailDrawable(Utilities.createAllAppsBitmap(iconDrawable),
                                                   null);
            }
            themes.add(theme);
        }

        intent = new Intent("com.betterandroid.launcher2.skins",null);
        activities =
            packageManager.queryIntentActivities(intent, 0);
        count = activities.size();
        // countSize is fixed before the second loop, so the duplicate check looks only at the
        // first query's results; two skins activities from the same new package are both added.
        int countSize = themes.size();
        for (int i = 0; i < count; i++) {
            ResolveInfo resolveInfo = activities.get(i);
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            String label = resolveInfo.loadLabel(packageManager).toString();
            if (label == null) {
                label = activityInfo.name;
            }
            int j=0;
            for(;j< countSize;j++){
              Theme aTheme = themes.get(j);
              if(activityInfo.packageName.equals(aTheme.mPackage)){
                 break;
              }
            }
            if (j== countSize){ // donot contains this package
              Theme theme = new Theme(label,
                                    activityInfo.packageName);
              theme.mVersion = version;
              Drawable iconDrawable
                        = activityInfo.loadIcon(packageManager);
              if(iconDrawable != null) {
                theme.mIcon = new ThumbnailDrawable(Utilities.createAllAppsBitmap(iconDrawable),
                     null);
              } else {
                iconDrawable =
                              packageManager.getDefaultActivityIcon();
                theme.mIcon = new ThumbnailDrawable(Utilities.createAllAppsBitmap(iconDrawable),
                                                   null);
             }
             themes.add(theme);
           }
        }
        return themes;
    }

    /**
     * Builds the theme list in a fixed order: the built-in theme first, then the results of the
     * four action strings below in the order they are queried, then the combined list from
     * getInstalledThemesForAhome. It then finds the saved selection and wraps the list in
     * mThemeAdapter.
     */
    public void loadThemes() {
        ArrayList<Theme> com_huawei_launcher_THEME_1
           = getInstalledThemes("com.huawei.launcher.THEME.1");
        ArrayList<Theme> com_huawei_launcher_THEME_2
            = getInstalledThemes("com.huawei.launcher.THEME.2");
        ArrayList<Theme> com_rogro_GDE_THEME_1
            = getInstalledThemes("com.rogro.GDE.THEME.1");
        ArrayList<Theme> com_rogro_GDE_THEME_2
            = getInstalledThemes("com.rogro.GDE.THEME.2");
        ArrayList<Theme> mobi_bbase_ahome_THEME
                   = getInstalledThemesForAhome("mobi.bbase.ahome.THEME");
        ArrayList<Theme> themes = new ArrayList<Theme>();
        Theme theme;
        Resources res = getResources();
        // built-in theme
        String name = res.getString(R.string.theme_v3_name);
        // The built-in theme belongs to this app's own package and has a version string that none
        // of the installed queries produce.
        Theme v3Theme = new Theme(name, "com.huawei.launcher");
        v3Theme.mIcon = res.getDrawable(R.drawable.android_theme_icon);
        v3Theme.mPackage = "com.huawei.launcher";
        v3Theme.mVersion = "com.huawei.launcher.THEME.3";
        themes.add(v3Theme);
        themes.addAll(com_huawei_launcher_THEME_1);
        themes.addAll(com_huawei_launcher_THEME_2);
        themes.addAll(com_rogro_GDE_THEME_1);
        themes.addAll(com_rogro_GDE_THEME_2);
        /* Add ahome themes */
        themes.addAll(mobi_bbase_ahome_THEME);
        int count = themes.size();
        // The saved package is matched ignoring case and the loop does not stop, so the last match
        // in list order wins.
        for (int i = 0; i < count; i++) {
            theme = themes.get(i);
            if (theme.mPackage.equalsIgnoreCase(
                ThemeSettings.THEME_SELECTED_PACKAGE)) {
                mSelectedTheme = theme;
            }
        }
        // Installed themes from this app's own package share the built-in theme's package, so
        // checking the saved version as well ensures the built-in entry is chosen over them when
        // both saved values point to it.
        if(ThemeSettings.THEME_SELECTED_PACKAGE.equalsIgnoreCase(
                "com.huawei.launcher") &&
           ThemeSettings.THEME_SELECTED_VERSION.equalsIgnoreCase(
                "com.huawei.launcher.THEME.3")) {
            mSelectedTheme=v3Theme;
        }

        // Fallback when the saved package is not installed, so the bindings in onCreate have an
        // object to read.
        if (mSelectedTheme == null) {
            mSelectedTheme = new Theme("", "");
        }
        mThemeAdapter = new ThemeAdapter(themes);
    }

    /**
     * Merges three activity queries into one list: the theme action with DEFAULT, the icons action
     * with DEFAULT, and the skins action with no category. Each activity becomes an IconPack;
     * duplicates across the queries are not removed. The entry from this app's own package gets a
     * localised default name instead of its activity label.
     */
    public final ArrayList<IconPack> getInstalledIconPacks() {
        ArrayList<IconPack> iconPacks = new ArrayList<IconPack>();
        Intent ahomeIntent =new Intent(
              "mobi.bbase.ahome.THEME", null);
        ahomeIntent.addCategory("android.intent.category.DEFAULT");
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities =
                 packageManager.queryIntentActivities(ahomeIntent, 0);
        Intent gdeIntent = new Intent("com.rogro.GDE.ICONS.1", null);
        gdeIntent.addCategory("android.intent.category.DEFAULT");
        List<ResolveInfo> gdeActivities =
                 packageManager.queryIntentActivities(gdeIntent, 0);
        Intent skinsIntent = new Intent("com.betterandroid.launcher2.skins",null);
        List<ResolveInfo> skinsActivities =
            packageManager.queryIntentActivities(skinsIntent, 0);
        // addAll appends to the list returned by the first query; count is taken after both
        // merges, so all three groups are visited.
        activities.addAll(gdeActivities);
        activities.addAll(skinsActivities);
        String currentProcessName = this.getPackageName();
        int count = activities.size();
        for (int i = 0; i < count; i++) {
            ResolveInfo resolveInfo = activities.get(i);
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            String label = resolveInfo.loadLabel(packageManager).toString();
            if (label == null) {
                label = activityInfo.name;
            }
            // Example: with this app's package among the results, that row reads
            // default_icon_package_name regardless of its manifest label.
            if(activityInfo.packageName != null &&
               activityInfo.packageName.equals(currentProcessName)) {
                label = getResources().getString(R.string.default_icon_package_name);
            }
            IconPack iconPack = new IconPack(
                    label,
                    activityInfo.packageName);
            // Same icon handling as for themes: the activity icon, or the package manager's
            // default icon, becomes a ThumbnailDrawable.
            Drawable iconDrawable
                        = activityInfo.loadIcon(packageManager);
            if(iconDrawable != null){
               iconPack.mIcon = new ThumbnailDrawable(Utilities.createAllAppsBitmap(iconDrawable),
                       null);
            } else{
               iconDrawable =
                              packageManager.getDefaultActivityIcon();
               iconPack.mIcon = new ThumbnailDrawable(Utilities.createAllAppsBitmap(iconDrawable),
                       null);
            }
            iconPacks.add(iconPack);
        }
        return iconPacks;
    }

    /**
     * Finds the saved icon pack by case-insensitive package match, where the last match wins, and
     * falls back to a no-argument IconPack so the row in onCreate has something to show.
     */
    public void loadIconPacks() {
        ArrayList<IconPack> iconPacks = getInstalledIconPacks();
        IconPack iconPack;
        int count = iconPacks.size();
        for (int i = 0; i < count; i++) {
            iconPack = iconPacks.get(i);
            if (iconPack.mPackage.equalsIgnoreCase(
                ThemeSettings.ICONPACK_SELECTED_PACKAGE)) {
                mSelectedIconPack = iconPack;
            }
        }
        if (mSelectedIconPack == null) {
            mSelectedIconPack = new IconPack();
        }
        mIconPackAdapter = new IconPackAdapter(iconPacks);
    }

    public void loadAnimations() {
        mAnimationAdapter = new AnimationAdapter();
        // Looks up the saved transition string among the six fixed items; the result is the item
        // whose mValue matches ignoring case.
        mSelectedAnimation = mAnimationAdapter.getAnimationForTransition(
                AppearanceSettings.ACTIVE_WORKSPACE_TRANSITION);
    }

    public void save() {
        // The 500 ms delay on a Handler of the calling UI thread lets the progress dialog shown
        // just before appear before the save work occupies that thread.
        new Handler().postDelayed(new SaveRunnable(), 500);
    }

    /**
     * Copies every selection into the static settings holders, persists them, reloads resources,
     * refreshes the live launcher and closes this screen. It runs on the UI thread through the
     * Handler created in save.
     */
    public class SaveRunnable implements Runnable{
        public void run() {
            ThemeSettings.THEME_SELECTED = mSelectedTheme.mName;
            ThemeSettings.THEME_SELECTED_VERSION = mSelectedTheme.mVersion;
            ThemeSettings.THEME_SELECTED_PACKAGE = mSelectedTheme.mPackage;
            ThemeSettings.ICONPACK_SELECTED = mSelectedIconPack.mName;
            ThemeSettings.ICONPACK_SELECTED_PACKAGE =
                    mSelectedIconPack.mPackage;
            AppearanceSettings.ACTIVE_WORKSPACE_TRANSITION =
                    mSelectedAnimation.mValue;
            // For the two THEME.2 versions the toolbar lists hold only the menu and preview
            // actions, so the saved left and right actions are left as they were for those
            // versions.
            if(!ThemeSettings.THEME_SELECTED_VERSION.equals(
                        "com.huawei.launcher.THEME.2") &&
                    !ThemeSettings.THEME_SELECTED_VERSION.equals(
                        "com.rogro.GDE.THEME.2")) {
                ToolbarSettings.ACTION_LEFT =
                    mSelectedLeftToolbarAction.getName();
                ToolbarSettings.ACTION_RIGHT =
                    mSelectedRightToolbarAction.getName();
            }
            LauncherApplication app = LauncherApplication.getInstance();
            // save all
            app.getSettings().save();
            // reload resources
            app.getResourceHandler("IconHandler").onReload(false);
            app.getResourceHandler("ApplicationHandler").onReload(false);
            app.getResourceHandler("ThemeHandler").onReload(true);
            Launcher launcher = Launcher.getActiveInstance();
            // When no launcher is running, only the settings and resource handlers are updated.
            if (launcher != null) {
                // load wallpaper
                if(!mLocalTheme.equals(ThemeSettings.THEME_SELECTED)) {
                   WallpaperController wallpaperController =
                      (WallpaperController) launcher.getController(
                        WallpaperController.WALLPAPER_CONTROLLER);
                   wallpaperController.loadThemeWallpaper();
                }
                // update animations
                ViewController viewController = (ViewController) launcher
                        .getController(ViewController.VIEW_CONTROLLER);
                // Invalidating the workspace transitions makes the newly stored
                // ACTIVE_WORKSPACE_TRANSITION value take effect.
                viewController.getWorkspace().getWorkspaceTransitions()
                        .invalidateTransitions();
                // Each toolbar reloads its actions only if it has already been created.
                if (viewController.TOOLBAR_CREATED) {
                    viewController.getToolbar().loadActions();
                }
                if (viewController.TOOLFROYO_CREATED) {
                    viewController.getToolFroyo().loadActions();
                }
            }
            // Closes the screen first, then removes the progress dialog shown by
            // SaveClickListener.
            finish();
            mProgressDialog.dismiss();
        }
    }

    /**
     * Adapter to list the icon packs in the select iconpack dialog.
     */
    private class IconPackAdapter extends BaseAdapter {
        private final ArrayList<IconPack> mIconPacks;
        private final LayoutInflater mInflater;

        /**
         * Keeps the passed list itself, so the dialog rows are exactly loadIconPacks' list in that
         * order; the inflater comes from the active Launcher, which has to exist.
         */
        public IconPackAdapter(ArrayList<IconPack> iconPacks) {
            mInflater = (LayoutInflater) Launcher.getActiveInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mIconPacks = iconPacks;
        }

        /**
         * Reuses convertView when the list hands one back. The root of add_list_icon is used
         * directly as a TextView, so that layout has to be a single TextView. The icon goes on the
         * text's right or left as the language check below decides.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            IconPack iconPack = (IconPack)getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.add_list_icon, parent, false);
            }
            TextView txtView = (TextView) convertView;
            txtView.setText(iconPack.mName);
            // For ar and he (iw) languages the icon goes to the right of the text, otherwise to the
            // left.
            if(Locale.getDefault().getLanguage().contains("ar")||
                    Locale.getDefault().getLanguage().contains("he")||
                    Locale.getDefault().getLanguage().contains("iw"))
                txtView.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, iconPack.mIcon, null);
            else
                txtView.setCompoundDrawablesWithIntrinsicBounds(
                        iconPack.mIcon, null, null, null);
            return convertView;
        }

        public int getCount() {
            return mIconPacks.size();
        }

        public Object getItem(int position) {
            return mIconPacks.get(position);
        }

        /**
         * The position doubles as the id, so ids are not stable across different lists.
         */
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Adapter to list the themes in the select theme dialog.
     */
    private class ThemeAdapter extends BaseAdapter {
        private final ArrayList<Theme> mThemes;
        private final LayoutInflater mInflater;

        /**
         * Same shape as IconPackAdapter, over the theme list built in loadThemes.
         */
        public ThemeAdapter(ArrayList<Theme> themes) {

            mInflater = (LayoutInflater) Launcher.getActiveInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mThemes = themes;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Theme theme = (Theme) getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.add_list_icon, parent, false);
            }
            TextView txtView = (TextView) convertView;
            txtView.setText(theme.mName);
            // Same language check as in IconPackAdapter: a language code containing ar, he or iw
            // puts the icon on the right, any other on the left.
            if(Locale.getDefault().getLanguage().contains("ar")||
               Locale.getDefault().getLanguage().contains("he")||
               Locale.getDefault().getLanguage().contains("iw"))
               txtView.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, theme.mIcon, null);
            else
               txtView.setCompoundDrawablesWithIntrinsicBounds(
                        theme.mIcon, null, null, null);
            return convertView;
        }

        public int getCount() {
            return mThemes.size();
        }

        public Object getItem(int position) {
            return mThemes.get(position);
        }

        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Adapter to list the items in the select animation dialog.
     */
    private class AnimationAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final ArrayList<ListItem> mItems = new ArrayList<ListItem>();

        /**
         * Builds a fixed list of six transitions. Each ListItem pairs the value stored in
         * AppearanceSettings with a localised title and a preview icon, and
         * getAnimationForTransition finds items by that value.
         */
        public AnimationAdapter() {
            Launcher launcher =  Launcher.getActiveInstance();
            mInflater = (LayoutInflater) launcher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            Resources res = getResources();
            String title;
            Drawable icon;
            ListItem item;

            title = res.getString(R.string.animation_normal);
            icon = res.getDrawable(R.drawable.animation_normal);
            item = new ListItem ("Normal", title, icon);
            mItems.add(item);

            title = res.getString(R.string.animation_cube);
            icon = res.getDrawable(R.drawable.animation_cube);
            item = new ListItem ("Cube", title, icon);
            mItems.add(item);

            title = res.getString(R.string.animation_book);
            icon = res.getDrawable(R.drawable.animation_book);
            item = new ListItem ("Book", title, icon);
            mItems.add(item);

            title = res.getString(R.string.animation_flip);
            icon = res.getDrawable(R.drawable.animation_flip);
            item = new ListItem ("Flip", title, icon);
            mItems.add(item);

            title = res.getString(R.string.animation_rotation);
            icon = res.getDrawable(R.drawable.animation_rotate);
            // The value for the rotation entry is "Overturn"; saved transitions are matched
            // against the value, not the title or the drawable name.
            item = new ListItem ("Overturn", title, icon);
            mItems.add(item);

            title = res.getString(R.string.animation_stretch);
            icon = res.getDrawable(R.drawable.animation_stretch);
            item = new ListItem ("Stretch", title, icon);
            mItems.add(item);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem item = (ListItem)getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.add_list_icon, parent, false);
            }
            TextView txtView = (TextView)convertView;
            txtView.setText(item.mTitle);
            // Same right-to-left placement rule as the other adapters.
            if(Locale.getDefault().getLanguage().contains("ar")||
                    Locale.getDefault().getLanguage().contains("he")||
                    Locale.getDefault().getLanguage().contains("iw"))
                txtView.setCompoundDrawablesWithIntrinsicBounds(null, null, item.mIcon, null);
            else
                txtView.setCompoundDrawablesWithIntrinsicBounds(item.mIcon, null, null, null);
            return convertView;
        }

        public int getCount() {
            return mItems.size();
        }

        public Object getItem(int position) {
            return mItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Linear, case-insensitive scan over the six items; returns null when the transition
         * string matches none of the values.
         */
        public ListItem getAnimationForTransition(String transition) {
            ListItem item;
            int count = mItems.size();
            for (int i = 0; i < count; i++) {
                item = mItems.get(i);
                if (item.mValue.equalsIgnoreCase(transition)) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Immutable row: mValue is what gets persisted, mTitle is shown in the list and in the row
         * summary, and mIcon is drawn beside the title.
         */
        public class ListItem {

            public final String mValue;
            public final String mTitle;
            public final Drawable mIcon;

            public ListItem(String value, String title, Drawable icon) {
                super();
                this.mValue = value;
                this.mTitle = title;
                this.mIcon = icon;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference here keeps getInstance from handing out a destroyed
        // activity.
        sInstance = null;
    }

    /**
     * Returns null before onCreate and after onDestroy.
     */
    public static DialogPreferences getInstance() {
        return sInstance;
    }

    /**
     * Creates the two adapters over the backing lists and fills them according to the selected
     * theme's version. For the THEME.1 versions, the combined theme action and the built-in
     * THEME.3, both buttons get the same five actions and the saved names pick the selection. Any
     * other version gives each button one fixed action, menu on the left and preview on the right,
     * which is also selected. Must run after loadThemes.
     */
    public void loadToolbarActions() {
        mLeftToolbarActionAdapter =
          new ToolbarActionAdapter(this, mLeftToolbarActions);
        mRightToolbarActionAdapter =
          new ToolbarActionAdapter(this, mRightToolbarActions);

        if(mSelectedTheme.mVersion.equals("com.huawei.launcher.THEME.1") ||
               mSelectedTheme.mVersion.equals("com.rogro.GDE.THEME.1") ||
               mSelectedTheme.mVersion.equals("mobi.bbase.ahome.THEME")||
               mSelectedTheme.mVersion.equals("com.huawei.launcher.THEME.3")) {

            ToolbarAction action = new ActionCall();
            mLeftToolbarActions.add(action);
            action = new ActionSettings();
            mLeftToolbarActions.add(action);
            action = new ActionMessages();
            mLeftToolbarActions.add(action);
            action = new ActionBrowse();
            mLeftToolbarActions.add(action);
            action = new ActionContacts();
            mLeftToolbarActions.add(action);

            action = new ActionCall();
            mRightToolbarActions.add(action);
            action = new ActionSettings();
            mRightToolbarActions.add(action);
            action = new ActionMessages();
            mRightToolbarActions.add(action);
            action = new ActionBrowse();
            mRightToolbarActions.add(action);
            action = new ActionContacts();
            mRightToolbarActions.add(action);

            // Both saved names are matched against the left list only; this works because both
            // lists hold the same action types in the same order.
            ToolbarAction toolbarAction;
            int count = mLeftToolbarActions.size();
            for (int i = 0; i < count; i++) {
               toolbarAction = mLeftToolbarActions.get(i);
               if (toolbarAction.getName().equalsIgnoreCase(
                       ToolbarSettings.ACTION_LEFT)) {
                  mSelectedLeftToolbarAction = toolbarAction;
               }
               if (toolbarAction.getName().equalsIgnoreCase(
                       ToolbarSettings.ACTION_RIGHT)) {
                  mSelectedRightToolbarAction = toolbarAction;
               }
            }

            // Defaults when nothing matched: the left button takes index 0, the ActionCall entry,
            // and the right takes index 1, the ActionSettings entry. Example: an unknown saved
            // left name and a saved right name matching ActionBrowse give Call and Browse.
            if(mSelectedLeftToolbarAction == null){
               mSelectedLeftToolbarAction = mLeftToolbarActions.get(0);
            }
            if(mSelectedRightToolbarAction == null){
               mSelectedRightToolbarAction = mRightToolbarActions.get(1);
            }
        } else {
            ToolbarAction action = new ActionMenu();
            mLeftToolbarActions.add(action);
            mSelectedLeftToolbarAction = action;
            ActionPreview previewAction = new ActionPreview();
            mRightToolbarActions.add(previewAction);
            mSelectedRightToolbarAction = previewAction;
        }
        // The notifications are posted to the UI thread through the adapters, so this method can
        // be called from any thread.
        mLeftToolbarActionAdapter.safelyNotifyDataSetChanged();
        mRightToolbarActionAdapter.safelyNotifyDataSetChanged();
    }

    /**
     * Rebuilds both lists in place for the newly selected theme, keeping the same adapters and
     * therefore the same dialogs. The lists are cleared first so entries are not appended a second
     * time. The two flags record whether the saved names were found, so the index 0 and index 1
     * defaults apply only when they were not.
     */
    public void reloadToolbarActions() {
        mLeftToolbarActions.clear();
        mRightToolbarActions.clear();
        boolean left_action_change = true;
        boolean right_action_change = true;

        if(mSelectedTheme.mVersion.equals("com.huawei.launcher.THEME.1") ||
                mSelectedTheme.mVersion.equals("com.rogro.GDE.THEME.1")||
                mSelectedTheme.mVersion.equals("mobi.bbase.ahome.THEME") ||
                mSelectedTheme.mVersion.equals("com.huawei.launcher.THEME.3")) {
            ToolbarAction action = new ActionCall();
            mLeftToolbarActions.add(action);
            action = new ActionSettings();
            mLeftToolbarActions.add(action);
            action = new ActionMessages();
            mLeftToolbarActions.add(action);
            action = new ActionBrowse();
            mLeftToolbarActions.add(action);
            action = new ActionContacts();
            mLeftToolbarActions.add(action);

            action = new ActionCall();
            mRightToolbarActions.add(action);
            action = new ActionSettings();
            mRightToolbarActions.add(action);
            action = new ActionMessages();
            mRightToolbarActions.add(action);
            action = new ActionBrowse();
            mRightToolbarActions.add(action);
            action = new ActionContacts();
            mRightToolbarActions.add(action);

            ToolbarAction toolbarAction;
            int count = mLeftToolbarActions.size();
            for (int i = 0; i < count; i++) {
                toolbarAction = mLeftToolbarActions.get(i);
                // As in loadToolbarActions, the saved right name is also looked up in the left
                // list, which holds the same action types in the same order.
                if (toolbarAction.getName().equalsIgnoreCase(ToolbarSettings.ACTION_LEFT)) {
                    mSelectedLeftToolbarAction = toolbarAction;
                    left_action_change = false;
                }
                if (toolbarAction.getName().equalsIgnoreCase(ToolbarSettings.ACTION_RIGHT)) {
                    mSelectedRightToolbarAction = toolbarAction;
                    right_action_change = false;
                }
            }
            if(left_action_change)
                mSelectedLeftToolbarAction = mLeftToolbarActions.get(0);
            if(right_action_change)
                mSelectedRightToolbarAction = mRightToolbarActions.get(1);

        }
        else {
            ToolbarAction action = new ActionMenu();
            mLeftToolbarActions.add(action);
            mSelectedLeftToolbarAction = action;
            ActionPreview previewAction = new ActionPreview();
            mRightToolbarActions.add(previewAction);
            mSelectedRightToolbarAction = previewAction;
        }
        mLeftToolbarActionAdapter.safelyNotifyDataSetChanged();
        mRightToolbarActionAdapter.safelyNotifyDataSetChanged();
    }

    /**
     * Adapter to list the toolbar actions in the select button dialogs.
     */
    private class ToolbarActionAdapter extends ArrayAdapter<ToolbarAction> {
        private final LayoutInflater mInflater;
        private Context mContext;

        /**
         * Wraps notifyDataSetChanged in a Runnable so it can be handed to runOnUiThread.
         */
        private class ChangeNotifier implements Runnable {
            public void run() {
                notifyDataSetChanged();
            }
        }

        /**
         * mContext is cast to DialogPreferences, so the adapter has to be built with this activity
         * as its context, as loadToolbarActions does. runOnUiThread runs the notifier at once when
         * already on the UI thread and posts it otherwise.
         */
        public void safelyNotifyDataSetChanged() {
            ((DialogPreferences)mContext).runOnUiThread(
                    new ChangeNotifier());
        }

        public ToolbarActionAdapter(
                Context context,
                ArrayList<ToolbarAction> toolbarActions) {
            // The resource id is 0 because getView inflates its own layout. ArrayAdapter keeps the
            // given list, so changes to mLeftToolbarActions or mRightToolbarActions show up after
            // a notify.
            super(context, 0, toolbarActions);
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.
                    LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Each row shows the action title and its own drawable. When getDrawable returns null, a
         * fallback is chosen by type: the menu icon for ActionMenu, the add icon for
         * ActionPreview, otherwise a generic applications icon. The icon is then scaled through
         * Utilities.createIconThumbnail. The two branches below differ only in which side of the
         * text the icon is placed.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ToolbarAction item = getItem(position);

            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.add_list_icon, parent, false);
            }

            TextView txtView = (TextView) convertView;
            txtView.setText(item.getTitle());

            Resources res;
            // For ar and he (iw) languages the icon goes to the right of the text, otherwise to the
            // left. Matching uses contains on the language code.
            if(Locale.getDefault().getLanguage().contains("ar")||
                    Locale.getDefault().getLanguage().contains("he")||
                    Locale.getDefault().getLanguage().contains("iw")){
               Drawable icon = item.getDrawable();
               if (icon == null) {
                  res = mContext.getResources();
                  if (item instanceof ActionMenu) {
                     icon = res.getDrawable(R.drawable.button_menu);
                  } else if (item instanceof ActionPreview) {
                     icon = res.getDrawable(R.drawable.button_add);
                  } else {
                     icon = res.getDrawable(R.drawable.icon_applications);
                  }
               }
               icon = Utilities.createIconThumbnail(icon, mContext);
               txtView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            }
            else{
               Drawable icon = item.getDrawable();
               if (icon == null) {
                  res = mContext.getResources();
                  if (item instanceof ActionMenu) {
                     icon = res.getDrawable(R.drawable.button_menu);
                  } else if (item instanceof ActionPreview) {
                     icon = res.getDrawable(R.drawable.button_add);
                  } else {
                     icon = res.getDrawable(R.drawable.icon_applications);
                  }
               }
               icon = Utilities.createIconThumbnail(icon, mContext);
               txtView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
            return convertView;
        }
    }
}

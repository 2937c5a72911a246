/*
 * Runs the home screen activity, which reaches its workspace, all-apps view, drag layer and
 * preview through controllers that ActivityController looks up by identifier. Adding an item has
 * several steps: a long press on an empty cell or the Add menu stores a target CellInfo and shows
 * a four-entry dialog. Each entry starts a picker with startActivityForResult, and
 * onActivityResult sends the result to a second picker or to a complete* method. That method finds
 * a free slot, stores the item through ItemFacade and puts its view in the workspace. The static
 * ACTIVE_INSTANCE, the pending cell, the folder being renamed and the desktop-lock flag are shared
 * by the activity, its inner dialog classes and the launch animation. The first onResume loads the
 * facades and restores saved state, and the locale, mcc and mnc are kept in a private file to
 * detect changes between starts.
 */
package com.huawei.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.StatusBarManager;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.LiveFolders;
import android.provider.Settings;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Receives clicks and long clicks from the workspace's item views and cells, using the view tag to
 * decide what was touched.
 */
public class Launcher extends Activity implements View.OnClickListener, View.OnLongClickListener {
  static final int APPWIDGET_HOST_ID = 1024;

  public static final int DIALOG_CREATE_SHORTCUT = 1;
  public static final int DIALOG_RENAME_FOLDER = 2;

  public static final String LOG_TAG = "Launcher";

  private static final int MENU_GROUP_ADD = 1;
  private static final int MENU_GROUP_SEARCH = 2;
  private static final int MENU_GROUP_APP_EDIT = 3;
  private static final int MENU_GROUP_APP_HIDE = 4;

  /**
   * Menu.FIRST is 1, so this chain gives MENU_ADD 2 through MENU_SETTINGS 7, which keeps it clear
   * of the edit and hide ids 8 and 9.
   */
  private static final int MENU_ADD = Menu.FIRST + 1;
  private static final int MENU_WALLPAPER_SETTINGS = MENU_ADD + 1;
  private static final int MENU_SEARCH = MENU_WALLPAPER_SETTINGS + 1;
  private static final int MENU_NOTIFICATIONS = MENU_SEARCH + 1;
  private static final int MENU_PREFERENCES = MENU_NOTIFICATIONS + 1;
  private static final int MENU_SETTINGS = MENU_PREFERENCES + 1;

  private static final int MENU_APPMENU_EDIT = 8;
  private static final int MENU_APPMENU_HIDE = 9;
  /**
   * Request codes passed to startActivityForResult and matched in onActivityResult. PICK codes
   * mark a picker whose result still needs a second step, and CREATE codes mark a result that
   * finishes the add.
   */
  private static final int REQUEST_CREATE_SHORTCUT = 1;
  private static final int REQUEST_CREATE_LIVE_FOLDER = 4;
  private static final int REQUEST_CREATE_APPWIDGET = 5;
  private static final int REQUEST_PICK_APPLICATION = 6;
  private static final int REQUEST_PICK_SHORTCUT = 7;
  private static final int REQUEST_PICK_LIVE_FOLDER = 8;
  private static final int REQUEST_PICK_APPWIDGET = 9;

  private static final String RUNTIME_STATE_PENDING_ADD_OCCUPIED_CELLS =
    "LAUNCHER.add_occupied_cells";

  /**
   * Key in each custom widget entry's extras. A non-empty value in addAppWidget means the pick was
   * one of the launcher's own widgets rather than a provider widget.
   */
  private static final String EXTRA_CUSTOM_WIDGET = "custom_widget";

  /**
   * Name of the private file that holds the last seen locale string, mcc and mnc, written and read
   * in that order.
   */
  private static final String PREFERENCES = "launcher.preferences";

  /**
   * Multiplier for the suggested wallpaper width. For example, a 480-wide portrait display gives a
   * suggested width of 960.
   */
  static final int WALLPAPER_SCREENS_SPAN = 2;

  /**
   * When true, hwLog writes its messages at info level under LOG_TAG.
   */
  private static boolean DEBUG = true;
  /**
   * Set in onCreate and cleared in onDestroy. Inner classes and LaunchAnimation reach the activity
   * through it, so it is null once the activity is destroyed.
   */
  private static Launcher ACTIVE_INSTANCE = null;

  /**
   * Set on BACK key down when the workspace is showing and all-apps is not. BACK key up reads it
   * to decide whether to toggle the preview, then resets it.
   */
  private static boolean mPreviewRoot = false;

  private ApplicationFacade mApplicationFacade = new ApplicationFacade();
  private ActivityController mActivityController;
  /**
   * Output buffer for findSlot in the widget adds: x at index 0 and y at index 1, read right after
   * a successful search.
   */
  private final int[] mCellCoordinates = new int[2];
  private LauncherExceptionHandler mLauncherExceptionHandler;
  private boolean mLocaleChanged;
  /**
   * Id of the folder being renamed, taken from saved state. The first onResume turns a non-zero
   * value back into mFolderInfo.
   */
  private int mFolderId;
  /**
   * Snapshot of the workspace's vacant cells. It is refreshed each time the options menu is
   * prepared and when items are added without a chosen cell.
   */
  private CellLayout.CellInfo mMenuAddInfo;
  /**
   * Collects keys typed on the workspace until onSearchRequested hands them to search and empties
   * it.
   */
  private SpannableStringBuilder mDefaultKeySsb = null;
  /**
   * Kept from onCreate so the first onResume can restore from it and findSlot can read its
   * occupied-cells array.
   */
  private Bundle mSavedState;
  /**
   * Cleared on every resume, and a long press clears it instead of acting. Its negation is passed
   * as insertAtFirst to the complete* methods.
   */
  private boolean mDesktopLocked = false;
  /**
   * Guards the one-time loading in onResume, so later resumes only unlock the workspace.
   */
  public boolean mInitialized = false;
  private ItemFacade mItemFacade = new ItemFacade();
  /**
   * Folder targeted by the rename dialog. It is set by showRenameDialog, read by onPrepareDialog
   * and RenameFolder, cleared by RenameFolder.cleanup, and saved by id across recreation.
   */
  private FolderInfo mFolderInfo;
  /**
   * Target cell for the pending add. onActivityResult ignores OK results while this is null, so it
   * must be set before any picker is started.
   */
  private CellLayout.CellInfo mAddItemCellInfo;

  /**
   * Returns whether typed keys may start a search, i.e. the input method is not in
   * fullscreen mode.
   */
  private boolean acceptFilter() {
    final InputMethodManager inputManager =
      (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    return !inputManager.isFullscreenMode();
  }

  /**
   * Builds a LiveFolderInfo from a create-live-folder result: title from the name extra, content
   * URI from the data, launch intent from the base-intent extra. iconResource is assigned before
   * the package lookups, so its package and resource names are copied even if resolving the
   * resources throws.
   */
  static LiveFolderInfo addLiveFolder(Context context, Intent data, boolean notify) {
    Intent baseIntent = data.getParcelableExtra(LiveFolders.EXTRA_LIVE_FOLDER_BASE_INTENT);
    String name = data.getStringExtra(LiveFolders.EXTRA_LIVE_FOLDER_NAME);

    Intent.ShortcutIconResource iconResource = null;

    LiveFolderInfo info = new LiveFolderInfo();
    Parcelable extra = data.getParcelableExtra(LiveFolders.EXTRA_LIVE_FOLDER_ICON);
    if ((extra != null) && (extra instanceof Intent.ShortcutIconResource)) {
      try {
        iconResource = (Intent.ShortcutIconResource) extra;
        final PackageManager packageManager = context.getPackageManager();
        Resources resources = packageManager.getResourcesForApplication(iconResource.packageName);
        resources.getIdentifier(iconResource.resourceName, null, null);
        info.mIcon.mType = LauncherSettings.Favorites.ICON_TYPE_RESOURCE;
      } catch (Exception e) {
        Log.d(LOG_TAG, "Could not load live folder icon: " + extra);
      }
    }

    info.mTitle = name;
    info.mIcon.mType = LauncherSettings.Favorites.ICON_TYPE_RESOURCE;
    if (iconResource != null) {
      info.mIcon.mPackage = iconResource.packageName;
      info.mIcon.mResource = iconResource.resourceName;
    }
    info.mUri = data.getData();
    info.mLaunchIntent = baseIntent;
    // Falls back to grid display when the creator did not say how the folder should be shown.
    info.mDisplayMode = data.getIntExtra(LiveFolders.EXTRA_LIVE_FOLDER_DISPLAY_MODE,
        LiveFolders.DISPLAY_MODE_GRID);
    return info;
  }

  /**
   * Closes the folder the workspace reports as open; does nothing when no folder is open.
   */
  private void closeFolder() {
    Folder folder =
      ((ViewController) getController(ViewController.VIEW_CONTROLLER)).getWorkspace()
      .getOpenFolder();
    if (folder != null) {
      closeFolder(folder);
    }
  }

  /**
   * Add the picked app widget to the workspace
   *
   * @param intent The result carrying the app widget id
   * @param cellInfo The position on screen where to create the widget.
   */
  private void completeAddAppWidget(Intent intent,
    CellLayout.CellInfo cellInfo, boolean insertAtFirst) {
    // The widget id was allocated when the widget picker opened. It falls back to -1 when the
    // extra is absent.
    int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
    AppWidgetProviderInfo appWidget =
      LauncherApplication.getInstance().getAppWidgetManager().getAppWidgetInfo(appWidgetId);
    Workspace workspace =
      ((ViewController) getController(ViewController.VIEW_CONTROLLER)).getWorkspace();
    CellLayout screen = (CellLayout) workspace.getChildAt(cellInfo.screen);
    // Converts the provider's minimum width and height in pixels into a cell span on the target
    // screen: span[0] is columns and span[1] is rows.
    int[] span = screen.rectToCell(appWidget.minWidth, appWidget.minHeight);
    // On success, findSlot writes the free cell into mCellCoordinates. The span and position are
    // then copied into cellInfo before setCellInfo, so the stored item carries its final place.
    if (findSlot(cellInfo, mCellCoordinates, span[0], span[1])) {
      AppWidgetInfo item = new AppWidgetInfo(appWidgetId);
      item.mPackageName = appWidget.provider.getPackageName();
      item.mDimensions.mSpanX = span[0];
      item.mDimensions.mSpanY = span[1];
      cellInfo.spanX = span[0];
      cellInfo.spanY = span[1];
      cellInfo.cellX = mCellCoordinates[0];
      cellInfo.cellY = mCellCoordinates[1];
      item.setCellInfo(cellInfo);
      // The item is stored first, and the ItemInfo returned by the facade, not the local object,
      // is the one added to the screen.
      ItemInfo infoObject = mItemFacade.insertItem(item);
      workspace.addInScreen(infoObject);
    }
  }

  private void completeAddApplication(Context context, Intent data,
    CellLayout.CellInfo cellInfo, boolean insertAtFirst) {
    Workspace workspace =
      ((ViewController) getController(ViewController.VIEW_CONTROLLER)).getWorkspace();
    // The target screen is forced to the one currently shown before the single-cell search.
    cellInfo.screen = workspace.getCurrentScreen();
    if (findSingleSlot(cellInfo)) {
      final ComponentName component = data.getComponent();
      // The facade keys applications by package and class joined with an underscore, for example
      // "com.example.app_com.example.app.Main". A cache miss falls back to building the entry from
      // the package manager.
      ApplicationInfo info =
        mApplicationFacade.getApplication(component.getPackageName() + "_" + component
          .getClassName());

      if (info == null) {
        PackageManager packageManager = context.getPackageManager();
        ActivityInfo activityInfo = null;

        try {
          // A lookup failure is only logged. activityInfo stays null and nothing is added.
          activityInfo = packageManager.getActivityInfo(component, 0 /* no flags */);
        } catch (PackageManager.NameNotFoundException e) {
          Log.e(LOG_TAG, "Couldn't find ActivityInfo for selected application", e);
        }

        if (activityInfo != null) {
          info = new ApplicationInfo();
          info.mTitle = activityInfo.loadLabel(packageManager).toString();
          if (info.mTitle == null) {
            info.mTitle = activityInfo.name;
          }

          info.mPackageName = component.getPackageName();
          info.mActivityName = component.getClassName();
          // The new-task and reset-if-needed flags make a launch from the desktop start or resume
          // the app's own task.
          info.setActivity(component, Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
          info.mIcon.mBitmap = activityInfo.loadIcon(packageManager);
          info.mContainer = -1;
        }
      }

      if (info != null) {
        // Runs only for an entry found in the cache or built just above. The cell chosen by
        // findSingleSlot is stored on the item before insertion.
        info.setCellInfo(cellInfo);
        ItemInfo infoObject = mItemFacade.insertItem(info);
        workspace.addInScreen(infoObject);
      }
    }
  }

  /**
   * Add a widget by launcher widget
   *
   * @param widgetName The name of the widget
   * @param cellInfo The position on screen where to create the widget.
   */
  private void completeAddLauncherWidget(String widgetName, CellLayout.CellInfo cellInfo, boolean insertAtFirst) {

    // Places one of the launcher's own widgets. Its span comes from the widget's declared
    // dimensions, not from a pixel size.
    Workspace workspace = ((ViewController) getController(Controller.VIEW_CONTROLLER)).getWorkspace();
    LauncherWidgetInfo launcherWidget = LauncherApplication.getInstance().getLauncherWidgetManager().getLauncherWidget(widgetName);

    final int[] span = new int[2];

    span[0] = launcherWidget.mDimensions.mSpanX;
    span[1] = launcherWidget.mDimensions.mSpanY;

    // Same slot search as for provider widgets. The manager's widget object itself receives the
    // cell and is inserted.
    if (findSlot(cellInfo, mCellCoordinates, span[0], span[1])) {

      cellInfo.spanX = span[0];
      cellInfo.spanY = span[1];
      cellInfo.cellX = mCellCoordinates[0];
      cellInfo.cellY = mCellCoordinates[1];

      launcherWidget.setCellInfo(cellInfo);

      ItemInfo infoObject = mItemFacade.insertItem(launcherWidget);

      workspace.addInScreen(infoObject);
    }
  }

  private void completeAddLiveFolder(Intent data,
    CellLayout.CellInfo cellInfo, boolean insertAtFirst) {
    Workspace workspace =
      ((ViewController) getController(Controller.VIEW_CONTROLLER)).getWorkspace();
    // Uses the current screen and a 1x1 slot, like applications and shortcuts.
    cellInfo.screen = workspace.getCurrentScreen();
    if (findSingleSlot(cellInfo)) {
      LiveFolderInfo info = addLiveFolder(this, data, false);
      info.setCellInfo(cellInfo);
      ItemInfo infoItem = mItemFacade.insertItem(info);
      workspace.addInScreen(infoItem);
    }
  }

  private void completeAddShortcut(Intent data, CellLayout.CellInfo cellInfo, boolean insertAtFirst) {
    Workspace workspace =
      ((ViewController) getController(Controller.VIEW_CONTROLLER)).getWorkspace();
    cellInfo.screen = workspace.getCurrentScreen();
    if (findSingleSlot(cellInfo)) {
      // Builds the item from the shortcut creator's extras. The cell is applied here, not in
      // addShortcut.
      ApplicationInfo info = addShortcut(this, data, cellInfo, false);
      info.setCellInfo(cellInfo);
      ItemInfo infoItem = mItemFacade.insertItem(info);
      workspace.addInScreen(infoItem);
    }
  }

  /**
   * Tries the given cell description first. If the span does not fit, it rebuilds the vacant-cell
   * map for the whole workspace, counting the occupied-cells array from saved state when there is
   * one. If that also fails it shows the out-of-space toast and returns false. On success the cell
   * coordinates are in xy, which is where callers read them.
   */
  private boolean findSlot(CellLayout.CellInfo cellInfo, int[] xy, int spanX, int spanY) {
    if (!cellInfo.findCellForSpan(xy, spanX, spanY)) {
      boolean[] occupied = mSavedState != null
        ? mSavedState.getBooleanArray("GDE.add_occupied_cells") : null;
      Workspace workspace =
        ((ViewController) getController(Controller.VIEW_CONTROLLER)).getWorkspace();
      cellInfo = workspace.findAllVacantCells(occupied);
      if (!cellInfo.findCellForSpan(xy, spanX, spanY)) {
        Toast.makeText(this, getString(R.string.out_of_space), Toast.LENGTH_SHORT).show();
        return false;
      }
    }
    return true;
  }

  public static Launcher getActiveInstance() {
    return ACTIVE_INSTANCE;
  }

  /**
   * Reads the keys written by onSaveInstanceState. Missing keys give screen 0, folder id 0 (no
   * folder) and all-apps closed.
   */
  private void restoreState(Bundle savedState) {
    if (savedState == null) {
      return;
    }
    ViewController viewController = (ViewController) getController(ViewController.VIEW_CONTROLLER);
    int currentScreen = savedState.getInt("CURRENTSCREEN");
    viewController.getWorkspace().setCurrentScreen(currentScreen);
    mFolderId = savedState.getInt("FOLDERINFO");
    final boolean allAppsVisible = savedState.getBoolean("ALL_APPS_OPENED");
    if (allAppsVisible) {
      showAllApps(false);
    }
  }

  /**
   * Width is the display's shorter side and height its longer side whatever the orientation. For
   * example, a 800x480 landscape display gives width 480, height 800, and a suggestion of 960x800.
   */
  private void setWallpaperDimension() {
    WallpaperManager wpm = (WallpaperManager) getSystemService(WALLPAPER_SERVICE);

    Display display = getWindowManager().getDefaultDisplay();
    boolean isPortrait = display.getWidth() < display.getHeight();

    final int width = isPortrait ? display.getWidth() : display.getHeight();
    final int height = isPortrait ? display.getHeight() : display.getWidth();
    wpm.suggestDesiredDimensions(width * WALLPAPER_SCREENS_SPAN, height);
  }

  private void showAddDialog(CellLayout.CellInfo cellInfo) {
    // Stored before the dialog opens because the picker results arrive later in onActivityResult,
    // which reads this field.
    mAddItemCellInfo = cellInfo;
    showDialog(DIALOG_CREATE_SHORTCUT);
  }

  /**
   * Handles the widget picker's result. A launcher widget is marked by a non-empty custom_widget
   * extra; its allocated host id is released and the widget is placed directly. A provider widget
   * with a configure activity is sent there first. A provider widget without one goes straight
   * into onActivityResult as a finished create, which still needs mAddItemCellInfo set.
   */
  void addAppWidget(Intent data) {
    int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
    String widgetName = "";
    try {
      widgetName = data.getStringExtra(EXTRA_CUSTOM_WIDGET);
    } catch (Exception e) {
      // ignore
    }

    // A missing extra becomes an empty string so the custom-widget test below cannot hit null.
    if (widgetName == null) {
      widgetName = "";
    }

    if (!widgetName.equalsIgnoreCase("")) {
      // Custom widget
      LauncherApplication.getInstance().getAppWidgetHost().deleteAppWidgetId(appWidgetId);
      if ( !mDesktopLocked ) {
          completeAddLauncherWidget(widgetName, mAddItemCellInfo, true);
      } else {
          completeAddLauncherWidget(widgetName, mAddItemCellInfo, false);
      }
    } else {
      // check for configuration activity, otherwise directly add app widget
      AppWidgetProviderInfo appWidget =
        LauncherApplication.getInstance().getAppWidgetManager().getAppWidgetInfo(appWidgetId);
      if (appWidget.configure != null) {
        // Launch over to configure widget, if needed
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.setComponent(appWidget.configure);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        startActivityForResult(intent, REQUEST_CREATE_APPWIDGET);
      } else // Otherwise just add it
      {
        onActivityResult(REQUEST_CREATE_APPWIDGET, Activity.RESULT_OK,
          data);
      }
    }
  }

  /**
   * The launcher's own Folder entry is recognised by its name, which matches the group_folder
   * string that CreateShortcut put in the picker's extras, and it creates a user folder. Any other
   * pick is a live-folder creator, which is started with the intent the picker returned.
   */
  void addFolder(Intent intent) {
    String applicationName =
      getResources().getString(R.string.group_folder);
    String shortcutName = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
    if ((applicationName != null) && applicationName.equals(shortcutName)) {
      if ( mDesktopLocked ) {
          addFolder(false);
      } else {
          addFolder(true);
      }
    } else {
      startActivityForResult(intent, REQUEST_CREATE_LIVE_FOLDER);
    }
  }

  /**
   * Creates an empty user folder titled from resources in a free 1x1 cell on the current screen
   * near mAddItemCellInfo. Nothing is added if the workspace is full.
   */
  void addFolder(boolean insertAtFirst) {
    UserFolderInfo folderInfo = new UserFolderInfo();
    folderInfo.mTitle = getResources().getString(R.string.user_folder);
    Workspace workspace =
      ((ViewController) getController(Controller.VIEW_CONTROLLER)).getWorkspace();
    CellLayout.CellInfo cellInfo = mAddItemCellInfo;
    cellInfo.screen = workspace.getCurrentScreen();
    if (findSingleSlot(cellInfo)) {
      folderInfo.setCellInfo(cellInfo);
      ItemInfo info = mItemFacade.insertItem(folderInfo);
      workspace.addInScreen(info);
    }
  }

  /**
   *
   * @param cellselected true to use the cell in mAddItemCellInfo,
   * false to look up the vacant cells of the workspace
   */
  public void addItems(boolean cellselected) {
    // Without a chosen cell, the add dialog targets a fresh snapshot of vacant cells. With one, it
    // keeps the cell a long press stored.
    if ( !cellselected ) {
        mMenuAddInfo =
                ((ViewController) getController(Controller.VIEW_CONTROLLER)).getWorkspace().findAllVacantCells(null);
        showAddDialog(mMenuAddInfo);
    } else {
        showAddDialog(mAddItemCellInfo);
    }
  }

  /**
   * Builds a desktop shortcut from a create-shortcut result. A bitmap extra wins over an icon
   * resource. When no drawable is loaded from the resource (icon stays null) the icon type ends as
   * bitmap. For example, a bitmap extra gives type bitmap with a thumbnail, a resolvable resource
   * gives type resource with its package and name, and a failed lookup gives type bitmap with no
   * image.
   */
  public ApplicationInfo addShortcut(Context context, Intent data,
    CellLayout.CellInfo cellInfo, boolean notify) {
    final Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

    Drawable icon = null;
    Bitmap bmp = null;

    ApplicationInfo info = new ApplicationInfo();
    bmp = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
    if (bmp != null) {
      info.mIcon.mType = LauncherSettings.Favorites.ICON_TYPE_BITMAP;
      info.mIcon.mBitmap = new ThumbnailDrawable(bmp, "newItem");
    } else {
      Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
      if ((extra != null) && (extra instanceof Intent.ShortcutIconResource)) {
        try {
          final Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) extra;
          final PackageManager packageManager = context.getPackageManager();
          Resources resources = packageManager.getResourcesForApplication(iconResource.packageName);
          final int id =
            resources.getIdentifier(iconResource.resourceName, null, null);
          icon = resources.getDrawable(id);
          info.mIcon.mType = LauncherSettings.Favorites.ICON_TYPE_RESOURCE;
          info.mIcon.mPackage = iconResource.packageName;
          info.mIcon.mResource = iconResource.resourceName;
        } catch (Exception e) {
          Log.d(LOG_TAG, "Could not load shortcut icon: " + extra);
        }
      }
    }

    if (icon == null) {
      info.mIcon.mType = LauncherSettings.Favorites.ICON_TYPE_BITMAP;
      Log.d(LOG_TAG, "Could not load shortcut bitmap");
    }

    info.mTitle = name;
    info.mLaunchIntent = intent;
    info.mContainer = LauncherSettings.Favorites.CONTAINER_DESKTOP;
    return info;
  }

  /**
   * The launcher's own Applications entry is recognised by name (the group_applications string put
   * in the picker's extras). It opens an activity picker over the MAIN/LAUNCHER activities, whose
   * result returns as REQUEST_PICK_APPLICATION. Any other pick is a shortcut creator, which is
   * started directly.
   */
  void addShortcut(Intent intent) {
    String applicationName =
      getResources().getString(R.string.group_applications);
    String shortcutName = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
    if ((applicationName != null) && applicationName.equals(shortcutName)) {
      Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
      mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

      Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
      pickIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
      startActivityForResult(pickIntent, REQUEST_PICK_APPLICATION);
    } else {
      startActivityForResult(intent, REQUEST_CREATE_SHORTCUT);
    }
  }

  public void closeFolder(Folder folder) {
    FolderInfo info = folder.getInfo();

    info.mOpened = false;
    // The stored item with the same id may be a different object from the folder's info, so its
    // open flag is cleared too. Any item matching the id is cast to FolderInfo.
    Iterator<ItemInfo> infoIterator = mItemFacade.getItems().values().iterator();
    while (infoIterator.hasNext()) {
      ItemInfo tempInfo = infoIterator.next();
      if (tempInfo.mId == info.mId) {
        ((FolderInfo) tempInfo).mOpened = false;
      }
    }

    // The view is detached before onClose runs. A folder with no parent only gets onClose.
    ViewGroup parent = (ViewGroup) folder.getParent();
    if (parent != null) {
      parent.removeView(folder);
    }
    folder.onClose();
  }
  /**
   * Set when the notification panel is expanded from the menu. The next window focus gain clears
   * it and restores fullscreen when the status bar is configured hidden.
   */
  private boolean isStatusBarExpanded = false;

  @Override
  public void onWindowFocusChanged (boolean hasFocus) {
    if (hasFocus && isStatusBarExpanded) {
      isStatusBarExpanded = false;
      if (!DesktopSettings.STATUSBAR_ENABLED) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
    }
    super.onWindowFocusChanged(hasFocus);
  }
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // HOME is consumed on both down and up. BACK down only records whether the workspace is the
    // top view; the action happens on BACK up.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_HOME:
          return true;
        case KeyEvent.KEYCODE_BACK:
          ViewController viewController =
            (ViewController) getController(ViewController.VIEW_CONTROLLER);
          int wsVisibility = viewController.getWorkspace().getVisibility();
          int appsVisibility = viewController.getAllApps().getVisibility();
          if ((wsVisibility == View.VISIBLE) && (appsVisibility != View.VISIBLE)) {
            mPreviewRoot = true;
          } else {
            mPreviewRoot = false;
          }
          return true;
      }
    } else if (event.getAction() == KeyEvent.ACTION_UP) {
      switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_HOME:
          return true;
        case KeyEvent.KEYCODE_BACK:
          // A canceled BACK does nothing but reset mPreviewRoot. Otherwise the workspace gets the
          // event first, then the first matching case runs: leave all-apps edit mode, close
          // all-apps, close the open folder, or, when BACK went down on the bare workspace, toggle
          // the preview.
          if (!event.isCanceled()) {
            ViewController viewController = (ViewController) getController(ViewController.VIEW_CONTROLLER);
            viewController.getWorkspace().dispatchKeyEvent(event);
            AllApps allapps = viewController.getAllApps();
            Folder openFolder = ((ViewController) getController(ViewController.VIEW_CONTROLLER)).getWorkspace().getOpenFolder();
            if (allapps.isEditing()) {
               allapps.editCurrentScreen();
            } else if (viewController.isAllAppsOpened()) {
              closeAllApplications();
            } else if (openFolder != null) {
               closeFolder();
            } else if (mPreviewRoot) {
              if (viewController.isPreviewShowing()) {
                viewController.hidePreview();
              } else {
                viewController.showPreview();
              }
              viewController.getWorkspace().invalidate();
            }
          }
          mPreviewRoot = false;
          return true;
      }
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * Single-cell form of findSlot that copies the found coordinates into cellInfo. It returns false
   * after the out-of-space toast when no cell is free.
   */
  public boolean findSingleSlot(CellLayout.CellInfo cellInfo) {
    final int[] xy = new int[2];
    boolean result = false;
    if (findSlot(cellInfo, xy, 1, 1)) {
      cellInfo.cellX = xy[0];
      cellInfo.cellY = xy[1];
      result = true;
    }
    return result;
  }

  public ActivityController getActivityController() {
    return mActivityController;
  }

  public ApplicationFacade getApplicationFacade() {
    return mApplicationFacade;
  }

  /**
   * Needs initializeController to have run, because mActivityController is created there and
   * nulled in onDestroy.
   */
  public Controller getController(String identifier) {
    return mActivityController.getController(identifier);
  }

  public ItemFacade getItemFacade() {
    return mItemFacade;
  }

  /**
   * A closed folder is opened after any other open folder is closed. An open folder is closed; if
   * it was on a different screen from the one shown, it is reopened on the current screen.
   */
  public void handleFolderClick(FolderInfo folderInfo) {
    if (!folderInfo.mOpened) {
      // Close any open folder
      closeFolder();

      // Open the requested folder
      openFolder(folderInfo);
    } else {
      Workspace workspace =
        ((ViewController) getController(ViewController.VIEW_CONTROLLER)).getWorkspace();

      // Find the open folder...
      final Folder openFolder = workspace.getFolderForTag(folderInfo);
      int folderScreen;

      if (openFolder != null) {
        folderScreen = workspace.getScreenForView(openFolder);
        // .. and close it
        closeFolder(openFolder);

        if (folderScreen != workspace.getCurrentScreen()) {
          // Close any folder open on the current screen
          closeFolder();
          // Pull the folder onto this screen
          openFolder(folderInfo);
        }
      }
    }
  }

  /**
   * Called from onCreate after the layout is set, so the controller's onCreate runs with the
   * launcher views already inflated.
   */
  public void initializeController() {
    mActivityController = new ActivityController();
    mActivityController.onCreate();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Finished picks are handled only when a target cell is pending. PICK codes go to a second
        // step, and CREATE codes and the application pick place the item, with insertAtFirst set
        // when the desktop is not locked.
        if (resultCode == RESULT_OK && mAddItemCellInfo != null) {
        switch (requestCode) {
            case REQUEST_PICK_APPLICATION:
                completeAddApplication(this, data, mAddItemCellInfo, !mDesktopLocked);
                break;
            case REQUEST_PICK_SHORTCUT:
                addShortcut(data);
                break;
            case REQUEST_PICK_LIVE_FOLDER:
                addFolder(data);
                break;
            case REQUEST_PICK_APPWIDGET:
                addAppWidget(data);
                break;
            case REQUEST_CREATE_SHORTCUT:
                completeAddShortcut(data, mAddItemCellInfo, !mDesktopLocked);
                break;
            case REQUEST_CREATE_LIVE_FOLDER:
                completeAddLiveFolder(data, mAddItemCellInfo, !mDesktopLocked);
                break;
            case REQUEST_CREATE_APPWIDGET:
                completeAddAppWidget(data, mAddItemCellInfo, !mDesktopLocked);
                break;
        }
    } else if ((requestCode == REQUEST_PICK_APPWIDGET || requestCode == REQUEST_CREATE_APPWIDGET)
                && resultCode == RESULT_CANCELED
                && data != null) {
         // Clean up the appWidgetId if we canceled
         int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
         if (appWidgetId != -1) {
            LauncherApplication.getInstance().getAppWidgetHost().deleteAppWidgetId(appWidgetId);
         }
    }
  }

  @Override
  public void onClick(View v) {
    // An application tag starts an animation, and the launch itself runs in
    // LaunchAnimation.onAnimationEnd. A folder tag opens or moves the folder.
    Object tag = v.getTag();
    if (tag instanceof ApplicationInfo) {
      ApplicationInfo app = (ApplicationInfo) tag;
      AnimationSet anim = AnimationHelper.getLaunchAnimation(v);
      LaunchAnimation launchAnimation = new LaunchAnimation(app);

      // Record the clicked view's screen bounds on the launch intent
      int[] pos = new int[2];
      // The view's screen rectangle goes on the launch intent. For example, a view at (100, 200)
      // sized 80x96 gives Rect(100, 200, 180, 296).
      v.getLocationOnScreen(pos);
      app.mLaunchIntent.setSourceBounds(new Rect(pos[0], pos[1], pos[0]
            + v.getWidth(), pos[1] + v.getHeight()));
      anim.setAnimationListener(launchAnimation);
      v.setAnimation(anim);
    }
    if (tag instanceof FolderInfo) {
      handleFolderClick((FolderInfo) tag);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The fullscreen flag follows the status-bar setting before the content view is set.
    if (DesktopSettings.STATUSBAR_ENABLED) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    setTheme(0);
    // The previous default handler is kept inside LauncherExceptionHandler so onDestroy can put it
    // back.
    ACTIVE_INSTANCE = this;
    mLauncherExceptionHandler = new LauncherExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(mLauncherExceptionHandler);
    Log.d(LOG_TAG, "Start listening");
    LauncherApplication launcherApplication = LauncherApplication.getInstance();
    launcherApplication.getAppWidgetHost().startListening();
    // The locale check and wallpaper sizing run before the layout is inflated. The controller is
    // created only after setContentView.
    checkForLocaleChange();
    setWallpaperDimension();
    setContentView(R.layout.launcher);
    initializeController();
    mSavedState = savedInstanceState;
    mDefaultKeySsb = new SpannableStringBuilder();
    // Places a cursor at 0 in the empty key buffer so TextKeyListener can insert typed characters.
    Selection.setSelection(mDefaultKeySsb, 0);
    launcherApplication.registerActivity();
  }

  @Override
  public Dialog onCreateDialog(int id) {
    // Builds each managed dialog once per id. Per-show setup such as locking the workspace and
    // filling the folder name is done in onPrepareDialog.
    Dialog dialog;

    switch (id) {
      case DIALOG_CREATE_SHORTCUT:
        dialog = new CreateShortcut().createDialog();
        break;
      case DIALOG_RENAME_FOLDER:
        dialog = new RenameFolder().createDialog();
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }

    return dialog;
  }

  @Override
  protected void onDestroy() {
    // Tears down in order: unregister from the application, destroy the controller and facades,
    // stop the widget host (errors ignored), then drop references and restore the default
    // uncaught-exception handler.
    super.onDestroy();
    LauncherApplication launcherApplication = LauncherApplication.getInstance();
    launcherApplication.unregisterActivity();
    mActivityController.onDestroy();
    mItemFacade.onDestroy();
    mApplicationFacade.onDestroy();
    try {
      Log.d(LOG_TAG, "Stop listening");

      launcherApplication.getAppWidgetHost().stopListening();
    } catch (Exception e) {
      // ignore
    }
    TextKeyListener.getInstance().release();
    mActivityController = null;
    mItemFacade = null;
    mApplicationFacade = null;
    ACTIVE_INSTANCE = null;
    Thread.setDefaultUncaughtExceptionHandler(mLauncherExceptionHandler.mDefaultUEH);
    mLauncherExceptionHandler = null;
    System.gc();
    System.runFinalization();
    System.gc();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // MENU is reported unhandled without calling super. Other keys go to super first, and only
    // keys it leaves unhandled can start a search.
    boolean handled = false;
    switch (keyCode) {
      case KeyEvent.KEYCODE_MENU:
        break;
      default:
        handled = super.onKeyDown(keyCode, event);

        // typed keys bring up the search dialog
        if (!handled && acceptFilter() && (keyCode != KeyEvent.KEYCODE_ENTER)) {
          final Workspace workspace =
            ((ViewController) getController(Controller.VIEW_CONTROLLER)).getWorkspace();
          // Typed characters accumulate in mDefaultKeySsb with the workspace as target. A
          // non-empty buffer starts a search unless the search-hiding setting is on, in which case
          // the keys just stay buffered.
          boolean gotKey =
            TextKeyListener.getInstance().onKeyDown(workspace, mDefaultKeySsb, keyCode,
              event);
          if (gotKey && (mDefaultKeySsb != null) && (mDefaultKeySsb.length() > 0)) {
            GoogleSearchCustomize googleSearchCustomize = new GoogleSearchCustomize();
            boolean hideSearch = googleSearchCustomize.getHideGoogleSearch();
            if (!hideSearch) {
              handled = onSearchRequested();
            }
          }
        }
    }
    return handled;
  }

  @Override
  public boolean onLongClick(View v) {
    Workspace workspace =
      ((ViewController) getController(Controller.VIEW_CONTROLLER)).getWorkspace();

    // While the desktop is locked, a long press only unlocks it.
    if ( mDesktopLocked ) {
        mDesktopLocked = false;
    } else {
        // A press on an item view is mapped to its parent cell layout, whose tag describes the
        // pressed cell.
        if (!(v instanceof CellLayout)) {
            v = (View) v.getParent();
        }

        CellLayout.CellInfo cellInfo = (CellLayout.CellInfo) v.getTag();

        if (cellInfo == null) {
          return true;
        }

        // Acts only while the workspace allows long presses. An empty valid cell opens the add
        // dialog and turns further long presses off; an occupied cell starts a drag. The press is
        // always reported as consumed.
        if (workspace.allowLongPress()) {
          if (cellInfo.cell == null) {
            if (cellInfo.valid) {
              // User long pressed on empty space
              workspace.setAllowLongPress(false);
              showAddDialog(cellInfo);
            }
          } else {
            workspace.startDrag(cellInfo);
          }
        }
    }
    return true;
  }

  @Override
  public void closeSystemDialogs() {
    // dismissDialog throws when no dialog was ever shown for the id, so each dismissal is wrapped
    // and the failure ignored.
    getWindow().closeAllPanels();

    try {
      dismissDialog(DIALOG_CREATE_SHORTCUT);
    } catch (Exception e) {
      // ignore
    }

    try {
      dismissDialog(DIALOG_RENAME_FOLDER);
    } catch (Exception e) {
      // ignore
    }

    //Unlock Folders
    AllAppsGridView gridView = (AllAppsGridView)((ViewController) getController(Controller.VIEW_CONTROLLER)).getAllApps().getChildAt(0);
    gridView.closedialog();

    //Unlock Workspace
    Workspace workspace = ((ViewController) getController(Controller.VIEW_CONTROLLER)).getWorkspace();
    workspace.unlock();

  }

  @Override
  protected void onNewIntent(Intent intent) {

      super.onNewIntent(intent);

    // init the workspace to the default screen
    if (Intent.ACTION_MAIN.equalsIgnoreCase(intent.getAction())) {
        closeSystemDialogs();

        final Workspace workspace = ((ViewController) getController(Controller.VIEW_CONTROLLER)).getWorkspace();
          workspace.unlock();
      workspace.unlock();
      if ( (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT ) {
          ViewController viewController = (ViewController)getController(ViewController.VIEW_CONTROLLER);
          if ( viewController.isAllAppsOpened() ) {
              closeAllApplications();
          }
      } else {
          hideAllApps(false);
      }
      workspace.showDefaultScreen();
    }
  }

  /**
   * On the default screen the previews are shown; elsewhere the workspace first scrolls to the
   * default screen and the previews stay hidden. The soft keyboard is hidden whenever the window
   * has a token.
   */
  public void showPreviews() {
       Workspace workspace =
          ((ViewController) getController(Controller.VIEW_CONTROLLER)).getWorkspace();
       if (workspace.isDefaultScreenShowing()) {
          ((ViewController) getController(Controller.VIEW_CONTROLLER)).showPreview();
      } else {
          workspace.moveToDefaultScreen();
      }

      // We have to hide the soft keyboard if currently open
      View view = getWindow().peekDecorView();
      if (view != null) {
        IBinder token = view.getWindowToken();
        if (token != null) {
          InputMethodManager imm =
            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(token, 0);
        }
      }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Lifecycle is forwarded to the controller and both facades after the framework's own pause.
    mActivityController.onPause();
    mItemFacade.onPause();
    mApplicationFacade.onPause();
    System.gc();
    System.runFinalization();
    System.gc();
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    // Both dialogs lock the workspace while shown; their cleanup code unlocks it.
    Workspace workspace =
      ((ViewController) getController(Controller.VIEW_CONTROLLER)).getWorkspace();

    switch (id) {
      case DIALOG_CREATE_SHORTCUT:
            workspace.lock();
            break;
      case DIALOG_RENAME_FOLDER:
        workspace.lock();

        EditText input = dialog.findViewById(R.id.folder_name);
        final CharSequence text;
        // instanceof is false for null, so with no folder set the field keeps its previous text.
        // Otherwise the current title is filled in and fully selected for overtyping.
        if (mFolderInfo instanceof FolderInfo) {
            text = mFolderInfo.mTitle;
            input.setText(text);
            input.setSelection(0, text.length());
        }
        break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Every resume unlocks the desktop and the workspace. The block below runs only on the first
    // resume after creation.
    mDesktopLocked = false;

    final Workspace workspace =
      ((ViewController) getController(Controller.VIEW_CONTROLLER)).getWorkspace();

    workspace.unlock();

    if (!mInitialized) {
      mActivityController.onResume();
      // State is restored before the facades load; the saved folder id is then resolved through
      // the loaded item facade. Id 0 means no folder was being renamed.
      restoreState(mSavedState);
      mItemFacade.load();
      mApplicationFacade.load();
      if (mFolderId != 0) {
          mFolderInfo = (FolderInfo)getActiveInstance().getItemFacade().getItem(mFolderId);
      }
    }
    mInitialized = true;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    ViewController viewController = (ViewController) getController(ViewController.VIEW_CONTROLLER);
    int currentScreen = viewController.getWorkspace().getCurrentScreen();
    // Saves the screen, the folder being renamed (only when there is one) and whether all-apps is
    // open, under the keys restoreState reads.
    outState.putInt("CURRENTSCREEN", currentScreen);
    if ( mFolderInfo != null ) {
      final int id = mFolderInfo.mId;
      outState.putInt("FOLDERINFO", id);
    }
    outState.putBoolean("ALL_APPS_OPENED", viewController.isAllAppsOpened());
  }

  /**
   * Live folders are built from XML; ordinary folders are inflated and given the drag layer. Both
   * are placed at cell 0,0 spanning 4x4 on the current screen, with mOpened set before adding.
   */
  public void openFolder(FolderInfo folderItem) {
    if (folderItem instanceof FolderInfo) {
      if (folderItem instanceof LiveFolderInfo) {
        LiveFolderInfo livefolderItem = (LiveFolderInfo) folderItem;
        LiveFolder openFolder = LiveFolder.fromXml(this, livefolderItem);
        openFolder.load();
        folderItem.mOpened = true;
        Workspace workspace =
          ((ViewController) getController(ViewController.VIEW_CONTROLLER)).getWorkspace();
        workspace.addInScreen(openFolder, workspace.getCurrentScreen(), 0, 0, 4, 4);
        openFolder.bind(livefolderItem);
        openFolder.onOpen();
      } else {
        Folder openFolder = (Folder) LayoutInflater.from(this).inflate(R.layout.folder, null);
        openFolder.load();
        DragLayer dragLayer =
          ((ViewController) getController(ViewController.VIEW_CONTROLLER)).getDragLayer();
        openFolder.setDragger(dragLayer);
        folderItem.mOpened = true;
        Workspace workspace =
          ((ViewController) getController(ViewController.VIEW_CONTROLLER)).getWorkspace();
        workspace.addInScreen(openFolder, workspace.getCurrentScreen(), 0, 0, 4, 4);
        openFolder.bind(folderItem);
        openFolder.onOpen();
      }
    }
  }

  public void showRenameDialog(FolderInfo info) {
    // Set before showDialog because onPrepareDialog fills the name field from it.
    mFolderInfo = info;
    showDialog(DIALOG_RENAME_FOLDER);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // All items are added once here; onPrepareOptionsMenu decides which groups show. The settings
    // item carries its own intent and is not handled in onOptionsItemSelected, so the framework
    // starts that intent.
    menu.add(MENU_GROUP_ADD, MENU_ADD, 0, R.string.menu_add)
      .setIcon(android.R.drawable.ic_menu_add).setAlphabeticShortcut('A');
    menu.add(MENU_GROUP_SEARCH, MENU_WALLPAPER_SETTINGS, 0, R.string.menu_wallpaper)
      .setIcon(android.R.drawable.ic_menu_gallery).setAlphabeticShortcut('W');
//Hide search option if feature not supported.
    GoogleSearchCustomize googleSearchCustomize = new GoogleSearchCustomize();
    boolean hideSearch = googleSearchCustomize.getHideGoogleSearch();
    if (!hideSearch) {
        menu.add(MENU_GROUP_SEARCH, MENU_SEARCH, 0, R.string.menu_search)
        .setIcon(android.R.drawable.ic_search_category_default)
        .setAlphabeticShortcut('s');
    }
    menu.add(MENU_GROUP_SEARCH, MENU_NOTIFICATIONS, 0, R.string.menu_notifications)
      .setIcon(17301948)
      .setAlphabeticShortcut('N');
    menu.add(MENU_GROUP_SEARCH, MENU_PREFERENCES, 0, R.string.menu_preferences)
      .setIcon(R.drawable.ic_menu_preferences).setAlphabeticShortcut('P');
    final Intent settings = new Intent(Settings.ACTION_SETTINGS);
    settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    menu.add(MENU_GROUP_SEARCH, MENU_SETTINGS, 0, R.string.menu_settings)
      .setIcon(android.R.drawable.ic_menu_preferences).setAlphabeticShortcut('P').setIntent(settings);
    menu.add(MENU_GROUP_APP_EDIT,MENU_APPMENU_EDIT, 0, R.string.menu_edit)
      .setIcon(R.drawable.ic_menu_preferences).setAlphabeticShortcut('E');
    menu.add(MENU_GROUP_APP_HIDE, MENU_APPMENU_HIDE, 0, R.string.menu_hide)
      .setIcon(android.R.drawable.ic_search_category_default).setAlphabeticShortcut('H');
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    ViewController viewController = (ViewController) getController(ViewController.VIEW_CONTROLLER);
    Workspace workspace = viewController.getWorkspace();
    // Add is enabled only when a fresh vacant-cell snapshot is valid. Desktop groups show while
    // the workspace is visible and the all-apps edit and hide groups otherwise.
    mMenuAddInfo = workspace.findAllVacantCells(null);
    menu.setGroupEnabled(MENU_GROUP_ADD, mMenuAddInfo != null && mMenuAddInfo.valid);
    AllApps allApps = viewController.getAllApps();
    if (workspace.getVisibility() == View.VISIBLE) {
      menu.setGroupVisible(MENU_GROUP_ADD, true);
      menu.setGroupVisible(MENU_GROUP_SEARCH, true);
      menu.setGroupVisible(MENU_GROUP_APP_EDIT, false);
      menu.setGroupVisible(MENU_GROUP_APP_HIDE, false);
    } else {
      menu.setGroupVisible(MENU_GROUP_ADD, false);
      menu.setGroupVisible(MENU_GROUP_SEARCH, false);
      menu.setGroupVisible(MENU_GROUP_APP_EDIT, true);
      // Items are removed and re-added to change labels. In edit mode the edit item reads
      // finish-edit and the hide item reads hide or show depending on whether all icons are
      // showing; outside edit mode the hide group is hidden.
      if (allApps.isEditing()) {
        menu.removeItem(MENU_APPMENU_EDIT);
        menu.add(MENU_GROUP_APP_EDIT, MENU_APPMENU_EDIT, 0, R.string.menu_finish_edit)
          .setIcon(android.R.drawable.ic_menu_edit).setAlphabeticShortcut('H');
        menu.setGroupVisible(MENU_GROUP_APP_HIDE, true);
        if (allApps.isAllAppIconsShowing()) {
          menu.removeItem(MENU_APPMENU_HIDE);
          menu.add(MENU_GROUP_APP_HIDE, MENU_APPMENU_HIDE, 0, R.string.menu_hide)
            .setIcon(R.drawable.ic_menu_show).setAlphabeticShortcut('H');
        } else {
          menu.removeItem(MENU_APPMENU_HIDE);
          menu.add(MENU_GROUP_APP_HIDE, MENU_APPMENU_HIDE, 0, R.string.menu_show)
            .setIcon(R.drawable.ic_menu_show).setAlphabeticShortcut('H');
        }
      } else {
        menu.setGroupVisible(MENU_GROUP_APP_HIDE, false);
        menu.removeItem(MENU_APPMENU_EDIT);
        menu.add(MENU_GROUP_APP_EDIT, MENU_APPMENU_EDIT, 0, R.string.menu_edit)
          .setIcon(R.drawable.ic_menu_edit).setAlphabeticShortcut('E');
      }
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    final ViewController viewController =
      (ViewController) getController(ViewController.VIEW_CONTROLLER);
    AllApps allApps = viewController.getAllApps();

    // Unknown ids, including the settings item, go to super.
    switch (item.getItemId()) {
      case MENU_ADD:
        addItems(false);
        handled = true;
        break;
      case MENU_WALLPAPER_SETTINGS:
        startWallpaper();
        handled = true;
        break;
      case MENU_SEARCH:
        onSearchRequested();
        handled = true;
        break;
      case MENU_NOTIFICATIONS:
        showNotifications();
        handled = true;
        break;
      case MENU_PREFERENCES:
        showDialogPreferences();
        handled = true;
        break;
      case MENU_APPMENU_EDIT:
        allApps.editCurrentScreen();
        handled = true;
        break;
      case MENU_APPMENU_HIDE:
        allApps.hideOrshowIcons();
        handled = true;
        break;

    }
    if (!handled) {
        handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  private void startWallpaper() {
        // Opens a chooser over every activity that can set the wallpaper.
        final Intent pickWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
    Intent chooser = Intent.createChooser(pickWallpaper, getText(R.string.chooser_wallpaper));
    startActivity(chooser);
  }

  private void showDialogPreferences() {
    Intent intent = new Intent(this, DialogPreferences.class);
    startActivity(intent);
  }

  private void showNotifications() {
    StatusBarManager statusBarManager =
      (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
    // Fullscreen is dropped so the status bar can appear. The flag set just below lets
    // onWindowFocusChanged restore fullscreen when focus returns.
    if (!DesktopSettings.STATUSBAR_ENABLED) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    if (statusBarManager != null) {
        isStatusBarExpanded = true;
        statusBarManager.expandNotificationsPanel();
    }
  }

  @SuppressWarnings("hiding")
  void startActivitySafely(Intent intent) {
    // The new-task flag is always added. A missing activity and a refused launch both show the
    // same toast, and only the refused launch is logged.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
    } catch (SecurityException e) {
      Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
      Log.e(
        LOG_TAG,
        "Launcher does not have the permission to launch " + intent
          + ". Make sure to create a MAIN intent-filter for the corresponding activity "
          + "or use the exported attribute for this activity.", e);
    }
  }

  public void showAllApps(boolean animated) {
    final ViewController viewController =
      (ViewController) getController(ViewController.VIEW_CONTROLLER);
    // Opening all-apps locks the workspace and shows the toolbar menu; hideAllApps reverses both.
    viewController.getWorkspace().lock();
    viewController.getAllApps().open(animated);

    viewController.showToolbarMenu();
  }

  private void hideAllApps(boolean animated) {
    final ViewController viewController =
      (ViewController) getController(ViewController.VIEW_CONTROLLER);
    viewController.getWorkspace().unlock();
    viewController.getAllApps().close(animated);

    viewController.hideToolbarMenu();
  }

  public void closeAllApplications() {
    hideAllApps(true);
  }

  private void checkForLocaleChange() {
    // A missing file leaves locale null and mcc and mnc at -1, so the first run always counts as a
    // change and writes the current values. For example, a saved mcc of 310 against a current 311
    // also counts as a change and rewrites all three fields.
    final LocaleConfiguration localeConfiguration = new LocaleConfiguration();
    readConfiguration(this, localeConfiguration);

    final Configuration configuration = getResources().getConfiguration();

    final String previousLocale = localeConfiguration.locale;
    final String locale = configuration.locale.toString();

    final int previousMcc = localeConfiguration.mcc;
    final int mcc = configuration.mcc;

    final int previousMnc = localeConfiguration.mnc;
    final int mnc = configuration.mnc;

    mLocaleChanged = !locale.equals(previousLocale) || (mcc != previousMcc)
      || (mnc != previousMnc);

    if (mLocaleChanged) {
      localeConfiguration.locale = locale;
      localeConfiguration.mcc = mcc;
      localeConfiguration.mnc = mnc;

      writeConfiguration(this, localeConfiguration);
    }
  }

  private static void readConfiguration(Context context, LocaleConfiguration configuration) {
    // Reads fields in the order writeConfiguration writes them. A missing file keeps the defaults,
    // and a short file keeps whatever was read before the failure.
    DataInputStream in = null;
    try {
      in = new DataInputStream(context.openFileInput(PREFERENCES));
      configuration.locale = in.readUTF();
      configuration.mcc = in.readInt();
      configuration.mnc = in.readInt();
    } catch (FileNotFoundException e) {
      // Ignore
    } catch (IOException e) {
      // Ignore
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          // Ignore
        }
      }
    }
  }

  private static void writeConfiguration(Context context, LocaleConfiguration configuration) {
    DataOutputStream out = null;
    try {
      // A write failure deletes the file so the next read finds none and falls back to defaults.
      out = new DataOutputStream(context.openFileOutput(PREFERENCES, MODE_PRIVATE));
      out.writeUTF(configuration.locale);
      out.writeInt(configuration.mcc);
      out.writeInt(configuration.mnc);
      out.flush();
    } catch (FileNotFoundException e) {
      // Ignore
    } catch (IOException e) {
      // noinspection ResultOfMethodCallIgnored
      context.getFileStreamPath(PREFERENCES).delete();
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          // Ignore
        }
      }
    }
  }

  public boolean isLocaleChanged() {
    return mLocaleChanged;
  }

  @Override
  public boolean onSearchRequested() {
    // Global search with the typed keys, which are cleared for the next typing; always reported
    // as handled.
    String typed = mDefaultKeySsb.length() > 0 ? mDefaultKeySsb.toString() : null;
    mDefaultKeySsb.clear();
    mDefaultKeySsb.clearSpans();
    Selection.setSelection(mDefaultKeySsb, 0);
    // The query is not preselected, no app data is passed, and global search is requested.
    startSearch(typed, false, null, true);
    return true;
  }

  private static class LocaleConfiguration {
    public String locale;
    /**
     * Defaults of -1 make any real mcc or mnc differ when no file was read.
     */
    public int mcc = -1;
    public int mnc = -1;
  }

  /**
   * Defers an application launch until its click animation ends, so the app starts after the
   * animation has played.
   */
  private class LaunchAnimation implements Animation.AnimationListener {
    private ApplicationInfo mApp;

    @Override
    public void onAnimationEnd(Animation animation) {
      // Rebuilding the intent keeps the source bounds onClick recorded.
      Rect bounds = mApp.mLaunchIntent.getSourceBounds();
      mApp.setLaunchIntent();
      mApp.mLaunchIntent.setSourceBounds(bounds);
      // Goes through the active instance's controller, so it requires the activity not to have
      // been destroyed when the animation ends.
      Launcher launcher = Launcher.getActiveInstance();
      ActivityController controller = launcher.getActivityController();
      controller.startActivitySafely(mApp.mLaunchIntent);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    LaunchAnimation(ApplicationInfo app) {
      mApp = app;
    }

  }

  /**
   * Backs the add dialog, whose entries come from AddAdapter by position. Each choice first
   * unlocks the workspace and dismisses the dialog.
   */
  private class CreateShortcut implements DialogInterface.OnClickListener,
    DialogInterface.OnCancelListener {
    private AddAdapter mAdapter;

    private void cleanup() {
      ((ViewController) getController(Controller.VIEW_CONTROLLER)).getWorkspace().unlock();
      dismissDialog(DIALOG_CREATE_SHORTCUT);
    }

    Dialog createDialog() {
      mAdapter = new AddAdapter();

      final AlertDialog.Builder builder = new AlertDialog.Builder(Launcher.this);
      builder.setTitle(getString(R.string.menu_item_add_item));
      builder.setAdapter(mAdapter, this);
      builder.setInverseBackgroundForced(true);

      AlertDialog dialog = builder.create();
      dialog.setOnCancelListener(this);

      return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
      cleanup();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      Resources res = getResources();
      cleanup();
      switch (which) {
        // Activity picker over shortcut creators. The launcher's own Applications entry is added
        // through the shortcut name and icon lists, and picking it comes back named so addShortcut
        // can tell it apart.
        case 0: {
          // Applications
          Bundle bundle = new Bundle();

          ArrayList<String> shortcutNames = new ArrayList<String>();
          String resourceName = res.getString(R.string.group_applications);
          shortcutNames.add(resourceName);
          bundle.putStringArrayList(Intent.EXTRA_SHORTCUT_NAME, shortcutNames);

          ArrayList<Intent.ShortcutIconResource> shortcutIcons = new ArrayList<Intent.ShortcutIconResource>();
          Launcher launcher = Launcher.getActiveInstance();
          Intent.ShortcutIconResource iconResource =
            Intent.ShortcutIconResource.fromContext(launcher,
              R.drawable.icon_applications);
          shortcutIcons.add(iconResource);
          bundle.putParcelableArrayList(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
              shortcutIcons);

          Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
          pickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
          pickIntent.putExtra(Intent.EXTRA_TITLE, getText(R.string.title_select_shortcut));
          pickIntent.putExtras(bundle);

          startActivityForResult(pickIntent, REQUEST_PICK_SHORTCUT);
          break;
        }
        case 1: {
          // The widget id is allocated before the picker opens; onActivityResult releases it on
          // cancel, and addAppWidget releases it when a launcher widget is chosen.
          int appWidgetId =
            LauncherApplication.getInstance().getAppWidgetHost().allocateAppWidgetId();

          Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
          pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

          ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
          ArrayList<Bundle> customExtras = new ArrayList<Bundle>();

          // Now add our extra widgets
          ArrayList<LauncherWidgetInfo> availableWidgets =
            LauncherApplication.getInstance().getLauncherWidgetManager()
              .getAvailableWidgets();
          int icount = availableWidgets.size();
          // The custom info and extras lists are filled in the same order, so entry i's extras
          // carry its widget name. Each provider name gets the index appended so no two entries
          // share one.
          for (int i = 0; i < icount; ++i) {
            LauncherWidgetInfo launcherAppWidget = availableWidgets.get(i);
            AppWidgetProviderInfo widget = new AppWidgetProviderInfo();
            widget.provider =
              new ComponentName(Launcher.this.getPackageName(), "XXX.YYY" + i);
            widget.label = launcherAppWidget.getLabel();
            widget.icon = launcherAppWidget.mWidgetIcon;
            Bundle b = new Bundle();
            b.putString(EXTRA_CUSTOM_WIDGET, launcherAppWidget.mWidgetName);
            customInfo.add(widget);
            customExtras.add(b);
          }
          pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO,
              customInfo);
          pickIntent.putParcelableArrayListExtra(
              AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);
          startActivityForResult(pickIntent, REQUEST_PICK_APPWIDGET);
          break;
        }
        // Same pattern as entry 0 for live-folder creators, with the launcher's own Folder entry
        // that addFolder recognises by name.
        case 2: {
          Bundle bundle = new Bundle();
          ArrayList<String> shortcutNames = new ArrayList<String>();
          shortcutNames.add(res.getString(R.string.group_folder));
          bundle.putStringArrayList(Intent.EXTRA_SHORTCUT_NAME, shortcutNames);
          ArrayList<Intent.ShortcutIconResource> shortcutIcons = new ArrayList<Intent.ShortcutIconResource>();
          Launcher launcher = Launcher.getActiveInstance();
          Intent.ShortcutIconResource iconResource =
            Intent.ShortcutIconResource.fromContext(launcher,
              R.drawable.folder_add);
          shortcutIcons.add(iconResource);
          bundle.putParcelableArrayList(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
              shortcutIcons);
          Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
          pickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(LiveFolders.ACTION_CREATE_LIVE_FOLDER));
          pickIntent.putExtra(Intent.EXTRA_TITLE, getText(R.string.title_select_live_folder));
          pickIntent.putExtras(bundle);
          Launcher.this.startActivityForResult(pickIntent, REQUEST_PICK_LIVE_FOLDER);
          break;
        }
        case 3: {
          Intent intentAppearance = new Intent(Launcher.getActiveInstance(), DialogPreferences.class);
          startActivity(intentAppearance);
          break;
        }
        default:
          break;
      }
    }
  }

  /**
   * Handles the rename dialog for mFolderInfo. Every way out ends in cleanup, which unlocks the
   * workspace, dismisses the dialog and clears the target.
   */
  public class RenameFolder {
    private EditText mInput;

    private void changeFolderName() {
      final String name = mInput.getText().toString();
      // An empty name keeps the old title. A new name is stored through the item facade, and the
      // matching icon view, found by tag and cast by folder kind, shows it when present.
      if (!TextUtils.isEmpty(name)) {
        if (mFolderInfo instanceof LiveFolderInfo) {
          LiveFolderInfo liveFolderItem = (LiveFolderInfo) mFolderInfo;
          liveFolderItem.mTitle = name;
          Launcher.getActiveInstance().getItemFacade().updateItem(liveFolderItem);
          LiveFolderIcon livefolderIcon =
            (LiveFolderIcon) ((ViewController) Launcher.getActiveInstance()
              .getController(ViewController.VIEW_CONTROLLER)).getWorkspace()
              .getViewForTag(liveFolderItem);
          if (livefolderIcon != null) {
            livefolderIcon.setText(liveFolderItem.mTitle);
            ((ViewController) Launcher.getActiveInstance().getController(
                ViewController.VIEW_CONTROLLER)).getWorkspace().requestLayout();
          }
        } else {
          mFolderInfo.mTitle = name;
          Launcher.getActiveInstance().getItemFacade().updateItem(mFolderInfo);
          FolderIcon folderIcon =
            (FolderIcon) ((ViewController) Launcher.getActiveInstance()
              .getController(ViewController.VIEW_CONTROLLER)).getWorkspace()
              .getViewForTag(mFolderInfo);
          if (folderIcon != null) {
            folderIcon.setText(mFolderInfo.mTitle);
            ((ViewController) Launcher.getActiveInstance().getController(
                ViewController.VIEW_CONTROLLER)).getWorkspace().requestLayout();
          }
        }
      }
      cleanup();
    }

    private void cleanup() {
      ((ViewController) Launcher.getActiveInstance().getController(
        ViewController.VIEW_CONTROLLER)).getWorkspace().unlock();
      dismissDialog(DIALOG_RENAME_FOLDER);
      mFolderInfo = null;
    }

    Dialog createDialog() {
      final View layout =
        View.inflate(Launcher.getActiveInstance(), R.layout.rename_folder, null);
      // The field is kept so changeFolderName reads the typed name. onPrepareDialog finds the same
      // view by id to prefill it.
      mInput = layout.findViewById(R.id.folder_name);
      AlertDialog.Builder builder = new AlertDialog.Builder(Launcher.getActiveInstance());
      builder.setIcon(0);
      builder.setTitle(getString(R.string.rename_folder_title));
      builder.setCancelable(true);
      // Cancel by back key and the negative button both run cleanup; only the positive button
      // renames.
      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            cleanup();
          }
      });
      builder.setNegativeButton(getString(R.string.cancel_action),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            cleanup();
          }
        });
      builder.setPositiveButton(getString(R.string.rename_action),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            changeFolderName();
          }
        });
      builder.setView(layout);
      AlertDialog dialog = builder.create();
      // Installs the content at once, so onPrepareDialog finds the name field on every host.
      dialog.create();
      return dialog;
    }
  }

  /**
   * Logs at info level under LOG_TAG when DEBUG is set.
   */
  public static void hwLog(String hwLog) {
        if (DEBUG)
            Log.i(LOG_TAG, hwLog);
    }
}

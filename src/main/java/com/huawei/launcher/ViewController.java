package com.huawei.launcher;

import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Owns the launcher's main views and ties them to the controller lifecycle. It also switches
 * between three toolbar variants (toolstrip, toolbar, toolfroyo) when a theme or icon pack
 * changes. After onResourceChanged, only the variant chosen there keeps its *_CREATED flag set.
 */
public class ViewController extends Controller implements ResourceListener {
    private AllApps mAllApps;
    private DragLayer mDragLayer;
    private PreviewSelector mPreviewSelector;
    private ToolFroyo mToolFroyo;
    private Toolbar mToolbar;
    private Toolstrip mToolstrip;
    private Workspace mWorkspace;

    /** Asking if the toolfroyo is created */
    public boolean TOOLFROYO_CREATED = false;
    
    /** Asking if the toolbar is created */
    public boolean TOOLBAR_CREATED = false;

    /** Asking if the toolstrip is created */
    public boolean TOOLSTRIP_CREATED = false;

    /** The current icon pack loaded in memory. */
    public String mIconPackUsed = "";

    /** The current theme loaded in memory. */
    public String mThemeUsed = "";

    /** The set of views managed by this controller */
    private final ArrayList<LauncherView> mViews = new ArrayList<LauncherView>();
    
    /**
     * Obtains a reference to the workspace from the controller.
     * 
     * @return the worspace for the launcher
     */
    public Workspace getWorkspace() {
        // Null until onCreate has run. The same holds for every view getter and for the preview
        // and all-apps calls below.
        return mWorkspace;
    }

    /**
     * See ResourceListener.getListenerIdentity().
     */
    @Override
    public String getListenerIdentity() {
        return this.getClass().getSimpleName();
    }

    /**
     * Obtains a reference to the applications drawer from the controller.
     * 
     * @return the all apps grid
     */
    public AllApps getAllApps() {
        return mAllApps;
    }

    /**
     * Obtains a reference to the toolbar from the controller.
     * 
     * @return the toolbar for the launcher
     */
    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Obtains a reference to the toolstrip from the controller.
     * 
     * @return the toolstrip for the launcher
     */
    public Toolstrip getToolstrip() {
        return mToolstrip;
    }

    /**
     * Obtains a reference to the toolFroyo from the controller.
     * 
     * @return the toolFroyo for the launcher
     */
    public ToolFroyo getToolFroyo() {
        return mToolFroyo;
    }
    
    /**
     * Obtains a reference to the drag layer.
     * 
     * @return the drag layer
     */
    public DragLayer getDragLayer() {
        return mDragLayer;
    }
    
    /**
     * Hides the preview selector.
     */
    public void hidePreview() {
        mPreviewSelector.hide();
    }

    /**
     * Returns true if the desktop is locked.
     * 
     * @return true if the desktop is locked, false otherwise
     */
    public boolean isDesktopLocked() {
        // Always returns false.
        return false;
    }

    /**
     * Returns true if the "All apps" grid is visible, false otherwise.
     * 
     * @return true if the "All apps" grid is visible, false otherwise
     */
    public boolean isAllAppsOpened() {
        return mAllApps.isOpened();
    }
    
    /**
     * Returns true if the preview selector is visible, false otherwise.
     * 
     * @return true if the preview selector is visible, false otherwise
     */
    public boolean isPreviewShowing() {
        return mPreviewSelector.isShowing();
    }

    /**
     * Loads the data of the workspace and the toolstrip.
     */
    public void loadData() {
        mWorkspace.onLoadData();
        mToolstrip.onLoadData();
    }
    
    /**
     * Loads the applications for "All apps".
     */
    public void loadAllApps() {
        mAllApps.onLoadData();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The lookups below need the active launcher to have its content view set already.
        Launcher launcher = Launcher.getActiveInstance();

        mDragLayer = launcher.findViewById(R.id.draglayer);
        // Only the drag layer, workspace and all-apps grid go into mViews. The toolbar variants
        // are created later in onResourceChanged and are driven through their flags instead.
        mViews.add(mDragLayer);

        mWorkspace = launcher.findViewById(R.id.workspace);
        mViews.add(mWorkspace);

        mToolbar = launcher.findViewById(R.id.toolbar);

        mToolstrip = launcher.findViewById(R.id.toolstrip);
        
        mToolFroyo = launcher.findViewById(R.id.toolfroyo);

        mPreviewSelector = launcher.findViewById(R.id.preview_selector);

        mWorkspace.setOnLongClickListener(launcher);
        // The workspace and drag layer reference each other. This wiring happens before the
        // onCreate loop below runs.
        mWorkspace.setDragger(mDragLayer);
        mDragLayer.setDragScroller(mWorkspace);

        mAllApps = launcher.findViewById(R.id.all_apps);

        ImageView homeButton = launcher.findViewById(R.id.home_button);
        // The home button is handed over before the all-apps grid receives onCreate in the loop.
        mAllApps.setHomeButton(homeButton);
        mViews.add(mAllApps);
       
        for (LauncherView v: mViews) {
            v.onCreate();
        }

        LauncherApplication app = LauncherApplication.getInstance();
        // Registered after all views exist, because a callback reloads drawables on every view in
        // mViews. Theme and icon pack changes both arrive in onResourceChanged.
        app.getResourceHandler("ThemeHandler").registerListener(this);

        app.getResourceHandler("IconHandler").registerListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Toolbar variants are outside mViews, so each is destroyed only if its flag says it was
        // created, and its flag is cleared.
        if (TOOLFROYO_CREATED) {
            mToolFroyo.onDestroy();
            TOOLFROYO_CREATED = false;
        }
        
        if (TOOLBAR_CREATED) {
            mToolbar.onDestroy();
            TOOLBAR_CREATED = false;
        }
        
        if (TOOLSTRIP_CREATED) {
            mToolstrip.onDestroy();
            TOOLSTRIP_CREATED = false;
        }

        for (LauncherView v: mViews) {
            v.onDestroy();
        }
        // Emptying mViews makes later onPause or onDestroy calls skip these views until onCreate
        // adds them again.
        mViews.clear();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Views in mViews pause first, then whichever toolbar variants are flagged as created.
        for (LauncherView v: mViews) {
            v.onPause();
        }

        if (TOOLFROYO_CREATED) {
            mToolFroyo.onPause();
        }
        
        if (TOOLBAR_CREATED) {
            mToolbar.onPause();
        }
        
        if (TOOLSTRIP_CREATED) {
            mToolstrip.onPause();
        }
    }

    @Override
    public void onResourceChanged(String handlerName, int code, String data,
            ResourceData<?> object) {
        // The loaded theme's version string picks the toolbar variant. Matching ignores case.
        if (ThemeHandler.THEME_VERSION_LOADED != null
                && ThemeHandler.THEME_VERSION_LOADED.equalsIgnoreCase("com.huawei.launcher.THEME.3")) {
            // The other variants are destroyed and hidden before this one is set up, so only one
            // flag stays true.
            if (TOOLBAR_CREATED) {
                mToolbar.onDestroy();
                TOOLBAR_CREATED = false;
                mToolbar.setVisibility(View.GONE);
            }

            if (TOOLSTRIP_CREATED) {
                mToolstrip.onDestroy();
                TOOLSTRIP_CREATED = false;
                mToolstrip.setVisibility(View.GONE);
            }

            // onCreate runs only on the first switch to this variant. Later resource changes only
            // reload its drawables.
            if (!TOOLFROYO_CREATED) {
                mToolFroyo.onCreate();
            }

            // Load the theme drawables
            mToolFroyo.onLoadDrawables();

            // While the all-apps grid is visible, the bar stays INVISIBLE rather than GONE, so it
            // keeps its layout space.
            if (mAllApps.getVisibility() == View.VISIBLE) {
                mToolFroyo.setVisibility(View.INVISIBLE);
            } else {
                mToolFroyo.setVisibility(View.VISIBLE);
            }
            // The flag is set only after the drawables are loaded and visibility is settled.
            TOOLFROYO_CREATED = true;
        } else if (ThemeHandler.THEME_VERSION_LOADED != null
                && (ThemeHandler.THEME_VERSION_LOADED.equalsIgnoreCase("com.huawei.launcher.THEME.1")

                        || ThemeHandler.THEME_VERSION_LOADED.equalsIgnoreCase("com.rogro.GDE.THEME.1")

                        // Ahome themes
                        || ThemeHandler.THEME_VERSION_LOADED.equalsIgnoreCase("mobi.bbase.ahome.THEME")

                        // B2L themes
                        || ThemeHandler.THEME_VERSION_LOADED.equalsIgnoreCase("com.betterandroid.launcher2.skins"))) {
            // These version strings select the classic toolbar.
            if (TOOLFROYO_CREATED) {
                mToolFroyo.onDestroy();
                TOOLFROYO_CREATED = false;
                mToolFroyo.setVisibility(View.GONE);
            }

            if (TOOLSTRIP_CREATED) {
                mToolstrip.onDestroy();
                TOOLSTRIP_CREATED = false;
                mToolstrip.setVisibility(View.GONE);
            }

            if (!TOOLBAR_CREATED) {
                mToolbar.onCreate();
            }

            mToolbar.onLoadDrawables();

            if (mAllApps.getVisibility() == View.VISIBLE) {
                mToolbar.setVisibility(View.INVISIBLE);
            } else {
                mToolbar.setVisibility(View.VISIBLE);
            }
            TOOLBAR_CREATED = true;

            Log.d("Launcher", "Toolbar added");
        } else {
            // Any other version, including a null one when no theme is loaded, falls back to the
            // toolstrip.
            if (TOOLFROYO_CREATED) {
                mToolFroyo.onDestroy();
                TOOLFROYO_CREATED = false;

                mToolFroyo.setVisibility(View.GONE);
            }

            if (TOOLBAR_CREATED) {
                mToolbar.onDestroy();
                TOOLBAR_CREATED = false;

                mToolbar.setVisibility(View.GONE);
            }

            if (!TOOLSTRIP_CREATED) {
                mToolstrip.onCreate();
            }

            mToolstrip.onLoadDrawables();

            if (mAllApps.getVisibility() == View.VISIBLE) {
                mToolstrip.setVisibility(View.INVISIBLE);
            } else {
                mToolstrip.setVisibility(View.VISIBLE);
            }
            TOOLSTRIP_CREATED = true;
        }
        // Every branch ends with the shared views reloading their drawables for the new resources.
        for (LauncherView v: mViews) {
            v.onLoadDrawables();
        }
        
        // Records the applied theme and icon pack, so callers can tell whether the settings
        // changed since.
        mThemeUsed = ThemeSettings.THEME_SELECTED;
        mIconPackUsed = ThemeSettings.ICONPACK_SELECTED;

    }
    
    /**
     * Shows the preview selector.
     */
    public void showPreview() {
        mPreviewSelector.show();
    }

    /**
     * Shows the toolbar menu.
     */
    public void showToolbarMenu() {
        // If more than one flag were set, the toolstrip wins, then the toolbar, then the
        // toolfroyo.
        if (TOOLSTRIP_CREATED) {
            mToolstrip.setVisibility(View.INVISIBLE);
        } else if (TOOLBAR_CREATED) {
            mToolbar.setVisibility(View.INVISIBLE);
        } else if (TOOLFROYO_CREATED) {
            mToolFroyo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hide the toolbar menu.
     */
    public void hideToolbarMenu() {
        if (TOOLSTRIP_CREATED) {
            mToolstrip.setVisibility(View.VISIBLE);
            
            // In portrait the bar slides in across its full width; otherwise it slides across its
            // full height.
            if (ActivityController.SCREEN_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
                mToolstrip.setAnimation(AnimationHelper.getSlideLeftAnimation(mToolstrip,
                        mToolstrip.getWidth()));
            } else {
                mToolstrip.setAnimation(AnimationHelper.getSlideUpAnimation(mToolstrip,
                        mToolstrip.getHeight()));
            }
        } else if (TOOLBAR_CREATED) {
            mToolbar.setVisibility(View.VISIBLE);

            if (ActivityController.SCREEN_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
                mToolbar.setAnimation(AnimationHelper.getSlideLeftAnimation(mToolbar,
                        mToolbar.getWidth()));
            } else {
                mToolbar.setAnimation(AnimationHelper.getSlideUpAnimation(mToolbar,
                        mToolbar.getHeight()));
            }
        } else if (TOOLFROYO_CREATED) {
            mToolFroyo.setVisibility(View.VISIBLE);
            if (ActivityController.SCREEN_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
                mToolFroyo.setAnimation(AnimationHelper.getSlideLeftAnimation(mToolFroyo,
                        mToolFroyo.getWidth()));
            } else {
                mToolFroyo.setAnimation(AnimationHelper.getSlideUpAnimation(mToolFroyo,
                        mToolFroyo.getHeight()));
            }
        }
    }
}

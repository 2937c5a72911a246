package com.huawei.launcher;

/**
 * The basic Controller class.
 */
public class Controller {

    /** The name of the wallpaper controller. */
    public static String WALLPAPER_CONTROLLER = "WallpaperController";

    /** The name of the view controller. */
    public static String VIEW_CONTROLLER = "ViewController";

    /** The name of the receiver controller. */
    public static String RECEIVER_CONTROLLER = "ReceiverController";

    /**
     * Called when Launcher application is reloading.
     */
    public void onReload() {
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Returns the simple class name. A subclass named ViewController gives "ViewController", which
     * matches VIEW_CONTROLLER.
     */
    public String getName() {
        return this.getClass().getSimpleName();
    }

}

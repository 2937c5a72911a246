/*
 * Wraps Robolectric for the launcher tests. start resets static caches, builds Launcher with the
 * HOME intent, waits for the app list to load and lays the window out at 320 by 480, so views have
 * real positions. The touch helpers route MotionEvents through the window's view root and share
 * sDownTime, which ties a DOWN to the MOVE and UP events after it. Time passes in two ways:
 * waitUntil and settle run the main looper while sleeping in real time for worker threads, and
 * idle advances the simulated clock. storeFavorite, app and at build and persist rows, which must
 * happen before start.
 */
package com.huawei.launcher;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests need of the Android host: starting the launcher as the HOME activity, a phone
 * sized window, touches through that window, and time passing.
 */
final class LauncherHost {
    /**
     * Used for measure, layout and drawn frames alike, so center returns points inside a 320 by
     * 480 window.
     */
    static final int WIDTH = 320;
    static final int HEIGHT = 480;

    private LauncherHost() {
    }

    static Intent homeIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    /** Starts the launcher with the HOME intent and waits until its app list is loaded. */
    static ActivityController<Launcher> start() {
        // Robolectric keeps static fields from test to test; a new process has empty caches.
        WallpaperController.ACTIVEWALLPAPER = null;
        try {
            // Reflection clears IconHandler's private static ICONS map; if the field is missing
            // the test fails at once instead of running on stale icons.
            java.lang.reflect.Field icons = IconHandler.class.getDeclaredField("ICONS");
            icons.setAccessible(true);
            ((java.util.Map<?, ?>) icons.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // setup runs create, start and resume; layout comes after the app list has loaded, so
        // views added by loading are measured too.
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, homeIntent()).setup();
        waitForApps();
        layout(controller.get());
        return controller;
    }

    /** Ends the launcher and creates the application again, as after its process was killed. */
    static void restartProcess(ActivityController<Launcher> controller) {
        // The lifecycle ends in order, then the application's onCreate runs again to reload stored
        // settings; no new launcher is built, so callers call start afterwards.
        controller.pause().stop().destroy();
        LauncherApplication.getInstance().onCreate();
    }

    static void waitForApps() {
        // Polls the handler registered as "ApplicationHandler" until its state is LOADED.
        final ResourceHandler apps = LauncherApplication.getInstance().getResourceHandler("ApplicationHandler");
        waitUntil(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return apps.getState() == ResourceHandler.LOADED;
            }
        });
    }

    /** Runs the main looper, and lets the launcher's worker threads finish, until it holds. */
    static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, since worker threads run in real time while the main
        // looper only moves when idled.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before the check lets a condition met by already posted work pass on the
            // first round.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // The short sleep lets worker threads progress between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the launcher's worker threads, such as an adapter's filter, hand in their results. */
    static void settle() {
        // Five rounds of idle and a 20 ms sleep, about 100 ms in all, then a final idle for
        // results posted during the last sleep; no condition is checked.
        for (int i = 0; i < 5; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle(long millis) {
        // Advances the simulated clock by millis and runs everything due by then, such as delayed
        // posts and press timeouts.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static ViewController views(Launcher launcher) {
        return (ViewController) launcher.getController(Controller.VIEW_CONTROLLER);
    }

    static Workspace workspace(Launcher launcher) {
        return views(launcher).getWorkspace();
    }

    static void layout(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // Exact specs force the decor view to the fixed window size, whatever its content asks
        // for.
        window.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, WIDTH, HEIGHT);
    }

    /** Lays the window out and draws it, as a frame on the screen. */
    static Bitmap draw(Activity activity) {
        layout(activity);
        Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new Canvas(frame));
        return frame;
    }

    /**
     * Set only on ACTION_DOWN, so later MOVE and UP events report the same down time and form one
     * gesture with it.
     */
    private static long sDownTime;

    static void touch(Activity activity, int action, float x, float y) {
        // uptimeMillis follows Robolectric's simulated clock, so time advanced by idle shows up in
        // the event times.
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            sDownTime = now;
        }
        MotionEvent event = MotionEvent.obtain(sDownTime, now, action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        // Through the window's input stages, which also put the window into touch mode.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(event);
        // Runs the handlers the touch posted, such as click or press callbacks, before the caller
        // continues.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static float[] center(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Window coordinates of the view's middle; before layout the width and height are 0, so
        // the point is the view's origin.
        return new float[] { location[0] + view.getWidth() / 2.0f, location[1] + view.getHeight() / 2.0f };
    }

    static void tap(Activity activity, View view) {
        float[] at = center(view);
        touch(activity, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // Down and up are 50 ms apart; waiting the pressed-state duration plus 50 ms afterwards
        // lets delayed click and unpress work run.
        idle(50);
        touch(activity, MotionEvent.ACTION_UP, at[0], at[1]);
        idle(ViewConfiguration.getPressedStateDuration() + 50);
    }

    /** Presses the point for longer than the long-press timeout; the finger stays down. */
    static void pressLong(Activity activity, float x, float y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        // Lists wait for the tap timeout before they time the long press.
        idle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** Moves the held finger to (x, y) in steps, then lifts it there. */
    static void dragTo(Activity activity, float fromX, float fromY, float x, float y) {
        // Five MOVEs at i/5 of the way: from (0, 0) to (100, 50) they land at (20, 10), (40, 20)
        // and so on to (100, 50), then UP lands on the target.
        for (int i = 1; i <= 5; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, fromX + (x - fromX) * i / 5, fromY + (y - fromY) * i / 5);
            idle(20);
        }
        touch(activity, MotionEvent.ACTION_UP, x, y);
        idle(50);
    }

    /** Stores a favorites row through the settings provider, as an earlier run would have. */
    static int storeFavorite(ItemInfo item) {
        ContentValues values = new ContentValues();
        // The item writes its own columns; the row id is read from the returned URI, whose
        // segments are the table and then the id.
        item.toContentValues(values);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
            .insert(LauncherSettings.Favorites.CONTENT_URI, values);
        return Integer.parseInt(uri.getPathSegments().get(1));
    }

    static ApplicationInfo app(String packageName, String title) {
        ApplicationInfo app = new ApplicationInfo();
        app.mTitle = title;
        app.mPackageName = packageName;
        // setLaunchIntent is called last, after package and activity names are set.
        app.mActivityName = packageName + ".Main";
        app.setLaunchIntent();
        return app;
    }

    static <T extends ItemInfo> T at(T item, int screen, int cellX, int cellY) {
        // Puts the item on the desktop at the given screen and cell, and returns the same object
        // so calls can be nested.
        item.mContainer = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        item.mScreen = screen;
        item.mDimensions.mCellX = cellX;
        item.mDimensions.mCellY = cellY;
        return item;
    }
}

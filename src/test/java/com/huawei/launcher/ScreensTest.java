/*
 * Robolectric tests of the launcher's desktop screens: swipe snapping and wrap-around, how each
 * transition draws two screens in mid-scroll, the page turn under a finger, what home and back do,
 * how the screen-count settings take effect, and wallpaper reloading. Every test calls start() so
 * that mController, mLauncher and mWorkspace point at one running activity. Some static settings
 * must be set before start() because they are read while the launcher is built. Drawing checks
 * render the window into a bitmap, with screens 2 and 3 painted red and blue, and then count or
 * sample those colors.
 */
package com.huawei.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    private ActivityController<Launcher> mController;
    private Launcher mLauncher;
    private Workspace mWorkspace;

    /**
     * Must run before any helper below, since they all read these fields; the controller is kept
     * so tests can deliver new intents or tear the activity down.
     */
    private void start() {
        mController = LauncherHost.start();
        mLauncher = mController.get();
        mWorkspace = LauncherHost.workspace(mLauncher);
    }

    /** A quick swipe from right to left across an empty part of the screen. */
    private void swipeLeft() {
        // The finger goes down at x=300 and moves 240 px left along row 380; the idle of 1000 ms
        // then advances the clock so the snap animation can run.
        LauncherHost.touch(mLauncher, MotionEvent.ACTION_DOWN, 300, 380);
        LauncherHost.dragTo(mLauncher, 300, 380, 60, 380);
        LauncherHost.idle(1000);
        // Frames let the snap finish: the last one ends it and settles a wrap.
        LauncherHost.draw(mLauncher);
        LauncherHost.draw(mLauncher);
    }

    private int indicatorLevel() {
        // The left preview indicator's drawable level, which the test expects to equal the current
        // screen index.
        return ((ImageView) mLauncher.findViewById(R.id.toolfroyo_preview_left)).getDrawable().getLevel();
    }

    @Test
    public void aSwipeSnapsToTheNextScreenAndWrapsPastTheLastOnlyWhileLooping() {
        start();
        // Five screens exist and screen 2 is current at launch.
        assertEquals(5, mWorkspace.getChildCount());
        assertEquals(2, mWorkspace.getCurrentScreen());

        swipeLeft();
        assertEquals(3, mWorkspace.getCurrentScreen());
        // The scroll offset is the screen index times the screen width, so after the snap the
        // workspace sits exactly on screen 3.
        assertEquals(3 * LauncherHost.WIDTH, mWorkspace.getScrollX());
        assertEquals(3, indicatorLevel());
        // From 3 one swipe reaches 4, and the next wraps past the last screen to 0, since looping
        // is on here.
        swipeLeft();
        swipeLeft();
        assertEquals(0, mWorkspace.getCurrentScreen());
        assertEquals(0, mWorkspace.getScrollX());

        // With looping off, a swipe on the last screen must leave it on screen 4 instead of
        // wrapping.
        DesktopSettings.LOOP_ENABLED = false;
        mWorkspace.setCurrentScreen(4);
        swipeLeft();
        assertEquals(4, mWorkspace.getCurrentScreen());
        assertEquals(4 * LauncherHost.WIDTH, mWorkspace.getScrollX());
    }

    /**
     * Samples every second pixel on both axes, so each count is about a quarter of the real area;
     * counts[0] is red (screen 2) and counts[1] blue (screen 3), and only exact colors count, so
     * shaded or blended pixels are left out.
     */
    private static int[] countPages(Bitmap frame) {
        int[] counts = new int[2];
        for (int y = 0; y < frame.getHeight(); y += 2) {
            for (int x = 0; x < frame.getWidth(); x += 2) {
                int pixel = frame.getPixel(x, y);
                counts[0] += pixel == Color.RED ? 1 : 0;
                counts[1] += pixel == Color.BLUE ? 1 : 0;
            }
        }
        return counts;
    }

    /** Draws the workspace scrolled the given fraction from screen 2 towards screen 3. */
    private int[] drawScrolled(String transition, float fraction) {
        // The transition is set before layout so that the next draw uses it.
        AppearanceSettings.ACTIVE_WORKSPACE_TRANSITION = transition;
        LauncherHost.layout(mLauncher);
        // For fraction 0.3 this scrolls to 2.3 × WIDTH, leaving 70 % of screen 2 and 30 % of
        // screen 3 in view.
        mWorkspace.scrollTo((int) ((2 + fraction) * LauncherHost.WIDTH), 0);
        Bitmap frame = Bitmap.createBitmap(LauncherHost.WIDTH, LauncherHost.HEIGHT, Bitmap.Config.ARGB_8888);
        // Drawing the decor view renders the whole window, including whatever the transition does
        // to the screens.
        mLauncher.getWindow().getDecorView().draw(new Canvas(frame));
        return countPages(frame);
    }

    @Test
    public void eachTransitionDrawsTheTwoScreensInViewWhileScrolling() {
        start();
        // Painting the two screens lets countPages tell them apart.
        mWorkspace.getChildAt(2).setBackgroundColor(Color.RED);
        mWorkspace.getChildAt(3).setBackgroundColor(Color.BLUE);
        for (String name : new String[] { "Normal", "Cube", "Stretch", "Flip", "Book" }) {
            int[] pages = drawScrolled(name, 0.3f);
            // More than 1000 sampled pixels of each color means both screens really show, not a
            // thin edge; the message names the transition and both counts if it fails.
            assertTrue(name + " " + pages[0] + " " + pages[1], pages[0] > 1000 && pages[1] > 1000);
        }
        // Stretch splits the view where the left screen's share ends: at 70 % of its width.
        int[] stretch = drawScrolled("Stretch", 0.3f);
        // Red over red plus blue is the left screen's share of the visible area, allowed to be off
        // by 0.01.
        assertEquals(0.7f, stretch[0] / (float) (stretch[0] + stretch[1]), 0.01f);
        // Overturn turns one screen at a time: the left one until it is half gone.
        int[] pages = drawScrolled("Overturn", 0.3f);
        assertTrue(pages[0] + " " + pages[1], pages[0] > 1000 && pages[1] == 0);
        // At 0.7 the left screen is more than half gone, so only the blue screen may show.
        pages = drawScrolled("Overturn", 0.7f);
        assertTrue(pages[0] + " " + pages[1], pages[0] == 0 && pages[1] > 1000);
    }

    @Test
    public void theBookTurnsThePageFromTheFingerDuringASwipe() {
        // Set before start so the launcher is built with the Book transition from the first frame.
        AppearanceSettings.ACTIVE_WORKSPACE_TRANSITION = "Book";
        start();
        mWorkspace.getChildAt(2).setBackgroundColor(Color.RED);
        mWorkspace.getChildAt(3).setBackgroundColor(Color.BLUE);
        // Down near the top right, then left and down, a frame drawn at each move.
        LauncherHost.touch(mLauncher, MotionEvent.ACTION_DOWN, 300, 100);
        Bitmap frame = null;
        // Fourteen moves of 10 px each leave the finger at (160, 240), 140 px left of and below
        // where it went down.
        for (int step = 1; step <= 14; step++) {
            LauncherHost.touch(mLauncher, MotionEvent.ACTION_MOVE, 300 - 10 * step, 100 + 10 * step);
            frame = LauncherHost.draw(mLauncher);
        }
        // The top corner is turned over: the next page shows under it, the folded flap beside it.
        assertEquals(Color.BLUE, frame.getPixel(310, 20));
        // The lower right, away from the fold, still shows the current red screen.
        assertEquals(Color.RED, frame.getPixel(310, 400));
        assertEquals(Color.RED, frame.getPixel(20, 20));
        int flap = frame.getPixel(160, 160);
        // The hex color is the failure message, so a wrong flap color is visible at once.
        assertTrue(Integer.toHexString(flap), flap != Color.RED && flap != Color.BLUE);
    }

    @Test
    public void anUnknownTransitionDrawsThePlainScreensWithoutTheWallpaper() {
        AppearanceSettings.ACTIVE_WORKSPACE_TRANSITION = "Unknown";
        start();
        // No transition is called "Unknown"; the pixel at (160, 300) comes out black, with no
        // wallpaper behind it.
        assertEquals(Color.BLACK, LauncherHost.draw(mLauncher).getPixel(160, 300));
        AppearanceSettings.ACTIVE_WORKSPACE_TRANSITION = "Normal";
        // Switching back without a restart brings the dark gray back at the same pixel, so the
        // transition name is read on each draw.
        assertEquals(Color.DKGRAY, LauncherHost.draw(mLauncher).getPixel(160, 300));
    }

    private void pressBack() {
        // A down and an up are sent, just as a real key press sends both.
        mLauncher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mLauncher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void homeClosesDialogsAndTheDrawerAndShowsTheDefaultScreen() {
        start();
        // Moving off the default screen, then opening the drawer, the add dialog and the drawer
        // again, leaves home several things to undo.
        mWorkspace.setCurrentScreen(4);
        mLauncher.showAllApps(false);
        mLauncher.closeAllApplications();
        mLauncher.addItems(false);
        Dialog add = ShadowDialog.getLatestDialog();
        mLauncher.showAllApps(false);

        // newIntent delivers the home intent to the running activity instead of starting a new
        // one.
        mController.newIntent(LauncherHost.homeIntent());

        assertFalse(add.isShowing());
        assertFalse(LauncherHost.views(mLauncher).getAllApps().isOpened());
        assertEquals(View.VISIBLE, mWorkspace.getVisibility());
        // Home goes back to the default screen 2 from screen 4.
        assertEquals(2, mWorkspace.getCurrentScreen());

        mWorkspace.setCurrentScreen(0);
        mLauncher.showPreviews();
        assertEquals(2, mWorkspace.getCurrentScreen());
        assertFalse(LauncherHost.views(mLauncher).isPreviewShowing());
    }

    @Test
    public void backOnTheDesktopTogglesThePreviewWhoseThumbnailsShowTheirScreen() {
        start();
        PreviewSelector preview = (PreviewSelector) mLauncher.findViewById(R.id.preview_selector);

        pressBack();
        assertTrue(preview.isShowing());
        // With five screens the fifth thumbnail shows, the sixth is hidden and the bottom row is
        // gone.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.screen5).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.screen6).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.preview_select_row_bottom).getVisibility());
        pressBack();
        assertFalse(preview.isShowing());

        // The preview action opens the same preview that back does.
        new ActionPreview().executeAction();
        assertTrue(preview.isShowing());
        // A layout pass first gives the thumbnail its bounds so that the tap lands on it.
        LauncherHost.layout(mLauncher);
        LauncherHost.tap(mLauncher, preview.findViewById(R.id.screen4));
        // Thumbnail ids count from one, so screen4 selects screen index 3.
        assertEquals(3, mWorkspace.getCurrentScreen());
        assertFalse(preview.isShowing());
    }

    private static void choose(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the list item at the given position in the newest dialog, passing the position as
        // the id too and no view.
        dialog.getListView().performItemClick(null, position, position);
    }

    @Test
    public void savedDesktopSettingsRestartTheLauncherWithThatManyScreens() {
        start();
        // The settings activity is built on its own, so the launcher stays running and its
        // finishing can be checked.
        DialogDesktopSettings settings = Robolectric.buildActivity(DialogDesktopSettings.class).setup().get();
        settings.findViewById(R.id.set_screens_number).performClick();
        // Position 2 in the screen-count list gives the three screens checked below; position 1 in
        // the default list gives screen index 1.
        choose(2);
        settings.findViewById(R.id.set_default_screen).performClick();
        choose(1);
        settings.findViewById(R.id.btn_save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the delayed restart run before the launcher's state is checked.
        LauncherHost.idle(600);

        assertTrue(mLauncher.isFinishing());
        // The restart intent is taken from the settings activity, which started it.
        Intent restart = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), restart.getComponent().getClassName());
        // The old launcher is torn down before the restarted one is built from that intent.
        mController.pause().stop().destroy();
        Launcher restarted = Robolectric.buildActivity(Launcher.class, restart).setup().get();
        assertEquals(3, LauncherHost.workspace(restarted).getChildCount());
        assertEquals(1, LauncherHost.workspace(restarted).getCurrentScreen());
    }

    @Test
    public void aWallpaperChangeReloadsItAndMenuWallpaperOpensTheChooser() {
        start();
        Bitmap red = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try {
            // setBitmap declares IOException; wrapping it in an AssertionError makes the test fail
            // on it.
            WallpaperManager.getInstance(mLauncher).setBitmap(red);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The new wallpaper is picked up only once the message loop has run.
        LauncherHost.idle(10);
        assertEquals(640, mWorkspace.mWallpaperWidth);
        assertEquals(Color.RED, LauncherHost.draw(mLauncher).getPixel(160, 300));

        // Menu item 3 is the wallpaper item; its chooser wraps a set-wallpaper intent in
        // EXTRA_INTENT.
        Shadows.shadowOf(mLauncher).clickMenuItem(3);
        Intent chooser = Shadows.shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}

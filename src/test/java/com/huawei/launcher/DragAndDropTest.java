/*
 * Robolectric tests that drive the launcher's drag layer with simulated touches and check the
 * result in three places: the desktop views and their cell layout params, the item model behind
 * getItemFacade(), and the favorites rows in the content provider. Each test stores its rows first
 * and only then calls start(), so the launcher finds them when it starts; the default desktop
 * screen is 2. Coordinates follow cells 80 pixels wide and 100 high below an 8-pixel top offset,
 * so cell (0, 0) is centred at (40, 58).
 */
package com.huawei.launcher;

import static com.huawei.launcher.LauncherHost.app;
import static com.huawei.launcher.LauncherHost.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import stubs.InstalledApps;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragAndDropTest {
    /**
     * Set by start() and null until then, so every helper that reads it must run after start().
     */
    private Launcher mLauncher;
    private Workspace mWorkspace;

    private void start() {
        mLauncher = LauncherHost.start().get();
        mWorkspace = LauncherHost.workspace(mLauncher);
    }

    private View viewOf(int id) {
        // Goes through the model: once an item is gone from the facade this yields null, which
        // tests use to show the item has left the desktop.
        return mWorkspace.getViewForTag(mLauncher.getItemFacade().getItem(id));
    }

    /** Waits for the stored row's column, which the launcher writes on a worker thread. */
    private void waitForStored(final int id, final String column, final int value) {
        // Polls the provider until the row exists and the column holds the value; moveToFirst is
        // false while the row is missing, so a missing row keeps the wait going rather than
        // failing it.
        LauncherHost.waitUntil(() -> {
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(LauncherSettings.Favorites.getContentUri(id, false), null, null, null, null);
            boolean stored = c.moveToFirst() && c.getInt(c.getColumnIndexOrThrow(column)) == value;
            c.close();
            return stored;
        });
    }

    private boolean isStored(int id) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
            .query(LauncherSettings.Favorites.getContentUri(id, false), null, null, null, null);
        // A deleted row gives an empty cursor, so this is false.
        boolean stored = c.getCount() > 0;
        c.close();
        return stored;
    }

    private float[] pressOn(View view) {
        // The view's centre is returned so callers can use it as the start point of the drag.
        float[] at = LauncherHost.center(view);
        LauncherHost.pressLong(mLauncher, at[0], at[1]);
        return at;
    }

    @Test
    public void anIconDroppedOnAFreeCellMovesThereButAnOccupiedCellPutsItBack() {
        int mail = LauncherHost.storeFavorite(at(app("com.example.mail", "Mail"), 2, 0, 0));
        int camera = LauncherHost.storeFavorite(at(app("com.example.camera", "Camera"), 2, 3, 3));
        start();

        float[] from = pressOn(viewOf(mail));
        // The long press alone must start the drag, before any move.
        assertTrue(LauncherHost.views(mLauncher).getDragLayer().isDragging());
        // Two cells right and two down.
        LauncherHost.dragTo(mLauncher, from[0], from[1], from[0] + 160, from[1] + 200);

        // Mail started centred at (40, 58); the drop at (200, 258) gives column 200 / 80 = 2 and
        // row (258 - 8) / 100 = 2, so the params and the stored row both say (2, 2).
        CellLayout.LayoutParams cell = (CellLayout.LayoutParams) viewOf(mail).getLayoutParams();
        assertEquals(2, cell.cellX);
        assertEquals(2, cell.cellY);
        assertEquals(View.VISIBLE, viewOf(mail).getVisibility());
        // The row is written off the UI thread, hence the polling.
        waitForStored(mail, "cellX", 2);
        waitForStored(mail, "cellY", 2);

        from = pressOn(viewOf(mail));
        // Camera was stored at (3, 3), so this target cell is taken and the drop must not land.
        float[] occupied = LauncherHost.center(viewOf(camera));
        LauncherHost.dragTo(mLauncher, from[0], from[1], occupied[0], occupied[1]);
        cell = (CellLayout.LayoutParams) viewOf(mail).getLayoutParams();
        assertEquals(2, cell.cellX);
        assertEquals(View.VISIBLE, viewOf(mail).getVisibility());
        // The model keeps the old cell as well, not just the view.
        assertEquals(2, mLauncher.getItemFacade().getItem(mail).mDimensions.mCellX);
    }

    @Test
    public void holdingTheDragAtTheScreenEdgeMovesTheItemToTheNextScreen() {
        int mail = LauncherHost.storeFavorite(at(app("com.example.mail", "Mail"), 2, 0, 0));
        start();

        float[] from = pressOn(viewOf(mail));
        // A short move comes before the jump to the right edge.
        LauncherHost.touch(mLauncher, MotionEvent.ACTION_MOVE, from[0] + 40, from[1]);
        LauncherHost.touch(mLauncher, MotionEvent.ACTION_MOVE, LauncherHost.WIDTH - 5, from[1]);
        // Holding near the edge for 700 ms moves the workspace from screen 2 to screen 3; the drop
        // then happens at the original spot on the new screen.
        LauncherHost.idle(700);
        LauncherHost.dragTo(mLauncher, LauncherHost.WIDTH - 5, from[1], from[0], from[1]);

        assertEquals(3, mWorkspace.getCurrentScreen());
        assertEquals(3, mWorkspace.getScreenForView(viewOf(mail)));
        waitForStored(mail, "screen", 3);
    }

    /**
     * Folders are stored like any other favorite, here on screen 2 at (cellX, 0).
     */
    private int storeFolder(int cellX) {
        UserFolderInfo folder = new UserFolderInfo();
        folder.mTitle = "Work";
        return LauncherHost.storeFavorite(at(folder, 2, cellX, 0));
    }

    /** Opens the drawer, long-presses the app there and drops it at (x, y). */
    private ApplicationInfo dragFromDrawer(String title, float x, float y) {
        // The centre toolbar button opens the drawer.
        LauncherHost.tap(mLauncher, mLauncher.findViewById(R.id.toolfroyo_center));
        AllApps drawer = LauncherHost.views(mLauncher).getAllApps();
        final GridView page = (GridView) drawer.getChildAt(0);
        // The page's count is polled until the app list has arrived, then layout gives its
        // children positions.
        LauncherHost.waitUntil(() -> page.getCount() > 0);
        LauncherHost.layout(mLauncher);
        int position = 0;
        // Matches by adapter position; pressing getChildAt(position) below relies on the page
        // being unscrolled, so child and adapter indices agree.
        while (!title.equals(((ApplicationInfo) page.getItemAtPosition(position)).mTitle)) {
            position++;
        }
        ApplicationInfo inDrawer = (ApplicationInfo) page.getItemAtPosition(position);
        float[] from = pressOn(page.getChildAt(position));
        // The long press closes the drawer, so the drop at (x, y) lands on whatever lies beneath
        // it.
        assertFalse(drawer.isOpened());
        LauncherHost.dragTo(mLauncher, from[0], from[1], x, y);
        return inDrawer;
    }

    @Test
    public void anAppDroppedOnAFolderIconOrAnOpenFolderIsFiledInIt() {
        InstalledApps.install("com.example.camera", "Camera");
        int mail = LauncherHost.storeFavorite(at(app("com.example.mail", "Mail"), 2, 0, 0));
        int folder = storeFolder(2);
        start();

        float[] from = pressOn(viewOf(mail));
        float[] icon = LauncherHost.center(viewOf(folder));
        LauncherHost.dragTo(mLauncher, from[0], from[1], icon[0], icon[1]);
        // Dropping on the folder icon removes Mail's desktop view.
        assertNull(viewOf(mail));
        // A filed item has the folder container and keeps the folder's id in its screen column.
        waitForStored(mail, "container", LauncherSettings.Favorites.CONTAINER_FOLDER);
        waitForStored(mail, "screen", folder);

        LauncherHost.tap(mLauncher, viewOf(folder));
        final Folder open = mWorkspace.getOpenFolder();
        // The folder's adapter fills asynchronously; its one entry is Mail.
        LauncherHost.waitUntil(() -> open.mContent.getAdapter() != null && open.mContent.getAdapter().getCount() == 1);
        // (160, 300) lies over the open folder, so Camera becomes its second entry.
        dragFromDrawer("Camera", 160, 300);
        LauncherHost.waitUntil(() -> open.mContent.getAdapter().getCount() == 2);
    }

    @Test
    public void anItemDraggedOutOfAnOpenFolderBecomesADesktopItemInTheDropCell() {
        int folder = storeFolder(0);
        ApplicationInfo mail = app("com.example.mail", "Mail");
        // Stored directly inside the folder, so Mail has no desktop view at start.
        mail.mContainer = LauncherSettings.Favorites.CONTAINER_FOLDER;
        mail.mScreen = folder;
        int id = LauncherHost.storeFavorite(mail);
        start();
        LauncherHost.tap(mLauncher, viewOf(folder));
        final Folder open = mWorkspace.getOpenFolder();
        LauncherHost.waitUntil(() -> open.mContent.getAdapter() != null && open.mContent.getAdapter().getCount() == 1);
        LauncherHost.layout(mLauncher);

        // Pressing the folder's entry closes the folder and begins the drag.
        float[] from = pressOn(open.mContent.getChildAt(0));
        assertNull(mWorkspace.getOpenFolder());
        // Cell (3, 2): 3 x 80 + 40 across, 8 + 2 x 100 + 50 down.
        LauncherHost.dragTo(mLauncher, from[0], from[1], 280, 258);

        CellLayout.LayoutParams cell = (CellLayout.LayoutParams) viewOf(id).getLayoutParams();
        assertEquals(3, cell.cellX);
        assertEquals(2, cell.cellY);
        waitForStored(id, "container", LauncherSettings.Favorites.CONTAINER_DESKTOP);
        waitForStored(id, "cellX", 3);
    }

    @Test
    public void anAppDraggedFromTheDrawerIsStoredAsANewDesktopItem() {
        InstalledApps.install("com.example.mail", "Mail");
        start();

        // (120, 158) is column 120 / 80 = 1 and row (158 - 8) / 100 = 1 on the current screen 2.
        ApplicationInfo inDrawer = dragFromDrawer("Mail", 120, 158);

        // The drawer drop is the only stored item, so the map's first value is it.
        ItemInfo stored = mLauncher.getItemFacade().getItems().values().iterator().next();
        assertEquals("Mail", stored.mTitle);
        // A separate object is stored; the drawer's own entry stays in the app menu container.
        assertNotSame(inDrawer, stored);
        assertEquals(LauncherSettings.Favorites.CONTAINER_DESKTOP, stored.mContainer);
        assertTrue(isStored(stored.mId));
        assertEquals(2, mWorkspace.getScreenForView(mWorkspace.getViewForTag(stored)));
        assertEquals(LauncherSettings.Favorites.CONTAINER_APPMENU, inDrawer.mContainer);
    }

    private static int centreColor(ToolbarButton button) {
        Bitmap bitmap = ((BitmapDrawable) button.getDrawable()).getBitmap();
        // Samples the middle column 4 pixels below the top of the button's picture.
        return bitmap.getPixel(bitmap.getWidth() / 2, 4);
    }

    @Test
    public void droppingOnTheFroyoCentreButtonDeletesTheItem() {
        int mail = LauncherHost.storeFavorite(at(app("com.example.mail", "Mail"), 2, 0, 0));
        start();
        ToolbarButton centre = (ToolbarButton) mLauncher.findViewById(R.id.toolfroyo_center);

        float[] from = pressOn(viewOf(mail));
        // During a drag the side buttons hide and the centre button's picture changes to the
        // colour checked here.
        assertEquals(View.INVISIBLE, mLauncher.findViewById(R.id.toolfroyo_left).getVisibility());
        assertEquals(View.INVISIBLE, mLauncher.findViewById(R.id.toolfroyo_right).getVisibility());
        assertEquals(Color.parseColor("#c62828"), centreColor(centre));
        float[] target = LauncherHost.center(centre);
        LauncherHost.dragTo(mLauncher, from[0], from[1], target[0], target[1]);

        // Deletion reaches view, model and row; after the drop the side buttons show again.
        assertNull(viewOf(mail));
        assertNull(mLauncher.getItemFacade().getItem(mail));
        assertFalse(isStored(mail));
        assertEquals(View.VISIBLE, mLauncher.findViewById(R.id.toolfroyo_left).getVisibility());
    }

    @Test
    public void withGhostEnabledTheDropAreaIsDrawnUnderTheDraggedItem() {
        int mail = LauncherHost.storeFavorite(at(app("com.example.mail", "Mail"), 2, 0, 0));
        start();
        float[] from = pressOn(viewOf(mail));
        // The item is over cell (2, 2), whose area is (160, 218) to (240, 318); the item's
        // picture covers down to 308.
        LauncherHost.touch(mLauncher, MotionEvent.ACTION_MOVE, from[0] + 160, from[1] + 200);
        // Pixel (200, 314) lies inside the drop area but below the dragged picture, so only a
        // drawn drop area can change it.
        int plain = LauncherHost.draw(mLauncher).getPixel(200, 314);
        DesktopSettings.GHOST_ENABLED = true;
        // One pixel further keeps the item over cell (2, 2) while a new move redraws with the flag
        // set.
        LauncherHost.touch(mLauncher, MotionEvent.ACTION_MOVE, from[0] + 161, from[1] + 200);
        int ghost = LauncherHost.draw(mLauncher).getPixel(200, 314);
        // Releasing ends the drag.
        LauncherHost.touch(mLauncher, MotionEvent.ACTION_UP, from[0] + 161, from[1] + 200);

        assertNotEquals(plain, ghost);
        assertTrue(Color.green(ghost) > Color.green(plain));
    }

    @Test
    public void aLongPressReleasedInPlaceOpensTheItemMenuUnlessTheDesktopIsLocked() {
        int mail = LauncherHost.storeFavorite(at(app("com.example.mail", "Mail"), 2, 0, 0));
        start();

        // With the desktop locked the long press starts no drag; the release at (40, 58) is the
        // centre of Mail's cell.
        mWorkspace.lock();
        pressOn(viewOf(mail));
        assertFalse(LauncherHost.views(mLauncher).getDragLayer().isDragging());
        LauncherHost.touch(mLauncher, MotionEvent.ACTION_UP, 40, 58);
        mWorkspace.unlock();

        float[] at = pressOn(viewOf(mail));
        // Unlocked and released where pressed, the press starts DialogContext for the item,
        // records it as the context item and shows its view again.
        LauncherHost.touch(mLauncher, MotionEvent.ACTION_UP, at[0], at[1]);

        assertEquals(DialogContext.class.getName(),
                Shadows.shadowOf(mLauncher).getNextStartedActivity().getComponent().getClassName());
        assertSame(mLauncher.getItemFacade().getItem(mail), LauncherApplication.getInstance().getContextItem());
        assertEquals(View.VISIBLE, viewOf(mail).getVisibility());
    }
}

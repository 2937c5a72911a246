/*
 * Checks a cold start: favorites stored before launch (an app and a folder on screen 2, a web
 * shortcut on screen 3) come up as the right views on the right screens. The froyo bar is the only
 * visible bar, the drawer is hidden and installed apps are listed. The items are looked up by ids
 * 1 to 3, matching the order in which the three favorites were stored.
 */
package com.huawei.launcher;

import static com.huawei.launcher.LauncherHost.app;
import static com.huawei.launcher.LauncherHost.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubs.InstalledApps;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void homeShowsStoredItemsTheFroyoBarAndInstalledApps() {
        InstalledApps.install("com.example.mail", "Mail");
        InstalledApps.install("com.example.camera", "Camera");
        // The second argument of at is the screen, as the assertions on screens 2 and 3 below
        // confirm.
        LauncherHost.storeFavorite(at(app("com.example.mail", "Mail"), 2, 0, 0));
        UserFolderInfo folder = new UserFolderInfo();
        folder.mTitle = "Games";
        LauncherHost.storeFavorite(at(folder, 2, 1, 0));
        ApplicationInfo shortcut = new ApplicationInfo();
        // A shortcut carries its own view intent instead of pointing at an installed app.
        shortcut.mItemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
        shortcut.mTitle = "News";
        shortcut.mLaunchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example"));
        LauncherHost.storeFavorite(at(shortcut, 3, 2, 1));

        Launcher launcher = LauncherHost.start().get();

        ViewController views = LauncherHost.views(launcher);
        Workspace workspace = views.getWorkspace();
        assertEquals(5, workspace.getChildCount());
        assertEquals(2, workspace.getCurrentScreen());
        View mail = workspace.getViewForTag(launcher.getItemFacade().getItem(1));
        assertTrue(mail instanceof ApplicationIcon);
        assertEquals(2, workspace.getScreenForView(mail));
        // A stored folder is shown as a FolderIcon.
        assertTrue(workspace.getViewForTag(launcher.getItemFacade().getItem(2)) instanceof FolderIcon);
        View news = workspace.getViewForTag(launcher.getItemFacade().getItem(3));
        assertEquals(3, workspace.getScreenForView(news));

        assertEquals(View.VISIBLE, views.getToolFroyo().getVisibility());
        assertEquals(View.GONE, views.getToolbar().getVisibility());
        assertEquals(View.GONE, views.getToolstrip().getVisibility());
        // The drawer stays gone until it is opened.
        assertEquals(View.GONE, views.getAllApps().getVisibility());

        ArrayList<String> titles = new ArrayList<String>();
        for (ApplicationInfo app : launcher.getApplicationFacade().getApplications()) {
            titles.add(app.mTitle);
        }
        // The list of titles is the failure message, so a missing app shows what was loaded.
        assertTrue(titles.toString(), titles.contains("Mail") && titles.contains("Camera"));
    }
}

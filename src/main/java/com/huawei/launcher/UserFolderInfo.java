/*
 * Marks a folder info as the user-folder item type and creates its desktop icon: a FolderIcon
 * inflated from the folder_icon layout, tagged with this info, whose clicks and long clicks go to
 * the active launcher.
 */
package com.huawei.launcher;

import android.view.View;
import android.view.ViewGroup;

/**
 * A folder the user created on the desktop (item type 2). Its items are stored with container 3
 * and the folder's id as their screen.
 */
public class UserFolderInfo extends FolderInfo {

    public UserFolderInfo() {
        // Set in the constructor, so every instance carries this type from the start.
        mItemType = LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER;
    }

    /**
     * The icon is inflated against the current screen without being attached; the caller adds it.
     */
    @Override
    public View createDefaultView() {
        Launcher launcher = Launcher.getActiveInstance();
        Workspace workspace = ((ViewController) launcher.getController(Controller.VIEW_CONTROLLER)).getWorkspace();
        FolderIcon folderIcon = (FolderIcon) launcher.getLayoutInflater().inflate(R.layout.folder_icon,
                (ViewGroup) workspace.getChildAt(workspace.getCurrentScreen()), false);
        folderIcon.setTag(this);
        folderIcon.setOnClickListener(launcher);
        folderIcon.setOnLongClickListener(launcher);
        return folderIcon;
    }
}

/*
 * An icon for one folder that also accepts application drops. setTag takes the FolderInfo, shows
 * its title and loads the open and closed folder drawables from the selected theme;
 * onLoadDrawables reloads them. While a drag hovers over the icon the open drawable is shown, and
 * the closed one returns on exit. A dropped ApplicationInfo is assigned to the folder and saved
 * through the item facade.
 */
package com.huawei.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

public class FolderIcon extends BubbleTextView implements DropTarget {
    private FolderInfo mFolder;

    /**
     * Shown while a drag is over the icon; mCloseIcon is the resting image.
     */
    private Drawable mOpenIcon;
    private Drawable mCloseIcon;

    public FolderIcon(Context context) {
        super(context);
    }

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onLoadDrawables() {
        super.onLoadDrawables();

        Log.d("Launcher", "Reloading folder drawables");
        // Any exception while reading the theme drawables is swallowed, so the thumbnail keeps
        // whatever drawable it already had.
        try {
            Theme appTheme = ThemeHandler.SELECTED_THEME;
            Context context = getContext();
            mOpenIcon = appTheme.
                getDrawable(appTheme.mIcons.Icon_FolderOpen.DrawableNormal, context);
            mCloseIcon = appTheme.
                getDrawable(appTheme.mIcons.Icon_Folder.DrawableNormal, context);
            setThumbnail(mCloseIcon);
            invalidate();
        } catch (Exception e) {
        }
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);

        // The tag must be a non-null FolderInfo: another type fails the cast, and null fails at
        // mFolder.mTitle.
        mFolder = (FolderInfo) tag;
        Theme appTheme = ThemeHandler.SELECTED_THEME;
        Context context = getContext();
        mOpenIcon = appTheme.
            getDrawable(appTheme.mIcons.Icon_FolderOpen.DrawableNormal, context);
        mCloseIcon = appTheme.
            getDrawable(appTheme.mIcons.Icon_Folder.DrawableNormal, context);

        setText(mFolder.mTitle);

        setThumbnail(mCloseIcon);
    }

    @Override
    public boolean acceptDrop(final DragSource source, final int x, final int y, final int xOffset, final int yOffset, final Object dragInfo) {
        return dragInfo instanceof ApplicationInfo;
    }

    @Override
    public void onDragEnter(final DragSource source, final int x, final int y, final int xOffset, final int yOffset, final Object dragInfo) {
        // Swapping to the open image signals that a drop here would land in the folder.
        setThumbnail(mOpenIcon);
    }

    @Override
    public void onDragExit(final DragSource source, final int x, final int y, final int xOffset, final int yOffset, final Object dragInfo) {
        setThumbnail(mCloseIcon);
    }

    @Override
    public void onDragOver(final DragSource source, final int x, final int y, final int xOffset, final int yOffset, final Object dragInfo) {
    }

    @Override
    public void onDrop(final DragSource source, final int x, final int y, final int xOffset, final int yOffset, final Object dragInfo) {
        ApplicationInfo app = (ApplicationInfo) dragInfo;
        // The folder comes from the tag set through setTag, not from mFolder directly.
        FolderInfo folderInfo = (FolderInfo) getTag();

        app.mContainer = LauncherSettings.Favorites.CONTAINER_FOLDER;
        // As in Folder.onDrop, mScreen carries the folder's id for items stored in a folder.
        app.mScreen = folderInfo.mId;
        // An mId of 0 leads to insertItem; any other id to updateItem.
        if(app.mId == 0) {
            Launcher.getActiveInstance().getItemFacade().insertItem(app);
        } else { 
            Launcher.getActiveInstance().getItemFacade().updateItem(app);
        }
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y,
            int xOffset, int yOffset, Object dragInfo, Rect recycle) {
        return null;
    }
}

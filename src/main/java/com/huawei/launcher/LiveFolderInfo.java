package com.huawei.launcher;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

/**
 * A workspace item of type 3. It persists a content URI, a display mode and a launch intent
 * alongside the base folder fields.
 */
public class LiveFolderInfo extends FolderInfo {
    public Integer mDisplayMode;
    public Intent mLaunchIntent = new Intent();
    public Uri mUri;

    /**
     * The icon is inflated against the current screen without being attached; the caller adds it.
     * The tag links the view back to this info.
     */
    public View createDefaultView() {
        Launcher launcher = Launcher.getActiveInstance();
        Workspace workspace = ((ViewController) launcher.getController(Controller.VIEW_CONTROLLER)).getWorkspace();
        loadIcon();
        LiveFolderIcon folderIcon = (LiveFolderIcon) launcher.getLayoutInflater().inflate(R.layout.live_folder_icon, (ViewGroup) workspace.getChildAt(workspace.getCurrentScreen()), false);
        folderIcon.setTag(this);
        folderIcon.setOnClickListener(launcher);
        folderIcon.setOnLongClickListener(launcher);
        return folderIcon;
    }

    /**
     * An icon is resolved only while no bitmap is cached. Resource icons are looked up by resource
     * name in their own package, and any failure leaves the bitmap null for the theme fallback.
     */
    public void loadIcon() {
        if (this.mIcon.mBitmap == null) {
            try {
                if (this.mIcon.mType == LauncherSettings.Favorites.ICON_TYPE_RESOURCE) {
                    Resources res = LauncherApplication.getInstance().getPackageManager().getResourcesForApplication(this.mIcon.mPackage);
                    int id = res.getIdentifier(this.mIcon.mResource, null, null);
                    Drawable icon = res.getDrawable(id);
                    if (icon != null) {
                        this.mIcon.mBitmap = new ThumbnailDrawable(Utilities.createAllAppsBitmap(icon), this.mIcon.mResource);
                    }
                }
            } catch (Exception e) {
            }
        }
        // Fall back to the theme's live folder icon
        if (this.mIcon.mBitmap == null) {
            this.mIcon.mBitmap = ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.mIcons.Icon_FolderLive.DrawableNormal, LauncherApplication.getInstance());
        }
    }

    /**
     * The intent, displayMode and uri columns must exist, or getColumnIndexOrThrow throws. A null
     * intent means the folder has no base intent. If the intent fails to parse, the previous intent
     * is kept.
     */
    public void fromCursor(Cursor cursor) {
        super.fromCursor(cursor);
        String intentUri = cursor.getString(cursor.getColumnIndexOrThrow("intent"));
        if (intentUri == null) {
            this.mLaunchIntent = null;
        } else if (!intentUri.equals("")) {
            try {
                this.mLaunchIntent = Intent.getIntent(intentUri);
            } catch (Exception e) {
            }
        }
        this.mDisplayMode = Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("displayMode")));
        this.mUri = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("uri")));
    }

    /**
     * Null fields are left out of the values, and any put that throws is skipped.
     */
    public void toContentValues(ContentValues values) {
        super.toContentValues(values);
        if (this.mUri != null) {
            try {
                values.put("uri", this.mUri.toString());
            } catch (Exception e) {
            }
        }
        if (this.mDisplayMode != null) {
            try {
                values.put("displayMode", this.mDisplayMode);
            } catch (Exception e) {
            }
        }
        if (this.mLaunchIntent != null) {
            try {
                values.put("intent", this.mLaunchIntent.toURI());
            } catch (Exception e) {
            }
        }
    }

    public LiveFolderInfo() {
        this.mItemType = LauncherSettings.Favorites.ITEM_TYPE_LIVE_FOLDER;
    }
}

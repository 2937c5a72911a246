/*
 * Activity that shows a themed context menu for the context item held by the application object.
 * onCreate styles the title and content from the selected theme, then wires up or hides each
 * button according to the item's id, container and type. Each listener starts its follow-up
 * activity, if it has one, and then finishes this one, so the menu closes as the next dialog
 * opens.
 */
package com.huawei.launcher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

public class DialogContext extends Activity {

    private Button mButtonClose;
    private Button mButtonProperties;
    private Button mButtonSort;
    private Button mButtonSortParent;
    private Button mButtonUninstall;
    /**
     * Starts empty, so the uninstall check below hides the button for items that yield no package
     * name.
     */
    private String mPackageName = "";
    private ItemInfo mContextItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The item comes from the application rather than from the intent, so it must be set there
        // before this activity starts; onCreate dereferences it.
        mContextItem = LauncherApplication.getInstance().getContextItem();

        setContentView(R.layout.dialog_context);

        Button dialogTitle = findViewById(R.id.dialog_title);

        final Theme theme = ThemeHandler.SELECTED_THEME;

        Drawable drawable = theme.getDrawable(theme.mGlobal.Folder.FolderTitle.DrawableNormal, this);
        dialogTitle.setBackgroundDrawable(drawable);

        int color = theme.getColor(theme.mGlobal.Folder.FolderTitle.ColorNormal, this);
        dialogTitle.setTextColor(color);

        LinearLayout dialogContent = findViewById(R.id.dialog_content);

        drawable = theme.getDrawable(theme.mGlobal.Folder.FolderContent.DrawableNormal, this, false);
        dialogContent.setBackgroundDrawable(drawable);

        // btn_close
        mButtonClose = findViewById(R.id.btn_close);
        mButtonClose.setOnClickListener(new CloseClickListener());

        // btn_properties
        mButtonProperties = findViewById(R.id.btn_properties);
        // Items whose mId is 0 get no properties button.
        if (mContextItem.mId != 0) {
            mButtonProperties.setOnClickListener(new PropertiesClickListener());
        } else {
            mButtonProperties.setVisibility(View.GONE);
        }

        // btn_sort_parent
        mButtonSortParent = findViewById(R.id.btn_sort_parent);
        // Parent sort is offered only for items with a non-zero mId that are not on the desktop.
        if (mContextItem.mContainer == LauncherSettings.Favorites.CONTAINER_DESKTOP || mContextItem.mId == 0) {
            mButtonSortParent.setVisibility(View.GONE);
        } else {
            mButtonSortParent.setOnClickListener(new SortParentClickListener());
        }

        // btn_sort
        mButtonSort = findViewById(R.id.btn_sort);
        if (mContextItem instanceof UserFolderInfo) {
            mButtonSort.setVisibility(View.GONE);
        } else {
            mButtonSort.setVisibility(View.GONE);
        }

        // btn_uninstall
        mButtonUninstall = findViewById(R.id.btn_uninstall);
        // Only applications and app widgets offer uninstall. The package name is read from
        // whichever of the two types the item is, and the button is hidden when that name is
        // empty.
        if (mContextItem instanceof ApplicationInfo || mContextItem instanceof AppWidgetInfo) {
            if (mContextItem instanceof ApplicationInfo) {
                mPackageName = ((ApplicationInfo) mContextItem).mPackageName;
            }
            if (mContextItem instanceof AppWidgetInfo) {
                mPackageName = ((AppWidgetInfo) mContextItem).mPackageName;
            }
            if (mPackageName.length() > 0) {
                mButtonUninstall.setOnClickListener(new UninstallClickListener());
            } else {
                mButtonUninstall.setVisibility(View.GONE);
            }
        } else {
            mButtonUninstall.setVisibility(View.GONE);
        }
    }

    private class CloseClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private class PropertiesClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), DialogProperties.class);
            startActivity(intent);
            finish();
        }
    }

    private class SortParentClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), DialogSort.class);
            // DialogSort receives extra_type "parent" here, while SortClickListener sends "item".
            intent.putExtra("extra_type", "parent");
            startActivity(intent);
            finish();
        }
    }

    @SuppressWarnings("unused")
    private class SortClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), DialogSort.class);
            intent.putExtra("extra_type", "item");
            startActivity(intent);
            finish();
        }
    }

    private class UninstallClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Builds a package:name URI; ACTION_DELETE with it asks the system to uninstall that
            // package, and then the menu finishes.
            Uri packageURI = Uri.fromParts("package", mPackageName, null);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            startActivity(uninstallIntent);
            finish();
        }
    }
}

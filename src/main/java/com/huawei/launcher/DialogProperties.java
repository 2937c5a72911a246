/*
 * Lets the user edit the title and icon of the item that the application holds as its context
 * item. onCreate reads that item and shows the title editor only for an ApplicationInfo or
 * FolderInfo, and the icon editor only for an ApplicationInfo. The two icon buttons start
 * activities for a result, and onActivityResult turns the returned gallery image or icon-pack
 * resource into a ThumbnailDrawable that is kept in mIcon and previewed. Save copies the title and
 * mIcon into the item and shows a progress dialog; 500 ms later a runnable updates the items data
 * source, notifies its listeners and closes the activity.
 */
package com.huawei.launcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DialogProperties extends Activity {

    private EditText mTitle;
    private Button mButtonClose;
    private Button mButtonIconPackPicker;
    private Button mButtonIconPicker;
    private Button mButtonSave;
    private ImageView mImageViewPropertiesIcon;
    private ThumbnailDrawable mIcon;

    private ItemInfo mContextItem;
    private LinearLayout mGroupEditTitle;
    private LinearLayout mGroupEditIcon;
    private ProgressDialog mProgressDialog = null;

    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell which picker
     * answered.
     */
    static final int REQUEST_GET_ICON = 1;
    static final int REQUEST_GET_ICON_ICONPACK = 2;

    /**
     * Results are handled only on RESULT_OK. Any exception inside either branch is caught and
     * dropped, which leaves mIcon and the preview as they were.
     */
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

        case REQUEST_GET_ICON:
            if (resultCode == RESULT_OK) {
                try {
                    Uri selectedImage = data.getData();
                    // The picked content URI is resolved to a file path through the MediaStore
                    // DATA column, read from the first row of the query.
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };

                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);

                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String filePath = cursor.getString(columnIndex);

                    cursor.close();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels,
                    // so the sample size can be chosen before the real decode.
                    options.inJustDecodeBounds = true;

                    BitmapFactory.decodeFile(filePath, options);
                    // The longer side is divided by THUMBNAIL_SIZE with integer division. For a
                    // 1200 by 800 image the width is used, and inSampleSize becomes 1200 /
                    // THUMBNAIL_SIZE. BitmapFactory treats any result of 1 or less as 1.
                    if (options.outHeight > options.outWidth)
                        options.inSampleSize = options.outHeight
                                / IconHandler.THUMBNAIL_SIZE;
                    else
                        options.inSampleSize = options.outWidth
                                / IconHandler.THUMBNAIL_SIZE;

                    // The flag must be reset, or the second decode would again return no bitmap.
                    options.inJustDecodeBounds = false;

                    Bitmap oriBitmap = BitmapFactory.decodeFile(filePath,
                            options);

                    // The chosen icon only lives in mIcon and the preview here. It reaches the
                    // item only when Save is pressed.
                    Bitmap bitmap = ThumbnailUtil.extractMiniThumb(oriBitmap, 96, 96, true);
                    mIcon = new ThumbnailDrawable(bitmap, "customIcon");
                    mImageViewPropertiesIcon.setImageDrawable(mIcon);
                } catch (Exception e) {

                }
            }
            break;

        case REQUEST_GET_ICON_ICONPACK:
            if (resultCode == RESULT_OK) {
                try {
                    // The icon-pack picker returns the package name under "package" and a drawable
                    // resource id under "icon". The drawable is loaded from that package's
                    // resources.
                    Bundle bundle = data.getExtras();
                    String packageName = bundle.getString("package");
                    int icon = bundle.getInt("icon");

                    if (packageName != null) {
                        PackageManager manager = getPackageManager();
                        Resources resources = manager
                                .getResourcesForApplication(packageName);
                        Drawable iconDrawable = resources.getDrawable(icon);

                        // Only bitmap drawables are taken. Any other drawable type leaves the
                        // current icon unchanged.
                        if (iconDrawable instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) iconDrawable)
                                    .getBitmap();
                            mIcon = new ThumbnailDrawable(bitmap,
                                    "IconPackThumbnail");

                            mImageViewPropertiesIcon.setImageDrawable(mIcon);
                        }
                    }
                } catch (Exception e) {

                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The item is edited in place, so the object stored by the application is the one that
        // gets updated on save.
        mContextItem = LauncherApplication.getInstance().getContextItem();

        setContentView(R.layout.dialog_properties);

        // Notes: used for title
        Button dialogTitle = findViewById(R.id.dialog_title);
        Drawable drawable;

        Theme theme = ThemeHandler.SELECTED_THEME;

        // Set Background (Normal)
        drawable = theme.getDrawable(theme.mGlobal.Folder.FolderTitle.DrawableNormal, this);
        dialogTitle.setBackgroundDrawable(drawable);

        // Set Text Color
        int color = theme.getColor(theme.mGlobal.Folder.FolderTitle.ColorNormal, this);
        dialogTitle.setTextColor(color);

        LinearLayout dialogContent = findViewById(R.id.dialog_content);

        drawable = theme.getDrawable(theme.mGlobal.Folder.FolderContent.DrawableNormal, this, false);
        dialogContent.setBackgroundDrawable(drawable);

        mGroupEditTitle = findViewById(R.id.group_edit_title);

        // mTitle is assigned only for these two types. The save listener repeats the same type
        // test before it reads the title.
        if ((mContextItem instanceof ApplicationInfo)
                || (mContextItem instanceof FolderInfo)) {
            mTitle = findViewById(R.id.txt_title);
            mTitle.setText(mContextItem.mTitle);

        } else {
            mGroupEditTitle.setVisibility(View.GONE);
        }

        mGroupEditIcon = findViewById(R.id.group_edit_icon);

        // The preview view and both picker buttons exist only for applications. That is why an
        // icon result can only arrive when mImageViewPropertiesIcon is set.
        if (mContextItem instanceof ApplicationInfo) {
            mImageViewPropertiesIcon = findViewById(R.id.img_properties_icon);
            mImageViewPropertiesIcon
                    .setImageDrawable(mContextItem.getIcon());

            mButtonIconPackPicker = findViewById(R.id.btn_icon_pack_picker);
            mButtonIconPackPicker
                    .setOnClickListener(new DialogProperties.IconPackPickerClickListener());

            mButtonIconPicker = findViewById(R.id.btn_icon_picker);
            mButtonIconPicker
                    .setOnClickListener(new DialogProperties.IconPickerClickListener());

        } else {
            mGroupEditIcon.setVisibility(View.GONE);
        }

        mButtonClose = findViewById(R.id.btn_close);
        mButtonClose.setOnClickListener(new DialogProperties.CloseClickListener());

        mButtonSave = findViewById(R.id.btn_save);
        mButtonSave.setOnClickListener(new DialogProperties.SaveOnClickListener());
    }

    private class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private class IconPickerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

            startActivityForResult(intent, REQUEST_GET_ICON);
        }
    }

    private class IconPackPickerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getApplicationContext(),
                    DialogIconPicker.class);
            startActivityForResult(intent, REQUEST_GET_ICON_ICONPACK);
        }
    }

    /**
     * Writes the edits into the context item, then defers the data-source update through save().
     */
    private class SaveOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Resources res = getResources();

            String title = res.getString(R.string.progress_dialog_title);
            String msg = res.getString(R.string.progress_dialog_msg);
            mProgressDialog = ProgressDialog
                   .show(DialogProperties.this, title, msg, true);

            if ((mContextItem instanceof ApplicationInfo)
                    || (mContextItem instanceof FolderInfo))
                mContextItem.mTitle = mTitle.getText().toString();

            if (mContextItem instanceof ApplicationInfo) {
                // mIcon stays null unless a picker returned an icon, so the item's existing icon
                // is kept when nothing was chosen.
                if (mIcon != null) {
                    mContextItem.mIcon.mType = LauncherSettings.Favorites.ICON_TYPE_BITMAP;
                    mContextItem.mIcon.mBitmap = mIcon;
                }
            }

            save();
        }
    }

    /**
     * Posts the saving runnable, which updates the item data, to run after a
     * short delay.
     */
    public void save() {
        // The Handler is created on the calling UI thread, so the runnable also runs there, 500 ms
        // later. The progress dialog shown just before stays up until then.
        Handler h = new Handler();

        h.postDelayed(new saveRunnable(), 500);
    }


    /**
     * Pushes the edited item to the items data source, notifies listeners, and then closes both
     * the activity and the progress dialog.
     */
    public class saveRunnable implements Runnable {

        public void run() {
            ResourceHandler itemHandler = LauncherApplication.getInstance().getResourceHandler("ItemHandler");
            ResourceData<?> items = itemHandler.getData(ItemHandler.DATASOURCE_ITEMS);
            items.update(mContextItem, false);
            LauncherApplication.getInstance().getResourceHandler("ItemHandler").notifyListeners();

            // mProgressDialog was set by the save listener before save() posted this runnable, so
            // it is not null here.
            finish();
            mProgressDialog.dismiss();
        }
    }

}

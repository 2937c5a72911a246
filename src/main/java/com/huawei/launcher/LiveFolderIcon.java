/*
 * Shows a live folder on the desktop; setting its tag also sets the label and thumbnail from the
 * LiveFolderInfo.
 */
package com.huawei.launcher;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Desktop icon of a live folder; its tag is the LiveFolderInfo.
 */
public class LiveFolderIcon extends BubbleTextView {

    public LiveFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // Every tag must be a LiveFolderInfo that has an icon.
        LiveFolderInfo info = (LiveFolderInfo) tag;
        setText(info.mTitle);
        setThumbnail(info.mIcon.mBitmap);
    }
}

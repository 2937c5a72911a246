/*
 * A text-and-thumbnail icon view bound to one application item: setTag takes the item and shows
 * its title and icon, and onLoadDrawables re-applies the icon after the base class reloads its
 * drawables.
 */
package com.huawei.launcher;

import android.content.Context;
import android.util.AttributeSet;

public class ApplicationIcon extends BubbleTextView {

    ApplicationInfo mApplication;

    public ApplicationIcon(Context context) {
        super(context);
    }

    public ApplicationIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApplicationIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onLoadDrawables() {
        super.onLoadDrawables();

        if (mApplication != null) {
            setThumbnail(mApplication.getIcon());
        }
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // The tag must be a non-null ApplicationInfo; anything else fails on the cast or on the
        // title read.
        mApplication = ((ApplicationInfo) tag);
        setText(mApplication.mTitle);
        setThumbnail(mApplication.getIcon());
    }

}

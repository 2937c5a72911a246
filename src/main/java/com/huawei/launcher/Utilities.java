/*
 * Renders drawables into square bitmaps of IconHandler.THUMBNAIL_SIZE. createAllAppsBitmap draws
 * the icon to fill the square, and createIconThumbnail wraps that bitmap in a drawable. colorBg
 * first paints the applicationiconbg tile, then paints the icon inset inside it. Each draw borrows
 * the icon's bounds and then restores the copy taken beforehand; the synchronized methods stop two
 * threads from changing one drawable's bounds at the same time.
 */
package com.huawei.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Icon drawing helpers. Drawing changes a drawable's bounds for a moment, so the helpers lock.
 */
public class Utilities {

    /**
     * Draws any drawable into a new THUMBNAIL_SIZE square bitmap.
     */
    public static synchronized Bitmap createAllAppsBitmap(Drawable icon) {
        final int size = IconHandler.THUMBNAIL_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A copy, so the caller's bounds can be restored after setBounds changes them for the
        // draw.
        Rect bounds = icon.copyBounds();
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        icon.setBounds(bounds);
        return bitmap;
    }

    /**
     * The icon scaled to the thumbnail size.
     */
    public static Drawable createIconThumbnail(Drawable icon, Context context) {
        return new BitmapDrawable(context.getResources(), createAllAppsBitmap(icon));
    }

    /**
     * The icon drawn on the drawer's applicationiconbg tile.
     */
    public static synchronized Drawable colorBg(Drawable icon, Context context) {
        final int size = IconHandler.THUMBNAIL_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable tile = context.getResources().getDrawable(R.drawable.applicationiconbg);
        tile.setBounds(0, 0, size, size);
        tile.draw(canvas);
        // The icon is drawn at its full size into a smaller area, inset an eighth on each side.
        int inset = size / 8;
        canvas.translate(inset, inset);
        canvas.scale((size - 2.0f * inset) / size, (size - 2.0f * inset) / size);
        Rect bounds = icon.copyBounds();
        icon.setBounds(0, 0, size, size);
        icon.draw(canvas);
        icon.setBounds(bounds);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}

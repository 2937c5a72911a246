/*
 * Converts a thumbnail's bitmap into PNG bytes held in memory.
 */
package com.huawei.launcher;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class DrawableFunctions {

    /**
     * The thumbnail's bitmap as PNG bytes, the form icons of type 3 are stored in.
     */
    public static byte[] DrawableToByteArray(ThumbnailDrawable drawable) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the in-memory stream needs no
        // closing.
        drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

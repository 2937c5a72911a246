/*
 * A thin wrapper around the platform's ThumbnailUtils that turns a boolean recycle flag into its
 * OPTIONS_RECYCLE_INPUT option.
 */
package com.huawei.launcher;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public class ThumbnailUtil {

    /**
     * Scales the source to cover width x height and crops the centre; with recycle the source is
     * freed.
     */
    public static Bitmap extractMiniThumb(Bitmap source, int width, int height, boolean recycle) {
        // With 0 the source bitmap stays usable by the caller.
        return ThumbnailUtils.extractThumbnail(source, width, height,
                recycle ? ThumbnailUtils.OPTIONS_RECYCLE_INPUT : 0);
    }
}

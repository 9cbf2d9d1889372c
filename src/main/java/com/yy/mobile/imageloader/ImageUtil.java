package com.yy.mobile.imageloader;

import android.graphics.Bitmap;

/** Bitmap measures for the image loader. */
public final class ImageUtil {
    private ImageUtil() {
    }

    /** Bytes the bitmap holds; 0 for none or a recycled one. */
    public static int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        return bitmap.getAllocationByteCount();
    }
}

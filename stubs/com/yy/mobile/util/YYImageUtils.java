// Stand-in for com.yy.mobile.util.YYImageUtils from the maker's "yy" mobile SDK, which no registry
// serves: the EXIF rotation of a photo and whether a file decodes as an image.
package com.yy.mobile.util;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

public final class YYImageUtils {

    private YYImageUtils() {
    }

    /** Clockwise rotation in degrees (0, 90, 180 or 270) stored in the file's EXIF orientation. */
    public static int getRotate(String path) {
        if (path == null) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isImage(java.io.File file) {
        return file != null && isImage(file.getAbsolutePath());
    }

    /** True when the file's header decodes as an image with a size. */
    public static boolean isImage(String path) {
        if (path == null) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}

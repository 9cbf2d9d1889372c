package com.yy.mobile.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yy.mobile.image.ImageConfig;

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

    /**
     * The picture file decoded at the largest power-of-two sample that keeps it at least the
     * configuration's size; with rotate, turned upright by its EXIF orientation. Null when it
     * does not decode.
     */
    public static Bitmap decodeSampledBitmapFile(String path, ImageConfig config, boolean rotate) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int reqWidth = config.getImagePrecision().getWidth();
        int reqHeight = config.getImagePrecision().getHeight();
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int degrees = rotate ? com.yy.mobile.util.YYImageUtils.getRotate(path) : 0;
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

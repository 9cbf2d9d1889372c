package app.venus;

import android.graphics.Bitmap;

/**
 * Turns the engine's raw output images into bitmaps (ARGB_8888), row by row from the top left.
 */
public final class ImageBitmapConverter {

    private ImageBitmapConverter() {
    }

    /** 4 bytes a pixel in the order A, R, G, B. */
    public static Bitmap argb32ToBitmap(byte[] data, int width, int height) {
        int[] pixels = new int[checkSize(data, width, height, 4)];
        for (int i = 0; i < pixels.length; i++) {
            int p = i * 4;
            pixels[i] = (data[p] & 0xFF) << 24 | (data[p + 1] & 0xFF) << 16 | (data[p + 2] & 0xFF) << 8 | (data[p + 3] & 0xFF);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** 3 bytes a pixel in the order R, G, B; every pixel opaque. */
    public static Bitmap rgb24ToBitmap(byte[] data, int width, int height) {
        int[] pixels = new int[checkSize(data, width, height, 3)];
        for (int i = 0; i < pixels.length; i++) {
            int p = i * 3;
            pixels[i] = 0xFF000000 | (data[p] & 0xFF) << 16 | (data[p + 1] & 0xFF) << 8 | (data[p + 2] & 0xFF);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** The pixel count; IllegalArgumentException when the size is empty or data is too short. */
    private static int checkSize(byte[] data, int width, int height, int bytesPerPixel) {
        if (width <= 0 || height <= 0 || data == null || data.length < (long) width * height * bytesPerPixel) {
            throw new IllegalArgumentException("image data does not hold " + width + "x" + height + " pixels");
        }
        return width * height;
    }
}

package app.editor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;

import app.davinci.editor.provider.segment.SegmentLevel;

/**
 * Bitmap helpers shared by the editors: sampled decoding to a target size, solid and blurred
 * backgrounds, mask tinting and the raw RGBA bytes the face and segment engines take.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** Largest power-of-two sample size that keeps both sides at least the requested size. */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** Decodes {@code file} sampled down towards {@code reqWidth} x {@code reqHeight}; null when it can't be read. */
    public static Bitmap decodeFile(File file, int reqWidth, int reqHeight) {
        if (file == null || !file.exists()) {
            return null;
        }
        String path = file.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Same as {@link #decodeFile(File, int, int)}. */
    public static Bitmap decodeBitmap(File file, int reqWidth, int reqHeight) {
        return decodeFile(file, reqWidth, reqHeight);
    }

    /** Decodes the whole file at full size in ARGB_8888. */
    public static Bitmap decodeFile(Context context, String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes the image at {@code uri} (file or content) sampled down towards the requested size. */
    public static Bitmap decodeSampled(Context context, Uri uri, int reqWidth, int reqHeight) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            String path = uri.getPath();
            return path == null ? null : decodeFile(new File(path), reqWidth, reqHeight);
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Decodes the image at {@code uri} sampled towards the screen size. */
    public static Bitmap decodeToScreen(Context context, Uri uri) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return decodeSampled(context, uri, dm.widthPixels, dm.heightPixels);
    }

    /** A {@code width} x {@code height} bitmap filled with {@code color}. */
    public static Bitmap createSolidBitmap(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * A blurred copy of {@code src} at the same size: the image is shrunk by {@code scale}, box-blurred
     * with {@code radius} pixels and stretched back.
     */
    public static Bitmap blurBitmap(Bitmap src, float scale, float radius) {
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, Math.round(radius));
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, w, h, r, true);
        boxBlur(pixels, w, h, r, false);
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Matrix m = new Matrix();
        m.setScale(src.getWidth() / (float) w, src.getHeight() / (float) h);
        canvas.drawBitmap(small, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    private static void boxBlur(int[] px, int w, int h, int r, boolean horizontal) {
        int[] out = new int[px.length];
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, rr = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = horizontal ? px[line * w + k] : px[k * w + line];
                    a += Color.alpha(c);
                    rr += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    n++;
                }
                int idx = horizontal ? line * w + i : i * w + line;
                out[idx] = Color.argb(a / n, rr / n, g / n, b / n);
            }
        }
        System.arraycopy(out, 0, px, 0, px.length);
    }

    /**
     * Tints a mutable mask in place: every pixel the mask keeps (alpha above 0) takes the level's
     * colour at {@code alphaPercent} percent opacity, scaled by how strongly the mask keeps it.
     */
    public static void colorizeMask(Bitmap mask, int alphaPercent, SegmentLevel level) {
        int w = mask.getWidth();
        int h = mask.getHeight();
        int[] pixels = new int[w * h];
        mask.getPixels(pixels, 0, w, 0, 0, w, h);
        int color = level.getColor();
        int percent = Math.max(0, Math.min(100, alphaPercent));
        for (int i = 0; i < pixels.length; i++) {
            int keep = Color.alpha(pixels[i]);
            int alpha = keep * percent / 100;
            pixels[i] = alpha == 0 ? Color.TRANSPARENT
                    : Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }
        mask.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Raw RGBA bytes (4 a pixel, row by row) as the bitmap holds them in memory (ARGB_8888 copy). */
    public static byte[] getBitmapBytes(Bitmap bitmap) {
        Bitmap src = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocate(src.getWidth() * src.getHeight() * 4);
        src.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /** Same bytes as {@link #getBitmapBytes(Bitmap)}. */
    public static byte[] toBytes(Bitmap bitmap) {
        return getBitmapBytes(bitmap);
    }

    /**
     * RGBA bytes built pixel by pixel from the colour values (not premultiplied), 4 a pixel, row by row.
     */
    public static byte[] getBitmapBytesAlt(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] out = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            out[i * 4] = (byte) Color.red(c);
            out[i * 4 + 1] = (byte) Color.green(c);
            out[i * 4 + 2] = (byte) Color.blue(c);
            out[i * 4 + 3] = (byte) Color.alpha(c);
        }
        return out;
    }
}

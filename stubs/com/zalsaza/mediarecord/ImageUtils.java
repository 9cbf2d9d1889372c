// Stand-in for the maker's media SDK image helper (ImageUtils of its video editor), which no registry
// serves: reads an image's format and writes scaled PNG/JPEG copies with android.graphics. Called
// members only.
package com.zalsaza.mediarecord;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public final class ImageUtils {
    private ImageUtils() {
    }

    /** PNG or JPEG (WEBP for WebP files) by the file's content, else by its name; null when unreadable. */
    public static Bitmap.CompressFormat getFormat(String path) {
        if (path == null) return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        String mime = o.outMimeType;
        String p = path.toLowerCase(java.util.Locale.US);
        if ("image/png".equals(mime) || (mime == null && p.endsWith(".png"))) return Bitmap.CompressFormat.PNG;
        if ("image/webp".equals(mime) || (mime == null && p.endsWith(".webp"))) return Bitmap.CompressFormat.WEBP;
        if (mime != null || p.endsWith(".jpg") || p.endsWith(".jpeg")) return Bitmap.CompressFormat.JPEG;
        return null;
    }

    /** Scales so the longer side is at most maxSize (or exactly, when exact), and writes a PNG. */
    public static boolean scaleToPng(String src, String dst, int maxSize, boolean exact) {
        return scale(src, dst, maxSize, exact, Bitmap.CompressFormat.PNG);
    }

    public static boolean scaleToJpg(String src, String dst, int maxSize, boolean exact) {
        return scale(src, dst, maxSize, exact, Bitmap.CompressFormat.JPEG);
    }

    /** Writes src as a PNG of the given width, keeping the aspect ratio. */
    public static boolean convertToPng(String src, String dst, int width) {
        return toWidth(src, dst, width, Bitmap.CompressFormat.PNG);
    }

    public static boolean convertToJpg(String src, String dst, int width) {
        return toWidth(src, dst, width, Bitmap.CompressFormat.JPEG);
    }

    private static boolean scale(String src, String dst, int maxSize, boolean exact, Bitmap.CompressFormat f) {
        Bitmap b = BitmapFactory.decodeFile(src);
        if (b == null || maxSize <= 0) return false;
        int longer = Math.max(b.getWidth(), b.getHeight());
        float r = (exact || longer > maxSize) ? maxSize / (float) longer : 1f;
        return write(b, Math.max(1, Math.round(b.getWidth() * r)), Math.max(1, Math.round(b.getHeight() * r)), dst, f);
    }

    private static boolean toWidth(String src, String dst, int width, Bitmap.CompressFormat f) {
        Bitmap b = BitmapFactory.decodeFile(src);
        if (b == null) return false;
        int w = width > 0 ? width : b.getWidth();
        int h = Math.max(1, Math.round(b.getHeight() * (w / (float) b.getWidth())));
        return write(b, w, h, dst, f);
    }

    private static boolean write(Bitmap b, int w, int h, String dst, Bitmap.CompressFormat f) {
        Bitmap s = (w == b.getWidth() && h == b.getHeight()) ? b : Bitmap.createScaledBitmap(b, w, h, true);
        File out = new File(dst);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            return s.compress(f, f == Bitmap.CompressFormat.PNG ? 100 : 90, os);
        } catch (Exception e) {
            return false;
        }
    }
}

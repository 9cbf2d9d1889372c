/*
 * Returns one frame of the video at path, left to MediaMetadataRetriever to choose since no time
 * is given, or null for a null or empty path or when any step throws.
 */
package app.lyric.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import app.log.Logger;

public class VeVideoUtils {

    public static Bitmap getVideoFrameBitmap(String path) {
        if (path == null || path.length() <= 0) {
            return null;
        }

        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
            mediaMetadataRetriever.release();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the retriever whenever one was created, including when setDataSource or
            // frame extraction throws.
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    Logger.error("VeVideoUtils", "getVideoFrameBitmap failed", e);
                }
            }
        }

        return null;
    }
}

/*
 * Video helpers: one computes a centered crop rectangle matching a target aspect ratio, and the
 * other grabs one frame of a video file as a Bitmap with MediaMetadataRetriever.
 */
package app.video.editor;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.yy.bi.videoeditor.pojo.uiinfo.VideoConfig;

import app.log.Logger;

/**
 * Video相关的UTILS
 */
public class VideoUtils {
    /**
     * 根据图像的宽高比例，“中心”对称裁剪，使得裁剪之后的宽高比例和预期的比例大小相同
     */
    public static VideoConfig.GLRect centerCropRect(float width, float height, float destWidth, float destHeight) {
        VideoConfig.GLRect rect;
        float photoRatio = width / height;
        float destRatio = destWidth / destHeight;
        // When the source is proportionally taller than the target, equal strips are cut from the
        // top and bottom; otherwise they are cut from the left and right. For a 1080x1920 source
        // and a 1:1 target, photoRatio 0.5625 is below 1, the kept height is 1080 and each strip
        // is (1920 - 1080) / 2 = 420, giving 0, 420, 1080, 1500.
        if (photoRatio < destRatio) {
            rect = new VideoConfig.GLRect(
                    0,
                    (height - destHeight * width / destWidth) / 2.0,
                    width,
                    height - (height - destHeight * width / destWidth) / 2.0);
        } else {
            rect = new VideoConfig.GLRect(
                    (width - destWidth * height / destHeight) / 2.0,
                    0,
                    width - (width - destWidth * height / destHeight) / 2.0,
                    height);
        }
        return rect;
    }

    /**
     * Returns null for a null or empty path and for any failure while opening or decoding. Errors
     * from releasing the retriever are logged, not thrown.
     */
    public static Bitmap getVideoFrameBitmap(String videoPath) {
        if (videoPath == null || videoPath.length() <= 0) {
            return null;
        }
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(videoPath);
            Bitmap bitmap = mmr.getFrameAtTime();
            mmr.release();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (mmr != null) {
                    mmr.release();
                }
            } catch (Exception e) {
                Logger.errorWithCause("VeVideoUtils", "getVideoFrameBitmap failed", e);
            }
        }
        return null;
    }

}

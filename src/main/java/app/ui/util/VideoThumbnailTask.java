package app.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.bi.minivideo.main.R;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.image.ImageConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

/**
 * Makes a mini thumbnail of videoPath, or decodes a default drawable when that fails. It
 * center-crops the bitmap to aspectRatio, read as height over width. A main-thread callback then
 * caches the result under videoPath and shows it in imageView. The fields must be set before run,
 * and aspectRatio 0 skips cropping.
 */
public final class VideoThumbnailTask implements Runnable {
    public String videoPath;
    public double aspectRatio;
    public ImageConfig imageConfig;
    public RecycleImageView imageView;

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            // Exceptions are logged, and a null result falls through to the same default drawable.
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (Exception e) {
            MLog.error("VideoScreenUtil", "jdoe-record album createVideoThumbnail error=" + e);
        }
        Bitmap original = bitmap;
        if (null == original) {
            original = BitmapFactory.decodeResource(BasicConfig.getInstance().getAppContext().getResources(),
                    R.drawable.icon_default_live);
        }
        if (original != null) {
            try {
                int bitmapWidth = original.getWidth();
                int bitmapHeight = original.getHeight();
                double bitmapAR = (double) bitmapHeight / bitmapWidth;
                // 宽高比不一致时居中裁剪
                if (aspectRatio != 0 && bitmapAR != aspectRatio) {
                    int target_width;
                    int target_height;
                    if (bitmapAR > aspectRatio) {
                        // Here the bitmap is taller than wanted, so the full width is kept and the
                        // height is trimmed evenly at top and bottom.
                        target_height = (int) (bitmapWidth * aspectRatio);
                        target_width = bitmapWidth;
                    } else {
                        target_width = (int) (bitmapHeight / aspectRatio);
                        target_height = bitmapHeight;
                    }
                    Bitmap tmp = original;
                    original = Bitmap.createBitmap(tmp, (bitmapWidth - target_width) / 2, (bitmapHeight - target_height) / 2, target_width, target_height);
                    // Only the cropped copy is used from here on, so the source bitmap's memory is
                    // freed.
                    tmp.recycle();
                }
            } catch (Exception e) {
                MLog.error("VideoScreenUtil", "jdoe-record album uncatched error=" + e);
            }
        }
        YYTaskExecutor.RunnableEx mainThreadCallback = new YYTaskExecutor.RunnableEx() {
            @Override
            public void run() {
                // The instanceof check makes the callback do nothing when both decodes gave null.
                if (getArg() instanceof Bitmap) {
                    Bitmap bmp = (Bitmap) getArg();
                    BitmapDrawable drawable = new BitmapDrawable(BasicConfig.getInstance().getAppContext().getResources(), bmp);
                    // The drawable is cached even when imageView is null, so later loads of
                    // videoPath can use it.
                    ImageLoader.addBitmapToCache(videoPath, drawable, imageConfig);
                    if (imageView != null) {
                        imageView.setImageDrawable(drawable);
                    }
                }
            }
        };
        mainThreadCallback.setArg(original);
        YYTaskExecutor.postToMainThread(mainThreadCallback, 0L);

    }
}

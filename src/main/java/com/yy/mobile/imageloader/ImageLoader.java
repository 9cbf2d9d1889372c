package com.yy.mobile.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * The image loader's shared pieces BigPicRecycler and VideoThumbnailTask use: the debug-log switch,
 * the bitmap behind a loaded drawable and the memory cache of drawables made off the main thread.
 */
public final class ImageLoader {

    /** Extra recycle logging in debuggable builds. */
    public static boolean sDebugSwitch = false;

    private static final LruCache<String, BitmapDrawable> MEMORY_CACHE = new LruCache<>(64);

    private ImageLoader() {
    }

    /** The bitmap a bitmap drawable shows, or a GIF's first frame; null for other drawables. */
    public static Bitmap getBitmapFromCustomDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable instanceof GifDrawable) {
            return ((GifDrawable) drawable).getFirstFrame();
        }
        return null;
    }

    /** Keeps a drawable made off the main thread (e.g. a video thumbnail) under its source key. */
    public static void addBitmapToCache(String key, BitmapDrawable drawable, com.yy.mobile.image.ImageConfig config) {
        if (key != null && drawable != null) {
            MEMORY_CACHE.put(key, drawable);
        }
    }
}

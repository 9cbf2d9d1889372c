package com.yy.mobile.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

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

    /** Shows the picture at this path or URL in the view, with the placeholder until it loads. */
    public static void loadImage(ImageView view, String path, int placeholder) {
        Glide.with(view.getContext()).load(path).placeholder(placeholder).into(view);
    }

    /** As above, decoded no larger than the configuration's size; errorRes (when not 0) on failure. */
    public static void loadImage(String url, ImageView view, com.yy.mobile.image.ImageConfig config, int placeholder, int errorRes) {
        RequestOptions options = new RequestOptions().placeholder(placeholder)
                .override(config.getImagePrecision().getWidth(), config.getImagePrecision().getHeight());
        if (errorRes != 0) {
            options = options.error(errorRes);
        }
        Glide.with(view.getContext()).load(url).apply(options).into(view);
    }

    /** True for a URL or path naming a GIF. */
    public static boolean isGif(String url) {
        return url != null && url.toLowerCase(java.util.Locale.ROOT).split("\\?")[0].endsWith(".gif");
    }
}

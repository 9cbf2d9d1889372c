package com.yy.mobile.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * The image loader's shared pieces BigPicRecycler uses: the debug-log switch and the bitmap behind
 * a loaded drawable.
 */
public final class ImageLoader {

    /** Extra recycle logging in debuggable builds. */
    public static boolean sDebugSwitch = false;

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
}

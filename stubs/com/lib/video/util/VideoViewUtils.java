// Stand-in for com.lib.video.util.VideoViewUtils, a helper of the maker's video-view library (not
// served by any registry): the size a video of the given width and height takes on this screen.
package com.lib.video.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class VideoViewUtils {

    private VideoViewUtils() {
    }

    /**
     * {width, height} in pixels: the video scaled to fit the screen width, keeping its aspect
     * ratio, and limited to the screen height; the full screen when a size is unknown (0).
     */
    public static int[] calculateVideoSize(int videoWidth, int videoHeight) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;
        if (videoWidth <= 0 || videoHeight <= 0) {
            return new int[]{screenW, screenH};
        }
        int w = screenW;
        int h = (int) ((long) screenW * videoHeight / videoWidth);
        if (h > screenH) {
            h = screenH;
            w = (int) ((long) screenH * videoWidth / videoHeight);
        }
        return new int[]{w, h};
    }
}

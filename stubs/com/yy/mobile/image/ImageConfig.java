// Stand-in for com.yy.mobile.image.ImageConfig from the maker's "yy" mobile SDK, which no registry
// serves: the size an image is decoded at, as the configurations the code asks for: full screen and
// big (the screen's width and height in pixels) and default (half of them).
package com.yy.mobile.image;

import android.util.DisplayMetrics;

import tv.athena.util.RuntimeInfo;

public final class ImageConfig {

    public static final class ImagePrecision {
        private final int width;
        private final int height;

        ImagePrecision(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final ImagePrecision precision;

    private ImageConfig(ImagePrecision precision) {
        this.precision = precision;
    }

    public static ImageConfig fullImageConfig() {
        DisplayMetrics dm = RuntimeInfo.getAppContext().getResources().getDisplayMetrics();
        return new ImageConfig(new ImagePrecision(dm.widthPixels, dm.heightPixels));
    }

    /** Pictures decoded at half the screen's width and height. */
    public static ImageConfig defaultImageConfig() {
        DisplayMetrics dm = RuntimeInfo.getAppContext().getResources().getDisplayMetrics();
        return new ImageConfig(new ImagePrecision(Math.max(1, dm.widthPixels / 2), Math.max(1, dm.heightPixels / 2)));
    }

    /** Big pictures (a full-screen viewer): the screen's size. */
    public static ImageConfig bigImageConfig() {
        return fullImageConfig();
    }

    public ImagePrecision getImagePrecision() {
        return precision;
    }
}

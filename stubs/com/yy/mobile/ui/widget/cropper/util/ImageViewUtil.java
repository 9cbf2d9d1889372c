// Stand-in for com.yy.mobile.ui.widget.cropper.util.ImageViewUtil of the maker's "yy" UI library, which no
// registry serves: only the alpha helper its callers use.
package com.yy.mobile.ui.widget.cropper.util;

import android.widget.ImageView;

public final class ImageViewUtil {
    private ImageViewUtil() {
    }

    /** Sets the image's alpha, 0 (clear) to 255 (opaque); a null view is skipped. */
    public static void updateImageViewAlpha(ImageView imageView, int alpha) {
        if (imageView != null) {
            imageView.setImageAlpha(alpha);
        }
    }
}

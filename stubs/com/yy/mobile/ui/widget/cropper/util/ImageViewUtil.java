// Stand-in for the YY UI library's ImageViewUtil (com.yy.mobile.ui.widget.cropper.util), which no registry serves:
// the image helpers the record screen's lists call.
package com.yy.mobile.ui.widget.cropper.util;

import android.widget.ImageView;

public final class ImageViewUtil {

    private ImageViewUtil() {
    }

    /** Draws the view's image at the given alpha (0 transparent .. 255 opaque); a null view is ignored. */
    public static void updateImageViewAlpha(ImageView imageView, int alpha) {
        if (imageView != null) {
            imageView.setImageAlpha(alpha);
        }
    }
}

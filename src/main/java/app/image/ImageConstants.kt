/*
 * Groups nested image classes; ConfigHolder offers shared instances for RGB_565, which has no
 * alpha channel, and ARGB_8888, which keeps alpha.
 */
package app.image

import android.graphics.Bitmap

/**
 * Constants used in image-related operations.
 */
@Suppress("unused")
class ImageConstants {
    class ScaleGroup {
        class ScaleItem
    }

    class ConfigHolder(bitmapConfig: Bitmap.Config) {
        companion object {
            val DEFAULT_HOLDER = ConfigHolder(Bitmap.Config.RGB_565)
            val TRANS_ALPHA_HOLDER = ConfigHolder(Bitmap.Config.ARGB_8888)
        }
    }

    class ImageItem
}

package tv.athena.util.image

import android.graphics.BitmapFactory

/**
 * Image facts read from the file header, without decoding the pixels.
 */
object ImageUtils {

    /** [width, height] of the image at path; [0, 0] when it can't be read. */
    @JvmStatic
    fun getImageSize(path: String): IntArray {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return intArrayOf(maxOf(options.outWidth, 0), maxOf(options.outHeight, 0))
    }
}

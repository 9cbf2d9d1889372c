package app.image

import android.graphics.Bitmap
import android.graphics.Matrix
import app.log2.LogUtils

/**
 * image utility class.
 */
class ImageUtils {
    companion object {
        private const val TAG = "YYImageUtils"

        /**
         * Resize a given bitmap.
         * 
         * @param input input
         * @param ratio ratio
         * @return result
         */
        @JvmStatic
        fun resizeBitmap(input: Bitmap?, ratio: Float): Bitmap? {
            if (input == null) {
                return null
            }

            val srcWidth = input.width
            val srcHeight = input.height
            val matrix = Matrix()
            // One ratio on both axes keeps the aspect; 0.5 turns 800x600 into 400x300.
            matrix.postScale(ratio, ratio)

            return try {
                val resizedBitmap = Bitmap.createBitmap(
                    input, 0, 0, srcWidth, srcHeight, matrix, true
                )
                // The input is recycled on success (unless it is itself the result) and on OOM
                // alike, so callers must not use it afterwards.
                if (resizedBitmap !== input) {
                    input.recycle()
                }
                resizedBitmap
            } catch (e: OutOfMemoryError) {
                input.recycle()
                LogUtils.error(TAG, "resizeBitmap OOM %s", e)
                // Out of memory yields null, the same as a null input.
                null
            }
        }
    }

    @Suppress("UNUSED")
    interface ImageCallback {
        class CallbackItem

    }
}

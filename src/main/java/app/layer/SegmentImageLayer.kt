/*
 * An image layer whose path tag is stored under a fixed key in the layer's state, and whose bitmap
 * setter rescales the image to fit two thirds of the screen.
 */
package app.layer

import android.content.Context
import android.graphics.Bitmap
import app.editor.util.getScreenHeight
import app.editor.util.getScreenWidth
import kotlin.math.min

class SegmentImageLayer(context: Context) : ImageLayer(context) {
    private var segmentBitmap: Bitmap? = null

    var segmentImagePath: String?
        get() = state.getString("key_segment_img_path")
        set(value) {
            state.putString("key_segment_img_path", value)
        }

    override var bitmap: Bitmap?
        get() = segmentBitmap
        set(bitmap) {
            bitmap?.let {
                val scaleX = getScreenWidth(context) * 2 / 3.0f
                val scaleY = getScreenHeight(context) * 2 / 3.0f
                // For example, on a 1080×1920 screen a 720×720 bitmap gets min(720/720, 1280/720)
                // = 1.0. A null bitmap leaves imageScale unchanged.
                imageScale = min(scaleX / it.width, scaleY / it.height)
            }
            segmentBitmap = bitmap
        }

    override fun copy(): ImageLayer {
        val layer = SegmentImageLayer(context)
        // The bitmap is set first because its setter recomputes imageScale, which the next line
        // then overwrites with the source layer's value.
        layer.bitmap = bitmap
        layer.imageScale = imageScale
        layer.imageRotation = imageRotation
        layer.imageAlpha = imageAlpha
        // The copy is offset by five times baseScale on each axis, so it does not sit exactly on
        // top of the original.
        layer.translateX = translateX + baseScale * 5.0f
        layer.translateY = translateY + baseScale * 5.0f
        layer.listener = listener
        layer.segmentImagePath = segmentImagePath
        return layer
    }
}

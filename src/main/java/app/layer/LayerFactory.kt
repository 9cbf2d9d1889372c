/*
 * Builds the editor's layer types from file paths or plain values. Image-based creators wrap the
 * path as a file Uri and decode it with BitmapUtils.decodeSampled, bounded by the screen size that
 * the companion caches on first use, so each one calls ensureScreenSize before decoding. The text
 * and transparent-background creators decode nothing and skip that step. The decoded bitmap goes
 * either into a layer constructor or into the layer's bitmap property after construction.
 */
package app.layer

import android.content.Context
import android.net.Uri
import app.editor.util.BitmapUtils
import java.io.File

class LayerFactory {

    companion object Factory {

        /** The factory itself, for callers that reach it as LayerFactory.factory. */
        val factory: Factory get() = this

        /**
         * Zero means not read yet. Once both values are non-zero they are kept for the life of the
         * process, so later changes to the display size are never picked up.
         */
        private var screenHeight = 0
        private var screenWidth = 0

        /**
         * Reads the display metrics only while either cached dimension is still zero, so the first
         * context passed in decides the size for all later decodes.
         */
        private fun ensureScreenSize(context: Context) {
            if (screenWidth == 0 || screenHeight == 0) {
                val metrics = context.resources.displayMetrics
                screenWidth = metrics.widthPixels
                screenHeight = metrics.heightPixels
            }
        }

        @JvmStatic
        fun createImageBgLayer(context: Context, path: String, width: Int, height: Int): ImageBgLayer {
            ensureScreenSize(context)
            // The string is treated as a local file path, not as a Uri string.
            val uri = Uri.fromFile(File(path))
            val bitmap = BitmapUtils.decodeSampled(context, uri, screenWidth, screenHeight)
            return ImageBgLayer(context, bitmap, width, height)
        }

        @JvmStatic
        fun createImageMaskLayer(context: Context, path: String, width: Int, height: Int): ImageMaskLayer {
            ensureScreenSize(context)
            val uri = Uri.fromFile(File(path))
            val bitmap = BitmapUtils.decodeSampled(context, uri, screenWidth, screenHeight)
            return ImageMaskLayer(context, bitmap, width, height)
        }

        @JvmStatic
        fun createSegmentLayer(context: Context, imagePath: String): SegmentImageLayer {
            val layer = SegmentImageLayer(context)
            ensureScreenSize(context)
            val uri = Uri.fromFile(File(imagePath))
            // The bitmap is set after construction, so the layer's own bitmap setter runs. For
            // SegmentImageLayer that setter also recomputes imageScale.
            layer.bitmap = BitmapUtils.decodeSampled(context, uri, screenWidth, screenHeight)
            return layer
        }

        @JvmStatic
        fun createImageLayer(context: Context, imagePath: String): ImageLayer {
            val layer = ImageLayer(context)
            ensureScreenSize(context)
            val uri = Uri.fromFile(File(imagePath))
            layer.bitmap = BitmapUtils.decodeSampled(context, uri, screenWidth, screenHeight)
            return layer
        }

        /**
         * Needs no screen size. Position and colours are set before the text.
         */
        fun createTextLayer(context: Context, content: String, textColor: Int, bgColor: Int, x: Float, y: Float): TextLayer {
            val layer = TextLayer(context)
            layer.translateX = x
            layer.translateY = y
            layer.updateForegroundColor(textColor)
            layer.updateBackgroundColor(bgColor)
            layer.setText(content)
            return layer
        }

        @JvmStatic
        fun createTransparentBgLayer(context: Context, width: Int, height: Int, padding: Int, paddingX: Int): TransparentBgLayer {
            return TransparentBgLayer(context, width, height, padding, paddingX)
        }
    }
}

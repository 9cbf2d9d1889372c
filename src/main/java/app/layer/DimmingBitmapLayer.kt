/*
 * Draws a bitmap layer at about half opacity (alpha 127) after the changed layer is an image, text
 * or segment image layer, and at full opacity otherwise.
 */
package app.layer

import android.content.Context
import android.graphics.Bitmap
import android.view.MotionEvent

open class DimmingBitmapLayer(
    context: Context,
    bitmap: Bitmap?,
    width: Int,
    height: Int
) : BitmapLayer(context, bitmap, width, height) {
    private var dimmed: Boolean = false

    override fun onActionDown(event: MotionEvent) {
        paint.alpha = if (dimmed) 127 else 255
    }

    override fun onActionUp(event: MotionEvent) {
        // Release restores full opacity even while dimmed. The dimmed alpha comes back on the next
        // press or layer change.
        paint.alpha = 255
    }

    override fun onLayerChanged(layer: Layer?) {
        dimmed = layer is ImageLayer || layer is TextLayer || layer is SegmentImageLayer
        paint.alpha = if (dimmed) 127 else 255
    }

}

package app.ui.layer

import android.content.Context
import android.graphics.Rect
import com.dralavo.velrenix.bean.EffectWrapper

/**
 * Builds the template maker's edit layers from an effect's wrapper, mapping its transforms (in
 * background-video pixels) into the on-screen edit rect, and maps a moved layer back.
 * Example: x = 270 in a 540-wide video, rect left 100 and width 1080, gives 100 + 0.5 * 1080 = 640.
 */
object LayerFactory {
    /** The configured effect width is relative to a 544-wide design frame. */
    private const val DESIGN_WIDTH = 544f

    /** An image or video input: the outer frame and the picture inside it move apart. */
    @JvmStatic
    fun createBaseLayer(context: Context, ew: EffectWrapper, rect: Rect, bgVideoWidth: Int, bgVideoHeight: Int): TransformLayer =
        place(TransformLayer(context), ew, rect, bgVideoWidth, bgVideoHeight).apply {
            enabled = !ew.positionFixed
        }

    /** A text input. */
    @JvmStatic
    fun createStickerLayer(context: Context, ew: EffectWrapper, rect: Rect, bgVideoWidth: Int, bgVideoHeight: Int): StickerLayer2 =
        place(StickerLayer2(context), ew, rect, bgVideoWidth, bgVideoHeight)

    /** An effect without input. */
    @JvmStatic
    fun createTransformLayer(context: Context, ew: EffectWrapper, rect: Rect, bgVideoWidth: Int, bgVideoHeight: Int): TransformLayer =
        place(TransformLayer(context), ew, rect, bgVideoWidth, bgVideoHeight)

    private fun <T : TransformLayer> place(layer: T, ew: EffectWrapper, rect: Rect, bgVideoWidth: Int, bgVideoHeight: Int): T {
        val outer = ew.outerTransformInfo
        val inner = ew.innerTransformInfo
        layer.width = ew.effectWidth * DESIGN_WIDTH / bgVideoWidth * rect.width()
        layer.height = layer.width / (if (ew.effectAspect > 0f) ew.effectAspect else 1f)
        layer.pivotX = rect.left + (outer?.x ?: (bgVideoWidth / 2f)) / bgVideoWidth * rect.width()
        layer.pivotY = rect.top + (outer?.y ?: (bgVideoHeight / 2f)) / bgVideoHeight * rect.height()
        layer.scale = outer?.scale ?: 1f
        layer.rotation = outer?.rotate ?: 0f
        layer.offsetX = rect.left + (inner?.x ?: (bgVideoWidth / 2f)) / bgVideoWidth * rect.width()
        layer.offsetY = rect.top + (inner?.y ?: (bgVideoHeight / 2f)) / bgVideoHeight * rect.height()
        layer.innerScale = inner?.scale ?: 1f
        layer.innerRotation = inner?.rotate ?: 0f
        return layer
    }

    /** The layer's place written back into the wrapper's transforms, in background-video pixels. */
    @JvmStatic
    fun applyTransformInfo(outer: EffectWrapper.TransformInfo, inner: EffectWrapper.TransformInfo, layer: TransformLayer,
                           editRect: Rect, bgVideoWidth: Int, bgVideoHeight: Int) {
        outer.x = (layer.pivotX - editRect.left) / editRect.width() * bgVideoWidth
        outer.y = (layer.pivotY - editRect.top) / editRect.height() * bgVideoHeight
        outer.scale = layer.scale
        outer.rotate = layer.rotation
        inner.x = (layer.offsetX - editRect.left) / editRect.width() * bgVideoWidth
        inner.y = (layer.offsetY - editRect.top) / editRect.height() * bgVideoHeight
        inner.scale = layer.innerScale
        inner.rotate = layer.innerRotation
    }
}

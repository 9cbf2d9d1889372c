/*
 * Builds layers from an effect's stored transforms and writes a layer's transforms back. It maps
 * between background-video pixels and an on-screen rectangle that shows the video. A video
 * coordinate v becomes rect.left + v / bgVideoWidth * rect.width() (and likewise for y, using top
 * and height), and covertTransform applies the inverse. The three create methods share the same
 * math: a missing transform places the layer at the video centre with scale 1 and rotation 0, and
 * a missing width or aspect falls back to 0.3 and 1. Each result is logged for tracing.
 */
package com.ai.material.pro.ui.adjust.widget

import android.content.Context
import android.graphics.Rect
import com.ai.material.pro.bean.EffectWrapper
import app.log.Logger
import kotlin.jvm.JvmStatic

class Layers {
    companion object {
        /**
         * Width reference for uiInfoConf.width: that value times 544 is treated as a length in
         * video pixels, which is then scaled by rect.width() / bgVideoWidth.
         */
        private const val DESIGN_WIDTH = 544f
        private const val DESIGN_HEIGHT = 960f

        /**
         * Creates a DoubleLayer with outer and inner transforms in view coordinates; of the three
         * factories, only this one sets outerMovable.
         */
        @JvmStatic
        fun createDoubleLayer(
            context: Context,
            ew: EffectWrapper,
            rect: Rect,
            bgVideoWidth: Int,
            bgVideoHeight: Int
        ): DoubleLayer {
            return DoubleLayer(context).apply {
                // Example: width 0.5, bgVideoWidth 1088 and a rect 540 wide give 0.5 * 544 / 1088
                // * 540 = 135. The division is done in floats, so a bgVideoWidth of 0 gives an
                // infinite or NaN size rather than an exception.
                realWidth = (ew.uiInfoConf?.width?.toFloat() ?: 0.3f) * DESIGN_WIDTH / bgVideoWidth * rect.width()
                // Aspect is width over height, so a width of 135 with aspect 0.5 gives a height of
                // 270.
                realHeight = realWidth / (ew.uiInfoConf?.aspect?.toFloat() ?: 1f)
                // Example: a stored x of 544 in a 1088-wide video, with rect.left 20 and width
                // 540, lands at 20 + 0.5 * 540 = 290. With no transform, the layer sits at the
                // rect's horizontal centre.
                x = rect.left + (ew.outerTransformInfo?.x ?: (bgVideoWidth / 2f)) / bgVideoWidth * rect.width()
                y = rect.top + (ew.outerTransformInfo?.y ?: (bgVideoHeight / 2f)) / bgVideoHeight * rect.height()
                // Scale and rotation are copied unchanged because they do not depend on the
                // rectangle size.
                scale = ew.outerTransformInfo?.scale ?: 1f
                rotation = ew.outerTransformInfo?.rotate ?: 0f

                // The inner transform uses the same mapping and its own defaults, independent of
                // the outer one.
                innerX = rect.left + (ew.innerTransformInfo?.x ?: (bgVideoWidth / 2f)) / bgVideoWidth * rect.width()
                innerY = rect.top + (ew.innerTransformInfo?.y ?: (bgVideoHeight / 2f)) / bgVideoHeight * rect.height()
                innerScale = ew.innerTransformInfo?.scale ?: 1f
                innerRotation = ew.innerTransformInfo?.rotate ?: 0f
                // The layer is movable unless positionFixed is exactly 1; a missing config or
                // template leaves it movable.
                outerMovable = ew.uiInfoConf?.editableTemplate?.positionFixed != 1
                Logger.info(
                    "Layers", "CreateDoubleLayer, x=${x},y=${y},realWidth=${realWidth},realHeight=${realHeight}," +
                            "scale=${scale},rotation=${rotation},innerX=${innerX},innerY=${innerY}," +
                            "innerScale=${innerScale},innerRotation=${innerRotation}" +
                            "bgVideoWidth=${bgVideoWidth},bgVideoHeight=${bgVideoHeight}"
                )
            }
        }

        /**
         * Same mapping as createDoubleLayer, but for a StickerLayer and without the outerMovable
         * flag.
         */
        @JvmStatic
        fun createStickerLayer(
            context: Context,
            ew: EffectWrapper,
            rect: Rect,
            bgVideoWidth: Int,
            bgVideoHeight: Int
        ): StickerLayer {
            return StickerLayer(context).apply {
                realWidth = (ew.uiInfoConf?.width?.toFloat() ?: 0.3f) * DESIGN_WIDTH / bgVideoWidth * rect.width()
                realHeight = realWidth / (ew.uiInfoConf?.aspect?.toFloat() ?: 1f)
                x = rect.left + (ew.outerTransformInfo?.x ?: (bgVideoWidth / 2f)) / bgVideoWidth * rect.width()
                y = rect.top + (ew.outerTransformInfo?.y ?: (bgVideoHeight / 2f)) / bgVideoHeight * rect.height()
                scale = ew.outerTransformInfo?.scale ?: 1f
                rotation = ew.outerTransformInfo?.rotate ?: 0f

                innerX = rect.left + (ew.innerTransformInfo?.x ?: (bgVideoWidth / 2f)) / bgVideoWidth * rect.width()
                innerY = rect.top + (ew.innerTransformInfo?.y ?: (bgVideoHeight / 2f)) / bgVideoHeight * rect.height()
                innerScale = ew.innerTransformInfo?.scale ?: 1f
                innerRotation = ew.innerTransformInfo?.rotate ?: 0f
                Logger.info(
                    "Layers", "CreateStickerLayer, x=${x},y=${y},realWidth=${realWidth},realHeight=${realHeight}," +
                            "scale=${scale},rotation=${rotation},innerX=${innerX},innerY=${innerY}," +
                            "innerScale=${innerScale},innerRotation=${innerRotation}" +
                            "bgVideoWidth=${bgVideoWidth},bgVideoHeight=${bgVideoHeight}"
                )
            }
        }

        /**
         * Same mapping again, for a TextLayer, and outerMovable is left untouched.
         */
        @JvmStatic
        fun createTextLayer(
            context: Context,
            ew: EffectWrapper,
            rect: Rect,
            bgVideoWidth: Int,
            bgVideoHeight: Int
        ): TextLayer {
            return TextLayer(context).apply {
                realWidth = (ew.uiInfoConf?.width?.toFloat() ?: 0.3f) * DESIGN_WIDTH / bgVideoWidth * rect.width()
                realHeight = realWidth / (ew.uiInfoConf?.aspect?.toFloat() ?: 1f)
                x = rect.left + (ew.outerTransformInfo?.x ?: (bgVideoWidth / 2f)) / bgVideoWidth * rect.width()
                y = rect.top + (ew.outerTransformInfo?.y ?: (bgVideoHeight / 2f)) / bgVideoHeight * rect.height()
                scale = ew.outerTransformInfo?.scale ?: 1f
                rotation = ew.outerTransformInfo?.rotate ?: 0f

                innerX = rect.left + (ew.innerTransformInfo?.x ?: (bgVideoWidth / 2f)) / bgVideoWidth * rect.width()
                innerY = rect.top + (ew.innerTransformInfo?.y ?: (bgVideoHeight / 2f)) / bgVideoHeight * rect.height()
                innerScale = ew.innerTransformInfo?.scale ?: 1f
                innerRotation = ew.innerTransformInfo?.rotate ?: 0f
                Logger.info(
                    "Layers", "CreateTextLayer, x=${x},y=${y},realWidth=${realWidth},realHeight=${realHeight}," +
                            "scale=${scale},rotation=${rotation},innerX=${innerX},innerY=${innerY}," +
                            "innerScale=${innerScale},innerRotation=${innerRotation}" +
                            "bgVideoWidth=${bgVideoWidth},bgVideoHeight=${bgVideoHeight}"
                )
            }
        }

        /**
         * Writes a DoubleLayer's current view-space transforms back into outer and inner in video
         * pixels, inverting the create mapping; the objects passed in are changed in place.
         */
        @JvmStatic
        fun covertTransform(
            outer: EffectWrapper.TransformInfo,
            inner: EffectWrapper.TransformInfo,
            layer: DoubleLayer,
            editRect: Rect,
            bgVideoWidth: Int,
            bgVideoHeight: Int
        ) {
            outer.apply {
                // Example: layer.x 290, editRect.left 20, width 540 and bgVideoWidth 1088 give
                // (270 / 540) * 1088 = 544. The division is done in floats, so a zero-width rect
                // yields Infinity or NaN instead of throwing.
                x = ((layer.x - editRect.left) / editRect.width()) * bgVideoWidth
                y = ((layer.y - editRect.top) / editRect.height()) * bgVideoHeight
                rotate = layer.rotation
                scale = layer.scale
            }
            inner.apply {
                x = ((layer.innerX - editRect.left) / editRect.width()) * bgVideoWidth
                y = ((layer.innerY - editRect.top) / editRect.height()) * bgVideoHeight
                rotate = layer.innerRotation
                scale = layer.innerScale
            }
            // Collects the name of every NaN field. The values have already been written either
            // way, and this block only logs them with the rect and video sizes.
            var logs = ""
            if (outer.x.isNaN()) {
                logs += ",outer.x is NaN"
            }
            if (outer.y.isNaN()) {
                logs += ",outer.y is NaN"
            }
            if (outer.rotate.isNaN()) {
                logs += ",outer.rotate is NaN"
            }
            if (outer.scale.isNaN()) {
                logs += ",outer.scale is NaN"
            }
            if (inner.x.isNaN()) {
                logs += ",inner.x is NaN"
            }
            if (inner.y.isNaN()) {
                logs += ",inner.y is NaN"
            }
            if (inner.rotate.isNaN()) {
                logs += ",inner.rotate is NaN"
            }
            if (inner.scale.isNaN()) {
                logs += ",inner.scale is NaN"
            }

            // Nothing is logged when all eight values are numbers.
            if (logs != "") {
                Logger.info(
                    "Layers", "covertTransform $logs, editRect{" + "w=${editRect.width()}" + ",h=${editRect.height()}}," +
                            "bgVideoWidth=$bgVideoWidth,bgVideoHeight=$bgVideoHeight"
                )
            }
        }
    }
}

/*
 * Draws an indicator as a rounded rectangle in the base drawer's rect and paint, with rx and ry as
 * corner radii.
 */
package indicator.drawer

import android.graphics.Canvas
import indicator.option.IndicatorOptions

/**
 * 描述：圆角矩形
 */
class RoundRectIndicatorDrawer constructor(indicatorOptions: IndicatorOptions) :
    IndicatorDrawer(indicatorOptions) {
    override fun drawShape(canvas: Canvas, rx: Float, ry: Float) {
        canvas.drawRoundRect(getRect(), rx, ry, getPaint())
    }
}

/*
 * Pixel helpers for indicator drawing, using the system display density rather than an app
 * context.
 */
package indicator.util

import android.content.res.Resources
import android.util.DisplayMetrics
import indicator.option.IndicatorOptions

object IndicatorUtils {
    /**
     * dp转px
     *
     * @param dpValue dpValue
     * @return like xxxpx
     */
    @JvmStatic
    fun dp(dpValue: Float): Int {
        val metrics: DisplayMetrics = Resources.getSystem().displayMetrics
        // Adding 0.5 rounds to nearest: 10.3 dp at density 2.0 gives 21.1, so 21 px.
        return (dpValue * metrics.density + 0.5f).toInt()
    }

    /**
     * 获取position位置的中心偏移量
     *
     * @param position 指示器位置
     * @return position位置的中心偏移量
     */
    fun centerOffset(
        indicatorOptions: IndicatorOptions,
        radius: Float,
        position: Int
    ): Float {
        // Radius 8, item width 10, gap 4 and position 2 give 4 + 14 × 2 = 32.
        return radius / 2 + (indicatorOptions.getItemWidth() + indicatorOptions.getItemGap()) * position
    }

    fun half(value: Float): Float {
        return value / 2
    }
}

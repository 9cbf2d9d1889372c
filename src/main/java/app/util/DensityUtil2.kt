/*
 * Every dp-to-whole-pixel overload, whatever its name, ends in toPxInt, and the float ones in
 * dpToPxF, so all of them share one rounding rule. The metrics property is read again on each call
 * rather than kept, so a later change to the application's resources shows up on the next call.
 * pxToDp rounds the same way in the other direction, while the two Context overloads skip the
 * shared metrics and use the given context's own.
 */
package app.util

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import com.dralavo.commonutil.system.RuntimeContext

/**
 * dp/px conversions and screen sizes from the application's display metrics (the system's before
 * the application context is known). Conversions to Int round to the nearest pixel.
 */
object DensityUtil2 {

    /**
     * The getter runs on every access. Only IllegalStateException from RuntimeContext switches to
     * the system resources, so any other exception still reaches the caller.
     */
    private val metrics: DisplayMetrics
        get() = try {
            RuntimeContext.getApplicationContext().resources.displayMetrics
        } catch (e: IllegalStateException) {
            Resources.getSystem().displayMetrics
        }

    /**
     * Adding 0.5 and then truncating rounds halves up for positive values: 10 dp at density 2.75
     * is 27.5 + 0.5 = 28. Truncation goes toward zero, so -10 dp gives -27.5 + 0.5 = -27.
     */
    private fun toPxInt(dp: Float): Int = (dp * metrics.density + 0.5f).toInt()

    @JvmStatic
    fun dpToPxF(dp: Float): Float = dp * metrics.density

    @JvmStatic
    fun toPx(dp: Float): Float = dpToPxF(dp)

    @JvmStatic
    fun dpToPx(dp: Int): Int = toPxInt(dp.toFloat())

    @JvmStatic
    fun dpToPx(dp: Float): Int = toPxInt(dp)

    @JvmStatic
    fun dpToPxInt(dp: Int): Int = toPxInt(dp.toFloat())

    @JvmStatic
    fun dp2px(dp: Int): Int = toPxInt(dp.toFloat())

    @JvmStatic
    fun dp2px(dp: Float): Int = toPxInt(dp)

    @JvmStatic
    fun dip2px(dp: Int): Int = toPxInt(dp.toFloat())

    @JvmStatic
    fun dip2px(dp: Float): Int = toPxInt(dp)

    @JvmStatic
    fun dipToPx(dp: Int): Int = toPxInt(dp.toFloat())

    @JvmStatic
    fun dipToPx(dp: Float): Int = toPxInt(dp)

    @JvmStatic
    fun dp(dp: Int): Int = toPxInt(dp.toFloat())

    @JvmStatic
    fun dp(dp: Float): Int = toPxInt(dp)

    /**
     * A height given in dp, in pixels.
     */
    @JvmStatic
    fun dpHeight(dp: Int): Int = toPxInt(dp.toFloat())

    /**
     * Divides where the others multiply, with the same half-up rounding: 100 px at density 3 is
     * 33.33 + 0.5, which truncates to 33 dp.
     */
    @JvmStatic
    fun pxToDp(px: Int): Int = (px / metrics.density + 0.5f).toInt()

    @JvmStatic
    fun px2dp(px: Int): Int = pxToDp(px)

    @JvmStatic
    fun getScreenWidth(): Int = metrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = metrics.heightPixels

    @JvmStatic
    fun screenWidth(): Int = metrics.widthPixels

    @JvmStatic
    fun screenHeight(): Int = metrics.heightPixels

    @JvmStatic
    fun getDisplayWidth(): Int = metrics.widthPixels

    @JvmStatic
    fun getDisplayHeight(): Int = metrics.heightPixels

    @JvmStatic
    fun dpToPixelSize(dp: Float): Int = toPxInt(dp)

    @JvmStatic
    fun toPixels(dp: Float): Int = toPxInt(dp)

    @JvmStatic
    fun getScreenWidthPx(): Int = metrics.widthPixels

    /** The context's own display metrics. */
    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Widens the Int and delegates, so both Context overloads round alike.
     */
    @JvmStatic
    fun dip2px(context: Context, dp: Int): Int = dip2px(context, dp.toFloat())
}

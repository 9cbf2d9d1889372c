/*
 * Converts dp values and reads the screen width from the app Resources reached through
 * GpAdContext, with fixed fallbacks when no context is set.
 */
@file:JvmName("DisplayUtils")

package ads.manager

import android.content.res.Resources
import app.ads.core.GpAdContext

fun getAppResources(): Resources? {
    return GpAdContext.context?.applicationContext?.resources
}

/**
 * dp转px.
 *
 * @param dpValue dp值
 * @return px值
 */
fun dpToPx(dpValue: Float): Int {
    val scale = getAppResources()?.displayMetrics?.density ?: 1f
    // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * 获取屏幕宽度.
 *
 * @return 屏幕宽度
 */
fun getScreenWidth(): Int {
    return getAppResources()?.displayMetrics?.widthPixels ?: 720
}

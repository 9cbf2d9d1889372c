package f.s.layout

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.Display
import android.view.WindowManager

object ScreenUtils {
    var edgeMargin = 0
    var contentWidth = 0

    fun dpToPx(context: Context, dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    var realWidth = 0
    var displayWidth = 0

    private fun getDisplay(context: Context): Display? {
        return (if (context is Activity) {
            context.windowManager
        } else {
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        })?.defaultDisplay
    }

    fun getRealWidth(context: Context): Int {
        // The width is cached after the first positive result, so later calls ignore context and
        // keep the first width.
        if (realWidth > 0) return realWidth

        getDisplay(context)?.let {
            val point = Point()
            it.getRealSize(point)
            realWidth = point.x
        }

        // If no display was available, the width falls back to displayMetrics.
        if (realWidth <= 0) {
            realWidth = getDisplayWidth(context)
        }

        return realWidth
    }

    fun getDisplayWidth(context: Context): Int {
        if (displayWidth > 0) return displayWidth
        displayWidth = context.resources.displayMetrics.widthPixels
        return displayWidth
    }

    fun isOutOfRange(x: Float): Boolean {
        // Both bounds are inclusive, so x equal to edgeMargin or contentWidth is in range.
        return x < edgeMargin || x > contentWidth
    }

    fun init(context: Context) {
        // edgeMargin doubles as the initialised flag. For example, a real width of 1080 gives a
        // contentWidth of 1070.
        if (edgeMargin == 0) {
            edgeMargin = 10
            contentWidth = getRealWidth(context) - edgeMargin
        }

    }
}

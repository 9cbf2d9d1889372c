package f.s.layout

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import tv.athena.util.RuntimeInfo
import java.lang.ref.WeakReference

object ScreenUtils {
    var edgeMargin = 0
    var contentWidth = 0

    fun dpToPx(context: Context, dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    var realWidth = 0
    private var displayWidth = 0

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

    // ---- Screen size without a context at hand: the activity given to register (while it
    // lives), else the application context. ----

    private var activityRef: WeakReference<Activity>? = null

    private fun context(): Context = activityRef?.get() ?: RuntimeInfo.getAppContext()

    private fun metrics(): DisplayMetrics {
        val context = context()
        val out = DisplayMetrics()
        val display = getDisplay(context)
        if (display != null) {
            display.getMetrics(out)
        } else {
            out.setTo(context.resources.displayMetrics)
        }
        return out
    }

    /**
     * Sizes are read from this activity's display from now on (until it is gone).
     */
    @JvmStatic
    fun register(activity: Activity?) {
        activityRef = activity?.let { WeakReference(it) }
    }

    @JvmStatic
    fun setup(activity: Activity?) = register(activity)

    @JvmStatic
    fun applyForActivity(activity: Activity?) = register(activity)

    /**
     * Reads the sizes afresh for this activity (dropping the widths cached before) and sets up
     * the edge margins.
     */
    @JvmStatic
    fun adjust(activity: Activity) {
        register(activity)
        realWidth = 0
        displayWidth = 0
        edgeMargin = 0
        init(activity)
    }

    @JvmStatic
    fun init() = init(context())

    @JvmStatic
    fun getScreenWidth(): Int = metrics().widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = metrics().heightPixels

    @JvmStatic
    fun getWidth(): Int = getScreenWidth()

    @JvmStatic
    fun getDisplayWidth(): Int = getDisplayWidth(context())

    /**
     * The screen's width does not depend on the caller: context is not read, so an activity may ask
     * from a field initializer, before it is attached.
     */
    @JvmStatic
    fun getScreenWidth(@Suppress("UNUSED_PARAMETER") context: Context?): Int = getScreenWidth()

    @JvmStatic
    fun screenWidth(): Int = getScreenWidth()

    @JvmStatic
    fun screenWidth(context: Context?): Int = getScreenWidth(context)

    /**
     * The gap between grid cells: 4dp.
     */
    @JvmStatic
    fun spacing(): Int = dpToPx(4f)

    @JvmStatic
    fun dpToPx(dp: Float): Int = dpToPx(context(), dp)

    @JvmStatic
    fun dip2px(dp: Float): Int = dpToPx(dp)

    @JvmStatic
    fun dipToPx(dp: Float): Int = dpToPx(dp)

    /**
     * The height of the system navigation bar, or 0 where the system declares none.
     */
    @JvmStatic
    fun getNavigationBarHeight(): Int {
        val res = context().resources
        val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}

package app.core.naming

import android.os.SystemClock
import android.view.View

/**
 * Drops repeated clicks: a click within 500 ms of the last accepted one (on the same view, for the
 * View overload) is "fast" and should be ignored by the caller.
 */
object ClickUtils {

    private const val MIN_INTERVAL_MS = 500L

    private var lastClickTime = 0L
    private var lastViewId = View.NO_ID

    @JvmStatic
    @Synchronized
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < MIN_INTERVAL_MS) return true
        lastClickTime = now
        return false
    }

    @JvmStatic
    @Synchronized
    fun isFastClick(view: View): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (view.id == lastViewId && now - lastClickTime < MIN_INTERVAL_MS) return true
        lastViewId = view.id
        lastClickTime = now
        return false
    }

    @JvmStatic
    fun isFastDoubleClick(): Boolean = isFastClick()
}

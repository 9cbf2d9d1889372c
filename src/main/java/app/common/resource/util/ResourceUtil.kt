package app.common.resource.util

import android.graphics.drawable.Drawable
import tv.athena.util.RuntimeInfo

/**
 * Reads app resources through the application context, so callers need no Context of their own.
 */
object ResourceUtil {

    /** The string resource [resId], formatted with [args] when any are given. */
    @JvmStatic
    fun getString(resId: Int, vararg args: Any?): String {
        val res = RuntimeInfo.getAppContext().resources
        return if (args.isEmpty()) res.getString(resId) else res.getString(resId, *args)
    }

    @JvmStatic
    fun getDrawable(resId: Int): Drawable =
        androidx.core.content.ContextCompat.getDrawable(RuntimeInfo.getAppContext(), resId)!!
}

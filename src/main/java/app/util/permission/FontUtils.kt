/*
 * Loads typefaces from the app's assets and keeps each one in a map keyed by its asset path.
 * Repeated calls for the same path return the same instance.
 */
package app.util.permission

import android.graphics.Typeface
import android.util.Log
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import java.util.HashMap

/**
 * Type Font
 *
 */
object FontUtils {

    /**
     * Only successful loads are stored, so a failed path is tried again on every call.
     */
    private val typefaceCache = HashMap<String, Typeface>()

    /**
     * load typeface from assets
     */
    fun loadTypeface(path: String): Typeface? {
        // try to find from cache
        typefaceCache[path]
                ?.let { return it }

        // try to create from assets
        return try {
            // Typeface.createFromAsset throws on a missing or unreadable asset. The catch turns
            // that into a null result.
            BasicConfig.getInstance().appContext.assets
                    .let { Typeface.createFromAsset(it, path) }
                    .apply { typefaceCache[path] = this }
        } catch (e: Exception) {
            MLog.warn("FontUtils", "Create Typeface From Asset Failed! Exception: %s", Log.getStackTraceString(e))
            return null
        }
    }

}

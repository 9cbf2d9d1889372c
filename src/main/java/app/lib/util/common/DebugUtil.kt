package app.lib.util.common

import android.content.pm.ApplicationInfo
import com.dralavo.commonutil.system.RuntimeContext

/**
 * Whether the running app is a debuggable build, read from its ApplicationInfo flags.
 */
object DebugUtil {

    /** False when no application context is known yet. */
    @JvmStatic
    fun isDebuggable(): Boolean = try {
        RuntimeContext.getApplicationContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    } catch (e: IllegalStateException) {
        false
    }
}

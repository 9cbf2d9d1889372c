package app.common.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import tv.athena.util.RuntimeInfo

/**
 * Finding the activity behind a context, and asking the package manager whether another app is
 * installed (share targets such as WhatsApp or Facebook).
 */
object ActivityUtils {

    /**
     * The activity a context is or wraps (through ContextWrapper layers, as views and dialogs
     * hold it), or null when there is none.
     */
    @JvmStatic
    fun getActivity(context: Context?): Activity? {
        var current = context
        var depth = 0
        while (current != null && depth++ < 20) {
            if (current is Activity) return current
            current = if (current is ContextWrapper) current.baseContext else null
        }
        return null
    }

    @JvmStatic
    fun findActivity(context: Context?): Activity? = getActivity(context)

    @JvmStatic
    fun getPackageName(context: Context?): String =
        (context ?: RuntimeInfo.getAppContext()).packageName

    /**
     * Whether the package is installed, looked up with the PackageManager flags the caller passes.
     */
    @JvmStatic
    fun isAppInstalled(packageName: String?, flags: Int): Boolean =
        isAppInstalled(RuntimeInfo.getAppContext(), packageName, flags)

    @JvmStatic
    fun isAppInstalled(context: Context?, packageName: String?, flags: Int): Boolean {
        if (packageName.isNullOrEmpty()) return false
        val pm = (context ?: RuntimeInfo.getAppContext()).packageManager ?: return false
        return try {
            pm.getPackageInfo(packageName, flags) != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        } catch (e: RuntimeException) {
            false
        }
    }

    @JvmStatic
    fun isInstalled(packageName: String?, flags: Int): Boolean = isAppInstalled(packageName, flags)

    @JvmStatic
    fun isPackageInstalled(packageName: String?, flags: Int): Boolean = isAppInstalled(packageName, flags)
}

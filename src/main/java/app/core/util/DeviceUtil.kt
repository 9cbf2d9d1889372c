package app.core.util

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import tv.athena.util.RuntimeInfo

/**
 * Facts about the phone used in reports and for choosing recording quality.
 */
object DeviceUtil {

    /** Maker and model, e.g. "Google Pixel 6". */
    @JvmStatic
    fun getPhoneModel(): String = "${Build.MANUFACTURER} ${Build.MODEL}".trim()

    /**
     * A high-end device records at 1280x720: at least 8 processor cores and 3 GB of memory (when
     * the memory can be read).
     */
    @JvmStatic
    fun isHighEndDevice(): Boolean {
        if (Runtime.getRuntime().availableProcessors() < 8) return false
        val am = RuntimeInfo.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return true
        val info = ActivityManager.MemoryInfo()
        am.getMemoryInfo(info)
        return info.totalMem <= 0 || info.totalMem >= 3L * 1024 * 1024 * 1024
    }
}

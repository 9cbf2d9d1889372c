package app.common.util.helper.network

import android.content.Context
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

/**
 * Connection ("online") status of the device, read from the connectivity service through
 * NetworkUtils: -1 when there is no usable network, else NetworkUtils' type code (1 wifi, 2 2g,
 * 3 3g, 4 4g, 5 other).
 */
object LoginStatus {

    @JvmStatic
    fun getNetworkType(): Int {
        val context = RuntimeInfo.getAppContext()
        return if (!NetworkUtils.isNetworkAvailable(context)) -1 else NetworkUtils.getNetworkTypeCode(context)
    }

    /** The same code as [getNetworkType]. */
    @JvmStatic
    fun getStatus(): Int = getNetworkType()

    /** True while the device has a usable network. */
    @JvmStatic
    fun isLoggedIn(context: Context?): Boolean = NetworkUtils.isNetworkAvailable(context ?: RuntimeInfo.getAppContext())
}

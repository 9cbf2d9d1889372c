/*
 * Caches the active NetworkInfo in a volatile field and turns it into network type codes, type
 * names and availability checks, and maps the SIM operator string to a carrier label. On first use
 * the object registers a receiver for connectivity broadcasts. Each broadcast refreshes the cache,
 * and if the network then looks unavailable it starts a coroutine that checks up to four times
 * with growing waits. getNetworkTypeCode and isNetworkAvailable read through the cache, while
 * isNetworkConnected always asks ConnectivityManager directly. The SIM operator string is read
 * once and kept unless it is empty.
 */
package tv.athena.util

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import android.util.Log
import app.util4.FileUtil2
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.log2.LogUtils

/**
 * A convenient sets of network utility method collections between SDK and
 * upper layer applications
 */
object NetworkUtils {

    /**
     * Runs on first use of NetworkUtils, so RuntimeInfo.getAppContext() must already be set by then.
     */
    init {
        registerNetWorkReceiver(RuntimeInfo.getAppContext())
    }

    /**
     * Shared cache written by getCachedNetworkInfo, the broadcast handler and the retry coroutine;
     * volatile so readers on other threads see the latest reference.
     */
    @Volatile
    private var networkInfo: NetworkInfo? = null

    /**
     * Carrier labels returned by getOperatorName.
     */
    object OperatorNames {
        val cmcc = "CMCC"
        val unicom = "UNICOM"
        val ctl = "CTL"
        val unknown = "Unknown"
    }

    /**
     * Cached SIM operator string; it is read again on each getOperatorName call while null or
     * empty.
     */
    @Volatile
    private var simOperator: String? = null

    /**
     *  Get the current network type normalized string
     */
    @JvmStatic
    fun getNetworkType(context: Context): String {
        // Codes come from getNetworkTypeCode; 5 and any other value map to "unknown".
        return when (getNetworkTypeCode(context)) {
            1 -> "wifi"
            2 -> "2g"
            3 -> "3g"
            4 -> "4g"
            else -> "unknown"
        }
    }

    /**
     *  Get the current network type normalized string code
     */
    @JvmStatic
    fun getNetworkTypeCode(context: Context): Int {
        // With no network info at all the result is 5, the catch-all code.
        val networkInfo = getCachedNetworkInfo(context) ?: return 5
        when (networkInfo.type) {
            // WiMAX is counted the same as wifi, code 1.
            ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX -> {
                return 1
            }
        }
        // Only mobile networks are classified by subtype; any other connection type falls through
        // to 5.
        if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
            // The UMTS, HSPA and EVDO family plus eHRPD give 3, GPRS, EDGE, CDMA, 1xRTT and iDEN
            // give 2, and LTE gives 4; a subtype not listed, such as NR, ends at 5.
            when (networkInfo.subtype) {
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> {
                    return 3
                }
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> {
                    return 2
                }
                TelephonyManager.NETWORK_TYPE_LTE -> {
                    return 4
                }
            }
        }
        return 5
    }

    /**
     * Get the current sim card operator name
     */
    @JvmStatic
    fun getOperatorName(context: Context): String {
        // A read that failed returns an empty string, so the SIM is read again on the next call
        // rather than being cached as empty.
        if (simOperator.isNullOrEmpty()) {
            simOperator = readSimOperator(context)
        }
        return when {
            FileUtil2.isEmpty(simOperator) -> OperatorNames.unknown
            // Each branch is a contains() test tried in order, so for example "46001" gives
            // UNICOM; operator codes that are not listed give Unknown.
            simOperator!!.contains("46003") || simOperator!!.contains("46005") -> OperatorNames.ctl
            simOperator!!.contains("46001") || simOperator!!.contains("46006") -> OperatorNames.unicom
            simOperator!!.contains("46000") || simOperator!!.contains("46002") || simOperator!!.contains(
                    "46007"
            ) || simOperator!!.contains("46020") -> OperatorNames.cmcc
            else -> OperatorNames.unknown
        }
    }

    /**
     *
     * 判断网络是否已连通
     *
     * Note: 目前返回true表示有网络，false表示没有网络
     *       其实也包括了蜂窝数据2G/3G/4G是否已连接
     *
     * @param context CONTEXT
     * @return true if network is connected, falsely otherwise
     */
    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        // Unlike the type and availability checks, this skips the cache and queries
        // ConnectivityManager on every call; no active network gives false.
        val networkInfo = fetchNetworkInfo(context)
        return networkInfo?.isConnected ?: false
    }

    private fun getCachedNetworkInfo(context: Context): NetworkInfo? {
        // The cache is reused only while it is non-null, available and connected-or-connecting;
        // otherwise it is fetched again, and that fetch may store null.
        if (networkInfo == null || networkInfo?.isAvailable != true || networkInfo?.isConnectedOrConnecting != true) {
            networkInfo = fetchActiveNetworkInfo(context)
        }
        return networkInfo
    }

    /**
     * Uses the given context as it is and lets exceptions propagate, unlike
     * fetchActiveNetworkInfo.
     */
    @SuppressLint("MissingPermission")
    private fun fetchNetworkInfo(context: Context): NetworkInfo? {
        val cmg = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        return cmg.activeNetworkInfo
    }

    /**
     * Uses the application context; a null context or any exception in the lookup gives null, and
     * the exception is logged, not rethrown.
     */
    fun fetchActiveNetworkInfo(context: Context?): NetworkInfo? {
        try {
            context?.let {
                val cmg = (context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                return cmg.activeNetworkInfo
            }
        } catch (t: Throwable) {
            LogUtils.error(
                    "NetworkUtils",
                    "error on getActiveNetworkInfo ", t
            )
        }
        return null
    }

    /**
     * Any exception gives an empty string, which keeps simOperator empty so getOperatorName reads
     * it again later.
     */
    private fun readSimOperator(context: Context): String {
        return try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.simOperator
        } catch (e: Exception) {
            Log.e("NetworkUtils", "getSimOperator error = $e")
            ""
        }
    }

    /**
     * True only when the active network is connected and, where the system can tell (API 23+),
     * validated as reaching the internet.
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun isNetworkStrictlyAvailable(context: Context?): Boolean {
        context ?: return false
        if (!isNetworkConnected(context)) return false
        // Below API 23 there is no validated capability to check, so being connected is enough.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) return true
        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        // A missing active network or missing capabilities both count as not available.
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * Checks if there is any network to get data over either 3G/Wifi.
     */
    @JvmStatic
    fun isNetworkAvailable(context:Context?): Boolean {
        var ret = false
        context ?: return false
        val networkInfo = getCachedNetworkInfo(context)
        // Connected, or available and connecting, counts as available; the info comes through the
        // cache and may have just been fetched again.
        if ((networkInfo != null) && (networkInfo.isConnected || (networkInfo.isAvailable && networkInfo.isConnectedOrConnecting))
        ) {
            ret = true
        } else {
            // Only on the failure path: builds a description of the network state for the error
            // log.
            val networkDescription: String = networkInfo?.let {
                val type = networkInfo.type
                val available = it.isAvailable
                val isConnected = it.isConnected
                val isCnnectOrConnecting = it.isConnectedOrConnecting
                "network type = $type, ${if (available) "available" else "inavailable"}, " +
                        "${if (isConnected) "" else "not"} connected, " + "${
                            if (isCnnectOrConnecting) "" else "not"
                        } isConnectedOrConnecting"
            } ?: "no active network"
            LogUtils.error("NetworkUtils", "isNetworkAvailable network info$networkDescription", null)
        }
        return ret
    }


    /**
     * Set once by registerNetWorkReceiver and not cleared in this object, which limits
     * registration to one receiver.
     */
    private var networkReceiver: BroadcastReceiver? = null

    /**
     * Current retry coroutine; each connectivity broadcast cancels it before possibly starting a
     * new one.
     */
    private var networkJob: Job? = null

    private fun onNetConnectChanged(context: Context) {
        // The cache is refreshed first so the availability check below cannot reuse a stale
        // connected entry.
        updateNetworkInfo(context)

        // Cancels any earlier retry loop so that only one runs at a time.
        networkJob?.cancel()
        if (!isNetworkAvailable(context)) {
            // Launched in GlobalScope, so the loop is not tied to any component's lifecycle and
            // ends only by finishing or through networkJob.
            networkJob = GlobalScope.launch {
                val minWait = 5_000L
                val maxWait = 15_000L
                var intervalTime: Long = minWait
                // retry up to 4 times with a growing, capped wait between attempts
                repeat(4) { repeatCount ->
                    if (isActive) {
                        // A success refreshes the cache but does not end the loop; any remaining
                        // rounds then run without waiting.
                        if (isNetworkAvailable(context)) {
                            updateNetworkInfo(context)
                        } else {
                            // The fourth round waits without logging.
                            if (repeatCount < 3) {
                                LogUtils.info(
                                        "NetworkUtils",
                                        "retry after $intervalTime ms"
                                )
                            }
                            delay(intervalTime)
                            // Example: round 0 waits 5000, then 5000*1+5000=10000; round 1 waits
                            // 10000, then 10000*2+5000=25000, capped to 15000; rounds 2 and 3 wait
                            // 15000 each, for 45 s in total.
                            intervalTime = (intervalTime * (repeatCount + 1) + minWait).coerceAtMost(maxWait)
                        }
                    }
                }
            }
        } else {
            LogUtils.info(
                "NetworkUtils",
                "Network connected changed, updated NetworkInfo"
            )
        }
    }

    /**
     * A null context leaves the cache unchanged; a failed fetch sets it to null.
     */
    private fun updateNetworkInfo(context: Context?) {
        context ?: return
        networkInfo = fetchActiveNetworkInfo(context)
    }

    private fun registerNetWorkReceiver(context: Context) {
        // The null check keeps registration to the first call.
        if (networkReceiver == null) {
            networkReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    onNetConnectChanged(context)
                }
            }
            val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            // The receiver passes the context it receives to onNetConnectChanged on each
            // CONNECTIVITY_ACTION broadcast.
            context.registerReceiver(networkReceiver, intentFilter)
        }
    }
}

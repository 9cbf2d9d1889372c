/*
 * OkHttp event listener, shared as a single object, that times calls and remembers the IP each
 * host connected to. callStart stores a start time per Call, connectStart stores the resolved
 * address per host, and callEnd or callFailed remove the start time to compute the duration.
 * Counters are updated under a lock on the object, and each reported failure sends both counts and
 * the success rate to ReportHelper.
 */
package app.base.ui.data

import android.os.SystemClock
import android.text.TextUtils
import android.util.LruCache
import com.ai.fly.base.report.ReportHelper
import com.ai.fly.base.report.ReportType
import com.dralavo.commonutil.system.RuntimeContext
import tv.athena.util.NetworkUtils
import app.log.Logger
import app.sdk.wup.api.core.ApiAction
import okhttp3.Protocol
import okhttp3.Call
import okhttp3.EventListener
import retrofit2.Invocation
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL

object OkHttpEventListener : EventListener() {

    private const val TAG = "OkHttpEventListener"

    private var successCount = 0

    private var failedCount = 0

    private val serverIpCache = LruCache<String, String>(50)

    /**
     * Bounded to 100 entries: if more calls start before ending, the oldest start times are
     * evicted, and callEnd then neither logs nor counts those calls.
     */
    private val callStartTimes = LruCache<Call, Long>(100)

    override fun callStart(call: Call) {
        callStartTimes.put(call, SystemClock.elapsedRealtime())
    }

    override fun callEnd(call: Call?) {
        val endTime = SystemClock.elapsedRealtime()
        val spendTime = callStartTimes.remove(call)
        if (spendTime != null) {
            val serverIp = serverIpCache[call!!.request().url().host()] ?: "0.0.0.1"
            Logger.info(TAG, "callEnd: $serverIp, ${(endTime - spendTime)}ms,${call.request().toString()}")
            synchronized(this) { successCount++ }
        }
    }

    override fun callFailed(call: Call?, ioe: IOException) {
        // Cancelled calls arrive with the message "Canceled" (compared ignoring case) and are
        // neither counted nor reported.
        if ("Canceled".equals(ioe.message, true)) {
            return
        }
        val invocation = call!!.request().tag(Invocation::class.java)
        var react = ""
        // funcName is the retrofit method's ApiAction value, or "" without an Invocation tag or
        // annotation; the return inside let leaves callFailed itself, so a failed "reportEvent"
        // call never triggers another report.
        var funcName: String = invocation?.let {
            //- wup function
            react = it.method().getAnnotation(ApiAction::class.java)?.value ?: ""
            if ("reportEvent".equals(react, false)) {
                // 若请求是上报接口，则忽略
                return
            }
            react
        } ?: react

        if (!NetworkUtils.isNetworkAvailable(RuntimeContext.apkContext)) return

        // Incrementing and reading both counters in one synchronized block keeps the pair
        // consistent; with 3 successes and this first failure, success_rate is 3 / 4 * 100 =
        // "75.00%".
        val counts = synchronized(this) { ++failedCount to successCount }
        val failed = counts.first
        val success = counts.second
        val serverIp = serverIpCache[call.request().url().host()] ?: "0.0.0.1"
        val now = SystemClock.elapsedRealtime()
        // Without a recorded start time spendTime falls back to now, so spend_time is "0".
        val spendTime = callStartTimes.remove(call) ?: now
        val reportData = hashMapOf(
                "server_ip" to serverIp,
                "spend_time" to "${(now - spendTime)}",
                "url" to "${call.request().url().toString()}",
                //- wup function
                "wup_func_name" to funcName,
                "exception" to "${ioe.javaClass.name ?: ""}",
                "http_method" to "${call.request().method()}",
                "failed_count" to "$failed",
                "success_count" to "$success",
                "success_rate" to String.format("%.2f%%", success.toFloat() / (success+failed) * 100)
        )
        ReportHelper.buildAndReport(ReportType.OkHttp, reportData)

        Logger.error(TAG, "callFailed: $serverIp, ${now - spendTime}ms, $ioe")

    }

    override fun connectStart(call: Call?, inetSocketAddress: InetSocketAddress?, proxy: Proxy?) {
        inetSocketAddress?.address?.hostAddress?.let {
            serverIpCache.put(call!!.request().url().host(), it)
        }
    }

    override fun connectFailed(call: Call?, inetSocketAddress: InetSocketAddress?, proxy: Proxy?, protocol: Protocol?, ioe: IOException?) {}

    override fun connectEnd(call: Call?, inetSocketAddress: InetSocketAddress?, proxy: Proxy?, protocol: Protocol?) {}

    fun lookupServerIp(url: String): String {
        if (TextUtils.isEmpty(url)) return "0.0.0.1"
        return try {
            serverIpCache[URL(url).host] ?: "0.0.0.1"
        } catch (e: Exception) {
            e.printStackTrace()
            "0.0.0.1"
        }
    }
}

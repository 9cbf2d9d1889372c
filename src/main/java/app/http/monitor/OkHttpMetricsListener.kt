/*
 * Keeps one CallMetrics per OkHttp Call in a synchronized map, so concurrent calls through one
 * listener each keep their own state. callStart creates the entry. Each later event updates it
 * only if the entry exists, and events for calls with no entry are ignored. callEnd or callFailed
 * removes the entry and then logs it. Each phase keeps a start timestamp where zero means not
 * started. The end event turns that into a duration and usually resets it, so a second end event
 * without a new start is ignored.
 */
package app.http.monitor

import android.annotation.SuppressLint
import android.os.SystemClock
import androidx.collection.ArrayMap
import app.http.AppInfo2
import app.http.EnvConfig
import app.http.UrlUtils
import app.log.Logger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Collections
import javax.net.ssl.SSLException
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.apache.http.conn.ConnectTimeoutException
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

/**
 * Records per-call timings (dns, connect, request, response) of OkHttp calls
 * and logs them once a call ends or fails.
 */
class OkHttpMetricsListener : EventListener() {

    private val mCallMaps =
        Collections.synchronizedMap(ArrayMap<Call, CallMetrics>())

    inner class CallMetrics(val call: Call) {
        // Taken when the entry is created in callStart, so callTime covers the whole call,
        // including DNS lookups, connects and any retries.
        private val startTime: Long = SystemClock.elapsedRealtime()
        private var callTime: Long = 0L


        // If DNS runs more than once in a call, only the duration of the last completed lookup is
        // kept.
        private var dnsStart: Long = 0L
        private var dnsDuration: Long = 0L

        private var connectStart: Long = 0L
        private var connectDuration: Long = 0L

        private var requestStart: Long = 0L
        private var requestDuration: Long = 0L
        private var requestSize: Long = 0L

        private var responseStart: Long = 0L
        private var responseDuration: Long = 0L
        private var responseSize: Long = 0L

        private var protocol: Protocol? = null
        private var httpCode: Int = -1 // 默认值

        private var traceId: String = ""

        // Also called from connectFailed, so a failed attempt records its duration; a later
        // attempt overwrites it.
        fun connectEnd() {
            if (connectStart > 0) {
                connectDuration = SystemClock.elapsedRealtime() - connectStart
                connectStart = 0
            }
        }

        fun connectStart() {
            connectStart = SystemClock.elapsedRealtime()
        }

        fun dnsEnd() {
            if (dnsStart > 0) {
                dnsDuration = SystemClock.elapsedRealtime() - dnsStart
                dnsStart = 0
            }
        }

        fun dnsStart() {
            dnsStart = SystemClock.elapsedRealtime()
        }

        // For example, an entry created at 1000 ms elapsed and reported at 1350 ms gets callTime
        // 350.
        fun report(t: IOException? = null) {
            runCatching {
                if (startTime > 0) {
                    callTime = SystemClock.elapsedRealtime() - startTime
                }

                val code = classifyError(t, call, httpCode)

                val url = call.request().url().toString()

                // The query string is left out of the log line, but the extra map has no URL at
                // all.
                val urlWithoutParam = UrlUtils.stripQuery(url)
                val extendInfo = mapOf(
                    "dns" to dnsDuration.toString(),
                    "connect" to connectDuration.toString(),
                    "request" to requestDuration.toString(),
                    "reqSize" to requestSize.toString(),
                    "response" to responseDuration.toString(),
                    "respSize" to responseSize.toString(),
                    "code" to code,
                    "httpCode" to httpCode.toString(),
                    "errMsg" to t?.message.orEmpty(),
                    "traceId" to traceId,
                    "callTime" to callTime.toString(),
                    "country" to AppInfo2.getCountry(),
                    "requestProtocol" to if (EnvConfig.debugMode) Protocol.HTTP_2.toString() else Protocol.HTTP_1_1.toString(),//Http1/2
                    "protocol" to (protocol?.toString() ?: "")
                )
                Logger.info(TAG, "report: URL:$urlWithoutParam Time: $callTime  Extra: $extendInfo ")
            }.onFailure {
                // Catches any failure while building the report, so a broken metric cannot affect
                // the call.
                Logger.error(TAG, "Connect Host Failed", it)
            }
        }

        // Measures from the start of the request headers to the end of the body, replacing the
        // headers-only duration. A request with no body keeps the headers-only value and a size of
        // 0.
        fun requestBodyEnd(byteCount: Long) {
            if (requestStart > 0) {
                requestDuration = SystemClock.elapsedRealtime() - requestStart
                requestStart = 0
                requestSize = byteCount
            }
        }

        // requestStart is not reset here, so requestBodyEnd can extend the same measurement to the
        // end of the body.
        fun requestHeadersEnd(request: Request) {
            if (requestStart > 0) {
                requestDuration = SystemClock.elapsedRealtime() - requestStart
            }
            traceId = OkHttpEventLogger.traceIdFromHeaders(request)
        }

        fun requestStart() {
            requestStart = SystemClock.elapsedRealtime()
        }

        // Measures from the start of the response headers to the end of the body.
        fun responseBodyEnd(byteCount: Long) {
            if (responseStart > 0) {
                responseDuration = SystemClock.elapsedRealtime() - responseStart
                responseStart = 0
                responseSize = byteCount
            }
        }

        fun responseStart() {
            responseStart = SystemClock.elapsedRealtime()
        }

        fun setHttpCode(httpCode: Int) {
            this.httpCode = httpCode
        }

        fun setProtocol(protocol: Protocol?) {
            this.protocol = protocol
        }
    }

    /**
     * Removing the entry before logging makes each entry report at most once.
     */
    override fun callEnd(call: Call) {
        super.callEnd(call)
        val metrics = mCallMaps.remove(call)
        metrics?.report()
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        val metrics = mCallMaps.remove(call)
        metrics?.report(ioe)
    }

    /**
     * A repeated callStart for the same Call replaces the entry and restarts all timings.
     */
    override fun callStart(call: Call) {
        mCallMaps[call] = CallMetrics(call)
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy?,
        protocol: Protocol?
    ) {
        mCallMaps[call]?.connectEnd()
    }

    override fun connectFailed(
        call: Call?,
        address: InetSocketAddress?,
        proxy: Proxy?,
        protocol: Protocol?,
        ioe: IOException?
    ) {
        // Treated like a normal connect end, so the failed attempt's time is kept.
        mCallMaps[call]?.connectEnd()
    }

    override fun connectStart(call: Call?, address: InetSocketAddress?, proxy: Proxy?) {
        mCallMaps[call]?.connectStart()
    }

    override fun dnsEnd(call: Call, domainName: String, list: List<InetAddress>?) {
        mCallMaps[call]?.dnsEnd()
    }

    override fun dnsStart(call: Call, domainName: String) {
        mCallMaps[call]?.dnsStart()
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        mCallMaps[call]?.requestBodyEnd(byteCount)
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        mCallMaps[call]?.requestHeadersEnd(request)
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        mCallMaps[call]?.requestStart()
    }

    override fun responseBodyEnd(call: Call?, byteCount: Long) {
        mCallMaps[call]?.responseBodyEnd(byteCount)
    }

    /**
     * If the call never reaches response headers, httpCode keeps its default of -1, and
     * classifyError falls through to the exception and network checks.
     */
    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        mCallMaps[call]?.setProtocol(response.protocol())
        mCallMaps[call]?.setHttpCode(response.code())
    }

    override fun responseHeadersStart(call: Call) {
        mCallMaps[call]?.responseStart()
    }

    /**
     * Branches are tested in order, so a cancelled call is always "-6", even if it failed with an
     * exception. With no exception, 200 to 299 gives "0" and any other positive status is passed
     * through, e.g. "404". An exception of an unlisted type, or no exception and no status, gives
     * "-8" when the network is unavailable and "-2" otherwise.
     */
    @SuppressLint("MissingPermission")
    private fun classifyError(
        t: IOException?,
        call: Call,
        httpCode: Int
    ): String = when {
        call.isCanceled() -> {
            CANCELED_CODE
        }
        t == null && httpCode >= HttpURLConnection.HTTP_OK && httpCode < HttpURLConnection.HTTP_MULT_CHOICE -> {
            SUCCESS_CODE
        }
        t == null && httpCode > 0 -> {
            httpCode.toString()
        }
        t is ConnectTimeoutException -> {
            CONNECT_TIMEOUT_CODE
        }
        t is SocketTimeoutException -> {
            SOCKET_TIMEOUT_CODE
        }
        t is SSLException -> {
            SSL_ERROR_CODE
        }
        t is SocketException -> {
            SOCKET_ERROR_CODE
        }
        // The network check only separates unknown-host failures that happen while offline from
        // those that happen while online.
        t is UnknownHostException -> {
            if (NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext())) {
                UNKNOWN_HOST_CONNECTED_CODE
            } else {
                UNKNOWN_HOST_OFFLINE_CODE
            }
        }
        !NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext()) -> {
            NO_NETWORK_CODE
        }
        else -> {
            UNKNOWN_ERROR_CODE
        }
    }

    /**
     * All codes are negative strings, which keeps them apart from the positive HTTP status codes
     * that classifyError passes through unchanged.
     */
    companion object {
        private const val TAG = "MetricsMonitorListener"

        const val SUCCESS_CODE = "0" //请求成功
        const val CONNECT_TIMEOUT_CODE = "-1"// 网络连接超时，连不上
        const val UNKNOWN_ERROR_CODE = "-2"//  未知错误
        const val SOCKET_TIMEOUT_CODE = "-3"// 网络性能差
        const val SSL_ERROR_CODE = "-4"//    SSL错误
        const val CANCELED_CODE = "-6"// 主动取消
        const val UNKNOWN_HOST_CONNECTED_CODE = "-7"// 在线,内部不可达(其实是外网不可达)
        const val NO_NETWORK_CODE = "-8"// 离线
        const val UNKNOWN_HOST_OFFLINE_CODE = "-9"//在,离线,外网不可达
        const val SOCKET_ERROR_CODE = "-10"//TCP错误
    }
}

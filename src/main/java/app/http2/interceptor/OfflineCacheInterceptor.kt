package app.http2.interceptor

import android.content.Context
import android.net.ConnectivityManager
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import tv.athena.util.RuntimeInfo
import java.util.concurrent.TimeUnit

/**
 * Application interceptor: with no network, GET requests are answered from the cache only (stale
 * answers up to maxStaleSeconds accepted, or any age when it is 0 or less).
 */
class OfflineCacheInterceptor(private val maxStaleSeconds: Long) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (request.method() == "GET" && !isOnline()) {
            val stale = if (maxStaleSeconds > 0) maxStaleSeconds.toInt() else Int.MAX_VALUE
            request = request.newBuilder()
                .cacheControl(CacheControl.Builder().onlyIfCached().maxStale(stale, TimeUnit.SECONDS).build())
                .build()
        }
        return chain.proceed(request)
    }

    private fun isOnline(): Boolean {
        val context = RuntimeInfo.getAppContext() ?: return true
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return true
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected
    }
}

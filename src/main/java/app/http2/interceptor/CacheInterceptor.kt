package app.http2.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Network interceptor: marks successful GET answers cacheable for maxAgeSeconds, so the client's
 * disk cache can serve them again.
 */
class CacheInterceptor(private val maxAgeSeconds: Long) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (request.method() != "GET" || !response.isSuccessful) return response
        return response.newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", "public, max-age=$maxAgeSeconds")
            .build()
    }
}

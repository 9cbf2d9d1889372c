package app.http2.interceptor

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the request again, up to maxRetry extra times, while it fails with an IOException or an
 * unsuccessful status. The last answer (or failure) is handed on.
 */
class RetryInterceptor(private val maxRetry: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var tries = 0
        while (true) {
            try {
                val response = chain.proceed(request)
                if (response.isSuccessful || tries >= maxRetry) return response
                response.close()
            } catch (e: IOException) {
                if (tries >= maxRetry) throw e
            }
            tries++
        }
    }
}

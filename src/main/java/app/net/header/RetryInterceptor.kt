/*
 * Retries an unsuccessful response up to maxRetries more times, so the default of 2 allows three
 * attempts in all. Each failed response is closed before the next try, and the last response is
 * returned whether or not it succeeded.
 */
package app.net.header

import okhttp3.Request
import okhttp3.Response
import okhttp3.Interceptor
import app.log.Logger

class RetryInterceptor(
    private val maxRetries: Int = 2
) : Interceptor {
    class Holder

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        var response = chain.proceed(request)
        var tryCount = 0

        while (response == null || !response.isSuccessful) {
            if (tryCount++ >= maxRetries) {
                break
            } else {
                Logger.infoFormat("RetryInterceptor", "intercept retry num ", tryCount)
            }
            // 重新发起请求
            response.close()
            response = chain.proceed(request)
        }
        return response
    }
}

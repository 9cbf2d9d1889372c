package app.net.header

import p.c0
import p.e0
import p.x
import platform.log.core.api.Logger

class RetryInterceptor(
    private val maxRetries: Int = 2
) : x {
    class Holder

    override fun intercept(chain: x.a): e0 {
        val request: c0 = chain.request()
        var response = chain.c(request)
        var tryCount = 0

        // The first call plus at most maxRetries more: with the default 2 there are up to three
        // calls. The last response is returned even if it still fails the check.
        while (response == null || !response.D()) {
            if (tryCount++ >= maxRetries) {
                break
            } else {
                Logger.infoFormat("RetryInterceptor", "intercept retry num ", tryCount)
            }
            // 重新发起请求
            response = chain.c(request)
        }
        return response
    }
}

package app.deeplink

import app.common.util.thread.ThreadUtils

/**
 * One lookup of the deferred deep link Google Play hands over at install (the install referrer's
 * deep link). The referrer service is part of Google Play, which this host does not have, so the
 * lookup answers its callback with an error on the main thread; cancel() drops the answer.
 */
class WellatoDeepLink {

    interface Callback2 {
        fun onResult(resultData: DeepLinkResult.ResultData2?)
        fun onError(code: Int, msg: String)
    }

    @Volatile
    private var cancelled = false

    fun fetchDeepLink(callback: Callback2) {
        cancelled = false
        ThreadUtils.postDelayed(Runnable {
            if (!cancelled) {
                callback.onError(-1, "install referrer service unavailable")
            }
        }, 0)
    }

    fun cancel() {
        cancelled = true
    }
}

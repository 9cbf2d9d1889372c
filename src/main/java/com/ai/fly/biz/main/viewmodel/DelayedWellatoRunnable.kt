/*
 * Passes the stored Google deep-link result, which may be null, to NewUserArrangement when run, so
 * the call can be posted with a delay.
 */
package com.ai.fly.biz.main.viewmodel

import com.ai.fly.utils.deeplink.NewUserArrangement
import app.deeplink.DeepLinkResult

class DelayedWellatoRunnable(private val data:DeepLinkResult.ResultData2?):Runnable {

    override fun run() {
        NewUserArrangement.setGoogleDeferredDeepLink(data)
    }
}

/*
 * Hands the stored Uri's string form to NewUserArrangement.setFacebookDeferredDeepLink when run,
 * so the call can be posted with a delay.
 */
package com.ai.fly.biz.main.viewmodel

import android.net.Uri
import com.ai.fly.utils.deeplink.NewUserArrangement

class DeferredUriRunnable(private val uri:Uri): Runnable {

    override fun run() {
        NewUserArrangement.setFacebookDeferredDeepLink(uri.toString())
    }
}

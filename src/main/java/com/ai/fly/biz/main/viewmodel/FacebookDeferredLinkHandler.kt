/*
 * Receives the Facebook deferred app link and forwards it to NewUserArrangement. Null data becomes
 * a null link. A link with the expected scheme and host is passed on, either at once or 7 seconds
 * later under the weak-network test pref. Any other link is dropped, and no setter is called.
 */
package com.ai.fly.biz.main.viewmodel

import android.net.Uri
import com.ai.fly.R
import com.ai.fly.utils.deeplink.NewUserArrangement
import com.facebook.applinks.AppLinkData
import app.common.util.thread.ThreadUtils
import app.common.util.PrefsUtil

object FacebookDeferredLinkHandler : AppLinkData.CompletionHandler {

    override fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) {
        var deferredUrl = appLinkData?.targetUri
        // The test pref replaces whatever arrived with a fixed link, so the matching branch below
        // always runs.
        if (PrefsUtil.getBoolean(R.string.pref_facebook_deep_link_is_test, false)) {
            deferredUrl =
                Uri.parse("vfly://deeplink.example?r=web/unsupport&action=material/edit&bi_id=SDK_0227TY2_VIDEO")
        }
        if (deferredUrl != null) {

            if("vfly"==deferredUrl.scheme  && "deeplink.example"==deferredUrl.host) {
                if(PrefsUtil.getBoolean(R.string.pre_simulate_weak_network,false)) {
                    //延时7秒，方便测试
                    ThreadUtils.getMainHandler().postDelayed(DeferredUriRunnable(deferredUrl),7*1000)
                } else {
                    //即时
                    NewUserArrangement.setFacebookDeferredDeepLink(deferredUrl.toString())
                }
            }
        } else {
            NewUserArrangement.setFacebookDeferredDeepLink(null)
        }

    }
}

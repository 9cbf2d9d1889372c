package app.push.core.report2

import app.log.Logger
import app.push.manager.PushDelegate
import app.push.report2.VendorTokenCleaner

/**
 * The vendor push channels ("FCM", "HUAWEI", "Xiaomi", ...) whose last token is known; [report] sends a
 * channel's last token to the app's server again (PushService.reportTokenToVFly).
 */
class VendorList {
    private val tag = "VendorList"

    /** Binds the last token seen for [channel] through the app's token binder; no token, no call. */
    fun report(channel: String) {
        val token = VendorTokenCleaner.getToken(channel)
        if (token.isNullOrEmpty()) {
            Logger.info(tag, "no token of channel=$channel to report")
            return
        }
        PushDelegate.getTokenBindConfig()?.bindToken(channel, token)
    }
}

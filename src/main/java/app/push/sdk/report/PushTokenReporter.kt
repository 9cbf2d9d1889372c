package app.push.sdk.report

import app.log.Logger
import app.push.manager.PushDelegate

/**
 * Sends a push channel's device token to the app's server through the app's token binder
 * (PushConfig.getTokenBindConfig), which skips a bind it already sent.
 */
class PushTokenReporter {
    private val tag = "PushTokenReporter"

    fun report(channelType: String?, token: String?) {
        if (channelType.isNullOrEmpty()) {
            Logger.warn(tag, "token without channel type dropped")
            return
        }
        PushDelegate.getTokenBindConfig()?.bindToken(channelType, token)
    }
}

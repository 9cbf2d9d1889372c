/*
 * Gives the push client a processor whose every callback only writes its own name to the log under
 * one tag. No intent, message, token or click is acted on here, so these events have no app-side
 * effect through this class.
 */
package app.reserved

import android.content.Context
import android.content.Intent
import app.log.Logger
import push.config.PushProcessorConfig

class PushDefaultProcessor : PushProcessorConfig {
    /**
     * Always returns false after logging; the intent is never read.
     */
    override fun parseNotification(intent: Intent): Boolean {
        Logger.info("PushDefaultProcessorConfig", "parseNotification")
        return false
    }

    /**
     * Parameters are ignored; only the callback name is logged, so ids and content never reach the
     * log.
     */
    override fun onNotificationArrived(id: Long, title: ByteArray?, content: String?, tag: Context?, provider: Int) {
        Logger.info("PushDefaultProcessorConfig", "onNotificationArrived")
    }

    /**
     * Token values and the registration result are neither logged nor kept here.
     */
    override fun onTokenReceived(tokenName: String?, payload: ByteArray?, registerSuccess: Boolean, context: Context?) {
        Logger.info("PushDefaultProcessorConfig", "onTokenReceived")

    }

    override fun onPushMessageReceived(id: Long, title: ByteArray?, appId: String?, content: Context?, provider: MutableMap<String, String>?) {
        Logger.info("PushDefaultProcessorConfig", "onPushMessageReceived")
    }

    override fun onNotificationClicked(id: Long, appId: ByteArray?, extras: String?, context: Context?, provider: Int) {
        Logger.info("PushDefaultProcessorConfig", "onNotificationClicked")
    }
}

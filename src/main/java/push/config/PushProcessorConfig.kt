package push.config

import android.content.Context
import android.content.Intent

/** App-side hooks for push messages, notifications and tokens as the push channel delivers them. */
interface PushProcessorConfig {
    fun parseNotification(intent: Intent): Boolean

    fun onNotificationArrived(id: Long, title: ByteArray?, content: String?, tag: Context?, provider: Int)

    fun onTokenReceived(tokenName: String?, payload: ByteArray?, registerSuccess: Boolean, context: Context?)

    fun onPushMessageReceived(id: Long, title: ByteArray?, appId: String?, content: Context?, provider: MutableMap<String, String>?)

    fun onNotificationClicked(id: Long, appId: ByteArray?, extras: String?, context: Context?, provider: Int)
}

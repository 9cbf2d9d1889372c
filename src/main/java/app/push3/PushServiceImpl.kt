/*
 * Implements PushService, registered through ServiceRegister, by forwarding calls to PushManager,
 * PushDelegate, VendorTokenCleaner and stored preferences. initPush hands the config first to
 * PushDelegate, then to PushManager.
 */
package app.push3

import android.content.Context
import android.content.Intent
import app.push.manager.PushDelegate
import app.push.report2.NotificationBuilder
import app.push.report2.VendorTokenCleaner
import app.common.util.PrefsUtil
import com.melvirex.vfly.PushService
import push.config.PushConfig
import com.midaza.push.PushManager
import com.midaza.push.lockscreen.showScreenPushMsg
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = PushService::class)
class PushServiceImpl : PushService {

    override fun initPush(
        context: Context,
        environment: PushConfig?
    ) {
        // The environment goes to PushDelegate before PushManager.init runs, so PushDelegate
        // already holds it during init.
        PushDelegate.setEnvironment(environment)
        PushManager.init(context, environment)
    }

    override fun onScreenAction(context: Context, action: String) {
        // Only screen-off is handled, by showing the lock-screen push; any other action is
        // ignored.
        when (action) {
            Intent.ACTION_SCREEN_OFF -> {
                showScreenPushMsg(context)
            }
        }
    }

    override fun clearToken() {
        // Clears the stored token of four channels by name, one after another.
        VendorTokenCleaner.clear("FCM")
        VendorTokenCleaner.clear("Xiaomi")
        VendorTokenCleaner.clear("HUAWEI")
        VendorTokenCleaner.clear("yypush")
    }

    override fun bindAccount(uid: String) {
        PushManager.bindAccount(uid)
    }

    override fun unBindAccount(uid: String?) {
        PushManager.unbindAccount(uid)
    }

    override fun getToken(): String? {
        // Returns the token stored under pushToken, or an empty string when none was stored.
        return PrefsUtil.getString("pushToken", "")
    }

    override fun reportTokenToVFly() {
        PushManager.reportTokenToVFly()
    }

    override fun parseYYPushNotification(intent: Intent): Boolean {
        return PushManager.dispatchIntent(intent)
    }

    /**
     * Leaves the tag check to NotificationBuilder, the class that also appends the tag to push
     * actions.
     */
    override fun actionHasPushTag(action: String): Boolean = NotificationBuilder.isPushAction(action)

}

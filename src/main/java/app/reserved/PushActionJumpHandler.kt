/*
 * Handles a push action by logging it, asking MainService to start with that action, and updating
 * the ad-display flag.
 */
package app.reserved

import app.ad.PushShowAdManager
import com.ai.fly.main.MainService
import app.log.Logger
import push.config.PushActionConfig
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

class PushActionJumpHandler : PushActionConfig {

    private val tag = "PushActionJumpConfig"

    override fun onAction(action: String) {
        Logger.info(tag, "action:$action")

        // Only this call is null-guarded, so the ad flag is still updated when no MainService is
        // registered.
        Axis.getService(MainService::class.java)?.start(RuntimeInfo.getAppContext(), action)
        PushShowAdManager.updateShowAdFlag(action)
    }
}

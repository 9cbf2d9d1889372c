/*
 * Calls checkAppShadowShow, startUnreadTimer, checkWaterUpdate, checkAbInfoUpdate and
 * asyncFetchApkPath on the services looked up through Axis, in that order. Any service that is not
 * found is skipped, and the step then proceeds to the next one.
 */
package app.startup.steps

import android.app.Activity
import app.startup.flow.ActivityCallback
import app.startup.flow.ChainStep
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.VFlyApkService
import com.ai.fly.ixrino.IxriNoExtService
import com.ai.fly.material.edit.WaterService
import com.ai.fly.user.UserService
import tv.athena.core.axis.Axis

class ServiceRefreshStep : ChainStep {

    override fun execute(activity: Activity?, listener: ActivityCallback) {

        Axis.getService(IxriNoExtService::class.java)?.checkAppShadowShow()
        Axis.getService(UserService::class.java)?.startUnreadTimer()
        Axis.getService(WaterService::class.java)?.checkWaterUpdate()
        Axis.getService(ABTestService::class.java)?.checkAbInfoUpdate()
        Axis.getService(VFlyApkService::class.java)?.asyncFetchApkPath()

        listener.proceed(activity)
    }
}

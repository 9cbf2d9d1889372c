/*
 * Gives PreloadManager the device id and the country from CommonService, with an empty string when
 * the service is missing. It then starts preloading, deletes stale video cache files and proceeds
 * to the next step.
 */
package app.startup.steps

import android.app.Activity
import app.filecache.DeviceInfo
import app.share.manager.PreloadManager
import app.startup.flow.ActivityCallback
import app.startup.flow.ChainStep
import app.video.cache.VideoCacheDir
import com.ai.fly.base.service.CommonService
import tv.athena.core.axis.Axis

class CountryStep : ChainStep {

    override fun execute(activity: Activity?, listener: ActivityCallback) {

        PreloadManager.getInstance().deviceId = DeviceInfo.getDeviceId()
        PreloadManager.getInstance().country =
            Axis.getService(CommonService::class.java)?.country ?: ""
        PreloadManager.getInstance().preload()

        VideoCacheDir.deleteStaleFiles()
        listener.proceed(activity)
    }
}

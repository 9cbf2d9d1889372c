/*
 * Reads and writes the debug device id and quality through the CommonService obtained via Axis.
 * Each call does nothing when that service is not registered.
 */
package app.cleanup

import app.cache.call.CallViewModelLite
import com.ai.fly.base.service.CommonService
import tv.athena.core.axis.Axis

class DebugDeviceSettings : CallViewModelLite() {

    val debugDeviceQuality: String?
        get() = Axis.getService(CommonService::class.java)?.debugDeviceQuality

    fun setDebugDeviceId(id: String?) {
        Axis.getService(CommonService::class.java)?.setDebugDeviceId(id)
    }


    fun setDebugDeviceQuality(quality: String?) {
        Axis.getService(CommonService::class.java)?.setDebugDeviceQuality(quality).also {
            // Because the call is null-safe, newCall receives null when the service is missing.
            newCall(it, null)
        }
    }

}

package com.ad.admob

import android.app.Activity
import com.dralavo.ad.GpAdService
import tv.athena.core.axis.Axis

/**
 * Shows the interstitial ad of the ad service when one is loaded (ads are not rebuilt: with the
 * ad stand-ins nothing is ever loaded, so this does nothing).
 */
object InterstitialAdHelper {

    @JvmStatic
    fun show(activity: Activity?) {
        val loader = Axis.getService(GpAdService::class.java)?.interstitialAdService() ?: return
        if (loader.isReady()) {
            loader.show(activity, null)
        }
    }
}

/*
 * Supplies an FbVideoFlowNativeUnifiedView through BannerAd, building it with the requested width,
 * height and id and forwarding destroy, load, pause and resume.
 */
package app.ads.view

import android.content.Context
import android.view.View
import ad.banner.BannerAd
import app.ads.core.AdConfigProvider
import com.dralavo.overseaads.widget.FbVideoFlowNativeUnifiedView

class FbVideoFlowNativeAdAdapter : BannerAd {
    var adView: FbVideoFlowNativeUnifiedView? = null

    override fun createAdView(context: Context, width: Int, height: Int, adId: String): View? {
        val filter = AdConfigProvider.filter
        // An id accepted by the configured filter yields null and no new view; a null filter never
        // blocks creation.
        if (filter?.accepts(adId) == true) {
            return null
        }
        adView = FbVideoFlowNativeUnifiedView(context, width, height, adId)
        return adView
    }

    override fun destroy() {
        adView?.destroy()
    }

    override fun loadAd() {
        adView?.loadAd()
    }

    override fun pause() {
        adView?.pause()
    }

    override fun resume() {
        adView?.resume()
    }


}

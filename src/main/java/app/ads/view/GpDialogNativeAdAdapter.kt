/*
 * Builds a GpDialogNativeUnifiedView on demand and forwards the BannerAd lifecycle calls to it
 * through the nullable adView field.
 */
package app.ads.view

import android.content.Context
import android.view.View
import ad.banner.BannerAd
import app.ads.core.AdConfigProvider
import com.dralavo.overseaads.widget.GpDialogNativeUnifiedView

class GpDialogNativeAdAdapter : BannerAd {
    var adView: GpDialogNativeUnifiedView? = null

    override fun createAdView(context: Context, width: Int, height: Int, adId: String): View? {
        val filter = AdConfigProvider.filter
        if (filter?.accepts(adId) == true) {
            return null
        }
        // Width and height are not passed; constructor parameters not given here take their
        // default values.
        adView = GpDialogNativeUnifiedView(context, adId = adId)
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

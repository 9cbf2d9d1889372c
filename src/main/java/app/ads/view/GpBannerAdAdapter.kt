/*
 * Wraps GpBannerWrapperAdView behind BannerAd; createAdView stores the view so loadAd, resume,
 * pause and destroy can reach it.
 */
package app.ads.view

import android.content.Context
import android.view.View
import ad.banner.BannerAd
import app.ads.core.AdConfigProvider
import com.dralavo.overseaads.widget.GpBannerWrapperAdView

class GpBannerAdAdapter : BannerAd {
    var adView: GpBannerWrapperAdView? = null

    override fun createAdView(context: Context, width: Int, height: Int, adId: String): View? {
        val filter = AdConfigProvider.filter
        if (filter?.accepts(adId) == true) {
            return null
        }
        // Width and height are ignored; the banner view gets only context and id.
        adView = GpBannerWrapperAdView(context, adId)
        return adView
    }

    override fun loadAd() {
        // Does nothing while no view has been stored.
        adView?.loadAd()
    }

    override fun resume() {
        adView?.resume()
    }

    override fun pause() {
        adView?.pause()
    }

    override fun destroy() {
        adView?.destroy()
    }
}

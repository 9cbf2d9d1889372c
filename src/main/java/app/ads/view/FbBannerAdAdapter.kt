/*
 * Wraps FbBannerWrapperAdView behind BannerAd: createAdView builds and stores the view, and every
 * later lifecycle call is forwarded to it.
 */
package app.ads.view

import android.content.Context
import android.view.View
import ad.banner.BannerAd
import app.ads.core.AdConfigProvider
import com.dralavo.overseaads.widget.FbBannerWrapperAdView

class FbBannerAdAdapter : BannerAd {
    var adView: FbBannerWrapperAdView? = null

    override fun createAdView(context: Context, width: Int, height: Int, adId: String): View? {
        val filter = AdConfigProvider.filter
        // A set filter that accepts this id blocks creation and returns null; with no filter the
        // view is always built.
        if (filter?.accepts(adId) == true) {
            return null
        }
        adView = FbBannerWrapperAdView(context, adId)
        return adView
    }

    override fun loadAd() {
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

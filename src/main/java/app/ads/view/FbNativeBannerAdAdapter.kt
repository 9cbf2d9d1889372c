/*
 * Adapts FbNativeBannerUnifiedView to BannerAd: createAdView builds the view and stores it in
 * adView, which the lifecycle methods relay to.
 */
package app.ads.view

import android.content.Context
import android.view.View
import ad.banner.BannerAd
import app.ads.core.AdConfigProvider
import com.dralavo.overseaads.widget.FbNativeBannerUnifiedView

class FbNativeBannerAdAdapter : BannerAd {
    var adView: FbNativeBannerUnifiedView? = null

    override fun createAdView(context: Context, width: Int, height: Int, adId: String): View? {
        val filter = AdConfigProvider.filter
        if (filter?.accepts(adId) == true) {
            return null
        }
        // Only context and id reach the view; the width and height arguments are not used here.
        adView = FbNativeBannerUnifiedView(context, adId)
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

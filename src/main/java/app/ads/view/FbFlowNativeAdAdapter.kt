/*
 * Creates and holds an FbFlowNativeUnifiedView for the BannerAd interface, passing size and id
 * through, then relays lifecycle calls to that view.
 */
package app.ads.view

import android.content.Context
import android.view.View
import ad.banner.BannerAd
import app.ads.core.AdConfigProvider
import com.dralavo.overseaads.widget.FbFlowNativeUnifiedView

class FbFlowNativeAdAdapter : BannerAd {
    /**
     * Null until createAdView builds a view; each safe call below does nothing while it is null.
     */
    var adView: FbFlowNativeUnifiedView? = null

    override fun createAdView(context: Context, width: Int, height: Int, adId: String): View? {
        val filter = AdConfigProvider.filter
        if (filter?.accepts(adId) == true) {
            return null
        }
        adView = FbFlowNativeUnifiedView(context, width, height, adId)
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

/*
 * Adapts GpFlowNativeUnifiedView to BannerAd: the view is made with the caller's size and id, kept
 * in adView, and receives the lifecycle calls.
 */
package app.ads.view

import android.content.Context
import android.view.View
import ad.banner.BannerAd
import app.ads.core.AdConfigProvider
import com.dralavo.overseaads.widget.GpFlowNativeUnifiedView

class GpFlowNativeAdAdapter : BannerAd {
    var adView: GpFlowNativeUnifiedView? = null

    override fun createAdView(context: Context, width: Int, height: Int, adId: String): View? {
        val filter = AdConfigProvider.filter
        // A filter accepting this id suppresses the view and returns null, leaving adView as it
        // was.
        if (filter?.accepts(adId) == true) {
            return null
        }
        adView = GpFlowNativeUnifiedView(context, width, height, adId)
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

/*
 * Builds an FbDialogNativeUnifiedView sized by the caller's width and height, keeps it in adView,
 * and forwards destroy, load, pause and resume to it.
 */
package app.ads.view

import android.content.Context
import android.view.View
import ad.banner.BannerAd
import app.ads.core.AdConfigProvider
import com.dralavo.overseaads.widget.FbDialogNativeUnifiedView

class FbDialogNativeAdAdapter : BannerAd {
    var adView: FbDialogNativeUnifiedView? = null

    override fun createAdView(context: Context, width: Int, height: Int, adId: String): View? {
        val filter = AdConfigProvider.filter
        // On this path adView is not replaced, so after a blocked first call the four forwarding
        // methods stay no-ops.
        if (filter?.accepts(adId) == true) {
            return null
        }
        adView = FbDialogNativeUnifiedView(context, width, height, adId)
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

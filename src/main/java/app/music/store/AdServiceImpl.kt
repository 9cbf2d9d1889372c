/*
 * Supplies the music store banner ad, creating a view only for non-members and only when an ad id
 * is configured. The loader and view are held as a pair, and destroy, pause and resume act on that
 * current loader.
 */
package app.music.store

import ad.banner.BannerAd
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ad.GpAdIdConfig
import app.util.DensityUtil2
import com.ai.fly.login.LoginService
import com.bi.musicstore.music.IAdService
import com.dralavo.ad.GpAdService
import tv.athena.core.axis.Axis

class AdServiceImpl : IAdService {

    private var adLoader: BannerAd? = null
    private var adView: View? = null

    override fun createAdView(activity: Activity, container: FrameLayout): View? {
        // The !! throws if LoginService is not registered.
        if (Axis.getService(LoginService::class.java)!!.isMember) {
            return null
        }

        val adId = GpAdIdConfig.getAdmobIds()?.musicSelectAdId
        if (adId.isNullOrEmpty()) {
            return null
        }
        // The old view is removed and the old loader destroyed before a new one is made, so
        // repeated calls leave at most one banner in the container.
        adView?.let { container.removeView(it) }
        destroy()

        Axis.getService(GpAdService::class.java)?.let {
            adLoader = it.createBannerAdLoader()
            adView = adLoader!!.createAdView(activity, -1, -1, adId)
        }
        adView?.let { container.addView(it, FrameLayout.LayoutParams(DensityUtil2.getScreenWidth(), -2)) }
        adLoader?.loadAd()
        return adView
    }

    override fun destroy() {
        adLoader?.destroy()
        adLoader = null

        adView?.parent?.let { it as? ViewGroup }?.removeView(adView)
        adView = null
    }

    override fun pause() {
        adLoader?.pause()
    }

    override fun resume() {
        adLoader?.resume()
    }
}

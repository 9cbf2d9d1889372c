package com.dralavo.overseaads.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import ad.banner.BannerAd
import app.ads.core.GpAdContext
import app.ads.core.GpAdLogger
import app.ads.listener.FbBannerAdListener

class FbBannerWrapperAdView constructor(
        private val ctx: Context, attrs: AttributeSet?, defStyleAttr: Int, private val adId: String?) : FrameLayout(ctx, attrs, defStyleAttr), BannerAd {

    private val adView: AdView

    /**
     * Flag indicating whether a requested ad has already been loaded
     */
    private var adHasLoaded: Boolean = false

    /**
     * Flag indicating whether the initial layout has been completed.
     */
    private var initialLayoutComplete = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, adId: String?) : this(context, null, 0, adId)

    init {
        removeAllViews()

        // The wrapped AdView is created once with the fixed 50dp-height banner size and is the
        // only child.
        adView = AdView(context, adId, getAdSize())
        addView(adView)

        // Set up the new layout change listener
        viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself on the first layout pass, so the layout path
                        // can start a load at most once per view.
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // A load starts on first layout when an ad id is set, unless loadAd already started one. A
                        // loadAd call made before layout only leaves adHasLoaded false, so the
                        // load happens here.
                        if (!initialLayoutComplete) {
                            initialLayoutComplete = true

                            // Load the banner ad.
                            if (!adHasLoaded && adId != null) {
                                loadBannerAd()
                            }
                        }
                    }
                })
    }

    /**
     * Returns the fixed banner ad size.
     */
    private fun getAdSize(): AdSize {
        return AdSize.BANNER_HEIGHT_50
    }

    /**
     * Requests the banner ad.
     */
    fun loadBannerAd() {
        // Each request gets a fresh listener, which only logs errors.
        val bannerAdListener = BannerAdListener()

        // Request a banner ad.
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(bannerAdListener).build())
    }

    override fun destroy() {
        adView?.destroy()
    }

    override fun loadAd() {
        // A null adId skips the analytics click log and any request, and keeps adHasLoaded false.
        if (adId == null) {
            adHasLoaded = false
            return
        }

        GpAdContext.analytics?.logClick(adId)
        // Requests can start only after layout. Before that the layout listener takes over the
        // load.
        if (initialLayoutComplete) {
            loadBannerAd()
            adHasLoaded = true
        } else {
            adHasLoaded = false
        }
    }

    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String
    ): View? {
        return null
    }

    override fun pause() {
    }

    override fun resume() {
    }

    /**
     * Banner ad listener that logs load errors.
     */
    private class BannerAdListener : FbBannerAdListener() {
        override fun onAdLoaded(ad: Ad?) {
            super.onAdLoaded(ad)
        }

        override fun onAdClicked(ad: Ad?) {
            super.onAdClicked(ad)
        }

        override fun onLoggingImpression(ad: Ad?) {
            super.onLoggingImpression(ad)
        }

        override fun onError(ad: Ad?, adError: AdError?) {
            super.onError(ad, adError)
            GpAdLogger.log("FbBannerAdListener","onError---ad--${ad?.placementId}---errorMsg---${adError?.errorMessage}")
        }
    }

}

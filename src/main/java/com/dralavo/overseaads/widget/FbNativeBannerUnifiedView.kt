/*
 * Shows a Facebook Audience Network native banner as a strip of fixed height, inside a frame
 * layout that implements BannerAd. loadAd shows a pending or cached ad from NativeAdCache, then a
 * fresh NativeAd request inflates and caches the new ad on success or falls back to the cache on
 * error. It differs from the flow view in four ways: an invalidated ad just hides the strip, a
 * null id returns silently, new ads are cached under their placement id, and no media cache flag
 * is requested.
 */
package com.dralavo.overseaads.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import ad.banner.BannerAd
import app.ads.core.GpAdContext
import app.ads.core.GpAdLogger
import app.ads.listener.FbNativeAdListener
import app.util.DensityUtil2 as DisplayUtils
import ads.manager.MediationUtil
import ads.manager.NativeAdCache
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.dralavo.overseaads.R

/**
 * Every constructor ends here, so the init block below runs for each of them, with defStyle 0
 * unless one is passed.
 */
class FbNativeBannerUnifiedView (
    context: Context, private val adId: String?,
    attrs: AttributeSet?, defStyle: Int
) : FrameLayout(context, attrs, defStyle), BannerAd {
    companion object {
        const val TAG = "FbNativeBannerUnifiedView"
    }

    private val ctx: Context = context
    private var nativeAd: NativeAd? = null
    private var adView: NativeAdLayout? = null
    private var nativeAdMedia: MediaView? = null
    private var attachToWindow = false

    init {
        // Width comes from DisplayUtils.getScreenWidth() and height from DisplayUtils.dpToPx(60f).
        // The view starts GONE until inflateAd shows an ad.
        layoutParams = ViewGroup.LayoutParams(
            DisplayUtils.getScreenWidth(), DisplayUtils.dpToPx(60f)
        )
        visibility = GONE
    }

    /**
     * Chains through the shorter constructors to the primary one with a null id and null
     * attributes, so loadAd then does nothing.
     */
    constructor(context: Context): this(context,null)
    constructor(context: Context,adId: String?): this(context,adId,null)
    constructor(context: Context,adId: String?,attrs: AttributeSet?): this(context,adId,attrs,0)

    fun inflateAd(ad: NativeAd?) {
        // A null ad hides the view without touching the current children.
        if (ad == null) {
            visibility = GONE
            return
        }
        // Create native UI using the ad metadata.
        if (nativeAdMedia != null) {
            // Releases the MediaView created by the previous call before a new one replaces it.
            nativeAdMedia!!.destroy()
        }
        // Clears any earlier registration of the incoming ad before it is registered against the
        // new layout.
        ad.unregisterView()
        removeAllViews()
        // A fresh layout is inflated on each call, and it must hold every id looked up below with
        // !!, or the call throws.
        adView =
            inflate(
                ctx,
                R.layout.ad_fb_native_banner_unified,
                null
            ) as NativeAdLayout
        this.addView(adView)
        val adChoicesContainer =
            adView?.findViewById<LinearLayout>(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(context, ad, adView)
        adChoicesContainer?.removeAllViews()
        adChoicesContainer?.addView(adOptionsView, 0)

        // Set the Text.
        val nativeAdIcon: MediaView = adView!!.findViewById(R.id.native_ad_icon)
        val nativeAdTitle = adView!!.findViewById<TextView>(R.id.native_ad_title)
        val nativeSponsoredLabel =
            adView!!.findViewById<TextView>(R.id.native_ad_sponsoredLabel)
        val nativeAdCallToAction =
            adView!!.findViewById<TextView>(R.id.native_ad_call_to_action)
        nativeAdTitle.text = ad.advertiserName
        nativeSponsoredLabel.text = ad.sponsoredTranslation
        // INVISIBLE keeps the button's space when the ad has no call to action.
        nativeAdCallToAction.visibility = if (ad.hasCallToAction()) VISIBLE else INVISIBLE
        nativeAdCallToAction.text = ad.adCallToAction

        // Register the title, sponsored label, CTA button and icon to listen for clicks.
        val listClickViews: MutableList<View> = mutableListOf()
        listClickViews.add(nativeAdTitle)
        listClickViews.add(nativeSponsoredLabel)
        listClickViews.add(nativeAdCallToAction)
        listClickViews.add(nativeAdIcon)
        // The main creative goes to a MediaView outside this layout; the icon MediaView carries the ad's icon.
        nativeAdMedia = MediaView(ctx)
        ad.registerViewForInteraction(
            adView, nativeAdMedia, nativeAdIcon, listClickViews
        )
        visibility = VISIBLE
        val clickOptView = adView!!.findViewById<GpClickInterceptOptLayout>(R.id.clickOptView)
        // When MediationUtil reports ads disabled, child clicks are turned off; a layout without
        // clickOptView skips this step.
        if (clickOptView != null) {
            clickOptView.childClickDisable(!MediationUtil.isAdEnabled())
        }
        // Logs the view's adId, not the ad's placement id.
        GpAdLogger.log(TAG, "NativeBanner inflateAd---ad--${adId}")
    }

    /**
     * Shows a cached ad for the id, inflating the layout if none exists yet; does nothing when
     * no ad is cached.
     */
    internal fun showCacheAd(adId: String?) {
        if (adId == null) {
            visibility = GONE
            return
        }
        // A null result from getAdOrRandom leaves the current children untouched.
        val cacheAd: NativeAd? = NativeAdCache.getAdOrRandom(adId)
        if (cacheAd != null) {
            inflateAd(cacheAd)
            GpAdLogger.log(TAG, "NativeBanner showCacheAd---ad--${adId}")
        }
    }

    /**
     * Unregister runs before destroy on the ad from loadAd. Ads shown from the pending slot or
     * cache are not released here.
     */
    override fun destroy() {
        if (nativeAdMedia != null) {
            nativeAdMedia!!.destroy()
        }
        if (nativeAd != null) {
            nativeAd!!.unregisterView()
        }
        if (nativeAd != null) {
            nativeAd!!.destroy()
        }
    }

    override fun resume() {
    }

    override fun pause() {
    }
    override fun createAdView(
        context: Context, width: Int, height: Int, adId: String
    ): View? {
        // No separate view is built; callers always get null.
        return null
    }

    override fun loadAd() {
        // A null id returns without hiding the view, logging or requesting.
        val id = adId ?: return
        GpAdContext.getAnalyticsTracker()?.logClick(id)
        val nativeAdCache = NativeAdCache
        // A pending ad, such as one parked below while the view was detached, is shown before a
        // cached one.
        val pendingShowAd = nativeAdCache.getPendingShowAd(id)
        if (pendingShowAd != null){
            inflateAd(pendingShowAd)
        } else {
            val cacheAd: NativeAd? = nativeAdCache.getAdOrRandom(id)
            if (cacheAd != null) {
                inflateAd(cacheAd)
                GpAdLogger.log(TAG, "NativeBanner showCacheAd---ad--${id}")
            }
        }
        // Replaces the reference to any earlier request's ad, so its late callbacks fail the
        // identity check in onAdLoaded.
        nativeAd = NativeAd(context, id)

        val nativeAdListener = object : FbNativeAdListener() {
            override fun onAdClicked(ad: Ad?) {
                super.onAdClicked(ad)

            }

            override fun onAdLoaded(ad: Ad?) {
                super.onAdLoaded(ad)
                // Identity check: only the ad from the latest loadAd is handled.
                if (nativeAd != null && nativeAd == ad) {
                    // An invalidated ad is not shown
                    if (nativeAd!!.isAdInvalidated) {
                        // There is no cache fallback here, so the strip simply stays hidden.
                        visibility = GONE
                        return
                    }
                    // Inflate UI
                    inflateAd(nativeAd!!)
                    // Cache ad under its placement id

                    val key = ad?.placementId
                    // A null placementId skips caching, while the pending and load-result entries
                    // below still use the view's id.
                    if (key != null){
                        nativeAdCache.cacheAd(key, nativeAd!!)
                    }

                    // -----------
                    //  缓存当前可用的广告
                    // -----------
                    if (adView == null || !attachToWindow) {
                        // inflateAd has just set adView, so only attachment matters: a load that
                        // finishes while detached is parked for the next loadAd.
                        nativeAdCache.putPendingShowAd(id, nativeAd!!)
                    }
                    if (ad != null) {
                        // 925 is recorded on success; onError records -925 only when no cached ad
                        // exists.
                        nativeAdCache.setLoadResult(adId, 925)
                    }

                    GpAdLogger.log("FbNativeAdListener", "NativeBanner onAdLoaded---ad--${ad?.placementId}")
                } else {
                    // The loaded ad is not the current one
                    visibility = GONE
                    return
                }
            }

            override fun onError(ad: Ad?, e: AdError?) {
                super.onError(ad, e)
                GpAdLogger.log(
                    "FbNativeAdListener", "NativeBanner onError---ad--${ad?.placementId}---errorMSg---${e?.errorMessage}"
                )
                // The view is hidden first; a cached ad, if one exists, makes it visible again
                // through inflateAd.
                visibility = GONE

                // A cached ad is tried before recording -925.
                if (nativeAdCache.getAdOrRandom(id) != null) {
                    showCacheAd(adId)
                } else {
                    nativeAdCache.setLoadResult(adId, -925)
                }
            }

            override fun onLoggingImpression(ad: Ad?) {
                super.onLoggingImpression(ad)
            }
        }

        // Load the ad with the listener attached
        val initAdBuilder = nativeAd?.buildLoadAdConfig()?.withAdListener(nativeAdListener)
        val build = initAdBuilder?.build()
        nativeAd?.loadAd(build)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // onAdLoaded reads this flag to decide whether to park a new ad as pending.
        this.attachToWindow = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.attachToWindow = false
    }
}

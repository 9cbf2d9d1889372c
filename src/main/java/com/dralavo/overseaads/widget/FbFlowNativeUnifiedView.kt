/*
 * Shows a Facebook Audience Network native ad inside a frame layout that implements BannerAd.
 * loadAd first shows a pending or cached ad from NativeAdCache. It then starts a fresh NativeAd
 * request, whose listener either inflates and caches the new ad or falls back to the cache when
 * the ad is invalidated or the load fails. inflateAd rebuilds the child layout on every call and
 * binds the ad's click views, so pending, cached and freshly loaded ads all render the same way.
 * The attachToWindow flag is kept by the attach and detach callbacks, and it decides whether a
 * newly loaded ad is also parked as pending for a later loadAd.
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
import ads.manager.MediationUtil
import ads.manager.NativeAdCache
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdLayout
import com.dralavo.overseaads.R

/**
 * Calling the primary constructor directly neither sets layout params nor hides the view. The
 * secondary constructors reach it through the five-argument one, which does both.
 */
class FbFlowNativeUnifiedView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    private val adId: String?
) : FrameLayout(context, attrs, defStyleAttr), BannerAd {
    companion object {
        const val TAG = "FbFlowNativeUnifiedView"
    }

    private val ctx: Context = context
    /**
     * Requested media size in pixels, -1 when the caller gives none; only the five-argument
     * constructor stores it.
     */
    private var mediaViewWidthPx = -1
    private var mediaViewHeightPx = -1
    /**
     * Ad of the request started by the latest loadAd. onAdLoaded ignores callbacks for other ads,
     * and destroy releases only this one, not ads shown from the pending slot or cache.
     */
    private var nativeAd: NativeAd? = null
    private var adView: NativeAdLayout? = null
    private var nativeAdMedia: MediaView? = null
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; onAdLoaded reads it to decide
     * whether to park the ad as pending.
     */
    private var attachToWindow = false

    /**
     * Resolves to the (Context, Int, Int, String?) constructor with -1 sizes and no id, so loadAd
     * will only hide the view.
     */
    constructor(context: Context) : this(context, -1, -1, null)

    constructor(
        context: Context,
        mediaViewWidthPx: Int = -1,
        mediaViewHeightPx: Int = -1,
        adId: String?
    ) : this(context, null, mediaViewWidthPx, mediaViewHeightPx, adId)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        mediaViewWidthPx: Int,
        mediaViewHeightPx: Int,
        adId: String?
    ) : this(context, attrs, 0, adId) {
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        // Full width with height from content, and GONE so nothing shows until inflateAd succeeds.
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        visibility = GONE
    }

    /**
     * A null ad hides the view but leaves the current children in place.
     */
    fun inflateAd(ad: NativeAd?) {
        if (ad == null) {
            visibility = GONE
            return
        }
        // Create native UI using the ad metadata.
        if (nativeAdMedia != null) {
            // Releases the media view of the previous layout before removeAllViews discards it.
            nativeAdMedia!!.destroy()
        }
        // Clears any earlier registration of the incoming ad so it can be registered against the
        // new layout below.
        ad.unregisterView()
        removeAllViews()
        // A fresh layout is inflated on each call, and it must contain every id looked up below
        // with !!, or the call throws.
        adView = inflate(ctx, R.layout.ad_fb_flow_native_unified, null) as NativeAdLayout
        this.addView(adView)
        val adChoicesContainer = adView?.findViewById<LinearLayout>(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(context, ad, adView)
        adChoicesContainer?.removeAllViews()
        // After the container is cleared, index 0 puts the AdChoices view first.
        adChoicesContainer?.addView(adOptionsView, 0)

        // Set the Text.
        val nativeAdIcon: MediaView = adView!!.findViewById(R.id.native_ad_icon)
        val nativeAdTitle = adView!!.findViewById<TextView>(R.id.native_ad_title)
        nativeAdMedia = adView!!.findViewById(R.id.native_ad_media)
        val nativeAdCallToAction = adView!!.findViewById<TextView>(R.id.native_ad_call_to_action)
        nativeAdTitle.text = ad.advertiserName
        // INVISIBLE rather than GONE keeps the button's space, so the row does not shift when an
        // ad has no call to action.
        nativeAdCallToAction.visibility = if (ad.hasCallToAction()) VISIBLE else INVISIBLE
        nativeAdCallToAction.text = ad.adCallToAction

        // Register the title, CTA button, media and icon to listen for clicks.
        val listClickViews: MutableList<View> = mutableListOf()
        listClickViews.add(nativeAdTitle)
        listClickViews.add(nativeAdCallToAction)
        nativeAdMedia?.let { listClickViews.add(it) }
        listClickViews.add(nativeAdIcon)
        // Binds the ad to adView so that taps on the listed views count as ad clicks.
        ad.registerViewForInteraction(
            adView, nativeAdMedia, nativeAdIcon, listClickViews
        )
        visibility = VISIBLE

        val clickOptView = adView!!.findViewById<GpClickInterceptOptLayout>(R.id.adMediaArea)
        if (clickOptView != null) {
            // When MediationUtil reports ads disabled, child clicks in the media area are turned
            // off. A layout without adMediaArea skips this step.
            clickOptView.childClickDisable(!MediationUtil.isAdEnabled())
        }
        GpAdLogger.log(TAG, "FlowNative inflateAd---ad--${ad.placementId}")
    }
    /**
     * Shows a cached ad for the id, inflating the layout if none exists yet. With no cached ad,
     * nothing happens and visibility stays as it was.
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
            GpAdLogger.log(TAG, "DialogNative showCacheAd adId:$adId")
        }
    }


    /**
     * Unregister runs before destroy, and the fields are not cleared afterwards.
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

    /**
     * No separate view is built; callers always get null.
     */
    override fun createAdView(
        context: Context, width: Int, height: Int, adId: String
    ): View? {
        return null
    }

    /**
     * Order matters: a pending ad is shown first, otherwise a cached one. A fresh load then
     * replaces it when it arrives.
     */
    override fun loadAd() {
        // With no id, the view is hidden and neither analytics nor a request runs.
        val id = adId  ?: run {
            visibility = GONE
            return
        }
        // Reports the id through the tracker's logClick when a tracker is configured.
        GpAdContext.getAnalyticsTracker()?.logClick(id)
        val nativeAdCache = NativeAdCache
        // A pending ad takes priority over a cached one; onAdLoaded below parks one there when a
        // load finishes while the view is detached.
        val pendingShowAd = nativeAdCache.getPendingShowAd(id)
        if (pendingShowAd != null){
            inflateAd(pendingShowAd)
        } else {
            val cacheAd: NativeAd? = nativeAdCache.getAdOrRandom(id)
            if (cacheAd != null) {
                inflateAd(cacheAd)
                GpAdLogger.log(TAG, "FlowNative showCacheAd---ad--${id}")
            }
        }
        // Replaces the reference to any earlier request's ad, so late callbacks from that request
        // fail the identity check in onAdLoaded.
        nativeAd = NativeAd(context, id)
        val nativeAdListener = object : FbNativeAdListener() {
            override fun onAdClicked(ad: Ad?) {
                super.onAdClicked(ad)
            }

            override fun onAdLoaded(ad: Ad?) {
                super.onAdLoaded(ad)
                // Identity check: only the ad from the latest loadAd is handled.
                if (nativeAd != null && nativeAd == ad) {
                    // An invalidated ad is not shown; fall back to a cached one
                    if (nativeAd!!.isAdInvalidated) {
                        visibility = GONE
                        if (nativeAdCache.getAdOrRandom(id) != null) {
                            // showCacheAd looks the cache up again, and inflateAd makes the view
                            // visible again.
                            showCacheAd(adId)
                        }
                        return
                    }
                    // Inflate UI
                    inflateAd(nativeAd!!)
                    // Cache ad
                    nativeAdCache.cacheAd(id, nativeAd!!)

                    // -----------
                    //  缓存当前可用的广告
                    // -----------
                    if (adView == null || !attachToWindow) {
                        // inflateAd has just set adView, so this depends only on attachment: a
                        // load finishing while detached is parked for the next loadAd.
                        nativeAdCache.putPendingShowAd(id, nativeAd!!)
                    }

                    if (nativeAd != null) {
                        // 925 is recorded here on success; onError records -925 only when no
                        // cached ad exists.
                        nativeAdCache.setLoadResult(adId, 925)
                    }
                    GpAdLogger.log("FbNativeAdListener", "FlowNative onAdLoaded---ad--${ad?.placementId}")
                } else {
                    // The loaded ad is not the current one
                    visibility = GONE
                    return
                }
            }

            override fun onError(ad: Ad?, e: AdError?) {
                super.onError(ad, e)
                GpAdLogger.log(
                    "FbNativeAdListener", "FlowNative onError---ad--${ad?.placementId}---errorMSg---${e?.errorMessage}"
                )
                // The view is hidden first; a cached ad, if one exists, makes it visible again
                // through inflateAd.
                visibility = GONE
                // A cached ad is tried before recording failure.
                if (nativeAdCache.getAdOrRandom(id) != null) {
                    showCacheAd(adId)
                } else {
                    nativeAdCache.setLoadResult(id, -925)
                }
            }

            override fun onLoggingImpression(ad: Ad?) {
                super.onLoggingImpression(ad)
            }
        }

        // Load the ad with all media cached
        val initAdBuilder = nativeAd?.buildLoadAdConfig()?.withAdListener(nativeAdListener)
        ?.withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
        val build = initAdBuilder?.build()
        nativeAd?.loadAd(build)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        this.attachToWindow = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.attachToWindow = false
    }
}

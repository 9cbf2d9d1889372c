/*
 * Shows a native ad in a dialog-sized container. loadAd first shows a pending or cached ad from
 * NativeAdCache, then requests a fresh NativeAd; its listener inflates that ad, caches it and
 * records a load result. inflateAd rebuilds the whole layout for every ad, sizes the media area
 * through layoutMediaArea and registers the views for interaction. The view stays GONE until an ad
 * is inflated. It goes back to GONE on a null id, a stale or invalidated ad, or a load error.
 * Window attachment is tracked so that an ad which loads while the view is detached is stored as
 * pending.
 */
package com.dralavo.overseaads.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.dralavo.overseaads.R
import ad.banner.BannerAd
import app.ads.core.GpAdContext
import app.util.DensityUtil2 as DisplayUtils
import app.ads.core.GpAdLogger
import app.ads.listener.FbNativeAdListener
import ads.manager.NativeAdCache
import ads.manager.MediationUtil

/**
 * Every other constructor ends up here. The media sizes keep their -1 defaults unless the sizing
 * constructor overwrites them.
 */
class FbDialogNativeUnifiedView constructor(
        context: Context, attrs: AttributeSet?, defStyle: Int,
        private val adId: String?) : FrameLayout(context, attrs, defStyle), BannerAd {
    private var adView: NativeAdLayout? = null
    private var nativeAd: NativeAd? = null
    private var nativeAdMedia: MediaView? = null
    private var attachToWindow = false

    /**
     * Any value of zero or less counts as unset. layoutMediaArea then uses WRAP_CONTENT for the
     * width and 100dp for the height.
     */
    private var mediaViewWidthPx: Int = -1
    private var mediaViewHeightPx: Int = -1

    /**
     * Passes -1 for both sizes and a null adId, so loadAd on such a view only hides it.
     */
    constructor(context: Context) : this(context, -1, -1, null)

    constructor(
        context: Context, mediaViewWidthPx: Int = -1, mediaViewHeightPx: Int = -1,
        adId: String?
    ) : this(context, null, mediaViewWidthPx, mediaViewHeightPx, adId)

    /**
     * The sizes are assigned after the primary constructor returns. The view then starts hidden at
     * full width with wrapped height, and only inflateAd makes it visible.
     */
    constructor(context: Context, attrs: AttributeSet?,
                mediaViewWidthPx: Int,
                mediaViewHeightPx: Int, adId: String?) : this(context, attrs, 0, adId) {
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx

        layoutParams = ViewGroup.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        visibility = GONE
    }

    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String
    ): View? {
        return null
    }

    override fun loadAd() {
        if (adId == null) {
            visibility = GONE
            return
        }

        // The click is logged on every loadAd call with a non-null id, before any ad is shown or
        // requested.
        GpAdContext.analytics?.logClick(adId)
        // Show the pending ad if there is one, otherwise fall back to a cached ad
        val pendingAd = NativeAdCache.getPendingShowAd(adId)
        // A pending ad is inflated at once. Otherwise showCachedAd inflates an ad only if the
        // cache returns one, so the view can stay hidden until the fresh request finishes.
        if (pendingAd != null) {
            inflateAd(pendingAd)
        } else {
            showCachedAd(adId)
            GpAdLogger.log(TAG, "DialogNative showCacheAd adId:$adId")
        }

        // The field is replaced on every call. A listener from an earlier call then sees nativeAd
        // != ad and hides the view instead of inflating its older ad.
        nativeAd = NativeAd(context, adId)
        val listener = object : FbNativeAdListener() {
            override fun onAdClicked(ad: Ad?) {
                super.onAdClicked(ad)
            }

            override fun onAdLoaded(ad: Ad?) {
                super.onAdLoaded(ad)
                if (nativeAd == null || nativeAd != ad) {
                    // The loaded ad is no longer the current one
                    visibility = GONE
                    return
                }
                // An ad that reports itself invalidated is hidden rather than shown.
                if (nativeAd!!.isAdInvalidated) {
                    visibility = GONE
                    return
                }
                inflateAd(nativeAd!!)

                ad?.placementId?.let {
                    NativeAdCache.cacheAd(it, nativeAd!!)
                }

                // After the inflateAd call above, adView is non-null, so this stores the ad as
                // pending only when the view is detached. The next loadAd then inflates it
                // directly.
                if (adView == null || !attachToWindow) {
                    NativeAdCache.putPendingShowAd(adId, this@FbDialogNativeUnifiedView.nativeAd!!)
                }

                if (ad != null) {
                    // The success value is written only for a non-null ad. onError writes the
                    // negated value instead.
                    NativeAdCache.setLoadResult(adId, 925)
                }

                GpAdLogger.log("FbNativeAdListener", "DialogNative onAdLoaded---ad--${ad?.placementId}")
            }

            override fun onError(ad: Ad?, adError: AdError?) {
                super.onError(ad, adError)
                visibility = GONE
                GpAdLogger.log("FbNativeAdListener", "DialogNative onError---ad--${ad?.placementId}---errorMSg---${adError?.errorMessage}")
                // The view is hidden first, then made visible again if a cached ad can be
                // inflated. The failure result is recorded only when the cache has nothing for
                // this id.
                if (NativeAdCache.getAdOrRandom(adId) != null) {
                    showCachedAd(adId)
                } else {
                    NativeAdCache.setLoadResult(adId, -925)
                }
            }

            override fun onLoggingImpression(ad: Ad?) {
                super.onLoggingImpression(ad)
            }
        }

        // load config
        nativeAd?.loadAd(nativeAd?.buildLoadAdConfig()?.withAdListener(listener)?.build())
    }


    /**
     * A null ad hides the view. Otherwise the previous layout is discarded and a new one is
     * inflated, so no views carry over from an earlier ad.
     */
    public fun inflateAd(nativeAd: NativeAd?) {
        if (nativeAd == null) {
            visibility = GONE
            return
        }
        // Unregister last ad
        nativeAdMedia?.destroy()
        // Clears any earlier registration of this ad before registerViewForInteraction is called
        // below.
        nativeAd.unregisterView()
        // Add the Ad view into the ad container.
        removeAllViews()
        adView = inflate(context, R.layout.ad_fb_dialog_native_unified, null) as NativeAdLayout
        // Set the layout with the given width and height.
        layoutMediaArea()
        addView(adView)

        // Add the AdOptionsView
        val adChoicesContainer: LinearLayout? = adView?.findViewById(R.id.ad_choices_container)
        // The container is cleared before the options view is added at index 0, so it holds only
        // the current ad's options view.
        val adOptionsView = AdOptionsView(context, nativeAd, adView)
        adChoicesContainer?.removeAllViews()
        adChoicesContainer?.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdIcon = adView!!.findViewById<MediaView>(R.id.native_ad_icon)
        val nativeAdTitle = adView!!.findViewById<TextView>(R.id.native_ad_title)
        nativeAdMedia = adView!!.findViewById<MediaView>(R.id.native_ad_media)
        val nativeAdBody = adView!!.findViewById<TextView>(R.id.native_ad_body)
        val sponsoredLabel = adView!!.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction = adView!!.findViewById<TextView>(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdTitle.text = nativeAd.advertiserName
        nativeAdBody.text = nativeAd.adBodyText
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeAd.adCallToAction
        sponsoredLabel.text = nativeAd.sponsoredTranslation

        // Create a list of clickable views
        val clickableViews = java.util.ArrayList<View>()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)
        clickableViews.add(nativeAdBody)
        clickableViews.add(sponsoredLabel)
        if (nativeAdMedia != null) {
            clickableViews.add(nativeAdMedia!!)
        }
        clickableViews.add(nativeAdIcon)


        nativeAd.registerViewForInteraction(
                adView, nativeAdMedia, nativeAdIcon, clickableViews
        )
        visibility = VISIBLE
        // Clicks inside the media wrapper are disabled whenever MediationUtil.isAdEnabled()
        // returns false. If the layout has no such wrapper, this step does nothing.
        adView!!.findViewById<GpClickInterceptOptLayout>(R.id.mediaAreaFlWrapper)?.childClickDisable(
            !MediationUtil.isAdEnabled()
        )
        GpAdLogger.log(TAG, "DialogNative inflateAd adId:${nativeAd.getPlacementId()}")
    }

    /**
     * Must run after adView is assigned, or both assignments are skipped. For example, width -1
     * and height 0 give a WRAP_CONTENT by dpToPx(100f) media area, while 300 and 200 give exactly
     * 300 by 200 pixels. Either way there is an 8dp top margin.
     */
    fun layoutMediaArea() {
        val parms = ViewGroup.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        adView?.layoutParams = parms

        val mediaAreaFl = adView?.findViewById<FrameLayout>(R.id.mediaAreaFl)
        //需要把MediaView设置为绝对宽高,且小于宽度的WRAP_CONTENT
        val mediaViewWidth = if (mediaViewWidthPx > 0) mediaViewWidthPx else LayoutParams.WRAP_CONTENT
        val mediaViewHeight = if (mediaViewHeightPx <= 0) DisplayUtils.dpToPx(100f) else mediaViewHeightPx
        val mediaParms = LinearLayout.LayoutParams(mediaViewWidth, mediaViewHeight)
        mediaParms.topMargin = DisplayUtils.dpToPx(8f)
        mediaAreaFl?.layoutParams = mediaParms
    }

    /**
     * A null id hides the view. If the cache returns nothing, the current visibility and content
     * are left unchanged.
     */
    fun showCachedAd(adId: String?) {
        if (adId == null) {
            visibility = GONE
            return
        }
        NativeAdCache.getAdOrRandom(adId)
            ?.let { cachedAd ->
                inflateAd(cachedAd)
                GpAdLogger.log(TAG, "DialogNative showCacheAd adId:$adId")
            }
    }

    /**
     * Only the ad held in the nativeAd field is destroyed. An ad inflated from the cache or the
     * pending store is not touched here.
     */
    override fun destroy() {
        nativeAdMedia?.destroy()
        nativeAd?.unregisterView()
        nativeAd?.destroy()
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Read by onAdLoaded to decide whether a freshly loaded ad must be stored as pending.
        attachToWindow = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachToWindow = false
    }

    companion object {
        const val TAG = "FbDialogNativeUnifiedView"
    }

}

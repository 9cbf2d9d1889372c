/*
 * Shows a Google Mobile Ads native ad inside a FrameLayout, using ads held by AdsCacheManager
 * before it requests a fresh one. loadAd first attaches an inflated NativeAdView. It then shows an
 * ad polled from the pending queue, or else a cached one, and sends a new AdLoader request unless
 * it showed a pending ad and the queue is now empty. Each ad the loader returns is cached and
 * bound through populateAdView; if the view is not attached to a window, the ad is also queued as
 * pending for a later loadAd. populateAdView switches the button, backgrounds, margins and click
 * interception on MediationUtil.canShowNativeAd.
 */
package com.dralavo.overseaads.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.ads.core.GpAdContext
import app.ads.core.GpAdLogger
import app.ads.listener.AdMobListener
import ads.manager.AdTipViewFactory
import ads.manager.AdsCacheManager
import app.util.DensityUtil2 as DisplayUtils
import ads.manager.MediationUtil
import ad.banner.BannerAd
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.dralavo.overseaads.R

/**
 * Works as a BannerAd whose loading is driven by adId; a null adId makes loadAd return at once.
 */
class GpFlowNativeUnifiedView(
    context: Context, attrs: AttributeSet?, defStyle: Int, private val adId: String?
) : FrameLayout(context, attrs, defStyle), BannerAd {

    /**
     * Width and height of -1 pass straight into the media size fields, which also start at -1.
     */
    constructor(context: Context, width: Int = -1, height: Int = -1, adId: String) : this(
        context, null, width, height, adId
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        mediaViewWidthPx: Int,
        mediaViewHeightPx: Int,
        adId: String
    ) : this(context, attrs, 0, adId) {
        // These assignments run after the property initializers, so the passed sizes replace the
        // -1 defaults.
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        // The view starts full width, wraps its content height and stays hidden until an ad is
        // bound; tipView is still null here, so the ?. call does nothing.
        layoutParams = ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        visibility = GONE
        tipView?.visibility = GONE
    }

    companion object {

        private const val TAG = "GpFlowNativeUnifiedView"

        private const val ADMOB_AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110"
    }

    private val ctx = context
    private var adView: NativeAdView? = null
    /**
     * Set by the window attach and detach callbacks below; the loaded-ad listener reads it to
     * decide whether to queue the ad as pending.
     */
    private var attachToWindow = false
    /**
     * Holds the last ad bound by populateAdView; it is destroyed when the loader delivers a newer
     * ad.
     */
    private var currentNativeAd: NativeAd? = null
    private var tipView: View? = null
    private var dividerView: View? = null
    private var mediaViewWidthPx = -1
    private var mediaViewHeightPx = -1

    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String
    ): View? {
        return null
    }

    /**
     * Inflates the layout and creates the tip view only on the first call, then reuses both; the
     * tip view is not added to the hierarchy here.
     */
    private fun getUnifiedNativeAdView(): NativeAdView? {
        if (adView == null) {
            adView = inflate(ctx, R.layout.ad_flow_native_unified, null) as NativeAdView
        }
        if (tipView == null) {
            tipView = AdTipViewFactory.createAdTipView(context)
        }
        return adView
    }

    fun attachAdView() {
        // Clearing children also drops any divider and tip view, which come back only through
        // populateAdView and onAdImpression.
        removeAllViews()
        adView = getUnifiedNativeAdView()
        addView(adView)
    }

    override fun resume() {
    }

    override fun destroy() {
    }

    override fun pause() {
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun populateAdView(
        nativeAd: NativeAd,
        adView: NativeAdView
    ) {

        // A View can have only one parent, so an adView still held by another container is
        // detached first; any failure is only logged.
        try {
            val parent = adView.parent
            if (parent != null && parent != this && parent is ViewGroup) {
                GpAdLogger.log(
                    TAG, "adView.parent this false, " + this.javaClass.name
                )
                parent.removeView(adView)
            }
        } catch (e: Exception) {
            GpAdLogger.log(
                TAG,
                "GpNativeBannerUnifiedView populateUnifiedNativeAdView error:$e"
            )
        }

        currentNativeAd = nativeAd

        // The asset views must be registered before setNativeAd so the SDK can track them.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.mediaView = adView.findViewById(R.id.ad_media)

        // Set the headline asset, which is required.
        (adView.headlineView as TextView).text = nativeAd.headline
        // If the layout has no media view, the ?. call skips the media content.
        adView.mediaView?.mediaContent = nativeAd.mediaContent

        // INVISIBLE rather than GONE keeps the button's space when the ad has no call to action.
        if (nativeAd?.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = nativeAd.callToAction
        }

        // Hide the app icon if no icon was provided.
        val adContainerView = adView.findViewById<View>(R.id.adContainerView)
        // A missing icon hides both the icon and its container.
        if (nativeAd?.icon == null) {
            adView.iconView.visibility = View.GONE
            adContainerView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
            adContainerView.visibility = View.VISIBLE
        }

        val mediationUtil = MediationUtil
        // When canShowNativeAd returns false, the _fb drawable and color are used; when it returns
        // true, flow_btn_bg and the admob color are used.
        var callToActionBg = if (!mediationUtil.canShowNativeAd(nativeAd)) {
            adView.context.resources.getDrawable(R.drawable.flow_btn_bg_fb_ads)
        } else {
            adView.context.resources.getDrawable(R.drawable.flow_btn_bg)
        }
        var callToActionColor = if (!mediationUtil.canShowNativeAd(nativeAd)) {
            adView.context.resources.getColor(R.color.ad_flow_call_to_action_color_fb)
        } else {
            adView.context.resources.getColor(R.color.ad_flow_call_to_action_color_admob)
        }
        // 设置按钮背景
        adView.callToActionView.background = callToActionBg
        // 设置按钮文字颜色
        (adView.callToActionView as TextView).setTextColor(callToActionColor)
        // When canShowNativeAd returns false, child clicks in adMediaArea are disabled and a flat
        // background color is set; when it returns true, clicks are enabled again and the
        // ad_flow_bg drawable is used.
        if (!mediationUtil.canShowNativeAd(nativeAd)) {
            val mediaArea =
                adView.findViewById<GpClickInterceptOptLayout>(R.id.adMediaArea)
            mediaArea.childClickDisable(true)
            adView.setBackgroundColor(adView.context.resources.getColor(R.color.ad_flow_bg_fb))
        } else {
            val mediaArea =
                adView.findViewById<GpClickInterceptOptLayout>(R.id.adMediaArea)
            mediaArea.childClickDisable(false)
            adView.background =
                adView.context.resources.getDrawable(R.drawable.ad_flow_bg)
        }

        // flow面板
        if (!mediationUtil.canShowNativeAd(nativeAd)) {
            // This replaces the button and panel backgrounds set just above for the same case.
            adView.callToActionView.background =
                adView.context.resources.getDrawable(
                    R.drawable.flow_btn_bg_fb_ads
                )
            adView.background =
                adView.context.resources.getDrawable(
                    R.drawable.dialog_ad_container_bg_fb
                )
            // The cast needs FrameLayout.LayoutParams, which adView receives when attachAdView
            // adds it here; the 15dp top margin leaves a gap that the 15dp divider below fills,
            // because FrameLayout stacks children from the top.
            val layoutParams = adView.layoutParams as LayoutParams
            layoutParams.setMargins(0, DisplayUtils.dp2px(15f), 0, 0)
            adView.layoutParams = layoutParams

            // The earlier divider is removed first, so repeated calls keep only one divider.
            dividerView?.let { removeView(it) }
            val divider = View(adView.context)
            dividerView = divider
            divider.layoutParams = ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(15f))
            divider.setBackgroundColor(adView.context.resources.getColor(R.color.ad_flow_ads_divider_color))
            addView(divider)

            // 拦截adView交互
            val myLovelyC =
                adView.findViewById<GpClickInterceptOptLayout>(R.id.mediaAreaFlWrapper)
            myLovelyC?.childClickDisable(true)
        } else {
            val myLovelyC =
                adView.findViewById<GpClickInterceptOptLayout>(R.id.mediaAreaFlWrapper)
            myLovelyC?.childClickDisable(false)
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        try {
            // Called after all assets are set; an exception here is only logged.
            adView.setNativeAd(nativeAd)
        } catch (e: Exception) {
            GpAdLogger.log(
                TAG,
                "adView.setNativeAd crash: ${GpFlowNativeUnifiedView::class.java.name}"
            )
        }
    }

    /**
     * Binds a cached ad only if the view is already inflated; otherwise visibility stays
     * unchanged.
     */
    fun showCachedAd(adId: String) {
        // 有缓存时显示缓存广告
        val nativeAd = AdsCacheManager.getAdOrRandom(adId)
        val adView = this.adView
        if (nativeAd != null && adView != null) {
            visibility = View.VISIBLE
            tipView?.visibility = View.VISIBLE
            populateAdView(nativeAd, adView)
        }
    }

    override fun loadAd() {
        if (adId == null) {
            return
        }

        // A click is logged for adId on every loadAd call, before any ad is shown.
        GpAdContext.getAdShowClickAnalytics()?.logClick(adId)

        // The first call inflates and attaches the view but keeps it hidden until an ad is bound.
        if (adView == null) {
            attachAdView()
            visibility = GONE
            tipView?.visibility = GONE
        }

        // Takes one ad out of the pending queue that the loader fills while the view is detached.
        val pendingAd = adId?.let { // 待展示的
            AdsCacheManager.pollPendingAd(it)
        }

        if (pendingAd != null && adView != null) {
            visibility = View.VISIBLE
            tipView?.visibility = View.VISIBLE
            GpAdLogger.log(
                TAG, "pending ad show"
            )
            populateAdView(pendingAd, adView!!)
            // Returns without a network request once the pending queue for adId is empty; if
            // pending ads remain, a request still goes out.
            if (!AdsCacheManager.hasPendingAds(adId)) {
                return
            }
        } else {

            // With no pending ad, a cached or random cached ad is shown while the new request
            // runs.
            val nativeAd = AdsCacheManager.getAdOrRandom(adId)
            val adView = this.adView
            if (nativeAd != null && adView != null) {
                visibility = View.VISIBLE
                tipView?.visibility = View.VISIBLE
                populateAdView(nativeAd, adView)
            }
        }

        val builder = AdLoader.Builder(ctx, adId).withAdListener(
            object : AdMobListener(adId) {

                override fun onAdClicked() {
                    super.onAdClicked()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    GpAdLogger.log(
                        TAG,
                        "onAdFailedToLoad $loadAdError ${this@GpFlowNativeUnifiedView.hashCode()}"
                    )
                    // 如果有缓存，显示缓存广告
                    if (adId != null && AdsCacheManager.getAdOrRandom(adId) != null) {
                        showCachedAd(adId)
                        return
                    }

                    adId?.let {
                        // -925 is recorded only when no cached ad exists; the view and tip are
                        // then hidden.
                        AdsCacheManager.setRequestStatus(
                            it,
                            -925
                        )
                    }
                    visibility = GONE
                    tipView?.visibility = GONE
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    // The parent check adds the tip view once; after removeAllViews it returns at
                    // the next impression.
                    tipView?.let { if (it.parent == null) addView(it) }
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    GpAdLogger.log(
                        TAG,
                        "onAdLoaded" + this@GpFlowNativeUnifiedView.hashCode()
                    )
                }
            }
        )

        builder.forNativeAd(NativeAd.OnNativeAdLoadedListener { ad ->

            visibility = VISIBLE
            tipView?.visibility = VISIBLE

            // The previously bound ad is destroyed before the new one replaces it.
            currentNativeAd?.destroy()
            // Every loaded ad is cached, so later failures or views can reuse it.
            AdsCacheManager.cacheAd(adId, ad)
            if (adView == null) {
                attachAdView()
            }
            val adView = this.adView
            if (adView != null) {
                GpAdLogger.log(
                    TAG, "populateUnifiedNativeAdView attachToWindow: $attachToWindow, ${hashCode()}"
                )
                populateAdView(ad, adView)
            }

            // A detached view still binds the ad but also queues it, so a later loadAd polls it
            // and shows it again.
            if (this.adView == null || !attachToWindow) {
                AdsCacheManager.addPendingAd(adId, ad)
            }

            // 925 is recorded after every successful load, including loads that were only queued.
            AdsCacheManager.setRequestStatus(
                adId,
                925
            )
        })
        // The media aspect ratio option is set to 2 before the loader is built.
        val options = NativeAdOptions.Builder().setMediaAspectRatio(2)
            .build()

        builder.withNativeAdOptions(options).build()

        val adLoader = builder.build()

        GpAdLogger.log(
            TAG, "request ${hashCode()}"
        )

        // The request runs asynchronously; results arrive later through the listener and
        // forNativeAd callbacks.
        adLoader.loadAd(AdRequest.Builder().build())
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachToWindow = true
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachToWindow = false
    }
}

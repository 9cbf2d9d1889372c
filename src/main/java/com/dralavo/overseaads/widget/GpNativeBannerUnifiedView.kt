/*
 * Shows a Google Mobile Ads native ad as a banner as wide as the screen and 60dp tall, for callers
 * that use it through the BannerAd interface. loadAd first shows a pending or cached ad from
 * AdsCacheManager at once, then requests a fresh one through AdLoader. Every ad is bound by
 * populateAdView into the inflated NativeAdView, and a fresh result replaces whatever is on
 * screen. The attachToWindow flag, kept by the attach and detach callbacks, decides whether a
 * fresh result is also stored as pending for a later loadAd. If a load fails, the listener falls
 * back to a cached ad or hides the whole view.
 */
package com.dralavo.overseaads.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import app.ads.core.GpAdContext
import app.ads.core.GpAdLogger
import app.ads.listener.AdMobListener
import ad.banner.BannerAd
import ads.manager.AdTipViewFactory
import ads.manager.AdsCacheManager
import app.util.DensityUtil2 as DisplayUtils
import ads.manager.MediationUtil
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.dralavo.overseaads.R

/**
 * A null adId makes loadAd return before any inflation or request, so the view stays GONE.
 */
class GpNativeBannerUnifiedView(
    private val ctx: Context,
    private val adId: String?,
    attrs: AttributeSet?,
    defStyle: Int
) : FrameLayout(ctx, attrs, defStyle), BannerAd {

    companion object {
        private const val TAG = "GpNativeBannerUnifiedView"
        private const val ADMOB_AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110"
    }

    /**
     * Replaced on every loadAd; the listener and forNativeAd callbacks read this field when they
     * fire, so they always bind into the latest inflation.
     */
    private var adView: NativeAdView? = null
    private var currentNativeAd: com.google.android.gms.ads.nativead.NativeAd? = null
    /**
     * Read in the forNativeAd callback to decide whether a fresh ad is also queued as pending.
     */
    private var attachToWindow: Boolean = false
    private var tipView: View? = null

    /**
     * Both secondary constructors chain to the primary one, filling in null attrs and a defStyle
     * of 0.
     */
    constructor(context: Context, adId: String) : this(context, adId, null)

    constructor(context: Context, adId: String, attrs: AttributeSet?) : this(context, adId, attrs, 0)

    /**
     * The view starts GONE and is made visible only on the paths that have an ad to bind.
     */
    init {
        // 设置布局参数

        layoutParams = ViewGroup.LayoutParams(

            DisplayUtils.getScreenWidth(),
            DisplayUtils.dpToPx(60f)
        )
        visibility = View.GONE
        tipView?.visibility = View.GONE

    }


    @SuppressLint("UseCompatLoadingForDrawables")
    fun populateAdView(nativeAd: com.google.android.gms.ads.nativead.NativeAd, adView: NativeAdView) {
        try {
            // A View can have only one parent, so it is removed from any other parent here;
            // otherwise a later addView would throw IllegalStateException.
            val parent = adView.parent
            if (parent != null && parent != this && parent is ViewGroup) {
                GpAdLogger.log(
                    TAG,
                    "adView.parent this false " + javaClass.name
                )
                parent.removeView(adView)
            }
        } catch (e: java.lang.Exception) {
            GpAdLogger.log(TAG, "populateUnifiedNativeAdView error $e")
        }
        currentNativeAd = nativeAd
        // 设置视图
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        (adView.headlineView as TextView).text = nativeAd.headline

        // A missing call to action or rating keeps its space (INVISIBLE), while a missing icon
        // collapses it (GONE), so text beside the icon moves over.
        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon!!.drawable)
            adView.iconView.visibility = View.VISIBLE
        }

        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }
        val mediationUtil = MediationUtil
        // When MediationUtil rejects this ad, clicks on children of the intercept layout are
        // turned off and a flat colour is used; otherwise clicks stay on and the banner drawable
        // is set.
        if(!mediationUtil.canShowNativeAd(nativeAd)){
            ((adView.findViewById(R.id.clickOptView) as GpClickInterceptOptLayout).childClickDisable(true))
            adView.setBackgroundColor(adView.context.resources.getColor(R.color.ad_flow_bg_fb))
        }else{
            ((adView.findViewById(R.id.clickOptView) as GpClickInterceptOptLayout).childClickDisable(false))
            adView.background = (adView.context.resources.getDrawable(R.drawable.native_banner_bg))
        }
        // The same check picks the button background, so the banner and its button are styled as a
        // pair.
        val actionDrawable = if(!mediationUtil.canShowNativeAd(nativeAd)){
            adView.context.resources.getDrawable(R.drawable.flow_btn_bg_fb_ads)
        }else{
            adView.context.resources.getDrawable(R.drawable.action_bth_bg_selector)
        }
        adView.callToActionView.background = actionDrawable
        try
        {
            // Must run after the asset views are set so the SDK uses them; a failure is only
            // logged.
            adView.setNativeAd(nativeAd)
        } catch (e: java.lang.Exception) {
            GpAdLogger.log(TAG, "adView.setNativeAd crash " + javaClass.name)
        }
    }

    override fun loadAd() {
        adId ?: return
        GpAdContext.analytics?.logClick(adId)
        // Clears the previous ad before the new layout is inflated.
        this@GpNativeBannerUnifiedView.removeAllViews()
        adView = View.inflate(ctx, R.layout.ad_native_banner_unified, null) as NativeAdView

        tipView = AdTipViewFactory.createAdTipView(context)
        // 先检查是否有缓存的广告
        var nativeAd: com.google.android.gms.ads.nativead.NativeAd? = AdsCacheManager.pollPendingAd(adId)

        if (nativeAd != null) {
            // 如果有缓存广告，直接更新
            adView?.let { it ->
                visibility = View.VISIBLE
                tipView?.visibility = View.VISIBLE
                GpAdLogger.log(TAG, "pending ad show")
                populateAdView(nativeAd, it)
                addView(it)
            }
        } else {
            AdsCacheManager.getAdOrRandom(adId)?.let { it ->
                adView?.let { it2 ->
                    visibility = View.VISIBLE
                    tipView?.visibility = View.VISIBLE
                    populateAdView(it, it2)
                    addView(it2)
                }
            }
        }

        // A fresh request is made even when a cached ad is already shown; its result replaces that
        // ad.
        val builder = AdLoader.Builder(ctx, adId)
            .withAdListener(object : AdMobListener(adId) {
                override fun onAdClicked() {
                    super.onAdClicked()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    // Reads the id held by the listener, which can be null there, hence the checks
                    // below.
                    val adUnitId = this.adId
                    var showCachedAd = false
                    // 如果加载失败，尝试使用已缓存的广告
                    if (adUnitId != null) {
                        AdsCacheManager.getAdOrRandom(adUnitId)?.let {
                            adView?.let { it2 ->
                                populateAdView(it, it2)
                                // The cached path may already have added this view during loadAd,
                                // so it is added only when it has no parent.
                                if (it2.parent == null) {
                                    addView(it2)
                                }
                                visibility = View.VISIBLE
                                showCachedAd = true
                            }
                        }
                    }
                    if(!showCachedAd){
                        if (adUnitId != null) {
                            // Records -925 as the request status for this unit; the success path
                            // records 925.
                            AdsCacheManager.setRequestStatus(adUnitId, -925)
                        }

                        // With neither a fresh nor a cached ad, the whole banner and its tip are
                        // hidden.
                        visibility = View.GONE
                        tipView?.visibility = View.GONE
                    }

                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    // The tip view is added only here, once the SDK reports an impression.
                    addView(tipView)
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()

                }
            })
            .forNativeAd { nativeAdResult ->
                visibility = View.VISIBLE
                tipView?.visibility = View.VISIBLE
                // Copied to a local so the smart cast holds, since the field is a var.
                val adMobNativeView = adView
                if (adMobNativeView != null) {
                    populateAdView(nativeAdResult, adMobNativeView)
                    this@GpNativeBannerUnifiedView.removeAllViews()
                    this@GpNativeBannerUnifiedView.addView(adView)
                }
                // 缓存广告以备失败时使用
                val instance = AdsCacheManager
                // A result that arrives while the view is detached is queued as pending, so the
                // next loadAd shows it first.
                if (adView == null || !attachToWindow)
                {
                    instance.addPendingAd(adId,nativeAdResult)
                }
                // The ad previously cached for this id is destroyed before the new one takes its
                // place.
                instance.getNativeAd(adId)?.apply {
                    this.destroy()
                }
                instance.cacheAd(adId, nativeAdResult)
                instance.setRequestStatus(adId, 925)

            }


        val adLoader = builder.build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachToWindow = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachToWindow = false
    }




    /**
     * Returns null; this class builds its views inside loadAd instead.
     */
    override fun createAdView(context: Context, width: Int, height: Int, adId: String): View? {
        return null
    }



    /**
     * Pause, resume and destroy do nothing here; the lifetime of the cached native ads is handled
     * in the forNativeAd callback through AdsCacheManager.
     */
    override fun pause() {
    }

    override fun resume() {
    }

    override fun destroy() {
    }
}

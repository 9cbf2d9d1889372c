/*
 * Shows one native ad inside a frame. loadAd first shows any pending or cached ad for its id, then
 * always starts a new AdLoader request and binds the result into a NativeAdView that is inflated
 * once. populateUnifiedNativeAdView wires the asset views, hides the assets that are missing, and
 * picks one of two styles. updateMediaLayout sizes the media area from the pixel values passed to
 * the constructor. The frame stays GONE until an ad is shown, and the window-attachment flag
 * decides whether a new ad is also queued as pending in AdsCacheManager.
 */
package com.dralavo.overseaads.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.dralavo.overseaads.R

import ad.banner.BannerAd
import app.ads.core.GpAdContext
import app.ads.core.GpAdLogger
import app.ads.listener.AdMobListener
import ads.manager.AdTipViewFactory
import ads.manager.AdsCacheManager
import app.util.DensityUtil2 as DisplayUtils
import ads.manager.MediationUtil

class GpVideoFlowNativeUnifiedView : FrameLayout, BannerAd {

    companion object {
        private const val TAG = "GpVideoFlowNativeUnifiedView"
        private const val ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    }

    /**
     * Ad last bound by populateUnifiedNativeAdView; the forNativeAd callback destroys it before
     * binding a newer one.
     */
    private var currentNativeAd: NativeAd? = null

    private val ctx: Context

    /**
     * Written only by onAttachedToWindow and onDetachedFromWindow; read when a fresh ad arrives to
     * decide whether to queue it as pending.
     */
    private var attachToWindow = false

    private var adView: NativeAdView? = null

    /**
     * Serves as both the AdLoader unit id and the AdsCacheManager key; when null, loadAd returns
     * at once.
     */
    private val adId: String?

    private var tipView: View? = null

    /**
     * Zero or negative means default size in updateMediaLayout: WRAP_CONTENT width and a 92dp
     * height.
     */
    private var mediaViewWidthPx: Int = -1
    private var mediaViewHeightPx: Int = -1

    constructor(
        context: Context,
        mediaViewWidthPx : Int = -1,
        mediaViewHeightPx : Int = -1,
        adId: String
        ) : this(context, null, mediaViewWidthPx, mediaViewHeightPx, adId)

    /**
     * The four-argument constructor runs first and sets adId and ctx; this body then stores the
     * sizes and starts the frame hidden.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        mediaViewWidthPx : Int,
        mediaViewHeightPx : Int,
        adId: String
    ) : this(context, attrs, 0, adId) {
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        visibility = View.GONE
        tipView?.visibility = View.GONE
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        adId: String?
    ) : super(context, attrs, defStyleAttr) {
        this.adId = adId
        ctx = context
    }


    /**
     * Inflates the layout and creates the tip view only on the first call; later calls return the
     * same instances.
     */
    private fun getUnifiedNativeAdView(): NativeAdView? {
        if (adView == null) {
            adView = inflate(ctx, R.layout.ad_video_flow_native_unified, null) as NativeAdView
        }
        if (tipView == null) {
            tipView = AdTipViewFactory.createAdTipView(context)
        }
        return adView
    }

    /**
     * Clearing the children first keeps the ad view as the only child, and the layout params are
     * set before it is added.
     */
    fun attachAdView() {
        removeAllViews()
        adView = getUnifiedNativeAdView()
        updateMediaLayout()
        addView(adView)
    }

    /**
     * Binds the ad's assets into the given view. A parent-removal failure is only logged, and
     * binding continues.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun populateUnifiedNativeAdView(unifiedNativeAd: NativeAd, adView: NativeAdView) {

        if (adView != null) {
            try {
                val parent = adView.parent
                if (parent != null) {
                    // A view can have only one parent, so an ad view held by another group is
                    // detached here first.
                    if (parent != this) {
                        if (parent is ViewGroup) {
                            GpAdLogger.log(
                                TAG,
                                "adView.parent this false: " + this.javaClass.name
                            )
                            parent.removeView(adView)
                        }
                    }
                }
            } catch (e: Exception) {
                GpAdLogger.log(TAG, "GpNativeBannerUnifiedView populateUnifiedNativeAdView error :$e")
            }
        }

        this.currentNativeAd = unifiedNativeAd

        // The asset views are registered on the NativeAdView before setNativeAd so the SDK knows
        // which views belong to which asset.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)

        // The headline is guaranteed to be in every NativeAd.
        (adView.headlineView as TextView).setText(unifiedNativeAd.headline)
        adView.mediaView.setMediaContent(unifiedNativeAd.mediaContent)

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (unifiedNativeAd.body == null) {
            // INVISIBLE keeps the body's space in the layout, while a missing icon further down
            // uses GONE and frees its space.
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).setText(unifiedNativeAd.body)
        }

        if (unifiedNativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as TextView).setText(unifiedNativeAd.callToAction)
        }

        var callBn: Drawable
        // When canShowNativeAd is true, the button gets flow_btn_bg, the view gets ad_flow_bg and
        // clicks in the media wrapper stay enabled. When it is false, the alternate button, a flat
        // background colour and disabled child clicks are used.
        if (MediationUtil.canShowNativeAd(unifiedNativeAd)) {
            callBn = adView.getContext().getResources().getDrawable(R.drawable.flow_btn_bg)
        } else {
            callBn = adView.getContext().getResources().getDrawable(R.drawable.flow_btn_bg_fb_ads)
        }
        adView.callToActionView.setBackground(callBn)

        if (!MediationUtil.canShowNativeAd(unifiedNativeAd)) {
            adView.findViewById<GpClickInterceptOptLayout>(R.id.mediaAreaFlWrapper)?.childClickDisable(
                true
            )
            adView.setBackgroundColor(
                adView.getContext().getResources().getColor(R.color.ad_flow_bg_fb)
            )
        } else {
            adView.findViewById<GpClickInterceptOptLayout>(R.id.mediaAreaFlWrapper)?.childClickDisable(
                false
            )
            adView.setBackground(adView.getContext().getResources().getDrawable(R.drawable.ad_flow_bg))
        }


        val adContainerView: View = adView.findViewById(R.id.adContainerView)

        // A missing icon hides its container too, so no empty slot remains.
        if (unifiedNativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
            adContainerView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(unifiedNativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
            adContainerView.visibility = View.VISIBLE
        }

        // setNativeAd comes last, after every asset is filled. If it throws, the views keep their
        // content and the error is only logged.
        try {
            adView.setNativeAd(unifiedNativeAd)
        } catch (e: Exception) {
            GpAdLogger.log(TAG, "adView.setNativeAd crash " + GpVideoFlowNativeUnifiedView::class.java.name)
        }
    }

    override fun createAdView(context: Context, w: Int, h: Int, adId: String): View? {
        return null
    }

    /**
     * For example, sizes 0 and 0 give a WRAP_CONTENT width and 92dp height, and sizes 720 and 400
     * give exactly 720 by 400 px. The 2dp top margin applies in every case.
     */
    fun updateMediaLayout() {
        adView?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val mediaAreaFl = adView?.findViewById<FrameLayout>(R.id.mediaAreaFl)



        val widthToUse = if (mediaViewWidthPx <= 0) {
            LinearLayout.LayoutParams.WRAP_CONTENT
        } else {
            mediaViewWidthPx
        }
        val heightToUse = if (mediaViewHeightPx <= 0) {
            DisplayUtils.dpToPx(92f)
        } else {
            mediaViewHeightPx
        }
        val layoutParams = LinearLayout.LayoutParams(widthToUse, heightToUse)
        layoutParams.topMargin = DisplayUtils.dpToPx(2f)
        mediaAreaFl?.layoutParams = layoutParams
    }

    /**
     * Nothing changes unless the cache returns an ad and the ad view has already been created.
     */
    fun showCachedAd(adId: String) {
        val ad = AdsCacheManager.getAdOrRandom(adId)
        val adView = this.adView
        if (ad != null && adView != null) {
            visibility = View.VISIBLE
            tipView?.visibility = View.VISIBLE
            populateUnifiedNativeAdView(ad, adView)
        }
    }

    override fun loadAd() {

        val position = adId ?: return

        // Records the position through the tracker's logClick on every loadAd call that has an id.
        GpAdContext.getAnalyticsTracker()?.logClick(position)

        // On the first call the view is built but stays hidden until an ad can be shown.
        if (adView == null) {
            attachAdView()
            visibility = View.GONE
            tipView?.visibility = View.GONE
        }
        // A pending ad takes priority; the cached ad is the fallback.
        var ad = AdsCacheManager.pollPendingAd(position)
        if (ad != null && adView != null) {
            visibility = View.VISIBLE
            tipView?.visibility = View.VISIBLE
            GpAdLogger.log(TAG, "pending ad show")
            populateUnifiedNativeAdView(ad, adView!!)
        } else {
            showCachedAd(position)
        }

        // A new request is made even if a pending or cached ad was just shown.
        val adLoaderBuilder = AdLoader.Builder(ctx, position)

        adLoaderBuilder.withAdListener(object : AdMobListener(position) {
            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            // On failure a cached ad is shown if one exists. Otherwise the status -925 is recorded
            // and the frame is hidden.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)

                if (position != null) {
                    if (AdsCacheManager.getAdOrRandom(position) != null) {
                        showCachedAd(position)
                        return
                    }
                }

                if (position != null) {
                    AdsCacheManager.setRequestStatus(position, -925)
                }

                visibility = View.GONE
                tipView?.visibility = View.GONE
            }

            override fun onAdClicked() {
                super.onAdClicked()
            }

            // The tip view is added on an impression only when it has no parent, since adding a
            // view that already has a parent throws.
            override fun onAdImpression() {
                super.onAdImpression()
                if (tipView?.parent == null) {
                    addView(tipView)
                }
            }
        })
        val adLoader: AdLoader =
            adLoaderBuilder.forNativeAd { nativeAd -> // Show the ad.
                visibility = VISIBLE
                tipView?.visibility = View.VISIBLE
                // The previously bound ad is destroyed before the new one is cached and bound.
                if (currentNativeAd != null) {
                    currentNativeAd?.destroy()
                }

                AdsCacheManager.cacheAd(this@GpVideoFlowNativeUnifiedView.adId, nativeAd)

                // Covers a load that finishes when no ad view exists yet.
                if (adView == null) {
                    attachAdView()
                }

                adView?.let { populateUnifiedNativeAdView(nativeAd, it) }

                // Keep the ad for later display when it could not be shown in an attached view.
                if (adView == null || !attachToWindow) {
                    // The ad is already bound, but queuing it lets the next loadAd show it first
                    // through pollPendingAd.
                    AdsCacheManager.addPendingAd(position, nativeAd)
                }
                // Status 925 is recorded after every successful load, whether or not the ad was
                // queued.
                AdsCacheManager.setRequestStatus(position, 925)

            }.build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    override fun destroy() {
    }

    override fun pause() {
    }

    override fun resume() {
    }

    /**
     * The flag is set after the super call, matching the detach path below.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachToWindow = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachToWindow = false
    }
}

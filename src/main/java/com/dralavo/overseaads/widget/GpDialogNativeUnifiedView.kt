/*
 * Shows a Google native ad inside a dialog-styled card and reuses ads held by AdsCacheManager.
 * loadAd builds the card hidden through rebuildAdView, which inflates the layout, sizes the media
 * area and adds it as the only child. It then shows a pending or cached ad before starting a fresh
 * AdLoader request. populateAdView binds one NativeAd's assets and picks one of two visual styles
 * based on MediationUtil.canShowNativeAd. The load callbacks share adView, tipView,
 * currentNativeAd and the attachToWindow flag with the rest of the class.
 */
package com.dralavo.overseaads.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import ad.banner.BannerAd
import app.ads.core.GpAdContext
import app.ads.core.GpAdLogger
import app.ads.listener.AdMobListener
import ads.manager.AdTipViewFactory
import ads.manager.AdsCacheManager
import app.util.DensityUtil2 as DisplayUtils
import ads.manager.MediationUtil
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.dralavo.overseaads.R

/**
 * 对话框样式的原生广告视图
 */
class GpDialogNativeUnifiedView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    private val adId: String?,
) : FrameLayout(
    context,
    attrs,
    defStyleAttr
),
    BannerAd {

    private val ctx: Context = context
    /**
     * Sizes for the media area; any value of zero or below makes layoutMediaArea use its defaults.
     */
    private var mediaViewWidthPx: Int = -1
    private var mediaViewHeightPx: Int = -1

    companion object {
        private const val ADMOB_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID"
        private const val TAG = "GpDialogNativeUnifiedView"
    }

    /**
     * The ad most recently bound by populateAdView; forNativeAd destroys it before a newly
     * delivered ad replaces it.
     */
    private var currentNativeAd: NativeAd? = null
    private var adView: NativeAdView? = null
    /**
     * Created together with adView but added as a child only on the first impression. Its
     * visibility is switched along with this view's.
     */
    private var tipView: View? = null
    /**
     * Kept in step with the window attach callbacks, so forNativeAd can tell whether a delivered
     * ad should also be queued as pending.
     */
    private var attachToWindow = false

    constructor(
        context: Context,
        attrs: AttributeSet?,
        mediaViewWidthPx: Int,
        mediaViewHeightPx: Int,
        adId: String?,
    ) : this(context, attrs, 0, adId) {
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        visibility = View.GONE
        tipView?.visibility = View.GONE
    }

    constructor(
        context: Context,
        mediaViewWidthPx: Int = -1,
        mediaViewHeightPx: Int = -1,
        adId: String?,
    ) : this(context, null, mediaViewWidthPx, mediaViewHeightPx, adId)

    /**
     * Passing 0 for both sizes lets layoutMediaArea pick its defaults: wrap-content width and a
     * 100dp height.
     */
    constructor(context: Context) : this(context, 0, 0, null)

    /**
     * Inflates the dialog layout only once and returns the same instance afterwards. The cast
     * requires the layout's root to be a NativeAdView.
     */
    private fun getUnifiedNativeAdView(): NativeAdView? {
        if (adView == null) {
            adView = View.inflate(
                ctx,
                R.layout.ad_dialog_native_unified,
                null
            ) as NativeAdView
        }

        if (tipView == null) {
            tipView = AdTipViewFactory.createAdTipView(context)
        }

        return adView
    }

    /**
     * Returns null; this class builds its views through rebuildAdView rather than through this
     * BannerAd entry point.
     */
    override fun createAdView(context: Context, mediaViewWidth: Int, mediaViewHeight: Int, adId: String): View? {
        return null
    }

    fun rebuildAdView() {
        // Also drops tipView and any divider views added by populateAdView. After this call,
        // tipView is re-added only by the next impression.
        removeAllViews()
        adView = getUnifiedNativeAdView()
        // Runs before addView, so FrameLayout turns these generic params into
        // FrameLayout.LayoutParams; the margin code in populateAdView casts to that type.
        layoutMediaArea()
        addView(adView)
    }

    //region fb
    /**
     * Populates a [NativeAdView] object with data from a given
     * [NativeAd].
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView the view to be populated
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun populateAdView(nativeAd: NativeAd, adView: NativeAdView) {

        try {
            // If adView currently sits in another ViewGroup, it is detached from it. Any failure
            // is only logged, and binding goes on.
            val parent = adView.parent
            if (parent != null && parent != this && parent is ViewGroup) {
                GpAdLogger.log(TAG, "adView.parent this false ${javaClass.name}")
                (parent as ViewGroup).removeView(adView)
            }
        } catch (e: Exception) {
            GpAdLogger.log(TAG, "populateUnifiedNativeAdView error $e")
        }
        currentNativeAd = nativeAd

        // Set the media view. Media content will be automatically populated in the media view once
        // adView.setNativeAd() is called.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)

        // Some assets are guaranteed to be in every NativeAd.
        (adView.headlineView as TextView).text = nativeAd.headline
        adView.mediaView!!.mediaContent = nativeAd.mediaContent

        val mMediationUtil = MediationUtil
        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (!mMediationUtil.canShowNativeAd(nativeAd)) { //不可以展示本地广告，将广告部分的ui置为fb广告的ui
            adView.callToActionView!!.background =
                adView.context.resources.getDrawable(R.drawable.flow_btn_bg_fb_ads)
            adView.background =
                adView.context.resources.getDrawable(R.drawable.dialog_ad_container_bg_fb)
            // This cast works only while adView is a child of a FrameLayout, as set up by
            // rebuildAdView.
            val flp = adView.layoutParams as FrameLayout.LayoutParams
            flp.setMargins(0, DisplayUtils.dpToPx(15f), 0, 0)
            adView.layoutParams = flp
            val view = View(adView.context)
            view.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(15f))
            view.setBackgroundColor(adView.context.resources.getColor(R.color.ad_flow_ads_divider_color))
            addView(view)

            // 如果是fb广告, 和点击无关的区域禁止点击, 不拦截点击
            val mClickOptLayout: GpClickInterceptOptLayout? =
                adView.findViewById(R.id.mediaAreaFlWrapper)
            mClickOptLayout?.childClickDisable(true)
        } else {
            val mClickOptLayout: GpClickInterceptOptLayout? =
                adView.findViewById(R.id.mediaAreaFlWrapper)
            mClickOptLayout?.childClickDisable(false)
        }
        // A missing body or call to action hides the view but keeps its space (INVISIBLE). A
        // missing icon below collapses both the icon and its container (GONE).
        if (nativeAd.body == null) {
            adView.bodyView!!.visibility = View.INVISIBLE
        } else {
            adView.bodyView!!.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }
        if (nativeAd.callToAction == null) {
            adView.callToActionView!!.visibility = View.INVISIBLE
        } else {
            adView.callToActionView!!.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = nativeAd.callToAction
        }
        val adContainerView = adView.findViewById<View>(R.id.adContainerView)
        if (nativeAd.icon == null) {
            adView.iconView!!.visibility = View.GONE
            adContainerView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon!!.drawable)
            adView.iconView!!.visibility = View.VISIBLE
            adContainerView.visibility = View.VISIBLE
        }

        if (nativeAd.starRating == null) {
            adView.starRatingView!!.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView!!.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView!!.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView!!.visibility = View.VISIBLE
        }
        if (!mMediationUtil.canShowNativeAd(nativeAd)) { //不可以展示本地广告，将广告部分的ui置为fb广告的ui
            adView.callToActionView!!.background =
                adView.context.resources.getDrawable(R.drawable.flow_btn_bg_fb_ads)
            adView.background =
                adView.context.resources.getDrawable(R.drawable.dialog_ad_container_bg_fb)
            val flp = adView.layoutParams as FrameLayout.LayoutParams
            flp.setMargins(0, DisplayUtils.dpToPx(15f), 0, 0)
            adView.layoutParams = flp
            val view = View(adView.context)
            view.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(15f))
            view.setBackgroundColor(adView.context.resources.getColor(R.color.ad_flow_ads_divider_color))
            addView(view)

            // 如果是fb广告, 和点击无关的区域禁止点击, 不拦截点击
            val mClickOptLayout: GpClickInterceptOptLayout? =
                adView.findViewById(R.id.mediaAreaFlWrapper)
            mClickOptLayout?.childClickDisable(true)
        } else {
            val mClickOptLayout: GpClickInterceptOptLayout? =
                adView.findViewById(R.id.mediaAreaFlWrapper)
            mClickOptLayout?.childClickDisable(false)
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        try {
            // Registers the ad with the view, so it must run after every asset view is assigned
            // and filled. Exceptions are logged, not rethrown.
            adView.setNativeAd(nativeAd)
        } catch (e: Exception) {
            GpAdLogger.log(
                TAG,
                "adView.setNativeAd crash ${GpDialogNativeUnifiedView::class.java.name}"
            )
        }
    }

    /**布局自适应
     */
    fun layoutMediaArea() {
        // Width is MATCH_PARENT and height WRAP_CONTENT, so the card grows to fit its content.
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        adView?.layoutParams = layoutParams

        //已经实例化了按内容撑高
        val mediaAreaLayout: FrameLayout? = adView?.findViewById(R.id.mediaAreaFl)
        // For example, the defaults of -1/-1 give WRAP_CONTENT by 100dp converted to pixels, while
        // 600/300 give exactly 600 by 300 pixels. In both cases there is an 8dp top margin.
        val w: Int = if (mediaViewWidthPx > 0) mediaViewWidthPx else LayoutParams.WRAP_CONTENT
        val h: Int =
            if (mediaViewHeightPx > 0) mediaViewHeightPx else DisplayUtils.dpToPx(100f)
        val lp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(w, h)
        lp.topMargin = DisplayUtils.dpToPx(8f)
        mediaAreaLayout?.layoutParams = lp
    }

    /**根据广告id展示缓存的广告
     */
    fun showCachedAd(adMobAdId: String?) {
        // A null id hides the view. When the cache returns nothing, or adView has not been built,
        // the method returns and leaves visibility unchanged.
        if (adMobAdId == null) {
            visibility = View.GONE
            return
        }
        val adsCache = AdsCacheManager
        val nativeAd = adsCache.getAdOrRandom(adMobAdId)
        val adView = this@GpDialogNativeUnifiedView.adView

        if (nativeAd == null || adView == null) {
            return
        }

        visibility = View.VISIBLE
        tipView?.visibility = View.VISIBLE
        populateAdView(nativeAd, adView)
    }
    //endregion

    //region admob core
    override fun loadAd() { //检测 ad id
        // With no ad unit id nothing is loaded and the view stays hidden. Because of this early
        // return, the later adId!! uses cannot throw.
        if (adId == null) {
            visibility = View.GONE
            return
        }

        val analytics = GpAdContext.analytics
        //region 统计展示
        analytics?.logClick(adId)
        //endregion

        val adsCache = AdsCacheManager

        // Only the first call builds the card, and it keeps it hidden until an ad is available.
        // Later calls reuse the existing adView.
        if (this.adView == null) {
            rebuildAdView()
            visibility = View.GONE
            tipView?.visibility = View.GONE
        }

        // Takes an ad that forNativeAd queued while the view was detached or unbuilt. If there is
        // none, it falls back to whatever the cache holds for this id.
        val pendingNativeAd = adsCache.pollPendingAd(adId)
        val adView = this@GpDialogNativeUnifiedView.adView

        val showPending = pendingNativeAd != null && adView != null
        if (showPending) {
            visibility = View.VISIBLE
            tipView?.visibility = View.VISIBLE
            GpAdLogger.log(TAG, "pending ad show")
            populateAdView(pendingNativeAd!!, adView!!)
        } else {
            showCachedAd(adId)
        }

        val builder = AdLoader.Builder(ctx, adId)
            .withAdListener(object : AdMobListener(adId = adId) {
                override fun onAdImpression() {
                    super.onAdImpression()
                    // Adds the tip view only when it has no parent, because adding a view that
                    // already has a parent throws IllegalStateException.
                    if (tipView?.parent == null) addView(tipView)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)

                    // On failure, a cached ad for this id is shown if one exists. Otherwise status
                    // -925 is recorded for the id, and both the card and the tip view are hidden.
                    val showedFb = adsCache.getAdOrRandom(adId!!) != null
                    if (showedFb) {
                        showCachedAd(adId)
                    } else {
                        adsCache.setRequestStatus(adId!!, -925)
                        visibility = View.GONE
                        tipView?.visibility = View.GONE
                    }
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                }
            })

        // Runs for each native ad the loader delivers. It shows the card, caches the ad and binds
        // it, replacing any ad shown earlier.
        builder.forNativeAd { adMobNativeAd ->
            visibility = View.VISIBLE
            tipView?.visibility = View.VISIBLE
            currentNativeAd?.destroy()
            adsCache.cacheAd(adId, adMobNativeAd)

            if (this@GpDialogNativeUnifiedView.adView == null) {
                rebuildAdView()
            }

            this@GpDialogNativeUnifiedView.adView?.let {
                populateAdView(adMobNativeAd, it)
            }
            // When the view is not attached to a window, the ad is bound and also queued as
            // pending. The next loadAd then shows it through pollPendingAd.
            if (this@GpDialogNativeUnifiedView.adView == null || !attachToWindow) {
                adsCache.addPendingAd(adId, adMobNativeAd)
            }

            adsCache.setRequestStatus(adId, 925)
        }

        val adLoader = builder.build()
        // A new request is sent on every loadAd call, even right after a pending or cached ad was
        // shown, so that ad is replaced when the new one arrives.
        adLoader.loadAd(AdRequest.Builder().build())
    }
    //endregion

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachToWindow = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachToWindow = false
    }

    override fun resume() {
    }

    override fun pause() {
    }

    override fun destroy() {
    }
}

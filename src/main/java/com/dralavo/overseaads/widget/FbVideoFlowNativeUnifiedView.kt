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
import ads.manager.NativeAdCache
import ads.manager.MediationUtil
import app.ads.core.GpAdContext
import app.ads.core.GpAdLogger
import app.ads.listener.FbNativeAdListener

/**
 * Facebook native ad view for the video flow.
 */
class FbVideoFlowNativeUnifiedView(
    context: Context,
    attributeSet: AttributeSet?,
    defStyle: Int,
    private val adId: String?
) : FrameLayout(context, attributeSet, defStyle), BannerAd {
	
	private val ctx: Context = context
	/**
	 * Stays null until the first bindAd inflates the layout.
	 */
	private var adView: NativeAdLayout? = null
	// size of the media view in px, -1 when not given
	private var mediaViewWidthPx: Int = -1
	private var mediaViewHeightPx: Int = -1
	private var nativeAdMedia: MediaView? = null
	private var nativeAd: NativeAd? = null
	private var attachToWindow = false
	
	
	/**
	 * Rebinds from scratch each call: the old media view's player is destroyed and every child is
	 * replaced by a freshly inflated layout. A null ad hides the view instead.
	 */
	fun bindAd(nativeAd: NativeAd?) {
		// nothing to show
		if (nativeAd == null) {
			visibility = View.GONE
			return
		}
		// destroy the media view's video player before rebinding
		nativeAdMedia?.destroy()
		// Ads taken from the cache were already registered by an earlier bind, so they are
		// detached before being registered with the new layout.
		nativeAd.unregisterView()
		
		// Add the Ad view into the ad container.
		this.removeAllViews()
		// inflate the custom native ad layout
		val fbVideoFlowNativeAdView = inflate(ctx, R.layout.ad_fb_video_flow_native_unified, null) as NativeAdLayout
		this.adView = fbVideoFlowNativeAdView
		this.addView(fbVideoFlowNativeAdView)
		
		val adChoicesContainer = adView?.findViewById<LinearLayout>(R.id.ad_choices_container)
		// the AdChoices icon goes into ad_choices_container
        val adChoicesView = AdOptionsView(context, nativeAd, adView)
		
		adChoicesContainer?.removeAllViews()
		adChoicesContainer?.addView(adChoicesView, 0)
		
		// native ad icon
		val headlineView = adView!!.findViewById<MediaView>(R.id.native_ad_icon)
		val headline = adView!!.findViewById<TextView>(R.id.native_ad_title)
		
		val bodyView = adView!!.findViewById<TextView>(R.id.native_ad_body)
		val mediaViewContainer = adView!!.findViewById<MediaView>(R.id.native_ad_media)
		val nativeAdCallToAction = adView!!.findViewById<TextView>(R.id.native_ad_call_to_action)
		
		nativeAdMedia = mediaViewContainer
		
		headline.text = nativeAd.advertiserName
		bodyView.text = nativeAd.adBodyText
		
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
		// there is no call to action.
		nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
		nativeAdCallToAction.text = nativeAd.adCallToAction
		
		val clickableViews = arrayListOf<View>()
		// views that respond to clicks
		clickableViews.add(headline)
		clickableViews.add(bodyView)
		clickableViews.add(nativeAdCallToAction)
		if (nativeAdMedia is View) {
			clickableViews.add(nativeAdMedia as View)
		}
		clickableViews.add(headlineView)
		// The icon and media views are passed both as ad assets and as clickable views.
		nativeAd.registerViewForInteraction(adView, mediaViewContainer, headlineView, clickableViews)
		
		// update visibility
		this.visibility = View.VISIBLE
		
		val click = adView?.findViewById<GpClickInterceptOptLayout>(R.id.mediaAreaFlWrapper)
		
		// When ads are disabled, the wrapper intercepts all touches, so nothing inside the media
		// area receives clicks.
		click?.childClickDisable(!MediationUtil.isAdEnabled())
		
		GpAdLogger.log(TAG, "VideoFlowNative inflateAd---ad--$adId")
	}
	
	/**
	 * Binds a cached ad for the id, inflating the layout if none exists yet. With no cached ad the
	 * view is left as it is.
	 */
	fun showCachedAd(adId: String?) {
		if (adId == null) {
			visibility = View.GONE
			return
		}
		// take an ad from the cache
		val cacheAd = NativeAdCache.getAdOrRandom(adId)
		if (cacheAd != null) {
			bindAd(cacheAd)
			GpAdLogger.log(TAG, "VideoFlowNative showCacheAd---ad--$adId")
		}
	}
	
	override fun pause() {
	
	}
	
	override fun resume() {
	
	}
	
	override fun destroy() {
		nativeAdMedia?.destroy()
		nativeAd?.unregisterView()
		nativeAd?.destroy()
	}
	
	/**
	 * A null adId does nothing. A pending ad is shown first, then a cached one, and a new request
	 * is always started afterwards.
	 */
	override fun loadAd() {
		val adId = adId ?: return
		GpAdContext.analytics?.logClick(adId)
		// show a pending ad first
		val cacheAd = NativeAdCache.getPendingShowAd(adId)
		if (cacheAd != null) {
			bindAd(cacheAd)
		} else {
			// otherwise fall back to a cached ad
			val cacheAd = NativeAdCache.getAdOrRandom(adId)
			if (cacheAd != null) {
				bindAd(cacheAd)
				GpAdLogger.log(TAG, "VideoFlowNative showCacheAd---ad--$adId")
			}
		}
		// Replacing nativeAd makes any earlier request's callback fail the identity check in
		// onAdLoaded.
		nativeAd = NativeAd(context, adId)
		// Set a listener to get notified when the ad was loaded.
		// Set a listener to get notified on changes or when the user interact with the ad.
		val adLoadListener = object : FbNativeAdListener() {
			override fun onAdClicked(ad: Ad?) {
				super.onAdClicked(ad)
			}
			
			override fun onAdLoaded(ad: Ad?) {
				super.onAdLoaded(ad)
				// Drops callbacks for an ad that is no longer the current request and hides the
				// view.
				if (null == nativeAd || nativeAd != ad) {
					visibility = View.GONE
					return
				}
				// the loaded ad is no longer valid, fall back to a cached ad
				if (nativeAd!!.isAdInvalidated) {
					visibility = View.GONE
					
					val cacheAd = NativeAdCache.getAdOrRandom(adId)
					if (cacheAd != null) {
						showCachedAd(adId)
					}
					return
				}
				bindAd(nativeAd!!)
				// cache the native ad
				ad?.placementId?.also {
					// The ad is cached under its placement id, so a later showCachedAd or loadAd
					// can reuse it.
					NativeAdCache.cacheAd(it, nativeAd!!)
				}
				// set pending ad
				if (adView == null || !attachToWindow) {
					// ad to pending ad
					NativeAdCache.putPendingShowAd(adId, nativeAd!!)
				}
				// The negated value of this code is recorded in onError, and only when no cached
				// ad is available.
				ad?.also {
					// report the load result
					NativeAdCache.setLoadResult(adId, 925)
				}
				GpAdLogger.log("FbNativeAdListener", "VideoFlowNative onAdLoaded---ad--${ad?.placementId}")
			}
			
			override fun onLoggingImpression(ad: Ad?) {
				super.onLoggingImpression(ad)
			}
			
			// Hides the view first. The cached fallback is shown if possible, and the failure
			// result is recorded only when the cache is empty.
			override fun onError(ad: Ad?, error: AdError?) {
				super.onError(ad, error)
				GpAdLogger.log("FbNativeAdListener", "VideoFlowNative onError---ad--${ad?.placementId}---errorMSg---${error?.errorMessage}")
				visibility = View.GONE
				// fall back to a cached ad if there is one
				val cacheAd = NativeAdCache.getAdOrRandom(adId)
				if (cacheAd != null) {
					showCachedAd(adId)
				} else {
					NativeAdCache.setLoadResult(adId, -925)
				}
			}
		}
		nativeAd?.apply {
			val nativeLoadConfigBuilder = buildLoadAdConfig()
			val nativeAdLoadConfig = nativeLoadConfigBuilder
				?.withAdListener(adLoadListener)
				?.build()
			loadAd(nativeAdLoadConfig)
		}
	}
	
	/**
	 * Gives -1 for both sizes and no adId, so loadAd returns immediately.
	 */
	constructor(context: Context) : this(context, -1, -1, null)
	
	/**
	 * @param nativeAdViewWidthPx width of the media view in px
	 * @param nativeAdViewHeightPx height of the media view in px
	 */
	constructor(context: Context, nativeAdViewWidthPx: Int = -1, nativeAdViewHeightPx: Int = -1, adId: String?) : this(context, null, nativeAdViewWidthPx, nativeAdViewHeightPx, adId)
	
	/**
	 * Starts hidden and full width. It becomes visible only once bindAd binds an ad.
	 */
	constructor(context: Context, attributeSet: AttributeSet?, mediaViewWidthPx: Int, mediaViewHeightPx: Int, adId: String?) : this(context, attributeSet, 0, adId) {
		this.mediaViewWidthPx = mediaViewWidthPx
		this.mediaViewHeightPx = mediaViewHeightPx
		
		layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		visibility = GONE
	}
	
	override fun createAdView(context: Context, width: Int, height: Int, adId: String): View? {
		return null
	}
	
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// Read in onAdLoaded: while detached, a loaded ad is also stored as the pending ad.
		attachToWindow = true
	}
	
	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		attachToWindow = false
	}
	
	companion object {
		const val TAG = "FbVideoFlowNativeUnifiedView"
	}
}

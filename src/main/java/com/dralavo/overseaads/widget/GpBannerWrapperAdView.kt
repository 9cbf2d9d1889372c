package com.dralavo.overseaads.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import ad.banner.BannerAd
import ads.manager.AdTipViewFactory
import app.util.DensityUtil2 as DisplayUtils
import app.ads.core.GpAdContext
import app.ads.listener.AdMobListener

/**
 * Wrapper view for an adaptive AdMob banner.
 */
class GpBannerWrapperAdView(
	context: Context, attrs: AttributeSet?, defStyle: Int, private val adId: String?
) : FrameLayout(context, attrs, defStyle),BannerAd {
	
	private val ctx: Context = context
	
	companion object {
        // test ad unit id
        private const val ADMOB_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111"
	}
	
	private val adView : AdView
	private var tipView: View? = null
	// mark if there is an ad loaded
	private var adHasLoaded = false
	// mark if the view have gotten its initial layout
	private var initialLayoutComplete = false
	
	init {
		removeAllViews()
		adView = AdView(context)
		// create tip view
		tipView = AdTipViewFactory.createAdTipView(context)
		
		addView(adView)
		
		// Runs once, on the first layout, and only then is the width available for the adaptive
		// size. It requests the ad unless loadAd already did so.
		viewTreeObserver.addOnGlobalLayoutListener(
			object : ViewTreeObserver.OnGlobalLayoutListener {
				override fun onGlobalLayout() {
					viewTreeObserver.removeOnGlobalLayoutListener(this)
					if (!initialLayoutComplete) {
						initialLayoutComplete = true
						if (!adHasLoaded && adId!=null) {
							requestAd(adId)
						}
					}
				}
			}
		)
	}
	
	constructor(context: Context) : this(context, null)
	
	constructor(context: Context, adId:String?) : this(context, null, 0, adId)
	
	
	/**
	 * Converts the view width to dp. For example, 1080 px at density 3.0 gives 360 dp. If the
	 * width is 0 or less, the screen width is used; if there are no metrics, density 4.0 is used.
	 */
	private fun getAdSize(): AdSize {
		// Determine the density and the width to use for the ad width.
		val outMetrics = GpAdContext.appContext?.applicationContext?.resources?.displayMetrics?.apply { display?.getMetrics(this) }
		val density = outMetrics?.density ?: 4.0f
		
		var adWidthPixels = width // view width
		if (adWidthPixels <= 0) { // fall back to the screen width
			adWidthPixels = DisplayUtils.getScreenWidth()
		}
		val adaptiveSizeDp = (adWidthPixels / density).toInt()
		return if (density > 0) {
			AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, adaptiveSizeDp)
		} else {
			AdSize.BANNER
		}
	}
	
	fun requestAd(adId: String?) {
		if (adId == null) {
			visibility = View.GONE
			return
		}
		// mark the ad unit being requested
		if (adView.adSize == null) {
			adView.adUnitId = adId
			adView.setAdSize(getAdSize())
		}
		
		val adRequest = AdRequest.Builder().build()
		// Each request makes its own tip view. It is added on impression and removed on close.
		val innerTipView = AdTipViewFactory.createAdTipView(context)
		// listener applys to the inner ad view
		val adListener = object : AdMobListener(adId) {
			override fun onAdClicked() {
				super.onAdClicked()
			}
			
			override fun onAdClosed() {
				super.onAdClosed()
				removeView(innerTipView)
			}
			
			override fun onAdImpression() {
				super.onAdImpression()
				if (innerTipView?.parent == null) {
					addView(innerTipView)
				}
			}
			
			override fun onAdLoaded() {
				super.onAdLoaded()
			}
		}
		adView.adListener = adListener
		adView.loadAd(adRequest)
	}
	
	/**
	 * request the ad once the initial layout is done
	 */
	override fun loadAd() {
		val adUnitId = adId
		if (adUnitId == null) {
			adHasLoaded = false
			return
		}
		
		GpAdContext.analytics?.logClick(adUnitId)
		if (initialLayoutComplete) {
			requestAd(adUnitId)
			adHasLoaded = true
			
		} else {
			adHasLoaded = false
		}
	}
	
	override fun createAdView(context: Context, width: Int, height: Int, adId: String): View? {
		return null
	}
	
	/**
	 * pause the ad banner
	 */
	override fun pause() {
		adView?.apply {
			pause()
		}
	}
	
	/**
	 * resume the ad banner
	 */
	override fun resume() {
		adView?.apply {
			resume()
		}
	}
	
	override fun destroy() {
		adView?.apply {
			destroy()
		}
	}
}

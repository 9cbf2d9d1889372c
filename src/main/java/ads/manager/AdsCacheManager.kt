/*
 * Holds process-wide AdMob native ads by slot id: nativeAds keeps the current ad for each slot,
 * and pendingAds keeps a list of ads waiting to be shown. loadAd2 fetches an ad and hands it to
 * cacheAd, which destroys the ad it replaces. It records each outcome in requestStatus and reports
 * to the event reporter and analytics. Slot lookups fall back to a random ad from any slot when
 * the requested slot is empty.
 */
package ads.manager

import app.ads.core.GpAdContext
import app.ads.listener.AdMobListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import java.util.concurrent.ConcurrentHashMap

object AdsCacheManager {

    private const val TAG: String = "AdsCacheManager"

    // Admob广告
    val nativeAds = ConcurrentHashMap<String, NativeAd>()
    // 待展示的广告
    val pendingAds = ConcurrentHashMap<String, ArrayList<NativeAd>>()
    // 缓存广告请求结果
    var requestStatus = HashMap<String, Int>()

    fun getNativeAd(adId: String): NativeAd? {
        return nativeAds[adId]
    }

    /**
     * 取待展示的ad.
     *
     * @param adId 广告位
     * @return nativeAd
     */
    fun pollPendingAd(adId: String): NativeAd? {
        var ads: ArrayList<NativeAd>? = pendingAds[adId]
        // When this slot has nothing queued, a random slot's list is borrowed instead; that list
        // may itself be empty, which gives null.
        if (ads.isNullOrEmpty() && pendingAds.values.isNotEmpty()) {
            ads = pendingAds.values.random()
        }
        if (ads.isNullOrEmpty()) {
            return null
        }
        val reporter = GpAdContext.eventReporter
        reporter?.trackImpression(TAG, "随机选择一个待展示的，adId $adId")
        // Picks a random ad and removes every equal entry from the list, so the ad is handed out
        // only once.
        val ad = ads.random()
        val iterator = ads.iterator()
        while (iterator.hasNext()) {
            if (iterator.next() == ad) {
                iterator.remove()
            }
        }
        // Example: 'a' is empty and 'b' holds [x, y]. Polling 'a' returns, say, y and leaves [x],
        // and that same list object is then stored under 'a' as well, so both slots share it.
        pendingAds[adId] = ads
        return ad
    }

    fun getRandomCachedAd(): NativeAd? {
        if (nativeAds.values.isNotEmpty()) {
            return nativeAds.values.random()
        }
        return null
    }

    fun getAdOrRandom(adId: String): NativeAd? {
        return nativeAds[adId] ?: getRandomCachedAd()
    }

    fun hasAds(adId: String?): Boolean {
        // True whenever any slot holds an ad, even when adId is null or its own slot is empty.
        return (adId != null && nativeAds[adId] != null) || nativeAds.size > 0
    }

    fun hasPendingAds(adId: String): Boolean {
        val pendingAd = pendingAds[adId]
        return pendingAd != null && pendingAd.isNotEmpty()
    }

    fun loadAd2(adId: String) {
        // Without a context nothing is requested and no status is recorded.
        val context = GpAdContext.context ?: return
        GpAdContext.analytics?.logClick(adId)
        val builder = AdLoader.Builder(context, adId)
            .withAdListener(object : AdMobListener(adId) {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    GpAdContext.eventReporter?.trackImpression(TAG, "onAdFailedToLoad adId = $adId, errorCode:${loadAdError.code}")
                    // A failure stores -925 for the slot; a successful load stores 925 further
                    // down.
                    setRequestStatus(adId, -925)
                }
            })
        builder.forNativeAd { nativeAd ->
                val reporter = GpAdContext.eventReporter
                reporter?.trackImpression(TAG, "forUnifiedNativeAd adId = $adId")
                if (null == nativeAd) {
                    return@forNativeAd
                }
                // destroy old ad
                val oldNativeAd = nativeAds[adId]
                if (null != oldNativeAd) {
                    oldNativeAd.destroy()
                }
                // put new ad
                val ad = nativeAd
                cacheAd(adId, ad)
                GpAdContext.eventReporter?.trackImpression(TAG, "put adId = $adId")
                setRequestStatus(adId, 925)
                GpAdContext.analytics?.logShow(adId)
            }
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                    .build()
            )
            .build()
        builder.build().loadAd(AdRequest.Builder().build())
    }

    /**
     * A NativeAd previously returned for this slot is destroyed here, so callers must stop using
     * it once a new ad is cached.
     */
    fun cacheAd(adId: String, nativeAd: NativeAd) {
        val oldNativeAd: NativeAd? = nativeAds[adId]
        if (null != oldNativeAd) {
            oldNativeAd.destroy()
        }
        nativeAds[adId] = nativeAd
    }

    /**
     * 添加待展示的广告.
     *
     * @param adId   广告位
     * @param nativeAd ad
     */
    fun addPendingAd(adId: String, nativeAd: NativeAd) {
        // An ad already queued for the slot is removed before it is appended, so each ad appears
        // once, at the end of the list.
        var ads: ArrayList<NativeAd>? = pendingAds[adId]
        if (ads == null || ads.isEmpty()) {
            ads = ArrayList()
        } else {
            val iterator = ads.iterator()
            while (iterator.hasNext()) {
                val ad = iterator.next()
                if (ad == nativeAd) {
                    iterator.remove()
                }
            }
        }
        ads.add(nativeAd)
        pendingAds[adId] = ads
    }

    fun setRequestStatus(adId: String, status: Int) {
        requestStatus[adId] = status
    }

}

/*
 * Keeps Facebook native ads in two shared maps keyed by ad id. nativeAdCache holds at most one
 * loaded ad per id and is filled by preloadAd through PreloadListener. pendingShowAdMap holds
 * lists of ads waiting to be shown; putPendingShowAd fills it and getPendingShowAd drains it. Both
 * lookups fall back to a random entry when the requested id has nothing, so a caller can receive
 * an ad loaded for another id. getAdOrRandom and hasAd first purge invalidated ads.
 */
package ads.manager

import app.ads.core.GpAdContext
import app.ads.core.GpAdLogger
import app.ads.listener.FbNativeAdListener
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import java.util.concurrent.ConcurrentHashMap

object NativeAdCache {
    /**
     * cacheAd destroys the ad it displaces, so each id keeps only the newest loaded ad.
     */
    val nativeAdCache: ConcurrentHashMap<String, NativeAd> = ConcurrentHashMap()
    val pendingShowAdMap: ConcurrentHashMap<String, ArrayList<NativeAd>> = ConcurrentHashMap()

    /**
     * Set only by PreloadListener: 925 after an ad is cached, -925 after a load error.
     */
    var loadResults: HashMap<String, Int> = HashMap()

    fun removeInvalidAds() {

        // Removal goes through the entry iterator, which ConcurrentHashMap supports during
        // iteration.
        val iterator = nativeAdCache.entries.iterator()

        while (iterator.hasNext()) {

            val (_, ad) = iterator.next()

            if (ad.isAdInvalidated) {

                iterator.remove()

            }

        }

    }

    fun getPendingShowAd(adId: String): NativeAd? {
        GpAdLogger.log("FbAdsCacheManager", "getPendingShowAd----adId:$adId")

        var adList = pendingShowAdMap[adId]

        // Nothing pending for this id: borrow a random pending list
        if (adList.isNullOrEmpty() && pendingShowAdMap.values.isNotEmpty()) {
            // The borrowed list can itself be empty, and in that case the method returns null.
            adList = pendingShowAdMap.values.random()
        }

        if (!adList.isNullOrEmpty()) {
            GpAdContext.eventReporter?.trackImpression("FbAdsCacheManager", "随机选择一个待展示的，adId $adId")
            val nativeAd = adList.random()
            // Removing by equality drops every copy of the chosen ad. Writing the list back under
            // adId makes a borrowed list shared by two keys: with A holding [x, y] and nothing
            // under B, getPendingShowAd("B") returns x or y and leaves one list stored under both
            // A and B.
            adList.removeAll { it == nativeAd }
            pendingShowAdMap[adId] = adList
            return nativeAd
        }

        return null
    }

    fun getRandomAd(): NativeAd? {
        if (nativeAdCache.values.isNotEmpty()) {
            return nativeAdCache.values.random()
        }

        return null
    }

    fun getAdOrRandom(adId: String): NativeAd? {
        removeInvalidAds()

        var fbNativeAd = nativeAdCache[adId]

        if (fbNativeAd == null) {
            fbNativeAd = getRandomAd()
        }

        GpAdLogger.log("FbAdsCacheManager", "random---$fbNativeAd")

        return fbNativeAd
    }


    fun hasAd(adId: String?): Boolean {
        removeInvalidAds()

        // && binds tighter than ||, so the result is true whenever the cache holds any ad; for
        // example, hasAd("x") with only "y" cached returns true.
        return adId != null && nativeAdCache[adId] != null || nativeAdCache.size > 0
    }

    fun preloadAd(adId: String?) {
        // Loading is asynchronous; nothing is cached until the listener's onAdLoaded runs.
        adId ?: return
        var context = GpAdContext.context
        context ?: return
        GpAdContext.analytics?.logClick(adId)
        val fbNativeAd = NativeAd(context, adId)
        val fbNativeAdListener = PreloadListener(fbNativeAd, adId)

        val loadAdConfig = fbNativeAd.buildLoadAdConfig()
            ?.withAdListener(fbNativeAdListener)
            ?.build()

        fbNativeAd.loadAd(loadAdConfig)
    }

    fun cacheAd(adId: String, nativeAd: NativeAd) {
        val origin: NativeAd? = nativeAdCache[adId]
        origin?.destroy()
        nativeAdCache[adId] = nativeAd
    }

    fun putPendingShowAd(adId: String, nativeAd: NativeAd) {
        GpAdLogger.log("FbAdsCacheManager", "putPendingShowAd----adId:$adId---nativeAd:$nativeAd")

        var ads = pendingShowAdMap[adId]

        if (ads.isNullOrEmpty()) {
            ads = ArrayList<NativeAd>()
        } else {
            // Any earlier copy of the ad is removed first, so it appears once, at the end of the
            // list.
            ads.removeAll { it == nativeAd }
        }

        ads.add(nativeAd)

        pendingShowAdMap[adId] = ads
    }

    fun setLoadResult(adId: String, result: Int) {
        loadResults[adId] = result
    }

    class PreloadListener(
        private val nativeAd: NativeAd,
        private val adId: String
    ) : FbNativeAdListener() {
        override fun onAdLoaded(ad: Ad?) {
            super.onAdLoaded(ad)

            GpAdLogger.log("FbNativeAdListener", "preload onAdLoaded---ad--${ad?.placementId}")


            // Events for other ad objects are ignored; only the instance this listener was built
            // for is cached.
            if (nativeAd != ad) {
                return
            }

            // An invalidated ad is neither cached nor given a load result.
            if (nativeAd.isAdInvalidated) return

            cacheAd(adId, nativeAd)

            setLoadResult(adId, 925)
        }


        override fun onError(ad: Ad?, error: AdError?) {
            super.onError(ad, error)
            // The failure is recorded even though nothing was cached, which replaces any earlier
            // 925 for this id.
            setLoadResult(adId, -925)
            GpAdLogger.log("FbNativeAdListener", "preload onError---ad--${ad?.placementId}---errorMSg---${error?.errorMessage}")
        }
    }
}

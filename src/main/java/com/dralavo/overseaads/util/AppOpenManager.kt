/*
 * Keeps one process-wide AppOpenAd, loads at most one at a time and shows it on the activity most
 * recently created, started or resumed. initialize must run first: it stores the Application and
 * registers the lifecycle callbacks that keep currentActivity up to date. A loaded ad counts as
 * available for four hours from its load time. showAd registers the listener and attaches a
 * full-screen callback that relays each shown, dismissed or failed event to every registered
 * listener and to the analytics tracker, if one is set. reset clears the showing flag, the tracked
 * activity and the listeners.
 */
package com.dralavo.overseaads.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils

import ad.core.AdLoadListener
import app.ads.core.GpAdContext
import app.ads.core.GpAdLogger

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback

import java.util.Date
import java.util.concurrent.ConcurrentHashMap

import kotlin.LazyThreadSafetyMode

/**
 * Prefetches App Open Ads.
 */
class AppOpenManager : Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * SYNCHRONIZED lazy creates only one instance, even if several threads read it first at
         * the same moment.
         */
        val instance: AppOpenManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppOpenManager() }
    }

    /**
     * Keep track of the application context.
     */
    private var application: Application? = null

    /**
     * Each load gets a fresh request with no extras.
     */
    private fun buildAdRequest(): AdRequest {
        val builder = AdRequest.Builder()
        return builder.build()
    }

    /**
     * Whether an ad is available to be shown.
     */
    val isAdAvailable: Boolean
        get() = appOpenAd != null && isWithinHours(4)

    /**
     * The last non-empty unit id given to loadAd, reported to analytics by the show callbacks; it
     * is updated even when the load is then skipped.
     */
    private var adUnitId: String? = null

    /**
     * Request an ad.
     */
    fun loadAd(unitId: String?) {
        // Null or empty ids return before anything changes, so adUnitId keeps its previous value.
        if (TextUtils.isEmpty(unitId)) return
        adUnitId = unitId

        // Do not load ad if there is an unused ad or one is already loading.
        if (isAdAvailable) {
            return
        }
        // Without a prior initialize call there is no context for AppOpenAd.load, so nothing
        // loads.
        if (application == null) {
            GpAdLogger.log("AppOpenManager", "application null")
            return
        }
        if (adLoading) {
            return
        }

        // Replaces any earlier loadCallback; onAdLoaded stores the ad and its load time, which
        // starts the four-hour availability window.
        loadCallback = object : AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                // Called when an app open ad has loaded.
                adLoading = false
                appOpenAd = ad
                loadTimeMillis = Date().time

                val r = GpAdContext.analyticsTracker
                r?.logShow(ad.adUnitId)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // Called when an app open ad has failed to load.
                adLoading = false

                val r = GpAdContext.analyticsTracker
                r?.logReward(unitId, loadAdError.code, loadAdError.message)
            }
        }
        val request = buildAdRequest()
        // Loads in portrait orientation; the result arrives asynchronously on loadCallback.
        AppOpenAd.load(
            application!!, unitId!!, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            loadCallback!!
        )
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    fun showAd(listener: AdLoadListener?) {
        // If the app open ad is already showing, do not show the ad again.
        if (adShowing || !isAdAvailable || currentActivity == null) {
            GpAdLogger.log("AppOpenManager", "Can not show ad.")
            return
        }

        if (listener != null) {
            // Keyed by hashCode, so registering the same listener twice keeps one entry; only
            // reset empties the map, so earlier listeners also get events from later shows.
            callbacks[listener.hashCode()] = listener
        }

        GpAdLogger.log("AppOpenManager", "Will show ad.")
        // Replaced on every showAd call that gets this far; each event fans out to all listeners
        // in callbacks.
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Set the reference to null so isAdAvailable() returns false.
                appOpenAd = null
                // Clearing the flag lets a later showAd proceed once another ad has loaded.
                adShowing = false

                if (callbacks.size > 0) {
                    for (c: AdLoadListener in callbacks.values) {
                        c.onFailed()
                    }
                }
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Dropping the ad makes isAdAvailable false until the next loadAd succeeds.
                appOpenAd = null
                adLoading = false

                if (callbacks.size > 0) {
                    for (c: AdLoadListener in callbacks.values) {
                        c.onError(adError.code, adError.message)
                    }
                }

                val r = GpAdContext.analyticsTracker
                r?.logError(adUnitId, adError.code, adError.message)
            }

            override fun onAdShowedFullScreenContent() {
                // Set only when the SDK reports the ad on screen, so a second showAd before this
                // point is not blocked by adShowing.
                adShowing = true
                if (callbacks.size > 0) {
                    for (c: AdLoadListener in callbacks.values) {
                        c.onLoaded()
                    }
                }
                val r = GpAdContext.analyticsTracker
                r?.logClick(adUnitId)
            }
        }
        // Shows on whichever activity the lifecycle callbacks recorded last.
        currentActivity?.run {
            appOpenAd?.show(this)
        }
    }

    /**
     * Declare callbacks.
     */
    protected var loadCallback: AppOpenAdLoadCallback? = null

    /**
     * True from onAdShowedFullScreenContent until dismissal or reset.
     */
    private var adShowing = false

    /**
     * Variables.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * loadAd returns early while this is true; both load outcomes and a show failure clear it.
     */
    private var adLoading = false
    private val callbacks = ConcurrentHashMap<Int, AdLoadListener>()
    /**
     * Epoch milliseconds of the last successful load; it starts at 0, when appOpenAd is still
     * null.
     */
    private var loadTimeMillis: Long = 0

    /**
     * appOpenAd and loadTimeMillis are left as they are, so an already loaded ad stays available.
     */
    fun reset() {
        adShowing = false
        currentActivity = null
        callbacks.clear()
    }

    /**
     * Utility method to check if ad was loaded more than n hours ago.
     */
    private fun isWithinHours(numHours: Long): Boolean {
        // With numHours 4 the limit is 14,400,000 ms; an ad loaded at 1,000,000 and checked at
        // 15,400,000 gives a difference of exactly 14,400,000, which is not less, so it is no
        // longer available.
        val dateDifference = Date().time - loadTimeMillis
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    /**
     * A null application stores null and registers nothing, so later loadAd calls log and return.
     */
    fun initialize(application: Application?) {
        this.application = application
        application?.registerActivityLifecycleCallbacks(this)
    }

    private var currentActivity: Activity? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Created, started and resumed all overwrite currentActivity, so it follows the activity
        // most recently brought forward.
        currentActivity = activity
        GpAdLogger.log("AppOpenManager", "onActivityCreated:$currentActivity")
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Destroying any activity, even one other than the tracked one, clears currentActivity, so
        // showAd refuses until another activity is created, started or resumed.
        currentActivity = null
    }

    /**
     * Pausing leaves currentActivity unchanged.
     */
    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        GpAdLogger.log("AppOpenManager", "onActivityResumed:$currentActivity")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        GpAdLogger.log("AppOpenManager", "onActivityStarted:$currentActivity")
    }

    /**
     * Stopping leaves currentActivity unchanged, so an ad could still be shown on a stopped
     * activity.
     */
    override fun onActivityStopped(activity: Activity) {
    }
}

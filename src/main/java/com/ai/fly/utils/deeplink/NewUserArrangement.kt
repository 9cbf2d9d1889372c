/*
 * Gathers AppsFlyer attribution and the Facebook and Google deferred deep-link results, turns them
 * into one Action and hands it to a single listener. Each input is accepted once. A Facebook or
 * Google deep link decides its action at once, while the no-deep-link actions wait in
 * dispatchAction until the inputs they need have arrived. With no listener set, the action stays
 * pending until setActionListener delivers it. The stored link, Google result and share URL are
 * opened later by the open methods.
 */
package com.ai.fly.utils.deeplink

import android.net.Uri
import app.ads.DeepLinkParser
import app.deeplink.DeepLinkResult
import app.jump.UrlJumper
import com.ai.fly.R
import com.bi.basesdk.AppService
import com.yy.mobile.util.Base64Utils
import app.common.util.thread.ThreadUtils
import app.common.util.PrefsUtil
import app.stats.StatsReporter
import app.log.Logger2
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo
import java.net.URLDecoder

object NewUserArrangement {
    private const val TAG = "NewUserArrangement"

    private var attributionReceived = false
    private var googleDeferredReceived = false
    private var facebookDeferredReceived = false
    /**
     * Once either flag is true, onAppsFlyerAttribution no longer records attribution or media
     * source.
     */
    private var googleDeepLinkSet = false
    private var facebookDeepLinkSet = false
    /**
     * True while an action has been decided but not delivered, which also stops dispatchAction
     * from choosing another.
     */
    private var actionPending = false
    private var actionListener: ActionListener? = null
    private var action = Action.NOT_READY
    private var appsFlyerData: Map<String, Any>? = null
    private var deferredDeepLink: String? = null
    private var deferredData: DeepLinkResult.ResultData2? = null
    private var mediaSource = "unknown"
    private var holiShareInnerUrl: String? = null

    /**
     * Reports a deepLink_type event and hands the jump to ThreadUtils.execute, but only when
     * DeepLinkParser accepts the URI.
     */
    fun openDeferredDeepLink() {
        deferredDeepLink?.also {
            val uri = Uri.parse(it)
            if (DeepLinkParser.isDeepLinkUri(uri)) {
                StatsReporter.getInstance().reportEventWithParams(
                    "deepLink_type", "",
                    hashMapOf(
                        "type" to "deferred",
                        "path" to uri?.toString()
                    )
                )
                ThreadUtils.execute(OpenUrlRunnable(it))
            }
        }
    }

    /**
     * List index 0 is the type, index 1 is lested and index 2 is the bi_id, and only type doMake
     * (any case) jumps. A non-empty bi_id wins, e.g. [doMake, x, 42] opens material/edit with
     * bi_id=42. [doMake, x, ""] opens home/category with name=x and type=x.
     */
    fun openDoMakeLink() {
        deferredData?.list?.also {
            it.getOrNull(0)?.also { type ->
                val lested = it.getOrNull(1)
                val biId = it.getOrNull(2)
                if (type.equals("doMake", true)) {
                    if (!biId.isNullOrEmpty()) UrlJumper.jump(RuntimeInfo.getAppContext(), getApiHost() + "?r=web/unsupport&action=material/edit&bi_id=$biId")
                    else if (!lested.isNullOrEmpty()) UrlJumper.jump(RuntimeInfo.getAppContext(), getApiHost() + "?r=web/unsupport&action=home/category&name=$lested&type=$lested")
                }
            }
        }
    }

    fun openShareInnerUrl() {
        holiShareInnerUrl?.also {
            UrlJumper.jump(RuntimeInfo.getAppContext(), it)
        }
    }

    /**
     * When deferredData exists, a bi_id comes only from a list whose type is domake, since also
     * returns its receiver and ?: then never runs. The deep-link query fallback runs only when
     * deferredData is null, and parse errors are logged and give null.
     */
    fun getBiId(): String? {
        deferredData?.also {
            it.list?.getOrNull(0)?.also { type ->
                if ("domake".equals(type, true)) return deferredData?.list?.getOrNull(2)
            }
        } ?: run {
            deferredDeepLink?.also {
                try {
                    return Uri.parse(it).getQueryParameter("bi_id")
                } catch (e: Exception) {
                    Logger2.e(TAG, e)
                }
            }
        }
        return null
    }

    fun getMediaSource(): String = mediaSource

    fun isFacebookAds() = "Facebook Ads" == mediaSource

    fun isGoogleAdwords() = "googleadwords_int" == mediaSource

    fun isTikTokSource() = "bytedanceglobal_int" == mediaSource

    enum class Action {
        NOT_READY,
        GOOGLE_DEEP_LINK_JUMP,
        GOOGLE_NO_DEEP_LINK_JUMP,
        FACEBOOK_DEEP_LINK_JUMP,
        FACEBOOK_NO_DEEP_LINK_JUMP,
        TIKTOK_NO_DEEP_LINK,
        HOLI_SHARE_DEEP_LINK,
        OTHER,
    }

    interface ActionListener {
        fun onAction(action: Action)
    }

    /**
     * With no listener this returns false and leaves actionPending set, so setActionListener can
     * deliver the action later.
     */
    private fun notifyActionListener(): Boolean {
        Logger2.i(TAG, "notifyActionConfirm:$action")
        actionListener?.also {
            actionPending = false
            it.onAction(action)
            return true
        }
        return false
    }

    /**
     * Chooses only the no-deep-link actions, and does nothing while an action waits, after a share
     * link, or before attribution. Google and Facebook sources need only their own deferred
     * result, while TikTok and other sources need both.
     */
    private fun dispatchAction() {
        if (actionPending || action == Action.HOLI_SHARE_DEEP_LINK) return
        if (!attributionReceived) return
        if (isGoogleAdwords()) {
            if (googleDeferredReceived) {
                action = Action.GOOGLE_NO_DEEP_LINK_JUMP
                actionPending = true
                notifyActionListener()
            }
        } else if (isFacebookAds()) {
            if (facebookDeferredReceived) {
                action = Action.FACEBOOK_NO_DEEP_LINK_JUMP
                actionPending = true
                notifyActionListener()
            }
        } else if (isTikTokSource()) {
            if (googleDeferredReceived && facebookDeferredReceived) {
                action = Action.TIKTOK_NO_DEEP_LINK
                actionPending = true
                notifyActionListener()
            }
        } else if (googleDeferredReceived && facebookDeferredReceived) {
            action = Action.OTHER
            actionPending = true
            notifyActionListener()
        }
    }

    fun onAppsFlyerAttribution(data: Map<String, Any>?) {
        Logger2.i(TAG, "setAppsFlyerMediaSource ${data?.toString()}")

        // Unless the pref turns the check off, data without is_first_launch true returns here, so
        // nothing below is recorded. A VFlyWebShareHoli source is copied into a string map without
        // null values and passed to onAppOpenAttribution.
        if(!PrefsUtil.getBoolean(R.string.pref_do_not_check_new_user, false)) {
            val firstLaunch = data?.get("is_first_launch") as Boolean?
            if (firstLaunch != true) {
                return
            }

            var firstUrl: String?= data?.get("media_source")?.toString()
            if("VFlyWebShareHoli".equals(firstUrl, true)){
                Logger2.i(TAG, "media_source = VFlyWebShareHoli")
                StatsReporter.getInstance().reportEvent("NewUserHoliInstall",firstUrl ?: mediaSource)
                val items = HashMap<String, String>()
                data?.entries?.forEach {
                    val key = it.key
                    val value = it.value
                    if (value != null) {
                        items[key] = value.toString()
                    }
                }
                onAppOpenAttribution(items)
            }
        }

        // Attribution is recorded once, and not at all after a Facebook or Google deep link has
        // already set the media source.
        if (attributionReceived || facebookDeepLinkSet || googleDeepLinkSet) return
        attributionReceived = true
        appsFlyerData = data
        mediaSource = data?.get("media_source")?.toString() ?: "unknown"
        // With no media_source, an af_status of Organic (any case) becomes the source, and a test
        // pref then overrides whatever was found.
        if ("unknown" == mediaSource) {
            val afStatus = data?.get("af_status")?.toString()
            if ("Organic".equals(afStatus, true)) {
                mediaSource = "Organic"
            }
        }
        val testMediaSource = PrefsUtil.getString(R.string.pref_test_media_source, null)
        if (testMediaSource != null) {
            mediaSource = testMediaSource
        }
        dispatchAction()
    }

    fun setFacebookDeferredDeepLink(deepLink: String?) {
        if (facebookDeferredReceived) return
        facebookDeferredReceived = true
        deferredDeepLink = deepLink
        Logger2.i(TAG, "setFacebookDeferredDeepLink $deepLink")
        // A non-null link decides the Facebook jump at once, without checking for a pending
        // action, while null falls back to dispatchAction.
        if (deepLink != null) {
            mediaSource = "Facebook Ads"
            action = Action.FACEBOOK_DEEP_LINK_JUMP
            actionPending = true
            facebookDeepLinkSet = true
            notifyActionListener()
        } else {
            dispatchAction()
        }
    }

    fun setGoogleDeferredDeepLink(result: DeepLinkResult.ResultData2?) {
        if (googleDeferredReceived) return
        googleDeferredReceived = true
        deferredData = result
        Logger2.i(TAG, "setGoogleDeferredDeepLink ${result?.toString()}")
        // Only a result with a non-empty list counts as a Google deep link, and a result with an
        // empty list goes to dispatchAction like null.
        if (result != null && result.list.isNullOrEmpty().not()) {
            mediaSource = "googleadwords_int"
            action = Action.GOOGLE_DEEP_LINK_JUMP
            actionPending = true
            googleDeepLinkSet = true
            notifyActionListener()
        } else {
            dispatchAction()
        }
    }

    /**
     * Passing null only clears the listener, and a pending action is delivered at once to a
     * non-null listener and then cleared.
     */
    fun setActionListener(l: ActionListener?) {
        actionListener = l
        if (l != null && actionPending) {
            actionPending = false
            l.onAction(action)
        }
    }

    /**
     * Returns true only when a VFlyWebShareHoli source with an inner_url yields an action that a
     * listener received, and media_source is preferred over pid. inner_url is Base64-decoded, then
     * URL-decoded as UTF-8. If decoding fails, the share URL is stored as null but the share
     * action is still set.
     */
    fun onAppOpenAttribution(map: Map<String, String>?): Boolean {
        Logger2.i(TAG, "setOnAppOpenAttribution ${map?.toString()}")
        map?.also { it ->
            val pid = it["media_source"] ?: it["pid"] ?:"unknown"
            if("VFlyWebShareHoli"==pid) {
                Logger2.i(TAG, "Media Source is VFlyWebShareHoli")
                val innerUrl = it["inner_url"]
                innerUrl?.also{ url ->
                    Logger2.i(TAG, "inner_url = $url")
                    var str: String? = null
                    try {
                        val base64decodedBytes = Base64Utils.decode(url.toString(), 0)
                        str = URLDecoder.decode(String(base64decodedBytes), "utf-8")
                    }catch (e: java.lang.Exception) {
                        Logger2.e(TAG, e)
                    }
                    holiShareInnerUrl = str
                    Logger2.i(TAG, "appsFlyerHoliShareInnerUrl to $holiShareInnerUrl")
                    mediaSource = "VFlyWebShareHoli"
                    action =Action.HOLI_SHARE_DEEP_LINK
                    actionPending = true
                    return notifyActionListener()
                } ?:run{
                    Logger2.i(TAG, "inner_url is null")
                }
            }
        }
        return false
    }

    /**
     * The host depends on AppService package checks, and a missing service gives the second host.
     */
    private fun getApiHost(): String {
        val service = Axis.getService(AppService::class.java)
        if (service != null && !service.isIFlyPkg() && !service.isNoizzPkg() && !service.isVFlyPkg() && service.isMvBitPkg()) {
            return "http://service-one.example"
        } else {
            return "http://service-two.example"
        }
    }


    internal class OpenUrlRunnable(private val url: String) : Runnable {
        override fun run() {
            UrlJumper.jump(RuntimeInfo.getAppContext(), url)
        }
    }
}

/*
 * Decides whether a material input must be gated behind an ad, then runs that ad. Only non-members
 * using ad-locked inputs are gated. The host sets the activity, material and fragment, then calls
 * loadAd. loadAd preloads an interstitial or a reward ad depending on the AB flag inputBeanAdTest,
 * and registers this object with InterceptorHolder. When the editor calls intercept, the callback
 * is stored and showAdIfAvailable shows the ad at once if it is ready. Otherwise it shows an
 * AdLoadingDialog that polls readiness. The ad callbacks end in onContinue (through dismissAdFlow,
 * which also marks the material watched today) or onCancel. release clears the references, frees
 * the ad service in use and unregisters.
 */
package ad.material.input

import android.app.Activity
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import app.ad.GpAdIdConfig
import app.filecache.MaterialLockUtils
import com.ai.fly.R
import com.ai.fly.base.service.ABTestService
import com.ai.fly.login.LoginService
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.ad.GpAdService
import com.dralavo.commonutil.system.RuntimeContext
import app.jalvevan.Lifecycle2
import com.yy.bi.videoeditor.interfaces.intercept.EditorBridge
import com.yy.bi.videoeditor.interfaces.intercept.InterceptCallback
import com.yy.bi.videoeditor.pojo.InputBean
import app.common.util.PrefsUtil
import ad.placement.PlacementListener
import ad.reward.RewardListener
import app.util.permission.ToastUtil
import app.log.Logger
import tv.athena.core.axis.Axis

/**
 * @Desc: 素材大类的输入使用拦截器或者入口统一管理
 */
class MaterialInputInterceptor : EditorBridge {

    private val TAG: String = "MaterialImgInputInterceptor"
    /**
     * Read by canShowAd and by the ad-id choice through MaterialLockUtils; it is null after
     * release.
     */
    private var material: MaterialItem? = null
    private var activity: Activity? = null

    /**
     * Replaced on every intercept call, so only the latest caller receives onContinue or onCancel.
     */
    private var callback: InterceptCallback? = null
    /**
     * Cast to Lifecycle2 in the ad callbacks: close when an ad shows, release when it closes.
     */
    private var fragment: Fragment? = null
    /**
     * Set true when the reward is earned and false when the ad opens; read when the ad closes to
     * choose between continuing and cancelling.
     */
    private var rewarded = false
    /**
     * Points to the loading dialog created most recently; each not-ready show builds a new one.
     */
    private var adDialog: AdLoadingDialog? = null

    // RewardListener's callbacks as the ad managers call them: onAdClicked when the ad has loaded,
    // onAdLoaded when it is shown, onAdClosed when the reward is earned, onAdFailed when it is
    // closed, onReward when loading failed and onRewardVerified when it failed to show.
    private val rewardListener: RewardListener = object : RewardListener {
        // Clears rewarded at the start of each ad, so a reward from an earlier ad cannot let this
        // one continue. The close here is paired with the release in onAdFailed.
        override fun onAdLoaded(s: String?) {
            Logger.debug(TAG, "rewardAdServiceListener onAdOpened adId:$s")
            rewarded = false
            if (!TextUtils.isEmpty(s)) {
                (fragment as Lifecycle2).close()
            }
        }

        // With a reward, dismissAdFlow calls onContinue and marks the material watched; without
        // one, the editor gets onCancel. An empty id changes nothing and the callback is not told.
        override fun onAdFailed(s: String?) {
            Logger.debug(TAG, "rewardAdServiceListener onClosed adId:$s")
            if (!TextUtils.isEmpty(s)) {
                (fragment as Lifecycle2).release()
                if (rewarded) {
                    dismissAdFlow()
                } else {
                    callback?.onCancel()
                }
            }
        }

        // Only logs; nothing here notifies the callback.
        override fun onReward(s: String?, errorCode: Int, errorMessage: String?) {
            Logger.info(
                TAG, "rewardAdServiceListener onAdLoadFailed adId:" + s
                        + " errorMessage:" + errorMessage
            )
        }

        // Ends the flow through dismissAdFlow, so the callback gets onContinue and the material is
        // marked watched, whatever rewarded holds.
        override fun onRewardVerified(s: String?, errorMessage: String?, errorCode: Int) {
            ToastUtil.show(RuntimeContext.getApplicationContext().getString(R.string.load_failed))
            Logger.info(
                TAG, "rewardAdServiceListener onAdFailedToShow adId:" + s
                        + " errorMessage:" + errorMessage
            )
            dismissAdFlow()
        }

        override fun onAdClicked(s: String?) {
            Logger.info(TAG, "rewardAdServiceListener onAdLoaded adId:$s")
        }

        // Only sets the flag that onAdFailed reads.
        override fun onAdClosed(s: String?) {
            Logger.info(TAG, "rewardAdServiceListener onUserEarnedReward adId:$s")
            rewarded = true
        }
    }

    /**
     * Unlike the reward flow, a close always continues; there is no reward check.
     */
    private val interstitialListener: PlacementListener = object : PlacementListener {
        override fun onPlacementShown(s: String?) {
            Logger.debug(TAG, "initialAdListener onAdOpened adId:$s")
            if (!TextUtils.isEmpty(s)) {
                (fragment as Lifecycle2).close()
            }
        }

        override fun onPlacementClosed(s: String?) {
            Logger.debug(TAG, "initialAdListener onClosed adId:$s")
            if (!TextUtils.isEmpty(s)) {
                (fragment as Lifecycle2).release()
                dismissAdFlow()
            }
        }

        // A toast and a log, then the editor is told to cancel.
        override fun onPlacementReward(errorMessage: String?, errorCode: Int) {
            ToastUtil.show(RuntimeContext.getApplicationContext().getString(R.string.load_failed))
            Logger.info(
                TAG,
                "initialAdListener onAdFailedToShow errorMessage:$errorMessage errorCode:$errorCode"
            )
            callback?.onCancel()
        }
    }

    /**
     * Set by loadAd and read by release to pick which ad service to free. It is set to true even
     * on the FB path, where nothing is loaded.
     */
    private var useRewardAd: Boolean = false


    /**
     * The result comes straight from showAdIfAvailable, and the callback is stored first so that
     * later ad events can reach it.
     */
    override fun intercept(view: View?, callback: InterceptCallback?): Boolean {
        this.callback = callback
        return showAdIfAvailable()
    }

    /**
     * Ignores bean; the answer depends only on the stored material and membership.
     */
    override fun canIntercept(bean: InputBean?): Boolean {
        return canShowAd()
    }

    /**
     * onContinue runs before the material is marked watched today.
     */
    fun dismissAdFlow() {
        notifyDismissed()
        MaterialLockUtils.markAdWatchedToday(material)
    }

    /**
     * Preloads without showing. If abInfo or adIds is null, nothing loads and the delegate is left
     * unset. The delegate is set before any ad id is checked.
     */
    fun loadAd() {
        if (!canShowAd()) return
        val abTestService = Axis.getService(ABTestService::class.java)!!
        val abInfo = abTestService.getCurAbInfo()
        val adIds = GpAdIdConfig.getAdmobIds()
        if (abInfo != null && adIds != null) {
            InterceptorHolder.clearDelegate()
            InterceptorHolder.setDelegate(this)
            // A value of 0 selects the interstitial; any other value selects a reward ad.
            if (abInfo.inputBeanAdTest == 0) {
                useRewardAd = false
                val adId = adIds.materialInterstitialAdIdV2
                if (adId != null && activity != null) {
                    val gpAdService = Axis.getService(GpAdService::class.java)
                    gpAdService?.interstitialAdService()?.load(
                        activity!!, adId, interstitialListener
                    )
                }
            } else {
                useRewardAd = true
                val adPlatform = PrefsUtil.getString(R.string.pre_key_ad_platform)
                if ("FB" == adPlatform) {
                    return
                }
                // Materials with a numeric lock input use inputLockMoreAdId; all others use
                // materialRewardedAdIdV2.
                if (MaterialLockUtils.hasNumLockInput(material)) {
                    val adId = adIds.inputLockMoreAdId
                    if (adId != null) {
                        val gpAdService = Axis.getService(GpAdService::class.java)
                        gpAdService?.rewardAdService()?.load(activity, adId, rewardListener)
                    }
                } else {
                    val adId = adIds.materialRewardedAdIdV2
                    if (adId != null) {
                        val gpAdService = Axis.getService(GpAdService::class.java)
                        gpAdService?.rewardAdService()?.load(activity, adId, rewardListener)
                    }
                }
            }
        }
    }

    /**
     * Returns true when an ad or loading dialog is started, or when the FB path has already
     * continued. Returns false when no flow starts. Example: inputBeanAdTest is 1, the platform is
     * not FB, the material has a num-lock input, inputLockMoreAdId is null and
     * materialRewardedAdIdV2 is set. That passes the null check at 348, skips the branch at 352
     * and returns false.
     */
    fun showAdIfAvailable(): Boolean {
        if (!canShowAd()) {
            return false
        }
        if (activity == null) return false
        val abTestService = Axis.getService(ABTestService::class.java)!!
        val abInfo = abTestService.getCurAbInfo()
        val adIds = GpAdIdConfig.getAdmobIds()
        if (abInfo != null && adIds != null) {
            if (abInfo.inputBeanAdTest == 0) {
                if (adIds.materialInterstitialAdIdV2 != null) {
                    return showInterstitial(adIds.materialInterstitialAdIdV2!!, interstitialListener)
                }
            } else {
                val adPlatform = PrefsUtil.getString(R.string.pre_key_ad_platform)
                // FB 平台不展示激励广告，直接放行
                if ("FB" == adPlatform) {
                    // Continues the edit and marks the material watched without showing any ad.
                    dismissAdFlow()
                    return true
                }
                if (adIds.materialRewardedAdIdV2 == null && adIds.inputLockMoreAdId == null) {
                    return false
                }
                if (MaterialLockUtils.hasNumLockInput(material)) {
                    if (adIds.inputLockMoreAdId != null) {
                        return showRewardAd(adIds.inputLockMoreAdId!!)
                    }
                } else {
                    if (adIds.materialRewardedAdIdV2 != null) {
                        return showRewardAd(adIds.materialRewardedAdIdV2!!)
                    }
                }
            }
        }
        return false
    }

    /**
     * Gated only when the user is not a member, the material is ad- or input-locked, and it has an
     * ad input.
     */
    fun canShowAd(): Boolean {
        //vip直接跳过广告
        if (isMember3()) return false
        if (!MaterialLockUtils.isAdOrInputLocked(material)) return false
        if (!MaterialLockUtils.hasAdInput(material)) return false
        return true
    }

    fun notifyDismissed() {
        if (callback != null) {
            callback!!.onContinue()
        }
    }

    /**
     * If the interstitial is ready, it is shown and true is returned. Otherwise a load starts and
     * an AdLoadingDialog polls readiness with the default 8000 ms timeout and 2000 ms tick.
     */
    private fun showInterstitial(adId: String, listener: PlacementListener): Boolean {
        val gpAdService = Axis.getService(GpAdService::class.java)
        if (gpAdService?.interstitialAdService()?.isReady() == true) {
            Axis.getService(GpAdService::class.java)?.interstitialAdService()?.show(
                activity, adId
            )
            return true
        } else {
            // 未准备好先弹个加载dialog,后台加载，准备好了就弹广告
            if (activity != null) {
                val gpAdService = Axis.getService(GpAdService::class.java)
                gpAdService?.interstitialAdService()?.load(
                    activity!!, adId, interstitialListener
                )
            }

            adDialog = AdLoadingDialog(activity!!)
            // The first poll that finds the ad ready dismisses the dialog, which cancels the
            // timer, so no later tick or onFinished runs.
            adDialog?.setListenerAndTimeouts(object : AdLoadingDialog.LoadingListener {
                override fun onFinished() {
                    if (Axis.getService(GpAdService::class.java)!!
                            .interstitialAdService()?.isReady() == true
                    ) {
                        adDialog?.dismiss()
                        val gpAdService = Axis.getService(GpAdService::class.java)
                        gpAdService?.interstitialAdService()?.show(
                            activity, adId
                        )
                    } else {
                        // On timeout the flow stops with a toast and the editor is told to
                        // cancel.
                        ToastUtil.show(RuntimeContext.getApplicationContext().getString(R.string.load_failed))
                        adDialog?.dismiss()
                        callback?.onCancel()
                    }
                }

                // When the ad is not yet ready, this does nothing and waits for the next tick or
                // onFinished.
                override fun onTick2() {
                    if (Axis.getService(GpAdService::class.java)!!
                            .interstitialAdService()?.isReady() == true
                    ) {
                        adDialog?.dismiss()
                        val gpAdService = Axis.getService(GpAdService::class.java)
                        gpAdService?.interstitialAdService()?.show(
                            activity, adId
                        )
                    }
                }
            })
            adDialog?.show()
            return true
        }
    }

    /**
     * Same pattern as showInterstitial, using the reward service: show now if ready, otherwise
     * load and let the dialog poll. Both paths return true.
     */
    private fun showRewardAd(adId: String): Boolean {
        if (Axis.getService(GpAdService::class.java)!!
                .rewardAdService()?.isReady() == true
        ) {
            val gpAdService = Axis.getService(GpAdService::class.java)
            gpAdService?.rewardAdService()?.show(activity, adId)
            return true
        } else {
            val gpAdService = Axis.getService(GpAdService::class.java)
            gpAdService?.rewardAdService()?.load(
                activity, adId, rewardListener
            )
        }

        adDialog = AdLoadingDialog(activity!!)
        adDialog?.setListenerAndTimeouts(object : AdLoadingDialog.LoadingListener {
            override fun onFinished() {
                if (Axis.getService(GpAdService::class.java)!!
                        .rewardAdService()?.isReady() == true
                ) {
                    adDialog?.dismiss()
                    val gpAdService = Axis.getService(GpAdService::class.java)
                    gpAdService?.rewardAdService()?.show(activity!!, adId)
                } else {
                    // On timeout a toast and dismissal, then the editor is told to cancel.
                    ToastUtil.show(RuntimeContext.getApplicationContext().getString(R.string.load_failed))
                    adDialog?.dismiss()
                    callback?.onCancel()
                }
            }

            override fun onTick2() {
                if (Axis.getService(GpAdService::class.java)!!
                        .rewardAdService()?.isReady() == true
                ) {
                    adDialog?.dismiss()
                    val gpAdService = Axis.getService(GpAdService::class.java)
                    gpAdService?.rewardAdService()?.show(activity!!, adId)
                }
            }
        })
        adDialog?.show()
        return true
    }

    /**
     * Members skip ads entirely, because canShowAd returns false first.
     */
    fun isMember3(): Boolean {
        return Axis.getService(LoginService::class.java)!!.isMember()
    }

    fun release() {
        // Captured before clearing, because hasNumLockInput needs the material to choose the id
        // check, which mirrors the choice in loadAd.
        val releasedMaterial = material
        material = null
        activity = null
        if (useRewardAd) {
            if (MaterialLockUtils.hasNumLockInput(releasedMaterial)) {
                if (GpAdIdConfig.getAdmobIds()?.inputLockMoreAdId != null) {
                    Axis.getService(GpAdService::class.java)
                        ?.rewardAdService()?.release()
                }
            } else if (GpAdIdConfig.getAdmobIds()?.materialRewardedAdIdV2 != null) {
                Axis.getService(GpAdService::class.java)
                    ?.rewardAdService()?.release()
            }
        } else if (GpAdIdConfig.getAdmobIds()?.materialInterstitialAdIdV2 != null) {
            Axis.getService(GpAdService::class.java)
                ?.interstitialAdService()?.release()
        }
        // After this, InterceptorHolder answers false until loadAd registers a delegate again.
        InterceptorHolder.clearDelegate()
    }

    /**
     * The activity, material and fragment must be set before loadAd or intercept, which read all
     * three.
     */
    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    fun setMaterial(material: MaterialItem?) {
        this.material = material
    }

    fun setFragment(fragment: Fragment?) {
        this.fragment = fragment
    }

}

/*
 * Asks the server whether the running app must be upgraded. If it must, an uncancellable dialog
 * opens the Play Store listing or ends the process. checkForcedUpgrade records the activity and
 * sends one request through ForceUpgradeManager. Its callback then either shows the dialog, turns
 * off further checks, or allows a retry. The companion flags are shared by every instance, so once
 * forceDialog is set, each later check shows the dialog again without a new request. The dialog is
 * posted to the idle main thread and appears only over a resumed BaseActivity that is not
 * StartActivity.
 */
package com.ai.fly.utils.froceupgrade

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.ai.fly.R
import com.ai.fly.StartActivity
import com.ai.fly.base.BaseActivity
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.ForcedUpgradeService
import com.ai.fly.biz.widget.VFAlertDialog
import com.bi.basesdk.AppService
import com.dralavo.commonutil.system.RuntimeContext
import app.common.util.PrefsUtil
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import app.upgrade.ForceUpgradeApi
import app.log.Logger
import app.cache.call.CallResult
import app.cache.call.CallViewModelLite
import app.cache.call.ResultCallback
import app.stats.StatsReporter
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = ForcedUpgradeService::class)
class ForceUpgradeServiceImpl : ForcedUpgradeService {

    /**
     * upgradeRequested stops duplicate requests while one is pending or finished. upgradeDisabled
     * ends all checks after a successful response with no forced upgrade. forceDialog skips the
     * request and goes straight to the dialog.
     */
    companion object {
        private var upgradeRequested = false
        private var upgradeDisabled = false
        private var forceDialog = false
        fun setUpgradeRequested(isRequested: Boolean) {
            upgradeRequested = isRequested
        }

        fun setForceDialog(isForce: Boolean) {
            forceDialog = isForce
        }

        fun setUpgradeDisabled(isDisabled: Boolean) {
            upgradeDisabled = isDisabled
        }
    }

    var currentActivity: Activity? = null

    /**
     * Each call replaces currentActivity, so the dialog targets the latest activity passed in. A
     * request is sent only while upgradeRequested is false.
     */
    override fun checkForcedUpgrade(activity: Activity) {
        if (upgradeDisabled) return
        currentActivity = activity
        if (!forceDialog) {
            if (!upgradeRequested) {
                requestUpgradeInfo()
            }
        } else {
            showForceDialog()
        }
    }

    object ForceUpgradeManager : CallViewModelLite() {
        // 保存升级接口
        private val upgradeApi: ForceUpgradeApi by lazy {
            // Created on first use from the PHP Retrofit. The !! throws if CommonService is not
            // registered.
            Axis.getService(CommonService::class.java)!!
                .getRetrofit(ServerApiType.PHP)
                .create(ForceUpgradeApi::class.java)
        }

        fun requestUpgrade(callback: ResultCallback<ForceUpgradeRsp>?) {
            newCall(
                upgradeApi.checkForceUpdate(),
                CallbackWrapper(callback)
            )
        }

        /**
         * Passes the result to the caller first and then logs it. A null callback only logs.
         */
        private class CallbackWrapper(private val callback: ResultCallback<ForceUpgradeRsp>?) :
            ResultCallback<ForceUpgradeRsp> {
            override fun onCallback(result: CallResult<ForceUpgradeRsp>?) {
                callback?.onCallback(result)
                Logger.info("ForceUpgradeManager", "result=$result")
            }
        }
    }

    private fun requestUpgradeInfo() {
        // Set before sending, so checks that arrive during the request do not start another one.
        upgradeRequested = true
        ForceUpgradeManager.requestUpgrade(object : ResultCallback<ForceUpgradeRsp> {
            override fun onCallback(result: CallResult<ForceUpgradeRsp>?) {
                val adChannel = result?.data?.data?.adPlatform
                // Runs before the code check, so failed responses also store whatever adPlatform
                // resolved to, possibly null.
                PrefsUtil.put(R.string.pre_key_ad_platform, adChannel)
                // With code 1 and forceUpdate 1, the dialog is shown and the activity is kept.
                // With code 1 and forceUpdate 0, all later checks stop. Any other code, or a null
                // result, allows a retry on the next check.
                if (result?.data?.code == 1) {
                    if (result.data?.data?.forceUpdate == 1) {
                        setForceDialog(true)
                        showForceDialog()
                        return
                    }
                    currentActivity = null
                    setUpgradeDisabled(true)
                } else {
                    // 请求失败，允许下次重新请求
                    currentActivity = null
                    setUpgradeRequested(false)
                }
            }
        })
    }

    private fun showForceDialog() {
        // currentActivity is read when the runnable runs, not when it is posted.
        YYTaskExecutor.postIdleRunnableToMainThread(Runnable {
            // A null activity also fails the BaseActivity test and returns.
            if (currentActivity is StartActivity || currentActivity !is BaseActivity) return@Runnable
            // If the activity is not resumed, nothing is shown. forceDialog stays true, so the
            // next check tries again.
            if ((currentActivity as BaseActivity).isResume) {
                val tipsDialog = VFAlertDialog.Builder(currentActivity!!).apply {
                    // Back presses and outside taps cannot dismiss it, so only the two buttons
                    // remain.
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                    setMessage(RuntimeContext.getContext().getString(R.string.app_force_update_tips))
                    setNegativeText(RuntimeContext.getContext().getString(R.string.app_force_exit_btn))
                    setPositiveText(RuntimeContext.getContext().getString(R.string.app_force_update_btn))
                    setNegativeListener(ExitListener)
                    setPositiveListener { _, _ ->
                        StatsReporter.getInstance().onEvent(
                            "10001", "0002", mapOf(
                                "key1" to "2"
                            )
                        )
                        openPlayStore()
                    }
                }.create()
                tipsDialog.show()
                // Under the same event ids, key1 is 1 when the dialog is shown, 2 for the update
                // tap and 3 for the exit tap.
                StatsReporter.getInstance().onEvent("10001", "0002", mapOf("key1" to "1"))
            }
        })
    }

    private fun openPlayStore() {
        if (currentActivity is BaseActivity) {
            if ((currentActivity as BaseActivity).isResume) {
                // A missing AppService counts as false, which selects com.ai.bfly.
                val isNoizzPkg = Axis.getService(AppService::class.java)?.isNoizzPkg() ?: false
                var pkgName = "com.ai.bfly"
                if (isNoizzPkg) {
                    pkgName = "com.yy.biu"
                }
                try {
                    val url = "https://play.google.com/store/apps/details?id=$pkgName"
                    currentActivity?.run {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        // Limited to the Play Store app. If that app is absent, startActivity
                        // throws and the catch below absorbs it.
                        intent.setPackage("com.android.vending")
                        startActivity(intent)
                    }
                } catch (_: Exception) {

                }
            }
        }
    }

    private object ExitListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            StatsReporter.getInstance().onEvent(
                "10001", "0002", mapOf(
                    "key1" to "3"
                )
            )
            // Ends the whole process instead of finishing only the activity.
            System.exit(0)
        }
    }
}

package com.ai.fly

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.login.LoginService
import com.ai.fly.main.MainService
import com.ai.fly.utils.deeplink.NewUserArrangement
import com.bi.basesdk.AppService
import com.bi.baseui.dialog.ConfirmDialog
import com.dralavo.ad.GpAdService
import com.dralavo.commonutil.util.UrlStringUtils
import com.melvirex.vfly.PushService
import app.ads.ActivityTracker
import app.ads.DeepLinkParser
import app.ads.DelayedCloseTask
import app.filecache.NativeLibraryChecker
import app.log.Logger2
import tv.athena.core.axis.Axis

/**
 * App冷启动闪屏页
 */
class StartActivity : BizBaseActivity() {

    // 闪屏页时长
    private val SPLASH_DURATION = 4000L
    // 延迟跳转 单位 ms
    private var sLaunchDelay = 0L

    private var adCallback: DelayedCloseTask? = null
    private val handler = Handler(Looper.getMainLooper())

    private val noizzStoreUrl: String = "https://play.google.com/store/apps/details?id=com.example.app.second"
    private val mvBitStoreUrl: String = "https://play.google.com/store/apps/details?id=com.example.app.third"
    private val defaultStoreUrl: String = "https://play.google.com/store/apps/details?id=com.example.app"


    override fun onDestroy() {
        super.onDestroy()
        // A posted launch task must not start main after the splash is gone. Only the latest
        // posted task is kept in pendingTask.
        pendingTask?.let { handler.removeCallbacks(it) }
        adCallback?.cancelDelayedClose()
    }

    override fun requestActivityFeature(): Int {
        return 192
    }

    override fun getLayoutId(): Int {
        return -1
    }

    private fun getStoreUrl(): String {
        // The Noizz check runs first, so it wins if both flags are true. If the service is
        // missing, the default store URL is used.
        return if (Axis.getService(AppService::class.java)?.isNoizzPkg() == true) {
            noizzStoreUrl
        } else if (Axis.getService(AppService::class.java)?.isMvBitPkg() == true) {
            mvBitStoreUrl
        } else {
            defaultStoreUrl
        }
    }

    private var pendingTask: Runnable? = null

    private fun isLauncherIntent(): Boolean {
        // This is true only when another activity already roots this task and a launcher MAIN
        // intent arrives. Finishing then leaves the running task in front instead of restarting
        // the flow.
        if (!isTaskRoot) {
            intent?.apply {
                val action = action
                if (hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    return true
                }
            }
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Logger2.debug("NewUserArrangement", "${intent?.data}")

        // The dialog keeps the splash open until the user confirms or cancels, and each choice
        // finishes it.
        if (!checkInstallValid()) {
            return
        }

        // 支持刘海屏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            val lp = window?.attributes
            lp?.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window?.attributes = lp
        }
        // 由系统通知点击进入
        val pushHandled =
            Axis.getService(PushService::class.java)?.parseYYPushNotification(intent) ?: false
        // A handled push notification does its own routing, so the splash ends without starting
        // main.
        if (pushHandled) {
            finish()
            return
        }

        // 非入口页
        if (isLauncherIntent()) {
            finish()
            return
        }

        // 由deep link拉起
        if (DeepLinkParser.isDeepLinkIntent(intent)) {
            startMainService(intent?.data.toString())
            return
        }

        // 由app link拉起
        if (DeepLinkParser.isAppLink(intent?.data?.toString())) {
            startMainService(intent?.data.toString())
            return
        }

        // 链接携带归因参数
        if (DeepLinkParser.isAfshareOrFlyLink(intent?.data?.toString())) {
            val uri = intent?.data?.toString()
            val map: Map<String, String> = UrlStringUtils.parseUrlParams(uri) ?: emptyMap()
            val mainAlive = MainActivity.isAlive()
            val attributed = NewUserArrangement.onAppOpenAttribution(map)
            // Finish early only when main is alive and the attribution was taken. Otherwise fall
            // through to the normal ad launch.
            if (mainAlive && attributed) {
                finish()
                return
            }
        }

        launchWithAds()
    }

    private fun checkInstallValid(): Boolean {
        // 检查安装是否完整
        if (!NativeLibraryChecker.isLibraryAvailable()) {
            showReinstallDialog()
            return false
        }
        return true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent only rechecks the install. The routing in onCreate is not run again.
        checkInstallValid()
    }

    private fun startMainService(intentData: String?) {
        Axis.getService(MainService::class.java)?.start(this, intentData)

        finish()
    }

    private fun scheduleLaunch(delayTime: Long) {
        if (!isFinishing) {
            val task = Runnable {
                // Ad screens are closed first, so they are not left above main.
                ActivityTracker.finishAdActivities()
                startMainDelayed("")
            }
            pendingTask = task
            handler.postDelayed(task, delayTime)
        }
    }

    // 稍后启动主页并关闭闪屏页
    private fun startMainDelayed(intentData: String) {
        if (!isFinishing) {
            val task = Runnable {
                Axis.getService(MainService::class.java)?.start(this, intentData)
                finish()
            }
            pendingTask = task
            handler.postDelayed(task, 100L)
        }
    }

    private fun showReinstallDialog() {
        val failDesc = getString(R.string.reinstall_app_tips)
        val cancel = getString(R.string.reinstall_cancel)
        val confirm = getString(R.string.reinstall_ok)

        val dialog = ConfirmDialog.Builder()
            .title(failDesc)
            .cancelText(cancel)
            .confirmText(confirm)
            .confirmListener(object : ConfirmDialog.Builder.ConfirmListener {
                override fun onConfirm() {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(getStoreUrl())
                    startActivity(intent)
                    // The splash finishes after opening the store, so it does not stay behind the
                    // store page.
                    finish()
                }
            })
            .cancelListener(object : ConfirmDialog.Builder.CancelListener {
                override fun onCancel() {
                    finish()
                }
            })
            .canceledOnTouchOutside(false)
            .showFullScreen(true)
            .build()

        dialog.showInActivity(this)
    }

    /**
     * Holds the activity, so ad callbacks can schedule the launch on it.
     */
    private class LauncherDelayedCloseTask(private val activity: StartActivity) :
        DelayedCloseTask() {
        override fun onFailed() {
            super.onFailed()
            setClosed(true)
            activity.scheduleLaunch(activity.sLaunchDelay)
        }

        override fun onLoaded() {
            super.onLoaded()
            activity.scheduleLaunch(activity.SPLASH_DURATION)
        }

        override fun onError(code: Int, message: String) {
            super.onError(code, message)
            setClosed(true)
            activity.scheduleLaunch(activity.sLaunchDelay)
        }
    }

    private fun launchWithAds() {
        val member = (Axis.getService(LoginService::class.java)?.isMember() == true)
        if (member) {
            scheduleLaunch(sLaunchDelay)
            return
        }
        adCallback = LauncherDelayedCloseTask(this)
        if (!member) {
            if (Axis.getService(GpAdService::class.java)?.appOpenAdService()?.isLoaded() == true) {
                // An ad that is already loaded drives the launch through the callback. Shown means
                // main starts after SPLASH_DURATION plus 100 ms (4000 + 100 = 4100 ms). Dismissed
                // or failed means it starts after sLaunchDelay plus 100 ms (0 + 100 = 100 ms).
                Axis.getService(GpAdService::class.java)?.appOpenAdService()?.setListener(adCallback!!)
                return
            }
        }
        val isSub = member
        // Gives the ad 2000 ms to finish loading. If it is still not loaded, main starts after
        // sLaunchDelay and the 100 ms step, so about 2100 ms after create.
        window.decorView.postDelayed({
            if (!isSub) {
                if (Axis.getService(GpAdService::class.java)?.appOpenAdService()?.isLoaded() == true) {
                    Axis.getService(GpAdService::class.java)?.appOpenAdService()?.setListener(adCallback!!)
                    return@postDelayed
                }
            }
            scheduleLaunch(sLaunchDelay)
        }, 2000)
    }
}

/*
 * Main screen that hosts the home and me tab fragments, creating each lazily from its Axis service
 * and switching by hiding the current one and showing or adding the target under its tab tag. Tab
 * taps and the status tip go through MainViewModel, whose tabData observer calls switchTab; push
 * or test action URLs in the intent can switch tabs directly before UrlJumper opens them. The
 * center menu starts recording only once the Venus models are loaded, showing progress and
 * re-clicking itself after loading. The screen receiver, forever wallpaper observer and Venus
 * listener are all released in onDestroy.
 */
package com.ai.fly.biz.main

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.ai.fly.R
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.widget.CommonProgressDialog
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.biz.main.viewmodel.MainViewModel
import com.ai.fly.biz.main.viewmodel.PredicationViewModel
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.biz.material.edit.SystemSendToHelper
import com.ai.fly.biz.widget.AppExitDialog
import com.ai.fly.ixrino.IxriNoExtService
import com.ai.fly.login.LoginService
import com.ai.fly.material.home.MaterialHomeService
import com.ai.fly.settings.SettingService
import com.ai.fly.video.VideoService
import com.ai.wallpaper.EBSetWallpaperAgain
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.bi.basesdk.AppService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralavo.ad.GpAdService
import com.dralavo.venus.VenusResourceService
import com.dralavo.widget.MainTabItemLayout
import com.opensource.svgaplayer.SVGAImageView
import com.melvirex.vfly.PushService
import app.ad.GpAdIdConfig
import app.base.ui.BaseFragment2
import app.ads.AdManager
import app.main.deeplink.reportDauDelayed
import app.startup.flow.StartupChain
import app.filecache.NavBarHelper
import app.text.crash.UncaughtHandlerInstaller
import app.log.Logger
import app.jump.UrlJumper
import app.common.util.thread.ThreadUtils
import app.util.permission.ToastUtil
import app.stats.StatsReporter
import app.venus.VenusCallback
import app.nav.ActivityNavigator
import tv.athena.core.axis.Axis
import java.util.HashMap
import java.util.Locale

@Route(path = "/main/main")
class MainActivity : BizBaseActivity(), MainTabItemLayout.TabEvent, View.OnClickListener {

    @Autowired(name = "ext_target_tab")
    @JvmField
    var extTargetTab: String? = null

    private val mainViewModel: MainViewModel by viewModels()
    private val predicationViewModel: PredicationViewModel by viewModels()

    /**
     * Fragment of the tab shown last; switchTab hides it before showing the next one, and
     * onActivityResult forwards results to it. Null until the first switch, or after a switch to
     * an unknown tag.
     */
    private var currentFragment: Fragment? = null

    private var exitDialog: AppExitDialog? = null

    private var statusTipsManager: StatusTipsManager? = null
    /**
     * Makes onResume record mainViewModel.launchTime only on the first resume of this instance.
     */
    private var hasResumed: Boolean = false

    /**
     * Kept so onDestroy can remove it, because it is attached with observeForever, which is not
     * tied to this activity's lifecycle.
     */
    private var wallpaperObserver: Observer<EBSetWallpaperAgain>? = null

    /**
     * Created on the first Venus load attempt and reused by later attempts.
     */
    private var progressDialog: CommonProgressDialog? = null
    /**
     * Callback registered with VenusResourceService during a load; releaseVenusListener
     * unregisters it and clears this field, both on dialog cancel and in onDestroy.
     */
    private var venusListener: VenusCallback? = null
    private var venusLoading: Boolean = false

    /**
     * Registered in onCreate and unregistered in onDestroy; only screen-off broadcasts are acted
     * on, and they are forwarded to PushService together with this activity.
     */
    private val screenBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action: String? = intent?.action
            if (Intent.ACTION_SCREEN_OFF == action) {
                Logger.debug("Intent.ACTION_SCREEN_OFF")
                Axis.getService(PushService::class.java)?.onScreenAction(this@MainActivity, Intent.ACTION_SCREEN_OFF)
            }
        }
    }

    private val layoutId: Int = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so it is in effect before any views are
        // created.
        setTheme(R.style.VFlyAppTheme)
        super.onCreate(savedInstanceState)
        intent.reportDauDelayed()
        predicationViewModel.startObserving()
        // Static flag behind isAlive; cleared again in onDestroy.
        alive = true
        registerScreenReceiver()

        initSdk()
    }

    override fun getLayoutId(): Int = layoutId

    /**
     * A new intent delivered to the running activity gets the same action and send-to handling as
     * the launch intent gets in initData.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Login and tip loading and extension init come first, then the launch intent is handled, the
     * startup chain started and the calendar permission requested last.
     */
    override fun initData(savedInstanceState: Bundle?) {
        mainViewModel.autoLogin()
        mainViewModel.loadStatusTips()
        mainViewModel.loadShowTips()

        Axis.getService(IxriNoExtService::class.java)?.init(this)
        handleIntent(intent)

        StartupChain().start(this)

        requestCalendarPermission()
    }

    /**
     * Reads the "action" extra that launch puts in. A non-empty action is first checked for tab
     * switching, then opened with UrlJumper, and send-to parsing is skipped; only an intent
     * without an action can open MaterialEditActivity with shared content.
     */
    private fun handleIntent(intent: Intent?) {
        intent?.let {
            val actionUrl = it.getStringExtra("action")
            handleActionUrl(actionUrl)

            if (!TextUtils.isEmpty(actionUrl)) {
                UrlJumper.jump(this, actionUrl)
                return
            }
            SystemSendToHelper.parseSendToParams(it)?.let { params ->
                MaterialEditActivity.startWithSendToParams(this@MainActivity, params)
            }
        }
    }

    /**
     * These tags are also the fragment tags switchTab uses, so they must match its "tab_home" and
     * "tab_me" cases.
     */
    override fun initListener() {
        findViewById<MainTabItemLayout>(R.id.tabHome)
            .setOnTabSelectedListener(this, "tab_home")
        findViewById<MainTabItemLayout>(R.id.tabMe)
            .setOnTabSelectedListener(this, "tab_me")

        // The comparison with false also fails when AppService is missing, so then no listener is
        // set; this matches the visibility chosen in initView.
        if (Axis.getService(AppService::class.java)?.isIFlyPkg() == false) {
            findViewById<FrameLayout>(R.id.mainCenterMenu).setOnClickListener(this)
        }

        findViewById<SVGAImageView>(R.id.statusTipSiv).setOnClickListener(this)

        // A null tab value is ignored.
        mainViewModel.tabData.observe(this, Observer { action ->
            action?.let {
                switchTab(it)
            }
        })

        mainViewModel.statusTipsData.observe(this, Observer {
            if (it) {
                findViewById<ImageView?>(R.id.findStatusTipsIv)?.visibility = View.VISIBLE
            } else {
                findViewById<ImageView?>(R.id.findStatusTipsIv)?.visibility = View.GONE
            }
        })

        // Calls go through ?. so nothing happens if initView has not created statusTipsManager
        // yet.
        mainViewModel.showTipsData.observe(this, Observer {
            if (it) {
                statusTipsManager?.showEntity()
            } else {
                statusTipsManager?.resetView()
            }
        })

        // Any wallpaper event sends the user to the launcher home screen.
        wallpaperObserver = Observer {
            goToHome()
        }
        wallpaperObserver?.let {
            mainViewModel.wallpaperData.observeForever(it)
        }
    }

    /**
     * Starts the system home screen with an ACTION_MAIN, CATEGORY_HOME intent; this activity
     * itself is not finished.
     */
    private fun goToHome() {
        startActivity(
            Intent()
            .addCategory(Intent.CATEGORY_HOME)
            .setAction(Intent.ACTION_MAIN))
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Receives the launch intent and the saved bundle, which carries the tab stored under
        // cur_tab_tag_key by onSaveInstanceState.
        mainViewModel.handleCreate(intent, savedInstanceState)
        NavBarHelper.setNavBarListener(this, null)
        statusTipsManager = StatusTipsManager(
            findViewById<SVGAImageView>(R.id.statusTipSiv),
            findViewById<MainTabItemLayout>(R.id.tabMe)
        )

        // Visible only outside the IFly package; inside it, or with no AppService, it is INVISIBLE
        // and still keeps its layout space.
        if (Axis.getService(AppService::class.java)?.isIFlyPkg() == false) {
            findViewById<FrameLayout>(R.id.mainCenterMenu).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.mainCenterMenu).visibility = View.INVISIBLE
        }
    }

    /**
     * Shows the fragment for a tab tag in content_fl: an existing fragment found by tag is shown
     * again, otherwise the home or me fragment is fetched from its service and added under that
     * tag. Both tab views are deselected first and only the matching one is reselected, so an
     * unknown tag leaves none selected, hides the current fragment and sets currentFragment to
     * null.
     */
    private fun switchTab(tab: String) {
        var fragment: Fragment? =
            supportFragmentManager.findFragmentByTag(tab) as BaseFragment2?

        findViewById<MainTabItemLayout>(R.id.tabHome).setSelected(false)
        findViewById<MainTabItemLayout>(R.id.tabMe).setSelected(false)

        supportFragmentManager.beginTransaction()
            .apply {
                currentFragment?.let {
                    this.hide(it)
                }
                // Nothing is added when the service is missing or the tag is unknown.
                if (null == fragment) {
                    fragment = when (tab) {
                        "tab_home" -> {
                            Axis.getService(MaterialHomeService::class.java)?.materialHomeFragment
                        }
                        "tab_me" -> {
                            Axis.getService(VideoService::class.java)?.videoHomeFragment
                        }
                        else -> {
                            null
                        }
                    }
                    fragment?.let {
                        add(R.id.content_fl, it, tab)
                    }
                } else {
                    show(fragment!!)
                }

                when (tab) {
                    "tab_home" -> {
                        findViewById<MainTabItemLayout>(R.id.tabHome).setSelected(true)
                    }
                    "tab_me" -> {
                        findViewById<MainTabItemLayout>(R.id.tabMe).setSelected(true)
                    }
                }

                currentFragment = fragment
                commit()
            }
    }

    private fun registerScreenReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        registerReceiver(screenBroadcastReceiver, filter)
    }

    /**
     * Acts only when PushService marks the URL as carrying a push tag or the app runs in
     * auto-testing mode, and only if the URL has both a scheme and a host. The action query
     * parameter gets a leading slash, so action=material/edit becomes /material/edit and selects
     * tab_home; /main/main takes its tab from ext_target_tab. Other actions change nothing here.
     */
    private fun handleActionUrl(actionUrl: String?) {
        Logger.debug("SystemSendToHelper.parseSendToParams(this, intent)mainActivity actionUrl = $actionUrl")
        actionUrl?.let {
            val isAutoTesting = Axis.getService(SettingService::class.java)?.isAutoTesting()
                ?: false
            val hasTagAction =
                Axis.getService(PushService::class.java)?.actionHasPushTag(it) == true
            if (hasTagAction || isAutoTesting) {
                val uri = Uri.parse(it)
                if (TextUtils.isEmpty(uri.scheme) || TextUtils.isEmpty(uri.host)) {
                    return
                }
                var action = uri.getQueryParameter("action")
                if (action != null && !action.startsWith("/")) {
                    action = "/$action"
                }
                Logger.debug("mainActivity action = $action")
                when (action) {
                    "/main/main" -> {
                        val tab = uri.getQueryParameter("ext_target_tab")
                        if (tab != null) {
                            switchTab(tab)
                        }
                    }
                    "/material/edit" -> {
                        switchTab("tab_home")
                    }
                    "/moment/preview" -> {
                        switchTab("tab_me")
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored so a recreated activity can hand it back through handleCreate in initView.
        outState.putString("cur_tab_tag_key", mainViewModel.getCurrentTab())
    }

    /**
     * Tapping an unselected tab hands its tag to the view model, and a tab without a tag is
     * ignored; tapping the already selected tab posts a tab event instead. Only the me tab also
     * refreshes status tips and logs the click.
     */
    override fun onTabSelected(layout: MainTabItemLayout?) {
        if (!layout?.isSelected!!) {
            val tab = layout.tabTag ?: return
            mainViewModel.selectTab(tab)
            if (layout.id == R.id.tabMe) {
                mainViewModel.refreshStatusTips()
                StatsReporter.get().logEvent("VideoStatusTabClick", tab)
            }
        } else {
            mainViewModel.postTabEvent()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to the fragment of the visible tab.
        currentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back never finishes directly; it opens the exit dialog.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Each call builds a new dialog that replaces the stored one; the positive button finishes the
     * activity and the negative one only dismisses.
     */
    private fun showExitDialog() {
        exitDialog = AppExitDialog(this)
        exitDialog?.setBtnClickListener(object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> finish()
                    DialogInterface.BUTTON_NEGATIVE -> exitDialog?.dismiss()
                }
            }
        })
        exitDialog?.show()
    }

    /**
     * Recording starts only when ensureVenusModelsLoaded returns true; otherwise the load it
     * starts later calls performClick on the center menu again. The status tip switches to the me
     * tab and hides the tips.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mainCenterMenu -> {
                StatsReporter.get().onEvent("entryRecordClick")
                if (ensureVenusModelsLoaded()) {
                    ActivityNavigator.startRecordActivity(this, "mainActivity")
                    // The splash ad is attempted right after the record activity is started.
                    showSplashAd()
                }
            }
            R.id.statusTipSiv -> {
                mainViewModel.selectTab("tab_me")
                mainViewModel.hideTips()
                StatsReporter.get().logEvent("VideoStatusTabClick", "tab_me")
            }
        }
    }

    override fun onResume() {
        // If super.onResume throws, callUpActivity sets the framework's called-super flag, and the
        // rest of this method still runs.
        try {
            super.onResume()
        } catch (e: Exception) {
            callUpActivity()
            Logger.error("mainactivity", "resume e${e.printStackTrace()}")
        }
        if (!hasResumed) {
            mainViewModel.launchTime = System.currentTimeMillis()
            hasResumed = true
        }

        statusTipsManager?.resume()

        UncaughtHandlerInstaller.install()
    }

    /**
     * Sets Activity's private mCalled field to true through reflection; the framework reads this
     * field to confirm that super was called. Reflection failures are only logged.
     */
    private fun callUpActivity() {
        try {
            Logger.debug("mainactivity", "callUpActivity")
            val field = Activity::class.java.getDeclaredField("mCalled")
            field.isAccessible = true
            field.setBoolean(this, true)
        } catch (e: Exception) {
            Logger.error("mainactivity", "callUpActivity e${e.printStackTrace()}")
        }
    }

    /**
     * Besides the releases, isAlive turns false and a showing exit dialog is dismissed.
     */
    override fun onDestroy() {
        super.onDestroy()

        alive = false
        statusTipsManager?.hide()
        exitDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        unregisterReceiver(screenBroadcastReceiver)

        releaseVenusListener()
        wallpaperObserver?.let {
            mainViewModel.wallpaperData.removeObserver(it)
        }
    }

    override fun onPause() {
        super.onPause()
        statusTipsManager?.pause()
    }

    private fun initSdk() {
        AdManager.init(this)
    }

    /**
     * 检查venus是否加载完成
     */
    private fun ensureVenusModelsLoaded(): Boolean {
        // Returns true only when VenusResourceService reports every type in MODEL_TYPES as loaded.
        // Otherwise it shows the progress dialog, registers a new listener, starts loading and
        // returns false; with no service it also returns false.
        Axis.getService(VenusResourceService::class.java)?.let { venusResourceService ->
            if (!venusResourceService.isHadLoadListSuccess(*MODEL_TYPES)) {
                if (null == progressDialog) {
                    progressDialog = CommonProgressDialog(this@MainActivity)
                    progressDialog?.setCanceledOnTouchOutside(false)
                }
                progressDialog?.let {
                    it.setMessage(R.string.str_app_download_venus)
                    it.setProgress(0)
                    // Cancelling stops listening, so later progress no longer touches the
                    // dismissed dialog.
                    it.setOnCancelListener { _ ->
                        dismissProgressDialog()
                        // NOTE: 取消后移除监听器
                        releaseVenusListener()
                    }
                    it.show()
                }

                // Tracks progress per model and drives the dialog; on full success it unregisters
                // itself and re-clicks the center menu so the original action goes on.
                venusListener = object : VenusCallback {

                    private val progressByModel: HashMap<String, Float> = hashMapOf()
                    private var totalProgress: Float = 0.0f
                    private var lastShownProgress: Int = 0

                    // Models that are already loaded count as complete, so the dialog starts from
                    // their share.
                    init {
                        venusResourceService.getVenusModelHadLoadList(*getModelTypes()).keys.forEach {
                            progressByModel[it] = 1.0f
                        }
                        totalProgress = computeTotalProgress()
                        updateProgressDialog((totalProgress * 100).toInt())
                    }

                    // Average of the per-model progress, each model weighted 1/n, with unreported
                    // models counting 0. With the single "venus" type, a report of 0.4 gives 0.4,
                    // shown as 40.
                    private fun computeTotalProgress(): Float {
                        var total = 0.0f
                        getModelTypes().forEach { modelType ->
                            val p = progressByModel[modelType] ?: 0.0f
                            total += p * (1.0f / getModelTypes().size)
                        }
                        return total
                    }

                    // Only moves the shown percentage up, and only while the dialog is showing:
                    // after 60 has been shown, a value of 45 still shows 60.
                    private fun updateProgressDialog(progress: Int) {
                        if (progressDialog?.isShowing == true) {
                            lastShownProgress = if (progress > lastShownProgress) {
                                progress
                            } else {
                                lastShownProgress
                            }
                            progressDialog?.setProgress(lastShownProgress)
                        }
                    }

                    override fun onSingleVenusLoading(modelType: String, progress: Float) {
                        progressByModel[modelType] = progress
                        // Max keeps the total from dropping when a model reports lower progress
                        // than before.
                        totalProgress = Math.max(computeTotalProgress(), totalProgress)
                        updateProgressDialog((totalProgress * 100).toInt())
                    }

                    override fun onSingleVenusSuccess(
                        modelType: String,
                        filePathMap: Array<String>?
                    ) {
                        progressByModel[modelType] = 1.0f
                        totalProgress = Math.max(computeTotalProgress(), totalProgress)

                        Axis.getService(VenusResourceService::class.java)?.let {
                            // Finishing needs both a computed total of 1 and the service
                            // confirming all types; the center-menu click then re-enters
                            // ensureVenusModelsLoaded, which now returns true.
                            if (totalProgress >= 1f && it.isHadLoadListSuccess(*getModelTypes())) {
                                it.unRegister(this)
                                updateProgressDialog(100)
                                dismissProgressDialog()
                                venusLoading = false
                                findViewById<FrameLayout>(R.id.mainCenterMenu).performClick()
                            }
                        }
                    }

                    // A failure of any single model ends the whole load: the listener is
                    // unregistered, the dialog closed and a toast picked from the error text, then
                    // a dialog offers a retry that calls ensureVenusModelsLoaded again with a
                    // fresh listener. A throwable with a null message gives the text "null", and a
                    // null throwable gives an empty message.
                    override fun onSingleVenusFail(modelType: String, e: Throwable?) {
                        Axis.getService(VenusResourceService::class.java)?.let {
                            it.unRegister(this)
                            dismissProgressDialog()
                            venusLoading = false
                            var errorMessage = ""
                            e?.let { error ->
                                errorMessage = error.message + ""
                            }
                            // Matching is done on the lowercased message, so "no space left" in
                            // any case picks the storage toast.
                            if (errorMessage.lowercase(Locale.US).contains("no space left")) {
                                ToastUtil.show(R.string.str_venus_model_load_fail_no_space)
                            } else {
                                ToastUtil.show(R.string.str_venus_model_load_fail)
                            }
                            showAlertDialog(
                                message = errorMessage,
                                positiveClickListener = DialogInterface.OnClickListener { _, _ ->
                                    ensureVenusModelsLoaded()
                                },
                                negativeClickListener = NoOpClickListener
                            )
                        }

                        // Reported to Crashlytics even when no VenusResourceService is available.
                        e?.let { error ->
                            FirebaseCrashlytics.getInstance().recordException(error)
                        }

                    }

                    // Returns the same MODEL_TYPES array that the load uses.
                    override fun validModelTypeList(): Array<String>? {
                        return getModelTypes()
                    }
                }

                venusResourceService.register(venusListener)
                venusResourceService.startLoad("MainActivity checkAndLoadVenusModel", *MODEL_TYPES)

            } else {
                return true
            }
        }

        return false
    }

    /**
     * Does nothing when no listener is set or the service is missing.
     */
    private fun releaseVenusListener() {
        Axis.getService(VenusResourceService::class.java)?.let { venusResourceService ->
            venusListener?.let {
                venusResourceService.unRegister(it)
                venusListener = null
            }
        }
    }

    /**
     * Dismisses only a dialog that is showing, and ignores any exception thrown by dismiss.
     */
    private fun dismissProgressDialog() {
        if (progressDialog?.isShowing == true) {
            try {
                progressDialog?.dismiss()
            } catch (e: Exception) {
                //ignore
            }
        }
    }

    /**
     * Shows a non-cancelable retry and cancel dialog only while the activity is at least STARTED;
     * otherwise the message is dropped. The Venus failure path passes NoOpClickListener for
     * cancel.
     */
    fun showAlertDialog(
        message: String,
        positiveClickListener: DialogInterface.OnClickListener?,
        negativeClickListener: DialogInterface.OnClickListener?
    ) {
        // NOTE：容器状态则为 STARTED 或 RESUMED
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            AlertDialog.Builder(this)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, negativeClickListener)
                .setPositiveButton(R.string.retry, positiveClickListener)
                .setCancelable(false)
                .show()
        }
    }

    /**
     * Only for non-members: after a delay of 100 through ThreadUtils, shows the splash ad if the
     * ad config has a splash ID and the splash service is ready, then releases that service. With
     * no login or ad service, no ad is shown.
     */
    private fun showSplashAd() {
        val loginService = Axis.getService(LoginService::class.java)
        loginService?.let {
            if (!it.isMember()) {
                val adService = Axis.getService(GpAdService::class.java)
                ThreadUtils.postDelayed(Runnable {
                    //广告 unit id
                    val admobId = GpAdIdConfig?.getAdmobIds()
                    admobId?.let {
                        val splashAdId = admobId.splashAdId
                        splashAdId?.let {
                            val splashAdService = adService?.splashAdService()
                            if (splashAdService?.isReady() == true) {
                                adService?.splashAdService()?.show(this, splashAdId)
                                adService?.splashAdService()?.release()
                            }
                        }
                    }
                }, 100)
            }
        }
    }

    /**
     * Requests calendar read and write permissions only when the current A/B info has
     * indianCalendarTest set to 1. AddIndiaFestivalTask and a runnable that logs and shows the
     * permission dialog go to the base class requestPermission, which decides when each runs.
     */
    private fun requestCalendarPermission() {
        Axis.getService(ABTestService::class.java)?.let {
            val curAbInfo = it.getCurAbInfo()
            if (curAbInfo != null && curAbInfo.indianCalendarTest == 1) {
                val permissionList = arrayOf(
                    android.Manifest.permission.WRITE_CALENDAR,
                    android.Manifest.permission.READ_CALENDAR
                )
                requestPermission(
                    permissionList,
                    925,
                    AddIndiaFestivalTask,
                    Runnable {
                        StatsReporter.get().onEvent("FestivalCalendarPermissionDialog")
                        this@MainActivity.showPermissionDialog("request calendar permission")
                    }
                )
            }
        }
    }

    companion object {

        /**
         * Set true in onCreate and false in onDestroy; it lives in the companion, so all instances
         * share it.
         */
        private var alive: Boolean = false

        fun isAlive(): Boolean {
            return alive
        }

        /**
         * The model types that are checked, loaded and averaged in the Venus progress; it holds
         * one entry, so n is 1 in that average.
         */
        private val MODEL_TYPES: Array<String> = arrayOf("venus")

        fun getModelTypes(): Array<String> {
            return MODEL_TYPES
        }

        /**
         * Starts this activity, adding the action extra that handleIntent reads only when it is
         * non-empty. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, and an Activity context
         * gets the fade transition instead.
         */
        fun launch(context: Context, action: String) {
            val intent = Intent(context, MainActivity::class.java)
            val startActivity = context is Activity
            if (!startActivity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            if (!TextUtils.isEmpty(action)) {
                intent.putExtra("action", action)
            }
            context.startActivity(intent)
            if (startActivity) {
                (context as Activity).overridePendingTransition(R.anim.activity_anim_fade_in, R.anim.activity_anim_fade_out)
            }
        }
    }

    override fun requestActivityFeature(): Int {
        return 192
    }
}

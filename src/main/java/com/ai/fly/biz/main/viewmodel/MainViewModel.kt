/*
 * Drives the main screen: it keeps the selected tab and tip flags in LiveData and, on a fresh
 * start, fetches Google and Facebook deferred links whose results go to NewUserArrangement, which
 * calls back into onAction to jump, show a float recommendation or insert top templates.
 * handleCreate is the entry point: it picks the tab, starts resource loading, runs initSettings
 * then requestLaunch on a background coroutine, and preloads subscription goods for non-members.
 * launchTime, never assigned inside this class, decides in onAction whether an action still falls
 * within 2 seconds of launch. The EventBus registration and action listener set in init are
 * released in onCleared, which also cancels a pending Google fetch.
 */
package com.ai.fly.biz.main.viewmodel

import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.ai.fly.R
import com.ai.fly.base.service.ABTestService
import com.ai.fly.biz.main.MainServiceInternal
import com.ai.fly.login.LoginService
import com.ai.fly.pay.PayService
import com.ai.fly.utils.deeplink.NewUserArrangement
import com.ai.fly.utils.deeplink.NewUserArrangement.Action
import com.ai.material.IVideoEditor3Service
import com.ai.wallpaper.EBSetWallpaperAgain
import com.facebook.applinks.AppLinkData
import com.google.gson.Gson
import com.dralavo.config.callback.ConfigChangeCallback
import com.dralavo.venus.VenusResourceService
import com.melvirex.vfly.PushService
import com.yy.mobile.util.TelephonyUtils
import androidx.lifecycle.MutableLiveData
import app.event.LoginEvent
import app.event.LogoutEvent
import app.event.ScrollTopEvent
import app.deeplink.DeepLinkResult
import app.deeplink.WellatoDeepLink
import app.encode.H264SoftEncode
import app.encode.HardEncodeParams
import app.core.data.StringPair
import app.core.data.TextBean
import app.lyric.constants.VideoEditor
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import app.remoteconfig.RemoteConfigCenter
import app.log.Logger2
import app.venus.model.VenusTypes
import app.prefs.PrefStore
import app.common.util.thread.ThreadUtils
import app.common.util.PrefsUtil
import app.stats.StatsReporter
import app.config.FeatureFlags
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.log.Logger
import tv.athena.util.coroutines.CoroutinesHelper
import tv.athena.core.axis.Axis
import tv.athena.util.taskexecutor.CoroutinesTask

/**
 * Registers itself with EventBus and as NewUserArrangement's action listener at construction, so
 * each instance must reach onCleared to drop both references.
 */
class MainViewModel(application: Application) : CallViewModel(application),
    NewUserArrangement.ActionListener {
    private val tag = "MainViewModel"
    val tabData = MutableLiveData<String>()
    val statusTipsData = MutableLiveData<Boolean>()
    val showTipsData = MutableLiveData<Boolean>()
    val wallpaperData = MutableLiveData<EBSetWallpaperAgain>()
    /**
     * Empty until selectTab runs; getCurrentTab and postTabEvent treat empty as no selection,
     * falling back to tab_home or posting nothing.
     */
    private var currentTab: String = ""
    /**
     * Non-null only while a Google deferred-link fetch is in flight; it blocks a second fetch and
     * lets onCleared cancel it.
     */
    private var deepLinkChecker: WellatoDeepLink? = null
    /**
     * Launch timestamp in milliseconds, compared with currentTimeMillis; while it stays 0, every
     * 2-second check in onAction takes the immediate path.
     */
    var launchTime: Long = 0L
    val defaultTab: String
        get() = "tab_home"
    init {
        EventBus.getDefault().register(this)
        NewUserArrangement.setActionListener(this)
    }
    /**
     * Only tab_home and tab_me map to a ScrollTopEvent; any other tab, or no selection yet, posts
     * nothing.
     */
    fun postTabEvent() {
        if (!TextUtils.isEmpty(currentTab)) {
            if (currentTab == "tab_home") {
                EventBus.getDefault().post(ScrollTopEvent(ScrollTopEvent.TAB_HOME, true))
            } else if (currentTab == "tab_me") {
                EventBus.getDefault().post(ScrollTopEvent(ScrollTopEvent.TAB_ME, true))
            }
        }
    }
    fun selectTab(tab: String) {
        currentTab = tab
        // setValue is the main-thread LiveData setter, so selectTab must be called on the main
        // thread.
        tabData.setValue(tab)
    }
    fun autoLogin() {
        //尝试自动登录
        Axis.getService(LoginService::class.java)?.tryAutoLogin()
    }
    /**
     * Called by NewUserArrangement with the routing decision for a new user. Every branch sets
     * report except HOLI_SHARE_DEEP_LINK for a user no longer marked new, so NewUserMediaSource is
     * reported once at the end in all other cases.
     */
    override fun onAction(action: NewUserArrangement.Action) {
        var report = false
        val bIdOfNew = NewUserArrangement.getMediaSource()

        // A missing ABTestService or AB info counts as 0, which enables the new-user handling; any
        // non-zero value skips jumps and inserts but still reports.
        val userUndertakeTest = Axis.getService(ABTestService::class.java)?.let {
            it.getCurAbInfo()?.userUndertakeTest
        }?:0
        val isEnableNewUserOp = (userUndertakeTest == 0)
        Logger2.debug("NewUserArrangement","onActionConfirm() isEnableNewUserOp=$isEnableNewUserOp")
        StatsReporter.getInstance().reportEvent("NewUserABTest","${userUndertakeTest}")

        when (action) {
            // google deep link
            Action.GOOGLE_DEEP_LINK_JUMP -> {
                report = true
                if (isEnableNewUserOp) {
                    // 启动2秒内直接跳转，超过2秒以浮层loading推荐的方式出现
                    if (launchTime > 0 && System.currentTimeMillis() - launchTime > 2 * 1000) {
                        val mediaSource = NewUserArrangement.getBiId()
                        Logger2.debug("NewUserArrangement","ShowAdsMaterialByFloatWindow($mediaSource)")
                        // The StringPair holds getBiId first and getMediaSource second; no jump
                        // happens in this branch, which is reported as success with delay.
                        EventBus.getDefault().post(StringPair(mediaSource,bIdOfNew))
                        reportDeepLinkStatus(bIdOfNew,true,true)
                    } else {
                        Logger2.debug("NewUserArrangement","doGoogleDeepLinkJump()")
                        // Within the window the Google link opens through openDoMakeLink and is
                        // reported as success without delay.
                        NewUserArrangement.openDoMakeLink()
                        reportDeepLinkStatus(bIdOfNew,true,false)
                        StatsReporter.getInstance().reportEvent("NewUserDeepLinkJumpSuccess",bIdOfNew)
                    }
                }
            }
            //facebook link
            Action.FACEBOOK_DEEP_LINK_JUMP -> {
                report = true
                if (isEnableNewUserOp) {
                    // 启动2秒内直接跳转，超过2秒以浮层loading推荐的方式出现
                    if (launchTime > 0 && System.currentTimeMillis() - launchTime > 2 * 1000) {
                        val mediaSource = NewUserArrangement.getBiId()
                        Logger2.debug("NewUserArrangement","ShowAdsMaterialByFloatWindow($mediaSource)")
                        EventBus.getDefault().post(StringPair(mediaSource,bIdOfNew))
                        reportDeepLinkStatus(bIdOfNew,true,true)
                    } else {
                        Logger2.debug("NewUserArrangement","doFacebookDeepLinkJump()")
                        NewUserArrangement.openDeferredDeepLink()
                        reportDeepLinkStatus(bIdOfNew,true,false)
                        StatsReporter.getInstance().reportEvent("NewUserDeepLinkJumpSuccess",bIdOfNew)
                    }
                }
            }
            //其他情况
            Action.GOOGLE_NO_DEEP_LINK_JUMP,
            Action.FACEBOOK_NO_DEEP_LINK_JUMP,
            Action.TIKTOK_NO_DEEP_LINK,
            Action.OTHER -> {
                report = true
                if (isEnableNewUserOp) {
                    //顶部插入推荐模板
                    Logger2.debug("NewUserArrangement","EventBus post InsertTop4MaterialToListEvent($bIdOfNew)")
                    // TextBean carries the media source id for the top insert; a failed deep-link
                    // status is reported only for the Google and Facebook no-link actions, not for
                    // TIKTOK_NO_DEEP_LINK or OTHER.
                    EventBus.getDefault().post(TextBean(bIdOfNew))
                    if(action == Action.GOOGLE_NO_DEEP_LINK_JUMP ||
                        action == Action.FACEBOOK_NO_DEEP_LINK_JUMP) {
                        reportDeepLinkStatus(bIdOfNew,false,false)
                    }
                    StatsReporter.getInstance()
                        .reportEvent("NewUserInsertTopMaterial",bIdOfNew)
                }
            }
            //holi share 新用户
            Action.HOLI_SHARE_DEEP_LINK -> {
                // The pref defaults to true, so a user counts as a new holi-share user until the
                // flag is cleared below.
                val isHoliShareNewUser = PrefsUtil.getBoolean(R.string.pre_key_is_holi_share_new_user,true)
                if(isHoliShareNewUser) {

                    if(isEnableNewUserOp) {
                        // Cleared before the time check, so a launch past 2 seconds both skips the
                        // page and ends new-user treatment for later actions.
                        PrefsUtil.putBoolean(R.string.pre_key_is_holi_share_new_user,false)
                        //启动2秒内打开落地页，超过2秒本次不弹
                        if (launchTime > 0 && System.currentTimeMillis() - launchTime > 2 * 1000) {

                        } else {
                            Logger2.debug("NewUserArrangement","isNewUser doHoliShareDeepLinkJump")
                            NewUserArrangement.openShareInnerUrl()
                        }
                    }
                    report = true
                } else {
                    // Users no longer marked new always get the share page, without the AB or time
                    // checks, and report stays false.
                    Logger2.debug("NewUserArrangement","isNotNewUser doHoliShareDeepLinkJump")
                    NewUserArrangement.openShareInnerUrl()
                }
            }
            else -> {
                report = true
            }
        }

        if (report) {
            StatsReporter.getInstance().reportEvent("NewUserMediaSource", bIdOfNew)
        }
    }
    /**
     * initSettings finishes before requestLaunch starts; both run in order on the background
     * dispatcher, which is set before start.
     */
    fun runAsyncInit() {
        val coroutinesTask = CoroutinesHelper.launch {
            // init settings
            initSettings()
            // requestLaunch
            requestLaunch()
        }
        coroutinesTask.setDispatcher(CoroutinesTask.BACKGROUND)
        coroutinesTask.start()
    }
    /**
     * Runs when the pref_do_not_check_new_user debug pref is on or the checked flag is not yet
     * set; the flag is written before the fetch starts, so it stays set even if no result arrives.
     */
    fun fetchFacebookDeepLink() {
        if (PrefsUtil.getBoolean(R.string.pref_do_not_check_new_user, false)
            || !PrefsUtil.getFlag(R.string.pre_key_has_check_facebook_deeplink)
        ) {
            PrefsUtil.putBoolean(R.string.pre_key_has_check_facebook_deeplink, true)
            AppLinkData.fetchDeferredAppLinkData(getApplication<Application>(), FacebookDeferredLinkHandler)
        }
    }
    fun fetchGoogleDeepLink() {
        //只有第一次启动才进行checkGoogleDeepLink
        if (PrefsUtil.getBoolean(R.string.pref_do_not_check_new_user, false)
            || !PrefsUtil.getFlag(R.string.pre_key_has_check_google_deeplink)
        ) {
            PrefsUtil.putBoolean(R.string.pre_key_has_check_google_deeplink, true)
            // A fetch already in flight is not restarted; both callbacks reset deepLinkChecker so
            // that a later permitted call can fetch again.
            if (deepLinkChecker == null) {
                val dp = WellatoDeepLink()
                dp.fetchDeepLink(object : WellatoDeepLink.Callback2 {
                    override fun onResult(resultData: DeepLinkResult.ResultData2?) {
                        deepLinkChecker = null
                        // With the weak-network test pref on, the result reaches
                        // NewUserArrangement 7,000 ms later through the main handler; otherwise it
                        // arrives immediately.
                        if(PrefsUtil.getBoolean(R.string.pre_simulate_weak_network,false)) {
                            //延时7秒，方便测试
                            ThreadUtils.getMainHandler().postDelayed(DelayedWellatoRunnable(resultData),7*1000)
                        } else {
                            //即时
                            NewUserArrangement.setGoogleDeferredDeepLink(resultData)
                        }

                        // sb is null when resultData or its list is null; otherwise, for example,
                        // a list of a and b becomes "a,b".
                        val sb = resultData?.list?.joinToString(",")
                        StatsReporter.getInstance()
                            .reportEvent("WellatoDeepLinkSuccess", sb)
                        Logger2.debug(tag, "checkGoogleDeepLink onSuccess,$sb")
                    }

                    override fun onError(code: Int, msg: String) {
                        deepLinkChecker = null
                        // An error is passed on as a null result, the same as a missing link.
                        NewUserArrangement.setGoogleDeferredDeepLink(null)
                        val error = "$msg($code)"
                        StatsReporter.getInstance()
                            .reportEvent("WellatoDeepLinkError", error)
                        Logger2.debug(tag, "checkGoogleDeepLink onError,$error")
                    }
                })
                deepLinkChecker = dp

            }
        }
    }
    /**
     * Writes false to hasFindStatusTips inside the callable, then posts false whatever the result.
     * loadStatusTips and loadShowTips read the same key, so afterwards loadShowTips yields true.
     */
    fun refreshStatusTips() {
        val refreshTipsObs = Observable.fromCallable {
            val preference =
                PrefStore.getInstance(getApplication<Application>())
            preference.putBoolean("hasFindStatusTips", false)
            preference.getBoolean("hasFindStatusTips", false)
        }
        newCall(refreshTipsObs, object : ResultCallback<Boolean> {
            override fun onCallback(result: CallResult<Boolean>) {
                statusTipsData.setValue(false)
            }
        })
    }
    fun hideTips() {
        showTipsData.setValue(false)
    }
    /**
     * doLaunch receives the SIM operator; if MainServiceInternal is missing, null is handed to
     * newCall. LaunchCallback stores the server country from the response.
     */
    fun requestLaunch() {
        val runnable = Axis.getService(MainServiceInternal::class.java)?.doLaunch(
            TelephonyUtils.getSimOperator(
                getApplication<Application>()
            )
        )
        newCall(runnable, LaunchCallback)
    }
    /**
     * Falls back to tab_home while no tab has been selected.
     */
    fun getCurrentTab(): String {
        return if (!TextUtils.isEmpty(currentTab)) currentTab else defaultTab
    }
    /**
     * Undoes the registrations made in init; without unregister, EventBus would keep holding and
     * delivering to a cleared view model. It also cancels an in-flight Google fetch and releases
     * venus resources and preloaded goods.
     */
    override fun onCleared() {
        NewUserArrangement.setActionListener(null)
        EventBus.getDefault().unregister(this)
        deepLinkChecker?.cancel()
        Axis.getService(VenusResourceService::class.java)?.onDestroy()
        Axis.getService(PayService::class.java)?.releasePreLoadedGoods()
        super.onCleared()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(event: LoginEvent) {
        //更新推送token
        Axis.getService(PushService::class.java)?.reportTokenToVFly()
        //绑定账户
        val uid = Axis.getService(LoginService::class.java)?.getUid() ?: -1
        if (uid > 0) {
            Axis.getService(PushService::class.java)?.bindAccount("$uid")
        }
        reportUserProfile()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) {
        // With no positive uid, unBindAccount receives an empty string.
        val uid = Axis.getService(LoginService::class.java)?.getUid() ?: -1
        var uidIns = ""
        if (uid > 0) {
            uidIns = "$uid"
        }
        Axis.getService(PushService::class.java)?.unBindAccount(uidIns)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetWallpaperAgain(event: EBSetWallpaperAgain) {
        wallpaperData.setValue(event)
    }
    /**
     * An unset key reads as true, so statusTipsData gets true until refreshStatusTips writes
     * false.
     */
    fun loadStatusTips() {
        val statusTipsObs = Observable.fromCallable {
            val preference =
                PrefStore.getInstance(getApplication<Application>())
            preference.getBooleanOr("hasFindStatusTips", true)
        }
        newCall(statusTipsObs, object : ResultCallback<Boolean> {
            override fun onCallback(result: CallResult<Boolean>) {
                statusTipsData.setValue(result.data)
            }
        })
    }
    /**
     * Uses the same key as loadStatusTips but inverted, so tips show when the key is false; a null
     * result also shows them.
     */
    fun loadShowTips() {
        val statusTipsObs = Observable.fromCallable {
            val preference =
                PrefStore.getInstance(getApplication<Application>())
            preference.getBooleanOr("hasFindStatusTips", true)
        }
        newCall(statusTipsObs, object : ResultCallback<Boolean?> {
            override fun onCallback(result: CallResult<Boolean?>?) {
                if (result != null) {
                    showTipsData.setValue(!result.data!!)
                } else {
                    showTipsData.setValue(true)
                }
            }
        })
    }
    /**
     * The hardware decoder is set first, so it stays unless applyEncodeSettings finds this model
     * in the remote list with softEncode "1".
     */
    fun initSettings() {
        Logger.info(tag, "android.os.Build.MODEL:" + Build.MODEL)

        //默认硬解
        VideoEditor.setUseSoftwareDecoder(false)

        var currSettings =
            RemoteConfigCenter.getObject("soft_encode_settings", H264SoftEncode::class.java)
        // When the remote object is not loaded yet, a listener waits for the first change of the
        // key, applies it and removes itself, so it fires once; IVideoEditor3Service.init below
        // runs without waiting for it.
        if (currSettings == null) {
            RemoteConfigCenter.addListener("soft_encode_settings", object : ConfigChangeCallback {
                override fun keyChanged(valuse: String) {
                    currSettings = RemoteConfigCenter
                        .getObject("soft_encode_settings", H264SoftEncode::class.java)
                    Logger.info(tag, "Set media_recorder_settings " + "currSettings:" + currSettings?.softHard?.exportSwDecoder)
                    applyEncodeSettings(currSettings)
                    RemoteConfigCenter.removeListener("soft_encode_settings", this)
                }
            })
        } else {
            Logger.info(tag, "Set media_recorder_settings :" + currSettings?.softHard?.exportSwDecoder)
            applyEncodeSettings(currSettings)
        }

        Axis.getService(IVideoEditor3Service::class.java)?.init()
    }
    /**
     * Null settings fall back to the built-in params for Build.MODEL; non-null settings that omit
     * this model, or list it without softHard, change nothing. Example: modelList [M1],
     * Build.MODEL M1 and softHard.softEncode "1" set the softHard JSON as encode params and turn
     * on the software decoder; with "0" the params are set but hardware decoding stays.
     */
    fun applyEncodeSettings(currSettings: H264SoftEncode?) {
        if (currSettings == null) {
            FeatureFlags.getInstance().setEncodeParams(HardEncodeParams.getEncodeParams(Build.MODEL))
        } else {
            if(currSettings.modelList==null || currSettings.modelList.isEmpty()
                || !currSettings.modelList.contains(Build.MODEL)) {
                //不包含机型
            } else {
                if(currSettings.softHard!=null) {
                    var encodeParamStr = Gson().toJson(currSettings.softHard)
                    Logger.info(tag,"remote setting:${encodeParamStr}")
                    if(!TextUtils.isEmpty(encodeParamStr)) {
                        FeatureFlags.getInstance().setEncodeParams(encodeParamStr)
                        VideoEditor.setUseSoftwareDecoder(currSettings.softHard?.softEncode == "1")
                    }

                }
            }

        }
    }
    /**
     * A null savedInstanceState means a fresh start, the only case that fetches deferred links and
     * reads ext_target_tab; an absent or empty extra selects tab_home. On restore only
     * cur_tab_tag_key is used, and if it is missing no tab is selected. Resource loading, async
     * init and goods preload run in both cases.
     */
    fun handleCreate(intent: Intent, savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            //检查Google渠道的deepLink
            fetchGoogleDeepLink()
            fetchFacebookDeepLink()
            if (intent.hasExtra("ext_target_tab")) {
                val defaultTab =
                    intent.getStringExtra("ext_target_tab") ?: ""
                selectTab(if (TextUtils.isEmpty(defaultTab)) this.defaultTab else defaultTab)
            } else {
                selectTab(defaultTab)
            }
        } else {
            savedInstanceState.getString("cur_tab_tag_key")?.let {
                selectTab(it)
            }
        }

        //启动加载资源
        Axis.getService(VenusResourceService::class.java)?.startLoad("MainViewModel onCreate",*VenusTypes.typeNames)
        runAsyncInit()

        //预加载订阅商品
        preloadSubGoods()
    }
    fun preloadSubGoods() {
        // A missing LoginService counts as a member, so nothing is preloaded.
        val isMember = Axis.getService(LoginService::class.java)?.isMember() ?: true
        if (!isMember) {
            Axis.getService(PayService::class.java)?.preLoadSubGoodsInfo()
        }
    }
    /**
     * status picks one of three labels: success with delay, success without delay when with_delay
     * is false, or failure, where with_delay is ignored.
     */
    fun reportDeepLinkStatus(bi_id: String, status: Boolean,with_delay:Boolean) {
        val map = HashMap<String, String>()
        map.put("media_source", bi_id)
        if (status) {
            map["status"] =
                if (with_delay) "成功有延时" else "成功无延时"
        } else {
            map["status"] = "失败"
        }

        StatsReporter.getInstance().reportEventWithParams("NewUserDeepLink", "", map)
    }
    /**
     * The profile sync runs through ThreadUtils.execute rather than on the calling thread; nothing
     * happens when the service or its profile is null.
     */
    fun reportUserProfile() {
        val service = Axis.getService(LoginService::class.java)
        if(service != null) {
            service?.getUserProfile()?.let {
                ThreadUtils.execute(UserProfileRunnable(it))
            }
        }
    }
}

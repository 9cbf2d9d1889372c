/*
 * Hosts the material editing screen: it works out which material to show from a MaterialItem, an
 * id or share parameters passed in the intent, and asks MaterialEditViewModel to fetch the
 * material when an id is known. The view model's materialItem and postState LiveData feed
 * showMaterial and the loading/error overlay. showMaterial picks one of two editor fragments and
 * places it, plus a recommendation fragment. Payment and Pro results return through
 * onActivityResult, which refreshes the current editor and removes the bottom banner ad. Both exit
 * paths show a push ad before finishing, and onDestroy releases ads, the dialog, statistics and
 * the engine.
 */
package com.ai.fly.biz.material.edit

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout

import androidx.activity.viewModels
import androidx.fragment.app.Fragment

import com.ai.fly.R
import com.ai.fly.base.report.ReportHelper
import com.ai.fly.base.report.ReportType
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.login.LoginService
import com.ai.fly.pay.PayService
import com.ai.fly.settings.SettingService
import com.ai.fly.view.MaterialEditToolbar
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.appsflyer.AppsFlyerLib
import com.bi.basesdk.pojo.MaterialItem
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralavo.ad.GpAdService
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.widget.MultiStatusView

import app.fly.biz.pay.member.state.UserRank
import app.material.edit.impl.isEnabled
import app.material.edit.impl.setEnabled
import app.material.edit.impl.MaterialLocalVideoEditFragment
import app.material.edit.impl.MaterialLocalVideoEditFragment2
import app.ad.GpAdIdConfig
import app.ad.PushShowAdManager
import app.dialog.BottomListDialog
import app.video.player.stats.VideoStatisticsReporter
import app.util.permission.ToastUtil
import ad.banner.BannerAd
import app.common.util.PrefsUtil
import tv.athena.util.NetworkUtils
import app.stats.StatsReporter
import app.log.Logger2
import app.venus.VenusEngine

import tv.athena.core.axis.Axis

/**
 * 素材编辑页Activity
 * 
 * 使用方式：
 * - startWithMaterialItem(context, materialItem) - 通过MaterialItem启动
 * - startWithMaterialId(context, materialId) - 通过materialId启动
 * - startWithSendToParams(context, params) - 通过系统分享参数启动
 * 
 * 支持Kotlin和Java调用
 */
@Route(path = "/material/edit")
class MaterialEditActivity : BizBaseActivity() {

    /**
     * Injected by ARouter under "bi_id", then replaced in init by a non-empty "key_material_id"
     * extra. showMaterial later overwrites it with the biId of the item it shows.
     */
    @JvmField
    @Autowired(name = "bi_id")
    var biId: String? = null

    /**
     * Owned by the activity's ViewModelStore, so loaded material and post state survive
     * configuration changes.
     */
    val viewModel by viewModels<MaterialEditViewModel>()

    var materialItem : MaterialItem ?= null

    /**
     * Supplies a fallback material id in initData and is handed to every newly created editor
     * fragment.
     */
    var sendToParams: SystemSendToHelper.SendToParams?= null
    /**
     * Editor chosen by the latest showMaterial call; onActivityResult checks its concrete type to
     * decide which refresh to call.
     */
    private var currentFragment : Fragment ?= null
    // The last editor this instance created: a later item replaces it, a restored editor stays.
    private var placedEditor : Fragment ?= null
    /**
     * Created or found at most once per activity instance; later materials do not replace it.
     */
    private var recommendedFragment : MaterialRecommendedFragment ?= null
    private var actionProDialog : ActionProDialog?= null
    /**
     * Created only for non-members with a configured ad id; destroyed in onDestroy.
     */
    private var adLoader: BannerAd ?= null

    override fun init(): Boolean {
        ARouter.getInstance().inject(this);

        // The explicit extra wins over the routed value: route bi_id "a" with extra "b" gives "b",
        // while an empty or missing extra keeps "a".
        val body = intent.getStringExtra("key_material_id")
        biId = if (TextUtils.isEmpty(body)) biId else body
        // A nullable cast, so a missing extra yields null rather than an exception.
        materialItem = intent.getSerializableExtra("key_material_item") as MaterialItem?
        sendToParams = intent.getSerializableExtra("key_send_to_params") as SystemSendToHelper.SendToParams?

        PushShowAdManager.reloadAd(this)

        return super.init()
    }

    /**
     * Resolves the source in order: intent MaterialItem, then biId, then the share parameters'
     * materialId. If none is present it shows an error toast and returns before the storage
     * permission is requested.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (materialItem == null && biId == null) {
            biId = sendToParams?.materialId
        }
        if (materialItem == null && biId == null) {
            ToastUtil.showErrorToast(getString(R.string.app_param_require_bi_id_or_material_item))
            return
        }
        // When both an item and an id exist, the item is shown at once and the load still runs.
        // Its result re-enters showMaterial through the materialItem observer.
        this.biId?.let { viewModel.loadMaterial(it) }
        showMaterial(this.materialItem)

        // On grant, the flag is turned on and reported ("否转是") only if isEnabled was false. On
        // denial, the flag is turned off, reported ("否") and a permission dialog is shown.
        requestPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 3434, {
            if (!isEnabled()) {
                setEnabled(true)
                StatsReporter.getInstance().report(
                    "MaterialRequestStoragePermission",
                    "否转是"
                )
            }
        }) {
            setEnabled(false)
            StatsReporter.getInstance().report(
                "MaterialRequestStoragePermission",
                "否"
            )
            showPermissionDialog(getString(R.string.no_permission_to_access_external_storage))
        }
    }

    override fun initListener() {
        // Null emissions are ignored, so a failed load leaves the current material in place.
        viewModel.materialItem.observe( this) {
            it?.let {
                showMaterial(it)
            }
        }

        // Status 1 makes the overlay visible in loading mode. Status 2 keeps it visible as an
        // error with a toast, and 0 hides it. Any other value, or a null state, changes nothing.
        viewModel.postState.observe(this) {
            // 1 加载中，2 失败，0 成功
            when(it?.status) {
                1 -> {
                    requireMultiStatusView().visibility = View.VISIBLE
                    requireMultiStatusView().status = 1
                }
                2 -> {
                    requireMultiStatusView().status = 2
                    requireMultiStatusView().setErrorText(getString(R.string.app_load_material_info_failed))
                    ToastUtil.showErrorToastRes(R.string.app_load_material_info_failed)
                }
                0 -> {
                    requireMultiStatusView().visibility = View.GONE
                }
            }
        }

        // Taps retry only while the overlay shows the error state, and reload whatever biId is
        // current at tap time.
        requireMultiStatusView().setOnClickListener {
            if ( requireMultiStatusView().status == 2) {
                this.biId?.let { viewModel.loadMaterial(it) }
            }
        }
        // Same behaviour as onBackPressed: show the push ad, then finish.
        findViewById<MaterialEditToolbar>(R.id.toolbarView)?.findViewById<View?>(R.id.backBtn)?.setOnClickListener {
            PushShowAdManager.showAd(this)
            finish()
        }
        findViewById<MaterialEditToolbar>(R.id.toolbarView)?.findViewById<View?>(R.id.rightMenuIv)?.setOnClickListener {
            openFeedbackDialog()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        initToolbar(findViewById(R.id.toolbarView))

        findViewById<MaterialEditToolbar>(R.id.toolbarView).apply {
            setNavigationIcon(null)
        }

        // The Pro action starts hidden; showMaterial hides it again for every new material.
        hideActionProView()
        loadBottomAd()
    }

    /**
     * Looked up once and cached. A layout without this view makes the non-null cast fail on first
     * access.
     */
    private val multiStatusViewLazy: MultiStatusView by lazy {
        findViewById<View>(R.id.multi_status_view) as MultiStatusView
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_material_edit
    }

    private fun requireMultiStatusView(): MultiStatusView {
        return multiStatusViewLazy
    }

    /**
     * A null argument does nothing. A non-null item becomes the current material, updates the
     * toolbar and analytics, then chooses and places an editor.
     */
    private fun showMaterial(materialItemNew : MaterialItem?){
        materialItemNew?.let {
            this.materialItem = it
            hideActionProView()
            // Keeps biId in step with the shown item, so retry, feedback and the recommendation
            // fragment use the displayed material.
            this.biId = this.materialItem?.biId
            requireMultiStatusView().visibility = View.GONE
            val data = HashMap<String, String>()
            data.put("material_id", biId.toString())
            // The AppsFlyer UID is attached to the show event alongside the material id.
            val appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(RuntimeContext.getApplicationContext())
            data.put("appsflyer_id", appsflyerId)
            StatsReporter.getInstance().reportWithData("MaterialShow","", data)
            val toolbarView = findViewById<MaterialEditToolbar>(R.id.toolbarView)
            toolbarView?.apply {
                title = it.biName ?: ""
                if (it.provider.isNullOrEmpty()) {
                    setSubtitle(null)
                } else {
                    subtitle = "provide by ${it.provider}"
                }
            }
            // Crashlytics custom keys tie later crash reports to this material's id, name, URL and
            // engine.
            FirebaseCrashlytics.getInstance().setCustomKey("素材ID", it.biId)
            FirebaseCrashlytics.getInstance().setCustomKey("素材名称", it.biName)
            FirebaseCrashlytics.getInstance().setCustomKey("素材URL", it.resourceURL())
            FirebaseCrashlytics.getInstance().setCustomKey("素材引擎", it.sdkEngine)

            Logger2.info("MaterialEditActivity", "MaterialShow bi_id=${it.biId}, bi_name=${it.biName}")
            ReportHelper.buildAndReport(ReportType.MaterialEditPageShow, HashMap<String, String>().apply {
                put("bi_id", it.biId)
                put("bi_name", it.biName)
            })

            // Only these four category types get an editor; every other type only shows an
            // unsupported-type toast.
            when (it.biCateType) {
                "local_sdk_gif", "local_sdk_pic", "user_sky_media", "local_sdk_video"
                    -> {
                    // Editor choice: sdkEngine 0 with the preference off goes to
                    // MaterialLocalVideoEditFragment. sdkEngine 1, or any engine with the
                    // preference on, goes to MaterialLocalVideoEditFragment2; the preference case
                    // also shows a "forceUseSkyMedia" toast.
                    val forceUseSkyMedia = PrefsUtil.getBoolean(R.string.pre_force_use_sky_media, false)
                    if ( it.sdkEngine != 1 && !forceUseSkyMedia) {
                        // A fragment already registered under its class-name tag, for example
                        // after recreation, is reused instead of creating a second editor; one
                        // this instance placed for an earlier item gives way to the new item.
                        val fragment = supportFragmentManager.findFragmentByTag(MaterialLocalVideoEditFragment::class.java.getName())
                        if (fragment != null && fragment !== placedEditor) {
                            currentFragment = fragment
                        } else {
                            currentFragment = MaterialLocalVideoEditFragment.newInstance(it, 0, sendToParams)
                            placedEditor = currentFragment
                        }
                    } else {
                        // Same reuse rule as the first editor, keyed by the second editor's class
                        // name.
                        val fragment = supportFragmentManager.findFragmentByTag(MaterialLocalVideoEditFragment2::class.java.getName())
                        if (fragment != null && fragment !== placedEditor) {
                            currentFragment = fragment
                        } else {
                            currentFragment = MaterialLocalVideoEditFragment2.newInstance(it, 0, sendToParams)
                            placedEditor = currentFragment
                        }
                        if (forceUseSkyMedia) {
                            ToastUtil.show("forceUseSkyMedia")
                        }
                    }
                }
                "av_mix", "custom", "local_pic", "html5", "video" -> {
                    ToastUtil.showToast(getString(R.string.material_unsupported_type, it.biCateType))
                }
                else -> {
                    ToastUtil.showToast(getString(R.string.material_unsupported_type, it.biCateType))
                }
            }
            // Each fragment is tagged with its class name, so the findFragmentByTag lookups above
            // can find it later. commit() is asynchronous, and the recommendation fragment is
            // loaded only when an editor exists.
            currentFragment?.let { fragment ->
                supportFragmentManager.beginTransaction().apply {
                    replace(R.id.fragment_container, fragment, fragment::class.java.name)
                    commit()
                }
                loadRecommendedFragment()
            }
        } 
    }

    /**
     * Returns false when LoginService is unavailable, so a missing service is not treated as a
     * non-member here.
     */
    fun isNotMember(): Boolean {
        val loginService: LoginService? = Axis.getService(LoginService::class.java)
        return loginService != null && !loginService.isMember()
    }

    /**
     * A missing LoginService leads to startPayment, the same as a non-member.
     */
    fun checkMembershipAndPay(materialId: Int) {
        val loginService: LoginService? = Axis.getService(LoginService::class.java)
        if (loginService != null && loginService.isMember()) {
            ToastUtil.showSuccessToast("already paid")
        } else {
            startPayment(materialId)
        }
    }

    /**
     * Request 925 with RESULT_OK only toasts and pushes the current UserRank to the view model.
     * Requests 926, 7 and 1077 with RESULT_OK refresh the editor's Pro or watermark state and
     * clear the bottom ad container. Other codes and non-OK results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 925) {
            if (resultCode == RESULT_OK) {
                ToastUtil.showSuccessToast("pay success")
                viewModel.setUserRank(UserRank.current())
            }
        } else if (resultCode == RESULT_OK) {
            if (requestCode == 926 || requestCode == 7 || requestCode == 1077) {
                val currentFragment = currentFragment
                if (currentFragment is MaterialLocalVideoEditFragment) {
                    currentFragment.refreshProViews()
                } else if(currentFragment is MaterialLocalVideoEditFragment2) {
                    currentFragment.refreshWatermarkState()
                }
                findViewById<FrameLayout>(R.id.adContainerFl).removeAllViews()
                findViewById<FrameLayout>(R.id.adContainerFl).visibility = View.GONE
            }
        }
    }

    /** Offers the Pro purchase (the export without watermark); its result comes back as request 925. */
    fun showProMore() {
        // Kept in a field so onDestroy can dismiss it if it is still showing.
        actionProDialog = ActionProDialog(this).also { it.materialItem = materialItem; it.show() }
    }

    private fun hideActionProView() {
        findViewById<MaterialEditToolbar>(R.id.toolbarView).showActionProView(false)
    }

    /**
     * Without network it only shows a toast. Without a PayService nothing happens. The
     * subscription result returns as request 926.
     */
    fun startPayment(materialId: Int) {
        if (!NetworkUtils.isNetworkAvailable(RuntimeContext.getApplicationContext())) {
            ToastUtil.show(getString(R.string.str_error_null_network))
            return
        }
        val payService: PayService? = Axis.getService(PayService::class.java)
        if (payService != null) {
            payService.startInAppSubsActivityForResult(this@MaterialEditActivity, 926, materialId)
        }
    }

    /**
     * Does not call super; the activity is finished directly after the push ad.
     */
    override fun onBackPressed() {
        PushShowAdManager.showAd(this)
        finish()
    }

    /**
     * Releases the push ad, the dialog, the banner loader, pending video statistics and the
     * engine.
     */
    override fun onDestroy() {
        super.onDestroy()
        PushShowAdManager.releaseAd()
        actionProDialog?.dismiss()
        adLoader?.destroy()
        VideoStatisticsReporter.flushAll()
        VenusEngine.release()
    }

    /**
     * Members never get the banner. Non-members get it only when an ad id is configured for this
     * page.
     */
    private fun loadBottomAd() {
        //广告相关
        val loginService: LoginService? = Axis.getService(LoginService::class.java)
        val isMember = loginService != null && loginService.isMember()

        if (isMember) {
            return
        }

        val gpAdIds = GpAdIdConfig.getAdmobIds()
        gpAdIds?.materialEditBottomAdId?.let {
            val adService = Axis.getService(GpAdService::class.java)
            adLoader = adService?.createNativeBannerUnifiedAdLoader()

            // loadAd runs only after the ad view is attached to the container. If either
            // createAdView or the container lookup gives null, the loader exists but never loads.
            adLoader?.also { loader ->
                loader.createAdView(this, placement = it)?.let { ad ->
                    findViewById<FrameLayout>(R.id.adContainerFl)?.let { container ->
                        container.addView(ad)
                        adLoader?.loadAd()
                    }
                }
            }
        }
    }


    /**
     * Menu position 0 opens feedback type 2 and position 1 opens type 3, each with the current
     * biId.
     */
    private fun openFeedbackDialog() {
        val items = listOf(getString(R.string.fb_title_bar_text), getString(R.string.fb_title_bar_text2))
        BottomListDialog(this, items).show(object : BottomListDialog.OnItemClickListener {
            override fun onItemClick(position: Int, txt: String) {
                when (position) {
                    0 -> {
                        val settingService = Axis.getService(SettingService::class.java)
                        settingService?.gotoFeedback(this@MaterialEditActivity, 2, biId)
                    }
                    1 -> {
                        val settingService = Axis.getService(SettingService::class.java)
                        settingService?.gotoFeedback(this@MaterialEditActivity, 3, biId)
                    }
                }
            }
        })
    }

    /**
     * A fragment restored under the class-name tag is reused. Otherwise one is created only when
     * biId is non-null, and it keeps the id it was created with.
     */
    private fun loadRecommendedFragment() {
        if (recommendedFragment == null) {
            val fragment = supportFragmentManager.findFragmentByTag(MaterialRecommendedFragment::class.java.name) as MaterialRecommendedFragment?
            recommendedFragment = fragment
            if (fragment == null) {
                recommendedFragment = biId?.let { MaterialRecommendedFragment.create(it) }
                recommendedFragment?.let { newFragment ->
                    supportFragmentManager.beginTransaction().apply {
                        replace(R.id.recommended_container, newFragment, newFragment::class.java.name)
                        commit()
                    }
                }
            }
        }
    }

    /**
     * Returns true for either argument value.
     */
    fun allowFlag(editor : Boolean) : Boolean {
        return true
    }

    /**
     * Each launcher puts exactly one extra, under the keys that init reads, and starts the
     * activity from the given context.
     */
    companion object {
        @JvmStatic
        fun startWithSendToParams(context: Context, params: SystemSendToHelper.SendToParams) {
            val intent = Intent(context, MaterialEditActivity::class.java)
            intent.putExtra("key_send_to_params", params)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startWithMaterialItem(context: Context, materialItem: MaterialItem) {
            val intent = Intent(context, MaterialEditActivity::class.java)
            intent.putExtra("key_material_item", materialItem)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startWithMaterialId(context: Context, materialId: String) {
            val intent = Intent(context, MaterialEditActivity::class.java)
            intent.putExtra("key_material_id", materialId)
            context.startActivity(intent)
        }
    }
}

/*
 * Shows a subscription purchase screen: it loads goods through SubGoodsViewModel, then builds a
 * header banner and a subscription list fragment from the result, or shows a toast and finishes if
 * no payment config arrives. The close button and back key first open a PayExitDialog; once that
 * dialog is dismissed, exitAllowed lets the next attempt leave. The dialog's banner loop follows
 * onResume and onPause, and the dialog is dismissed in onDestroy. Stats events are reported when
 * the page shows, when the exit dialog shows and for each dialog button.
 */
package com.ai.fly.pay.inapp

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import tv.athena.util.NetworkUtils
import app.stats.StatsReporter
import app.log.Logger
import app.util.permission.ToastUtil
import app.pay.banner.BannerFragment
import app.pay.subs.openPrivacyPolicy
import app.pay.subs.openTermsOfUse
import app.pay.subs.GpGoodsResponse.GpGoods
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.pay.R
import com.ai.fly.pay.inapp.banner.Video
import com.ai.fly.pay.inapp.subscribe.SubGoodsViewModel
import com.ai.fly.pay.inapp.subscribe.SubscribeFragment
import com.ai.fly.pay.inapp.widget.PayExitDialog
import com.bi.basesdk.pojo.MoreInfo
import com.dralavo.commonutil.system.RuntimeContext

class InAppSubsActivity : BizBaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.pay_in_app_subs_activity

    companion object Starter {

        /**
         * Opens the screen for a result and passes startBy under the "start_by" extra, which
         * onCreate reads back, falling back to -1 if it is absent.
         */
        fun start(activity: Activity, requestCode: Int, startBy: Int) {
            val intent = Intent(activity, InAppSubsActivity::class.java).putExtra("start_by", startBy)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Created lazily so the provider is only asked once the activity exists; the same instance
     * feeds both the observer and the exit logic.
     */
    private val goodsViewModel: SubGoodsViewModel by lazy {
        ViewModelProvider(this).get(SubGoodsViewModel::class.java)
    }

    private var headerFragment: BannerFragment? = null

    private var subscribeFragment: SubscribeFragment? = null

    private var exitDialog: PayExitDialog? = null

    /**
     * Starts false and turns true only when the exit dialog is dismissed, so the first close or
     * back attempt shows the dialog and the one after it leaves.
     */
    private var exitAllowed = false

    private var startBy = -1

    override fun initData(savedInstanceState: Bundle?) {
        // The loading view stays up until the goods observer finishes building both fragments.
        showLoadingView()
        goodsViewModel.loadGoods()
    }

    override fun initListener() {
        findViewById<TextView>(R.id.privacyTv).setOnClickListener(this)
        findViewById<TextView>(R.id.subPrivacyTv).setOnClickListener(this)
        findViewById<ImageView>(R.id.closeIv).setOnClickListener(this)
        findViewById<ImageView>(R.id.volumeIv).setOnClickListener(this)
        goodsViewModel.goodsLiveData.observe(this, Observer { item ->
            // 加载失败
            if (item?.payConf == null) {
                ToastUtil.show(if (!NetworkUtils.isNetworkAvailable(RuntimeContext.getContext())) "network error" else "server error")
                finish()
                return@Observer
            }

            val videoList = arrayListOf<Video>()
            val picList = item.picList
            // Without a picList the volume toggle is hidden and the banner still gets created,
            // just with an empty list.
            if (picList != null) {
                findViewById<ImageView>(R.id.volumeIv).visibility = View.VISIBLE
                videoList.addAll(picList)
            } else {
                findViewById<ImageView>(R.id.volumeIv).visibility = View.GONE
            }
            headerFragment = BannerFragment.newInstance(videoList)
            headerFragment?.let {
                // replace() means a later emission swaps in new fragments rather than stacking
                // them.
                supportFragmentManager.beginTransaction().replace(R.id.header, it).commit()
            }

            val subsList = arrayListOf<MoreInfo>()
            val payConf = item.payConf
            if (payConf != null) {
                subsList.addAll(payConf)
            }
            // startBy is handed on so the list fragment knows how the page was opened.
            subscribeFragment = SubscribeFragment.newInstance(subsList, startBy)
            subscribeFragment?.let {
                supportFragmentManager.beginTransaction().replace(R.id.subsFl, it).commit()
            }
            hideLoadingView()
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.volumeIv).let {
            // A selected icon is the state the click handler treats as volume 0, so the banner
            // starts at that setting.
            it.isSelected = true
        }
    }

    private fun reportExitClick(btnTag: Int) {
        val map = HashMap<String, String>()
        map.put("btnTag", "$btnTag")
        StatsReporter.getInstance().reportEvent("SubPayExitDialogBtnClick", "", map)
    }

    override fun onBackPressed() {
        StatsReporter.getInstance().onEvent("BillingCancelPurchasesPage")
        if (goodsViewModel.goodsLiveData.value == null) {
            super.onBackPressed()
        }
        // If the dialog is already on screen, nothing else happens, so repeated presses never
        // stack dialogs.
        if (exitAllowed) {
            super.onBackPressed()
        } else {
            if (exitDialog?.isShowing != true) {
                showExitDialog()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<TextView>(R.id.subPrivacyTv) -> {
                openPrivacyPolicy(this)
            }
            findViewById<TextView>(R.id.privacyTv) -> {
                openTermsOfUse(this)
            }
            findViewById<ImageView>(R.id.closeIv) -> {
                if (goodsViewModel.goodsLiveData.value == null) {
                    finish()
                }
                if (exitAllowed) {
                    finish()
                } else {
                    if (exitDialog?.isShowing != true) {
                        showExitDialog()
                    }
                }
            }
            findViewById<ImageView>(R.id.volumeIv) -> {
                findViewById<ImageView>(R.id.volumeIv).let {
                    it.isSelected = it.isSelected.not()
                    // Each tap flips the selection. Selected sends volume 0. Unselected sends the
                    // current music stream volume times 1000, so a stream volume of 7 sends 7000.
                    if (it.isSelected) {
                        headerFragment?.setVolume(0)
                    } else {
                        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        val current = manager.getStreamVolume(AudioManager.STREAM_MUSIC)
                        headerFragment?.setVolume(current * 1000)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startBy = intent.getIntExtra("start_by", -1)
        Logger.log("InAppSubs", "InAppSubsActivity.onCreate $startBy")
        // Reported once per onCreate, after startBy is read so the event carries it.
        reportSubscribeShow()
    }

    override fun onDestroy() {
        super.onDestroy()
        exitDialog?.apply {
            if (this.isShowing) {
                this.dismiss()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The dialog's banner only loops while the activity is in the foreground; onResume
        // restarts it.
        exitDialog?.stopBannerLoop()
    }

    override fun onResume() {
        super.onResume()
        exitDialog?.startBannerLoop()
    }

    private fun showExitDialog() {
        // Without loaded goods there is nothing to show in the dialog, so no dialog is created and
        // exitAllowed stays false.
        val goodsData: GpGoods = goodsViewModel.goodsLiveData.value ?: return
        // The dialog gets the current selection from the list fragment, which may be null if that
        // fragment was never created.
        exitDialog = PayExitDialog(this,
                goodsData.picList,
                subscribeFragment?.getSelectedSkuDetails(),
                subscribeFragment?.getSelectedGoods())
        exitDialog?.setOnDismissListener(
                object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface) {
                        // Any dismissal, whether by the continue button or otherwise, unlocks the
                        // next exit attempt.
                        exitAllowed = true
                    }
                }
        )
        exitDialog?.setBtnClickListener(
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // -2 and -1 match DialogInterface's negative and positive button
                        // constants; -99 is the dialog's own direct-exit code. Each case reports
                        // its own btnTag of 1, 2 or 3.
                        when (which) {
                            // 退出
                            -2 -> {
                                reportExitClick(1)
                                finish()
                            }
                            // 继续
                            -1 -> {
                                reportExitClick(2)
                                // Continue retries payment for the selected item, then dismisses
                                // the dialog, which also sets exitAllowed.
                                subscribeFragment?.retryPayment()
                                exitDialog?.dismiss()
                            }
                            // 直接退出
                            -99 -> {
                                reportExitClick(3)
                                finish()
                            }
                        }
                    }
                }
        )
        exitDialog?.show()
        StatsReporter.getInstance().onEvent("SubPayExitDialogShow")
    }

    private fun reportSubscribeShow() {
        val params = HashMap<String, String>()
        params["start_by"] = startBy.toString()
        StatsReporter.getInstance().reportEvent("SubscribeShow", "", params)
    }

    override fun requestActivityFeature(): Int = 192

}

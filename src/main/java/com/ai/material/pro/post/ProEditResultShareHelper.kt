/*
 * Fills a horizontal RecyclerView with share targets and carries out the share when one is tapped.
 * The caller sets the RecyclerView first, then the video path and text, optionally an outer click
 * listener, and finally calls initViewAndData. A tap first needs a network connection. Then a
 * check on whether the app is installed either shows a toast or lets the share go ahead. Instagram
 * goes through ProEditResultShareViewModel, which makes a watermarked copy; its status LiveData
 * drives a loading dialog and the final share. Every tap that passes the network check is saved
 * via ShareService.saveShareList and then passed on to the outer listener.
 */
package com.ai.material.pro.post

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.service.ShareService
import com.ai.material.proeditorimpl.R
import com.bi.basesdk.AppService
import com.bi.baseui.dialog.ProgressLoadingDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import app.livedata.Result
import app.share.FacebookShareUtils
import app.share.ShareHelper
import app.share.ShareUtils
import app.share.SystemShareUtils
import app.common.util.ActivityUtils
import app.util.permission.ToastUtil
import app.util.DensityUtil2
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo
import tv.athena.core.axis.Axis

class ProEditResultShareHelper(val activity: FragmentActivity) {
    private var shareRecycler: RecyclerView? = null
    private var mShareAdapter: ProEditResultShareAdapter? = null
    private var mInsShareViewModel: ProEditResultShareViewModel? = null
    private var shareViewClickListener: View.OnClickListener? = null
    private var faceBookShareUtils: FacebookShareUtils? = null

    private var mLoadingDialog: ProgressLoadingDialog? = null

    private var shareVideoPath: String? = null
    private var bgVideoId: Long = -1
    private var shareExtText: String? = null

    /**
     * The Facebook helper is created only when a non-null RecyclerView is given, so the Facebook
     * branch does nothing without one.
     */
    fun setRecyclerView(shareRecycler: RecyclerView?): ProEditResultShareHelper {
        this.shareRecycler = shareRecycler
        shareRecycler?.let {
            faceBookShareUtils = FacebookShareUtils(activity)
        }
        return this
    }

    fun setShareVideoPath(shareVideoPath: String?) {
        this.shareVideoPath = shareVideoPath
    }

    /**
     * A null argument leaves the current id unchanged, which starts at -1.
     */
    fun setBgVideoId(bgVideoId: Long?) {
        bgVideoId?. let {
            this.bgVideoId = bgVideoId
        }
    }

    fun setExtText(extText: String?) {
        this.shareExtText = extText
    }

    fun setShareClickListener(listener: View.OnClickListener) {
        shareViewClickListener = listener
    }

    /**
     * Does nothing if setRecyclerView was not given a view. The adapter is attached before the
     * list is fetched, so if no ShareService or list is available, the row stays empty.
     */
    fun initViewAndData() {
        shareRecycler?.let {
            mShareAdapter = ProEditResultShareAdapter(it.context)
            it.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = mShareAdapter
            initAdapterListener()
            //初始化数据
            var list = Axis.getService(ShareService::class.java)?.getShareList(null) ?: return
            // 如果是Noizz则tiktok不显示  IFLY也不显示
            if(Axis.getService(AppService::class.java)?.isNoizzPkg() == true || Axis.getService(AppService::class.java)?.isIFlyPkg() == true) {
                // Works on a mutable copy so that removing Tiktok does not change the list the
                // service returned.
                list = list.toMutableList()
                list.remove("Tiktok")
                mShareAdapter?.setNewData(list)
            } else {
                mShareAdapter?.setNewData(list)
            }
        }
    }


    /**
     * Runs on every tap of an item's container, which the adapter registers.
     */
    fun initAdapterListener() {
        mShareAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, v: View?, pos: Int) {
                if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext())) {
                    ToastUtil.showToast(R.string.net_null)
                    return
                }

                // For Instagram, WhatsApp, Messenger, Facebook and Tiktok, the onShareX check
                // returns true when the app is missing, after showing a toast. The share is
                // skipped in that case, but the choice is still saved and passed on below.
                val item = mShareAdapter?.getItem(pos) as String?
                if (item != null) {
                    when (item) {
                        "Instagram" -> {
                            if (!onShareInstagram()) {
                                // The view model is scoped to the activity, so it and its
                                // watermark service outlive this helper.
                                if(mInsShareViewModel == null) {
                                    mInsShareViewModel = ViewModelProviders.of(activity).get(ProEditResultShareViewModel::class.java)
                                }
                                setInsShareListener()
                                if (mInsShareViewModel != null) {
                                    // An empty or null path skips the export, so no status ever
                                    // reaches the observer.
                                    if (!TextUtils.isEmpty(shareVideoPath)) {
                                        shareVideoPath?.let {
                                            mInsShareViewModel?.shareToInstagram(it)
                                        }
                                    }
                                }
                            }
                        }
                        "WhatsApp" -> {
                            if (!onShareWhatsApp()) {
                                ShareUtils.shareMediaToWhatsapp(
                                    activity,
                                    shareVideoPath,
                                    shareExtText
                                )
                            }
                        }
                        "Messenger" -> {
                            if (!onShareMessenger()) {
                                ShareUtils.shareVideoToMessengerDirect(
                                    activity,
                                    shareVideoPath
                                )
                            }
                        }
                        "Facebook" -> {
                            if (!onShareFacebook()) {

                                // Adds the extra text as a tag only when it is non-empty.
                                if (TextUtils.isEmpty(shareExtText)) {
                                    faceBookShareUtils?.shareVideo(shareVideoPath, null)

                                } else {
                                    faceBookShareUtils?.shareVideoWithTag(shareVideoPath, shareExtText, null)
                                }
                            }
                        }
                        "Tiktok" -> {
                            if (!onShareTiktok()) {
                                ShareHelper.shareImage(activity, shareVideoPath)
                            }
                        }
                        "Other" -> {
                            // Other has no install check, which matches the adapter always
                            // enabling its button.
                            val packageNames = arrayListOf("com.facebook.katana", "com.whatsapp", "com.facebook.orca", "com.ss.android.ugc.trill", "com.zhiliaoapp.musically", "com.instagram.android")
                            SystemShareUtils.shareMedia(activity, shareVideoPath, packageNames)
                        }
                    }

                }
                // Also runs when item is null or the share was skipped.
                Axis.getService(ShareService::class.java)?.saveShareList(item)

                shareViewClickListener?.let {
                    if (v != null) {
                        // The outer listener reads the chosen target name from the view's tag.
                        v.tag = item
                        it.onClick(v)
                    }
                }
            }
        })
    }

    /**
     * Returns true when the share must stop because the app is missing, after showing a toast, and
     * false when it may go ahead. The four checks below follow the same rule.
     */
    private fun onShareInstagram(): Boolean {
        return if (!ActivityUtils.isAppInstalled("com.instagram.android", 16384)) {
            ToastUtil.showToast(R.string.str_instagram_is_not_installed)
            true
        } else {
            false
        }
    }

    private fun onShareWhatsApp(): Boolean {
        return if (!ActivityUtils.isAppInstalled("com.whatsapp", 16384)) {
            ToastUtil.showToast(R.string.str_whatsapp_is_not_installed)
            true
        } else {
            false
        }
    }

    private fun onShareMessenger(): Boolean {
        return if (!ActivityUtils.isAppInstalled("com.facebook.orca", 16384)) {
            ToastUtil.showToast(R.string.str_messenger_is_not_installed)
            true
        } else {
            false
        }
    }

    private fun onShareFacebook(): Boolean {
        return if (!ActivityUtils.isAppInstalled("com.facebook.katana", 16384)) {
            ToastUtil.showToast(R.string.str_facebook_is_not_installed)
            true
        } else {
            false
        }
    }

    /**
     * Uses ShareHelper.isSupported, the same test the adapter uses to enable the Tiktok button.
     */
    private fun onShareTiktok(): Boolean {
        return if (!ShareHelper.isSupported()) {
            ToastUtil.showToast(R.string.str_tiktok_is_not_installed)
            true
        } else {
            false
        }
    }

    @SuppressLint("SwitchIntDef")
    private fun setInsShareListener() {
        // The observer is tied to the activity's lifecycle, so it stops receiving updates once the
        // activity is destroyed.
        mInsShareViewModel?.shareInsStatus?.observe(activity, object : Observer<Result> {
            override fun onChanged(result: Result?) {
                result?.let {
                    // 2: error, 1: loading, 0: watermarked video ready
                    when (it.status) {
                        2 -> {
                            ToastUtil.showToastText(it.stringValue)
                            dismissLoadingDialog()
                        }
                        1 -> {
                            showProgressDialog(it.stringValue)
                        }
                        0 -> {
                            // Once the activity is destroyed, the share and the dismiss are both
                            // skipped.
                            if (!activity.isDestroyed) {
                                ShareUtils.shareVideoToInstagram(activity, it.stringValue)
                                dismissLoadingDialog()
                            }
                        }
                    }

                }
            }
        })
    }

    /**
     * The dialog is built once, with the tips of its first call. Later calls reuse it without
     * changing its text, and the visibility check stops repeated progress updates from showing it
     * twice.
     */
    private fun showProgressDialog(tips: String){
        var showTips: String = tips
        if (activity.isDestroyed) return
        if (mLoadingDialog == null) {
            mLoadingDialog = ProgressLoadingDialog.Builder()
                .width(DensityUtil2.dp2px(170f))
                .height(DensityUtil2.dp2px(100f))
                .text(showTips)
                .indeterminate(true)
                .canceledOnTouchOutside(false)
                .cancelable(true)
                .build()

            mLoadingDialog?.setDialogListener(object : ProgressLoadingDialog.DialogListener{
                // When the user cancels the dialog, the running watermark export is stopped too.
                override fun onCancel() {
                    mInsShareViewModel?.cancelWatermarkService()
                }

                override fun onDismiss() {
                    // Clearing the reference means the next progress update builds a new dialog.
                    mLoadingDialog = null
                }

            })
        }

        if (mLoadingDialog !=null && mLoadingDialog!!.isAdded && mLoadingDialog!!.isVisible) {
            return
        }
        mLoadingDialog?.show(activity, "SharingDialog")
    }

    private fun dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog!!.isShowing) {
            mLoadingDialog?.dismiss()
        }
    }


}

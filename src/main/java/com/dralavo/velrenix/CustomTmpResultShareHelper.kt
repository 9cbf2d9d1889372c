/*
 * Shows a horizontal row of share targets for a result and sends each tap to the matching share
 * route. A caller binds a RecyclerView and then calls setupAdapter, which builds the adapter,
 * wires the tap handler and loads the target names from ShareService. setShareContent and setQuote
 * supply what a tap shares. A tap checks the network status and the target app, shares, records
 * the target through ShareService, and passes the tapped view to the optional click listener.
 * Instagram goes through an activity-scoped InstagramShareViewModel, whose status updates drive a
 * loading dialog, a toast or the final share.
 */
package com.dralavo.velrenix

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.service.ShareService
import com.bi.basesdk.AppService
import com.bi.baseui.dialog.ProgressLoadingDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavo.velrenix.post.CustomTmpResultShareAdapter
import com.yy.mobile.util.DimenConverter
import app.livedata.Result
import app.share.FacebookShareUtils
import app.share.ShareHelper
import app.share.ShareUtils
import app.share.SystemShareUtils
import app.common.util.ActivityUtils
import app.util.permission.ToastUtil
import app.common.util.helper.network.LoginStatus
import app.material.edit.impl.InstagramShareViewModel
import tv.athena.core.axis.Axis

class CustomTmpResultShareHelper(private val activity: FragmentActivity) {

    private var recyclerView: RecyclerView? = null

    /**
     * Created only by bindRecyclerView with a non-null view, so without one the Facebook entry
     * shares nothing.
     */
    private var shareHelper: FacebookShareUtils? = null

    private var itemClickListener: View.OnClickListener? = null

    /**
     * shareContent is passed to every target's share call, and quote, when non-empty, goes along
     * with the Facebook and WhatsApp shares.
     */
    private var shareContent: String? = null
    private var quote: String? = null

    private var adapter: CustomTmpResultShareAdapter? = null

    /**
     * Obtained on the first Instagram tap; until then observeShareInsStatus has nothing to
     * observe.
     */
    private var watermarkService: InstagramShareViewModel? = null
    /**
     * Built on demand by showLoadingDialog and cleared by its onDismiss callback, so the next show
     * builds a fresh one.
     */
    private var loadingDialog: ProgressLoadingDialog? = null

    fun setQuote(quote: String?) {
        this.quote = quote
    }

    @SuppressLint("SwitchIntDef")
    fun observeShareInsStatus() {
        // The observer is bound to the activity lifecycle, so updates stop once the activity is
        // destroyed; a null watermarkService makes this call do nothing.
        watermarkService?.shareInsStatus?.observe(
            activity,
            object : Observer<Result?> {
                override fun onChanged(value: Result?) {
                    if (value != null) {
                        // 0: done, 1: in progress, 2: failed
                        when (value.status) {
                            0 -> {
                                if (!activity.isDestroyed) {
                                    // On status 0, stringValue is handed to the Instagram share,
                                    // and only a live activity shares and closes the dialog.
                                    ShareUtils.shareVideoToInstagram(
                                        activity,
                                        value.stringValue
                                    )
                                    dismissLoadingDialog()
                                }
                            }
                            1 -> {
                                // On status 1, stringValue becomes the dialog text, but a dialog
                                // that is already built keeps the text it was built with.
                                showLoadingDialog(value.stringValue)
                            }
                            2 -> {
                                // On status 2, stringValue is shown as the toast message before
                                // the dialog closes.
                                ToastUtil.showToast(value.stringValue)
                                dismissLoadingDialog()
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Returns this so calls can be chained; it must run before setupAdapter, which does nothing
     * without a bound view.
     */
    fun bindRecyclerView(recyclerView: RecyclerView?):CustomTmpResultShareHelper {
        this.recyclerView = recyclerView
        recyclerView?.let {
            this.shareHelper = FacebookShareUtils(activity)
        }
        return this
    }

    fun setItemClickListener(clickListener: View.OnClickListener) {
        this.itemClickListener = clickListener
    }

    fun setShareContent(shareContent: String?) {
        this.shareContent = shareContent
    }

    fun showLoadingDialog(text: String?) {
        if (activity.isDestroyed) {
            return
        }
        if (loadingDialog == null) {
            loadingDialog = ProgressLoadingDialog.Builder()
                .width(DimenConverter.dip2px(activity, 170f))
                .height(DimenConverter.dip2px(activity, 100f))
                .text(text)
                .indeterminate(true)
                .canceledOnTouchOutside(false)
                .cancelable(true)
                .build()
            // Back press cancels the dialog (cancelable is true, while taps outside are ignored),
            // and a cancel asks the view model to stop its watermark work.
            loadingDialog?.setDialogListener(object : ProgressLoadingDialog.DialogListener {
                override fun onCancel() {
                    watermarkService?.cancelWatermarkService()
                }

                override fun onDismiss() {
                    // Dropping the reference here is what lets a later show build a new dialog
                    // with new text.
                    loadingDialog = null
                }
            })
        }
        // A dialog that is added and visible is already on screen, so a second show under the same
        // tag is skipped.
        if (loadingDialog?.isAdded == true && loadingDialog?.isVisible == true) {
            return
        }
        loadingDialog?.showDialog(activity, "SharingDialog")
    }

    fun dismissLoadingDialog() {
        // Only a showing dialog is dismissed; its onDismiss then drops the reference.
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    fun getActivity(): FragmentActivity {
        return this.activity
    }

    fun setupItemClickListener() {
        adapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, shareIconView: View?, position: Int) {

                // A status of -1 ends the tap with the net_null toast, before any share, record or
                // listener call.
                if (LoginStatus.getStatus() == -1) {
                    ToastUtil.showToast(R.string.net_null)
                    return
                }

                val item = this@CustomTmpResultShareHelper.adapter?.getItem(position)
                // item is the target name at position; an unknown name falls to the empty else
                // branch but is still recorded and passed on below.
                when (item) {
                    "Facebook" -> {
                        // Each notify check shows a toast and returns true when its app is
                        // missing, so the share runs only on false.
                        if (!notifyFacebookMissing()) {
                            // Without a quote, plain shareVideo is used; otherwise the quote goes
                            // along as a tag.
                            if (TextUtils.isEmpty(quote)) {
                                shareHelper?.shareVideo(shareContent, null)
                            } else {
                                shareHelper?.shareVideoWithTag(shareContent, quote, null)
                            }
                        }
                    }
                    "Instagram" -> {
                        if (!notifyInstagramMissing()) {
                            // The view model comes from the activity scope, so later taps reuse
                            // the same instance.
                            if (watermarkService == null) {
                                watermarkService = ViewModelProviders.of(getActivity()).get(
                                    InstagramShareViewModel::class.java
                                )
                            }
                            observeShareInsStatus()
                            // An empty shareContent skips the request, so no status update or
                            // dialog follows.
                            if (watermarkService != null && !TextUtils.isEmpty(shareContent)) {
                                shareContent?.let { watermarkService?.shareToInstagram(it) }
                            }
                        }
                    }
                    "WhatsApp" -> {
                        if (!notifyWhatsappMissing()) {
                            ShareUtils.shareMediaToWhatsapp(
                                getActivity(),
                                shareContent,
                                quote
                            )
                        }
                    }
                    "Messenger" -> {
                        if (!notifyMessengerMissing()) {
                            ShareUtils.shareVideoToMessengerDirect(
                                getActivity(),
                                shareContent
                            )
                        }
                    }
                    "Tiktok" -> {
                        if (!notifyTiktokMissing()) {
                            ShareHelper.shareImage(getActivity(), shareContent)
                        }
                    }
                    "Other" -> {
                        // Six package names are handed to the system share along with the content.
                        val pkgList = arrayListOf<String>().apply {
                            this.add("com.facebook.katana")
                            this.add("com.whatsapp")
                            this.add("com.facebook.orca")
                            this.add("com.ss.android.ugc.trill")
                            this.add("com.zhiliaoapp.musically")
                            this.add("com.instagram.android")
                        }
                        activity.let {
                            SystemShareUtils.shareMedia(it, shareContent, pkgList)
                        }
                    }
                    else -> {
                    }
                }

                // Runs for every tap that passes the network check, including taps whose app was
                // missing.
                Axis.getService(ShareService::class.java)?.saveShareList(item)

                itemClickListener?.let { clickListener ->
                    shareIconView?.let {
                        // The view's tag is set to the target name so the listener can tell which
                        // entry was tapped.
                        it.tag = item
                        clickListener.onClick(it)
                    }
                }
            }
        })
    }

    fun setupAdapter() {
        // Needs a bound RecyclerView; with none, no adapter exists and taps are never wired.
        recyclerView?.let {
            adapter = CustomTmpResultShareAdapter(it.context)
            it.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = adapter

            setupItemClickListener()
            val shareService = Axis.getService(ShareService::class.java)
            if (shareService != null) {
                val config = shareService.getShareList(null)
                val appService = Axis.getService(AppService::class.java)
                // A missing AppService or a true isVFlyPkg keeps the full list. Otherwise Tiktok
                // is removed from a copy made by toMutableList, so Facebook, Tiktok, Other becomes
                // Facebook, Other and the list from getShareList is left unchanged.
                if (appService == null || appService.isVFlyPkg()) {
                    adapter?.setNewData(config)
                } else {
                    val mutableConfig = config.toMutableList()
                    mutableConfig.remove("Tiktok")
                    adapter?.setNewData(mutableConfig)
                }
            }
        }
    }

    /**
     * Shows a toast and returns true when the Facebook package is not installed; the Instagram,
     * Messenger and WhatsApp checks below follow the same pattern.
     */
    fun notifyFacebookMissing(): Boolean {
        if (!ActivityUtils.isPackageInstalled(
                "com.facebook.katana",
                16384
            )
        ) {
            ToastUtil.showToast(R.string.str_facebook_is_not_installed)
            return true
        }

        return false
    }

    fun notifyInstagramMissing(): Boolean {
        if (!ActivityUtils.isPackageInstalled(
                "com.instagram.android",
                16384
            )
        ) {
            ToastUtil.showToast(R.string.str_instagram_is_not_installed)
            return true
        }

        return false
    }

    /**
     * Uses ShareHelper.isSupported instead of a package check, and shows a toast and returns true
     * when it is unsupported.
     */
    fun notifyTiktokMissing(): Boolean {
        if (!ShareHelper.isSupported()) {
            ToastUtil.showToast(R.string.str_tiktok_is_not_installed)
            return true
        }

        return false
    }

    fun notifyMessengerMissing(): Boolean {
        if (!ActivityUtils.isPackageInstalled(
                "com.facebook.orca",
                16384
            )
        ) {
            ToastUtil.showToast(R.string.str_messenger_is_not_installed)
            return true
        }

        return false
    }

    fun notifyWhatsappMissing(): Boolean {
        if (!ActivityUtils.isPackageInstalled(
                "com.whatsapp",
                16384
            )
        ) {
            ToastUtil.showToast(R.string.str_whatsapp_is_not_installed)
            return true
        }

        return false
    }

    fun unboxLong(l: Long?) {
    }
}

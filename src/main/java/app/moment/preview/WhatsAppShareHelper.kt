/*
 * Drives a WhatsApp share button on a video preview: it plays an SVGA hint animation on the button
 * and, on tap, reports statistics and asks the shared VideoShareViewModel to run action 8. It then
 * follows that view model's download status, showing and updating a progress dialog and handing
 * the finished file to WhatsApp. Construction checks whether WhatsApp is installed and starts
 * observing downloads, while bindShareView may be called again whenever the shown moment changes.
 * The parsed drawable is cached for reuse, and shared moment ids are remembered so their animation
 * stays stopped; release frees the ad and closes the dialog.
 */
package app.moment.preview

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import analytics.MomentReportHelper
import analytics.StatisticsReporter
import app.ad.PushShowAdManager
import app.net.VideoShareViewModel
import app.video.preview.SharePreviewGuide
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.widget.CommonProgressDialog
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.video.R
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import app.common.util.ActivityUtils
import app.util.DensityUtil2
import app.util.permission.ToastUtil
import app.stats.StatsReporter
import app.log.Logger
import java.io.File
import tv.athena.core.axis.Axis

class WhatsAppShareHelper(activity: FragmentActivity) {
    private var progressDialog: CommonProgressDialog? = null
    private var enterFrom: String? = null
    /**
     * Cached parsed animation; once set, later binds reuse it instead of parsing the asset again.
     */
    private var drawable: SVGADrawable? = null
    /**
     * Most recently bound button; bindShareView resets its width when the moment changes, and
     * stopShareAnimation acts on it.
     */
    private var shareView: SVGAImageView? = null
    private val svgaFileName = "video_whatsapp_share.svga"
    /**
     * Read once at construction, so installing WhatsApp while this helper lives still leaves taps
     * showing the not-installed toast.
     */
    private var whatsappInstalled = true
    /**
     * Ids of moments shared through this helper; toggleAnimation keeps their animation stopped,
     * and the set only grows.
     */
    private val sharedMomentIds = hashSetOf<Long>()
    private var activity: FragmentActivity? = activity
    /**
     * Scoped to the activity, so other code using the same activity sees the same moment,
     * actionType and download status.
     */
    private val viewModel: VideoShareViewModel = ViewModelProviders.of(activity).get(VideoShareViewModel::class.java)
    private val svgaParser = SVGAParser(activity)

    init {
        checkWhatsappInstalled()
        observeDownloadState()
    }

    private fun checkWhatsappInstalled() {
        whatsappInstalled = ActivityUtils.isPackageInstalled("com.whatsapp", Context.MODE_PRIVATE)
    }

    fun release() {
        PushShowAdManager.releaseAd()
        dismissProgressDialog()
    }

    private fun dismissProgressDialog() {
        if (progressDialog?.isShowing == true) {
            try {
                progressDialog?.dismiss()
            } catch (ignored: Exception) {
            }

        }
    }

    /**
     * Registers one lifecycle-bound observer; status 3 opens the dialog, 1 updates it, 0 closes it
     * and may share, 2 closes it and shows the error or a fallback message.
     */
    private fun observeDownloadState() {
        PushShowAdManager.reloadAd(activity!!)
        viewModel.downloadStatus.observe(activity!!, Observer {
            if (it == null) {
                return@Observer
            }
            when (it.status) {
                // download finished
                0 -> {
                    dismissProgressDialog()

                    val videoPath = it.stringValue
                    // Only a download started by the share tap (actionType 8) goes to WhatsApp;
                    // cancelling resets actionType to 0, so a late completion is not shared.
                    if (videoPath != null && viewModel.actionType == 8) {
                        val videoFile = File(videoPath)
                        if (videoFile.exists()) {
                            viewModel.shareToWhatsapp2(activity!!, videoPath, enterFrom)
                        }
                    }
                }
                // download failed
                2 -> {
                    dismissProgressDialog()
                    ToastUtil.showToast(it?.error?.message
                            ?: this.activity!!.getString(R.string.str_video_download_fail_please_retry))
                }
                // download started
                3 -> {
                    showProgressDialog()
                }
                // download progress
                1 -> {
                    // floatValue is a fraction, e.g. 0.374 becomes 37 because toInt truncates.
                    setProgressValue((it.floatValue * 100).toInt())
                }
            }
        })
    }

    private fun setProgressValue(progress: Int) {
        // Progress is dropped while the dialog is hidden or the activity is destroyed.
        if (progressDialog?.isShowing == true && !activity!!.isDestroyed) {
            progressDialog?.setProgress(progress)
        }
    }

    /**
     * Builds one parameter map and sends it as "VideoShare", and again under a second name for
     * local videos or non-null moments. For example, isLocal false with a null moment gives no v1,
     * v3 from getStatisticFromStr(null) and no second event.
     */
    fun reportShareEvent(channel: String, isLocal: Boolean, moment: MomentWrap?, enterFrom: String) {
        val params = HashMap<String, String>()
        if (!isLocal && moment != null) {
            params["v1"] = moment.lMomId.toString()
        }
        val enterFromString = mapEnterFrom(enterFrom)
        if (enterFromString != null) {
            params["v2"] = enterFromString
            if (enterFrom == "enter_from_category") {
                // A different view model from the field; only the category source adds its uid as
                // v4.
                val viewModel = ViewModelProviders.of(activity!!).get(VideoPreviewViewModel2::class.java)
                params["v4"] = viewModel.uid.toString()
            }
        }
        val momentTag = if (isLocal) "local" else MomentReportHelper.getStatisticFromStr(moment)
        params["v3"] = momentTag
        params["v6"] = channel
        StatisticsReporter.getInstance().onEvent("VideoShare", "", params)

        val anotherEntry = when {
            isLocal -> {
                "VideoLookStatusShare"
            }
            moment != null -> {
                "ServerVideoPlayShare"
            }
            else -> {
                ""
            }
        }
        if (!TextUtils.isEmpty(anotherEntry)) {
            StatisticsReporter.getInstance().onEvent(anotherEntry, "", params)
        }
    }

    /**
     * A null id on either side counts as a change unless both are null; the width reset applies to
     * the previously bound button before shareView is replaced.
     */
    fun bindShareView(shareIv: SVGAImageView?, moment: MomentWrap?, enterFrom: String) {
        //切换时将旧的动画停止，参数重置
        if (moment?.lMomId != viewModel.moment?.lMomId) {
            shareIv?.stopAnimation()
            shareView?.clearAnimation()
            var layoutParams = shareView?.layoutParams
            layoutParams?.width = DensityUtil2.dp2px(44f)
            shareView?.layoutParams = layoutParams
            shareIv?.setImageResource(R.drawable.video_flow_abtest_whatsapp)
        }
        this.shareView = shareIv
        viewModel.moment = moment
        shareIv?.let {
            it.loops = -1
            // Captured before the asynchronous parse so the callback can put the same params back.
            val defalutWidth = it.layoutParams
            if (drawable != null) {
                it.setImageDrawable(drawable)
                toggleAnimation(it, moment)
            } else {
                // On success the drawable is cached, so only the first bind in this helper waits
                // for parsing.
                loadSvga(it, svgaFileName, object : SharePreviewGuide.DrawableConsumer {
                    override fun accept(t: SVGADrawable) {
                        drawable = t
                        it.setImageDrawable(t)
                        toggleAnimation(shareIv, moment)
                        // restore the layout params captured before loading
                        it.layoutParams = defalutWidth
                    }
                })
            }
        }

        shareIv?.setOnClickListener {
            // Without WhatsApp the tap shows a toast and an ad but reports nothing and starts no
            // download.
            if (!whatsappInstalled) {
                ToastUtil.showToast(activity!!.getString(R.string.str_whatsapp_is_not_installed))
                PushShowAdManager.showAd(activity!!)
                return@setOnClickListener
            }
            val isLocalVideo = viewModel.isTypeLocal()

            val statisticsKey: HashMap<String, String> = HashMap()
            val service = Axis.getService(CommonService::class.java)
            // A missing moment is reported with id 0.
            statisticsKey["videoId"] = (moment?.lMomId ?: 0L).toString()
            statisticsKey["shareType"] = "whatsapp"
            // A null service or country is sent as the text "null".
            statisticsKey["country"] = service?.country.toString()
            statisticsKey["sourceFrom"] = enterFrom

            when {
                isLocalVideo -> {
                    StatsReporter.getInstance().onEvent("videoLookShare", "content", statisticsKey)
                    reportShareEvent("whatsapp", true, null, enterFrom)
                }
                else -> {
                    StatsReporter.getInstance().onEvent("VideoPreviewShare", "content", statisticsKey)
                    viewModel.reportShare(moment, "whatsapp")
                    reportShareEvent("whatsapp", false, moment, enterFrom)
                }
            }

            this.enterFrom = enterFrom
            // 8 is the value the download observer checks before passing the file to WhatsApp.
            viewModel.handleAction(8)
            if (moment != null) {
                Logger.info("whs add mSharedMomentIdSet.hashCode:" + sharedMomentIds.hashCode())
                sharedMomentIds.add(moment.lMomId)
            }
            // Stops the hint once tapped; with the id recorded, later binds of the same moment
            // keep it stopped.
            if (shareIv.isAnimating) {
                shareIv.stopAnimation()
            }
            PushShowAdManager.showAd(activity!!)
        }
    }

    /**
     * The dialog is created once and reused; each call resets message and progress to 0 and sets
     * the cancel listener again. Nothing happens once activity is null.
     */
    private fun showProgressDialog() {
        val localActivity = activity ?: return
        if (progressDialog == null) {
            progressDialog = CommonProgressDialog(localActivity)
            progressDialog?.setCanceledOnTouchOutside(false)
        }
        progressDialog?.setMessage(R.string.loading)
        progressDialog?.setProgress(0)
        // Cancelling clears actionType before cancelling the download, so a completion that still
        // arrives is not shared.
        progressDialog?.setOnCancelListener {
            dismissProgressDialog()
            ToastUtil.showToastRes(R.string.str_app_cancel_generate)
            viewModel.actionType = 0
            viewModel.cancelDownload()
        }

        if (progressDialog?.isShowing == false) {
            progressDialog?.show()
        }
    }

    /**
     * Plays for a moment not yet shared or for a null moment, and stops for a shared one.
     */
    private fun toggleAnimation(shareIv: SVGAImageView?, moment: MomentWrap?) {
        Logger.info("whs startAnimation 11 shareIv.hashCode:" + shareIv.hashCode())
        moment?.let {
            if (!sharedMomentIds.contains(it.lMomId)) {
                Logger.info("whs startAnimation 22 shareIv.hashCode:" + shareIv.hashCode())
                shareIv?.startAnimation()
            } else {
                shareIv?.stopAnimation()
            }
        } ?: run {
            Logger.info("whs startAnimation 22 shareIv.hashCode:" + shareIv.hashCode())
            shareIv?.startAnimation()
        }
    }

    /**
     * Does nothing for a null view or empty name; parse errors are ignored, so the button keeps
     * its static icon and no drawable is cached, letting the next bind try again.
     */
    private fun loadSvga(shareImage: SVGAImageView?, svgaFileName: String, callback: SharePreviewGuide.DrawableConsumer?) {
        if (shareImage != null && !TextUtils.isEmpty(svgaFileName)) {
            svgaParser.parse(svgaFileName, object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val drawable = SVGADrawable(videoItem)
                    shareImage ?: return
                    callback?.accept(drawable)
                }

                override fun onError() {}
            })
        }
    }

    /**
     * Maps the entry source to a report category; unknown sources return null, so reportShareEvent
     * leaves out v2 and v4.
     */
    private fun mapEnterFrom(enterFrom: String): String? {
        return when (enterFrom) {
            "enter_from_me",
            "enter_from_favor",
            "enter_from_message" -> "user"

            "enter_from_popular" -> "video"

            "enter_from_category" -> "mixed"

            "enter_from_status" -> "status"

            "enter_from_push" -> "push"

            else -> {
                null
            }
        }
    }

    /**
     * Stops only the most recently bound button.
     */
    fun stopShareAnimation() {
        shareView?.stopAnimation()
    }
}

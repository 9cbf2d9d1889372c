/*
 * Shows one moment's video as a page of a preview pager, with author, like, comment, share,
 * download and make-same controls. onCreate reads the moment and entry source from the arguments,
 * onFirstStart binds them to the views, and initView sizes the player from the video's dimensions.
 * onVisible attaches the activity's single player, installs the playback listener and selects the
 * url; onInvisible reports watch time and pauses. Results of per-moment actions come back through
 * the LiveData observers registered in initListener, while an activity-scoped view model supplies
 * pager-wide source, uid and share-guide state. Likes are applied optimistically and rolled back
 * when the request fails.
 */
package com.ai.fly.video.preview

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.ad.GpAdIdConfig
import com.ad.admob.InterstitialAdHelper
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.wup.VF.MomentWrap
import app.livedata.Result as LoadStatus
import com.ai.fly.login.LoginService
import app.progress.ProgressHolder as IProgressDialog
import com.ai.fly.material.edit.MaterialEditService
import analytics.StatisticsReporter
import com.ai.fly.stat.report.VideoStatisticHelper
import com.ai.fly.user.UserService
import app.filecache.NavBarHelper
import app.filecache.CountFormatter
import app.video.BaseVideoFragment
import app.video.VideoService2
import com.ai.fly.video.R
import app.video.comment.CommentSheetFragment
import app.video.feed.ResultState
import com.ai.fly.video.share.VideoShareBottomDialogFragment
import app.video.channel.VideoSelector
import app.moment.preview.VideoPreviewViewModel as VideoPreviewItemViewModel
import app.moment.preview.VideoPreviewViewModel2
import app.moment.preview.WhatsAppShareHelper
import app.video.preview.SharePreviewGuide
import com.ai.fly.video.widget.LikeGestureMonitorLayout
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.storage.downloader.RequestException
import com.dralavo.velrenix.TemplateService
import com.dralavo.velrenix.bean.ComponentResLoadStatus
import com.dralavo.velrenix.download.ComponentDownloadService
import app.core.naming.ClickUtils
import com.lib.common.util.DisplayUtil
import app.util.permission.ToastUtil
import app.common.util.helper.network.LoginStatus
import app.stats.StatsReporter
import app.glide.ImageLoader2 as ImageLoader
import app.log.Logger
import app.video.cache.PlayerListenerAdapter
import app.ad.PushShowAdManager
import app.picker.ui.ResourcePickerFactory
import f.s.layout.ScreenUtils
import app.util.permission.ToastUtil as TipsToast
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bimodule.resourceselector.resource.filter.FileTypeDisplayFilter as FileTypeSelectableFilter
import com.yy.mobile.util.ResolutionUtils
import kotlinx.android.synthetic.main.moment_preview_fragment.*
import tv.athena.core.axis.Axis

class VideoPreviewItemFragment : BaseVideoFragment(), View.OnClickListener {

    // 视频播放页面入口
    var enterSource: String = "none"
        private set

    /**
     * The moment shown by this page. It is set from the arguments in onCreate and again in
     * bindMomentData, and TransitionPlayInterceptor reads it through this getter. Most actions do
     * nothing while it is null.
     */
    var item: MomentWrap? = null
        private set

    /**
     * 上一次开始播放的时间
     */
    private var lastPlayTimestamp = 0L

    /**
     * Activity-scoped, so every page of the pager shares it. It supplies the source, uid and
     * enter-from values, the share guide and the WhatsApp helper factory.
     */
    private lateinit var videoPreviewViewModel: VideoPreviewViewModel2

    /**
     * The hosting activity when it implements VideoService2. It owns the one player that each
     * visible page attaches to its own view; while it is null, no playback is set up.
     */
    private var performerFetcher: VideoService2? = null

    /**
     * Created once and reused for later saves; dismissing it does not clear this field.
     */
    private var saveProgressDialog: Dialog? = null

    /**
     * Recreated for each component download, because dismissDownloadProgressDialog clears this
     * field after closing the dialog.
     */
    private var downloadProgressDialog: Dialog? = null

    /**
     * Only set when the WhatsApp share test is active. Every use is null-safe, so the helper is
     * simply skipped otherwise.
     */
    private var whatsAppShareHelper: WhatsAppShareHelper? = null

    private var shareGuide: SharePreviewGuide? = null

    // Counts plays of the current video; the buffer animation only shows on the first one
    private var repeatPlayCount: Int = 1

    override fun getRootLayoutId(): Int = R.layout.moment_preview_fragment

    /**
     * Scoped to this fragment, so each page keeps its own favor, download and count state. It is
     * first created in onCreate.
     */
    val itemViewModel: VideoPreviewItemViewModel by lazy {
        ViewModelProviders.of(this).get(
            VideoPreviewItemViewModel::class.java
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing source keeps the default "none", for which getSourceTag returns null, so no v2
        // field is reported.
        enterSource = arguments?.getString("key_enter_source") ?: enterSource
        // The non-null cast requires the fragment to be built by newInstance; without the moment
        // argument it throws here.
        item = arguments?.getSerializable("key_moment_wrap") as MomentWrap
        // The view model needs the moment before any favor, download or report call uses it.
        itemViewModel.moment = item
        videoPreviewViewModel =
            ViewModelProviders.of(requireActivity()).get(VideoPreviewViewModel2::class.java)
        // The guide comes from the activity-scoped model, so all pages share one instance and its
        // state.
        shareGuide = videoPreviewViewModel.getPagerHelper()
    }

    override fun onFirstStart(savedInstanceState: Bundle?) {
        // Binding happens only on the first start; after that, the counts change through the view
        // model observers.
        bindMomentData(item)
    }

    override fun initView(savedInstanceState: Bundle?) {
        if (activity is VideoService2) {
            performerFetcher = activity as VideoService2
        }

        // A zero width or height falls back to the screen size, so the ratio in
        // getPlayerLayoutParams never divides by zero. For example, iWidth 0 on a 1080-pixel-wide
        // screen gives 1080.
        val screenWidth = item?.tVideo?.iWidth?.takeIf { it != 0 } ?: DisplayUtil.getScreenWidth()
        val screenHeight = item?.tVideo?.iHeight?.takeIf { it != 0 } ?: DisplayUtil.getScreenHeight()
        // Stored so that onVisible and createCoverView reuse the same size.
        playerLayoutParams = getPlayerLayoutParams(screenWidth, screenHeight)
        setupWhatsAppShare()
    }

    /**
     * 设置 WhatsApp 分享
     */
    private fun setupWhatsAppShare() {
        val curAbInfo = Axis.getService(ABTestService::class.java)?.curAbInfo
        // The WhatsApp button replaces the plain share count only when videoFlowTest is 1. A
        // missing service or any other value keeps the share count visible and creates no helper.
        if (curAbInfo == null || curAbInfo.videoFlowTest != 1) {
            whatsAppShareIv.visibility = View.GONE
            whatsAppNumberTv.visibility = View.GONE
            shareNumberTv.visibility = View.VISIBLE
            return
        }
        // Without an activity, the method returns before changing any view, so the layout's
        // default visibility stays.
        val activity = activity ?: return
        whatsAppShareIv.visibility = View.VISIBLE
        whatsAppNumberTv.visibility = View.VISIBLE
        shareNumberTv.visibility = View.GONE
        whatsAppShareHelper = videoPreviewViewModel.createWhatsAppShareHelper(activity)
    }

    override fun onVisible() {
        // The steps in this block need the shared player. Without one, setupPlaybackUrl also does
        // nothing, and only the WhatsApp share view is bound.
        performerFetcher?.getPlayerSource()?.let { player ->
            lastPlayTimestamp = SystemClock.elapsedRealtime()
            // The start time recorded just above is what onInvisible subtracts to get the watch
            // time.
            reportPlayClick()
            // Reapplies the size that initView computed.
            vodPlayerView.layoutParams = playerLayoutParams
            // A width under half the screen is recomputed from the moment's raw size, with 720 and
            // 1080 replacing zero or negative dimensions.
            if (vodPlayerView.layoutParams.width < DisplayUtil.getScreenWidth() / 2) {
                val screenWidth = item?.tVideo?.iWidth ?: DisplayUtil.getScreenWidth()
                val screenHeight = item?.tVideo?.iHeight ?: DisplayUtil.getScreenHeight()
                vodPlayerView.layoutParams =
                        getPlayerLayoutParams(
                            if (screenWidth > 0) screenWidth else 720,
                            if (screenHeight > 0) screenHeight else 1080
                        )
            }
            // The shared player renders into this page's texture container, filling it and
            // centred.
            player.attachView(
                vodPlayerView.textureParent,
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                })
            // This listener receives the player events for this moment. The buffer animation is
            // tied to repeatPlayCount, so it shows only during the first play; a rebuffer on a
            // later loop shows nothing.
            performerFetcher?.reportEvents(item, vodPlayerView, object : PlayerListenerAdapter() {
                override fun onBufferEnd() {
                    endBufferAnim()
                }

                override fun onBufferStart() {
                    if (repeatPlayCount == 1) {
                        startBufferAnim()
                    }
                }

                override fun onCacheProgressUpdate(percent: Int, newCachePercent: Int) {
                    super.onCacheProgressUpdate(percent, newCachePercent)
                }

                override fun onProgressUpdate(current: Int, duration: Int) {
                    item?.apply {
                        val isNewListIdEnable =
                            Axis.getService(ABTestService::class.java)?.curAbInfo?.videoFlowTest == 0
                        // On each progress tick, the shared guide gets the share button, the
                        // moment id and the duration. isNewListIdEnable is true only when
                        // videoFlowTest is 0, which differs from the check in setupWhatsAppShare.
                        shareGuide?.onItemVisible(
                            videoShareIv,
                            lMomId,
                            duration,
                            isNewListIdEnable
                        )
                    }
                    super.onProgressUpdate(current, duration)
                }

                override fun onRepeatlyPlayVideo(progress: Long, duration: Long, id: Long) {
                    super.onRepeatlyPlayVideo(progress, duration, id)
                    // Each loop adds one, so after the first repeat onBufferStart no longer starts
                    // the animation. This class never resets the count.
                    repeatPlayCount += 1
                }
            })
            // Lets the player view drive the shared player directly.
            vodPlayerView.viewAction = player
        }
        // Runs after the player has been attached to this page's view.
        setupPlaybackUrl()

        Logger.info("whs startAnimation 00 shareIv.hashCode:${whatsAppShareIv.hashCode()}")
        // Binding is repeated on every onVisible; onInvisible stops the share animation again.
        whatsAppShareHelper?.bindShareView(whatsAppShareIv, item, enterSource)
    }

    override fun onInvisible() {
        val nowTimestamp = SystemClock.elapsedRealtime()
        // Counts whole seconds since the last start, truncated: 12,900 ms gives 12. The timestamp
        // then moves to now, so the next measurement starts here.
        val cost = ((nowTimestamp - lastPlayTimestamp) / 1000).toInt()
        lastPlayTimestamp = nowTimestamp
        reportPlayDuration(cost)
        endBufferAnim()
        // Pauses the shared player rather than releasing it.
        performerFetcher?.getPlayerSource()?.pause()
        whatsAppShareHelper?.stopShareAnimation()
    }

    override fun initListener() {
        videoShareIv.setOnClickListener(this)
        commentIv.setOnClickListener(this)
        userAvatarCiv.setOnClickListener(this)
        downloadIv.setOnClickListener(this)
        favorIv.setOnClickListener(this)
        commentIv.setOnClickListener(this)
        addCommentRl.setOnClickListener(this)
        videoShareIv.setOnClickListener(this)
        videoMakeRL.setOnClickListener(this)
        // A double tap only likes: toggleFavor(true) never unlikes a liked moment and just replays
        // the heart. Single tap and long press do nothing here.
        vodPlayerView
            .setLickClickListener(object : LikeGestureMonitorLayout.LikeClickListener {
                override fun onSingleClick() {}

                override fun onLongPress(): Boolean = false

                override fun onDoubleClick() {
                    // Logged-out users are sent to login with the source "videoPreview" instead.
                    if (itemViewModel.isLoggedIn()) {
                        toggleFavor(true)
                    } else {
                        Axis.getService(LoginService::class.java)?.gotoLogin(
                            activity,
                            "videoPreview"
                        )
                    }
                }
            })

        itemViewModel.favorState.observe(this, object : Observer<ResultState> {
            override fun onChanged(t: ResultState) {
                val afterReq = t.timestamp
                // A result belongs to this page only when its timestamp equals the moment id;
                // results for other moments are dropped.
                if (item == null || afterReq != item?.lMomId) {
                    return
                }
                item?.apply {
                    when (t.code) {
                        // Code 0 with enabled reports a like success. A successful unlike needs no
                        // action, because toggleFavor already applied it.
                        0 -> {
                            if (t.enabled) {
                                reportLikeSuccess()
                            }
                        }

                        // Code 1 undoes the optimistic change from toggleFavor. A failed like at
                        // 10 likes drops back to 9 and shows not liked; a failed unlike at 9 rises
                        // to 10 and shows liked. The count never drops below 0.
                        1 -> {
                            if (t.enabled) {
                                ToastUtil.showError(R.string.str_like_fail)
                                if (iFavorNum > 0) {
                                    iFavorNum--
                                }
                            } else {
                                ToastUtil.showError(R.string.str_dislike_fail)
                                iFavorNum++
                            }
                            setFavorCount(iFavorNum)
                            setFavorState(!t.enabled)
                        }
                    }
                }
            }
        })
        itemViewModel.downloadStatus.observe(this, object : Observer<LoadStatus?> {
            override fun onChanged(t: LoadStatus?) {
                if (t == null) {
                    return
                }
                when (t.status) {
                    // The download is finished. The dialog closes, and stringValue, when present,
                    // is passed to saveVideoToGallery with the entry source; the outcome comes
                    // back through saveSuccess.
                    0 -> {
                        dismissSaveProgressDialog()
                        t.stringValue?.apply {
                            itemViewModel.saveVideoToGallery(this, enterSource)
                        }
                    }

                    1 -> {
                        // floatValue is scaled as a fraction: 0.37 becomes 37, and 0.999 truncates
                        // to 99.
                        val progress = (100 * t.floatValue).toInt()
                        onUpdateSaveProgressDialog(progress)
                    }

                    // Shows the error's message, or the generic retry text when there is no error
                    // or no message.
                    2 -> {
                        dismissSaveProgressDialog()
                        val errMsg = t.error?.message
                            ?: getString(R.string.str_video_download_fail_please_retry)
                        ToastUtil.showErrorText(errMsg)
                    }

                    // Shows the save dialog, or reuses it, before any progress arrives.
                    3 -> showSaveProgress()
                }
            }
        })
        // Null results are ignored by the shared observer.
        itemViewModel.saveSuccess.observe(this, SaveResultObserver.instance)
        // Both share labels are updated, so whichever one setupWhatsAppShare left visible shows
        // the new count.
        itemViewModel.shareCount.observe(this, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                t?.apply {
                    shareNumberTv.text = CountFormatter.formatCount(this)

                    whatsAppNumberTv.text = CountFormatter.formatCount(this)
                }
            }
        })
        itemViewModel.downloadCount.observe(this, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                t?.apply {
                    downloadNumberTv.text = CountFormatter.formatCount(this)
                }
            }
        })
        itemViewModel.commentCount.observe(this, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                t?.apply {
                    commentNumberTv.text = CountFormatter.formatCount(this)
                }
            }
        })
        itemViewModel.makeSameStatus.observe(this, object : Observer<LoadStatus> {
            override fun onChanged(t: LoadStatus) {
                // Only statuses 0 and 2 continue, and both take the same path: a MaterialItem in
                // extra opens the editor, otherwise stringValue is shown as a toast. Any other
                // status just hides the loading view.
                when (t.status) {
                    0, 2 -> {}

                    else -> {
                        hideLoadingView()
                        return
                    }
                }
                hideLoadingView()
                if (t.extra is MaterialItem) {
                    Axis.getService(MaterialEditService::class.java)?.start(context, t.extra as MaterialItem)
                } else {
                    TipsToast.show(t.stringValue)
                }
            }
        })
        itemViewModel.componentLoadStatus.observe(this, object : Observer<ComponentResLoadStatus> {
            override fun onChanged(t: ComponentResLoadStatus?) {
                t?.apply {
                    when (status) {
                        // The template is loaded. An invalid background video stops here with a
                        // toast, and neither the picker nor the template flow opens.
                        0 -> {
                            dismissDownloadProgressDialog()
                            val data = itemViewModel.getLoadedData()?.first
                            val invalidBg =
                                itemViewModel.isInvalidBgVideo(data?.bgVideoInfo)
                            if (invalidBg) {
                                ToastUtil.showError(R.string.tmp_bg_video_invalid)
                                return
                            }
                            // Success is reported only when the download took at least one whole
                            // second; faster loads give 0 and send no event.
                            item?.sMaterialId?.apply {
                                val costSec =
                                    (SystemClock.elapsedRealtime() - downloadStartTime) / 1000
                                if (costSec > 0) {
                                    StatsReporter.getInstance().onEvent(
                                        "ComponentMakeDownloadSuccess", "content", hashMapOf(
                                            "videoId" to (item?.lMomId ?: 0L).toString(),
                                            "country" to (Axis.getService(CommonService::class.java)?.country).toString(),
                                            "sourceFrom" to enterSource,
                                            "makeId" to this,
                                            "consumeTime" to costSec.toString()
                                        )
                                    )
                                }
                            }
                            val params = itemViewModel.getLoadedData()?.second
                            val pickerTypeList: MutableList<Int> = mutableListOf()
                            // Each make config adds at most one picker slot. effId 0, or an effId
                            // missing from effectItems, adds an image slot (1). An effect whose
                            // first input is an image type adds 1, and one whose input is a video
                            // adds 2. Other input types, empty inputs and negative effIds add
                            // nothing. For example, effIds [0, 3 with a video input, 7 missing]
                            // give [1, 2, 1].
                            data?.makeInfo?.config?.forEach { config ->
                                when {
                                    config.effId == 0 -> {
                                        pickerTypeList.add(1)
                                    }

                                    config.effId > 0 -> {
                                        val effectItem = data.effectItems?.get(config.effId)
                                        if (effectItem == null) {
                                            pickerTypeList.add(1)
                                            // Skips only this config; the loop goes on.
                                            return@forEach
                                        }
                                        if (!effectItem.inputList.isNullOrEmpty()) {
                                            val inputBean = effectItem.inputList?.get(0)
                                            when (inputBean?.type) {
                                                "image", "headsegmentimage", "segmentimage" -> {
                                                    pickerTypeList.add(1)
                                                }

                                                "video" -> {
                                                    pickerTypeList.add(2)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // 有类型的，跳转到资源选择器
                            if (pickerTypeList.size > 0) {
                                // The background duration in seconds, or 30 when unknown, is
                                // passed as the last picker argument in milliseconds: 15 becomes
                                // 15000.
                                val duration = data?.bgVideoInfo?.duration ?: 30
                                // Request code 880 is the one onActivityResult checks. The
                                // selection limit equals the slot count, so three slots allow
                                // three files.
                                launchMediaPicker(
                                    this@VideoPreviewItemFragment,
                                    880,
                                    arrayOf("jpg", "png", "mp4"),
                                    pickerTypeList.toIntArray(),
                                    true,
                                    4,
                                    1,
                                    pickerTypeList.size,
                                    true,
                                    1000,
                                    duration * 1000
                                )
                            } else {
                                // 跳转到模板转视频页
                                activity?.let {
                                    // With no slots, the template opens directly with an empty
                                    // input list, which needs both parts of getLoadedData.
                                    if (data != null && params != null) {
                                        Axis.getService(TemplateService::class.java)?.apply {
                                            launchVelreNixWithSame(
                                                it,
                                                data,
                                                params,
                                                mutableListOf()
                                            )
                                        }
                                    }
                                }
                            }
                        }

                        1 -> {
                            // progress is a fraction, so 0.42 shows as 42; updateDownloadProgress
                            // never lowers the value shown.
                            updateDownloadProgress((100 * progress).toInt())
                        }

                        2 -> {
                            dismissDownloadProgressDialog()
                            //下载失败上报
                            item?.sMaterialId?.apply {
                                // Failure is reported even when the download took under a second,
                                // unlike success.
                                val costSec =
                                    (SystemClock.elapsedRealtime() - downloadStartTime) / 1000
                                StatsReporter.getInstance().onEvent(
                                    "ComponentMakeDownloadFail", "content", hashMapOf(
                                        "videoId" to (item?.lMomId ?: 0L).toString(),
                                        "country" to (Axis.getService(CommonService::class.java)?.country).toString(),
                                        "sourceFrom" to enterSource,
                                        "makeId" to this,
                                        "consumeTime" to costSec.toString()
                                    )
                                )
                            }
                            (error as? RequestException)?.apply {
                                // Code -10005 adds a network toast before the general failure
                                // toast, so two toasts show.
                                if (code == -10005) {
                                    ToastUtil.showError(R.string.str_null_network)
                                }
                            }
                            ToastUtil.showError(R.string.str_app_download_fail)
                        }

                        3 -> {
                            // The dialog opens at 0 and is raised to 5, and the start time for the
                            // duration reports is recorded.
                            showProgressDialog()
                            updateDownloadProgress(5)
                            downloadStartTime = SystemClock.elapsedRealtime()
                        }

                        4 -> {
                            dismissDownloadProgressDialog()
                            //取消下载上报
                            item?.sMaterialId?.apply {
                                val costSec =
                                    (SystemClock.elapsedRealtime() - downloadStartTime) / 1000
                                StatsReporter.getInstance().onEvent(
                                    "ComponentMakeDownloadCancel", "content", hashMapOf(
                                        "videoId" to (item?.lMomId ?: 0L).toString(),
                                        "country" to (Axis.getService(CommonService::class.java)?.country).toString(),
                                        "sourceFrom" to enterSource,
                                        "makeId" to this,
                                        "consumeTime" to costSec.toString()
                                    )
                                )
                            }
                            ToastUtil.showInfo(R.string.str_app_cancel_down_material)
                        }
                    }
                }
            }

            // Lives on the observer object, so all statuses share it for their duration reports.
            var downloadStartTime = 0L
        })
    }

    /**
     * 显示下载进度框
     */
    fun showProgressDialog() {
        activity?.let {
            // One dialog per download, created with the preview download ad id, and not closable
            // by an outside touch.
            if (downloadProgressDialog == null) {
                downloadProgressDialog = Axis.getService(MaterialEditService::class.java)
                    ?.createDownloadProgressDialog(
                        it,
                        GpAdIdConfig.getAdmobIds()?.videoPreviewDownloadAdId
                    )?.apply {
                        setCanceledOnTouchOutside(false)
                    }
            }
            (downloadProgressDialog as? IProgressDialog)?.apply {
                // Only dialogs that implement the progress holder get a progress value; others are
                // just shown.
                setProgress(0)
            }
            // Backing out closes the dialog and cancels the component load in the view model.
            downloadProgressDialog?.setOnCancelListener {
                dismissDownloadProgressDialog()
                itemViewModel.cancelComponentLoad()
            }
            downloadProgressDialog?.show()
        }
    }

    /**
     * 显示保存进度条
     */
    fun showSaveProgress() {
        if (activity == null) return
        // Built on the first save and kept afterwards.
        if (saveProgressDialog == null) {
            saveProgressDialog = Axis.getService(MaterialEditService::class.java)
                ?.createDownloadProgressDialog(
                    activity,
                    GpAdIdConfig.getAdmobIds()?.videoPreviewDownloadAdId
                )?.apply {
                    setCanceledOnTouchOutside(false)
                }
        }
        (saveProgressDialog as? IProgressDialog)?.apply {
            setProgress(0)
        }
        // Cancelling stops the video download and shows a cancel toast.
        saveProgressDialog?.setOnCancelListener {
            dismissSaveProgressDialog()
            ToastUtil.showInfo(R.string.str_app_cancel_generate)
            itemViewModel.cancelVideoDownload()
        }
        // Avoids calling show again when the start status repeats while the dialog is visible.
        if (saveProgressDialog?.isShowing == false) {
            saveProgressDialog?.show()
        }
    }

    /**
     * Dismiss errors are swallowed, and the dialog stays cached for the next save.
     */
    fun dismissSaveProgressDialog() {
        if (saveProgressDialog?.isShowing == true) {
            try {
                saveProgressDialog?.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    private fun startComponentDownload(makeId: String) {
        // Both branches set the component save root to the .materialComponent cache dir before
        // loading. Without the storage permission, the same steps run in the grant callback of
        // request 111, and a denial runs the no-op.
        if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Axis.getService(ComponentDownloadService::class.java)
                ?.defaultSaveRootPath = AppCacheFileUtil.getCacheDir(".materialComponent")?.absolutePath
            itemViewModel.loadTemplateByMakeSameId(makeId)
        } else {
            requestPermission(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                111,
                Runnable {
                    Axis.getService(ComponentDownloadService::class.java)
                        ?.defaultSaveRootPath = AppCacheFileUtil.getCacheDir(".materialComponent")?.absolutePath
                    itemViewModel.loadTemplateByMakeSameId(makeId)
                },
                NoOpRunnable.instance
            )
        }
    }

    private fun updateDownloadProgress(progress: Int) {
        if (downloadProgressDialog?.isShowing == true && activity != null && isAdded) {
            (downloadProgressDialog as? IProgressDialog)?.apply {
                // Keeps the larger of the shown and new values, so late updates never move the bar
                // back: shown 40 with new 30 stays 40.
                setProgress(getProgress().coerceAtLeast(progress))
            }
        }
    }

    private fun dismissDownloadProgressDialog() {
        // The field is cleared only when the dialog was showing; a dialog that was never shown
        // stays cached.
        if (downloadProgressDialog?.isShowing == true) {
            try {
                downloadProgressDialog?.dismiss()
            } catch (e: Exception) {
            }
            downloadProgressDialog = null
        }
    }

    fun onUpdateSaveProgressDialog(progress: Int) {
        // Sets the value exactly as given, so this bar can move back as well as forward.
        if (saveProgressDialog?.isShowing == true && activity != null && isAdded) {
            (saveProgressDialog as IProgressDialog).setProgress(progress)
        }
    }

    override fun onClick(v: View?) {
        // Rapid repeated clicks on the same view are dropped before any action runs.
        if (v != null && ClickUtils.isFastClick(v)) {
            return
        }
        when (v?.id) {
            R.id.commentIv, R.id.addCommentRl -> openCommentSheet()

            R.id.userAvatarCiv -> {
                item?.apply {
                    val sourceFrom = videoPreviewViewModel.getFromSource()
                    val sourceUid = videoPreviewViewModel.getUid()
                    // These sources open the pager from a user's own lists. Tapping that same
                    // user's avatar then finishes the activity with a slide-out instead of
                    // stacking another homepage.
                    val isFromUserHomepage = sourceFrom == "source_from_me"
                            || sourceFrom == "source_from_favor"
                            || sourceFrom == "source_from_customized_effect"
                    if (isFromUserHomepage) {
                        // The same user is matched by uid or by guid.
                        if (lUid == sourceUid || videoPreviewViewModel.isSameGuid(sGuid)) {
                            activity?.finish()
                            activity?.overridePendingTransition(
                                R.anim.activity_anim_null,
                                R.anim.slide_exit_from_left
                            )
                            return
                        }
                    }
                    Axis.getService(UserService::class.java)
                        ?.gotoUserHomepage(activity, lUid)
                }
            }

            R.id.videoShareIv -> {
                activity?.let {
                    // An interstitial is shown before the share sheet opens; the guide learns of
                    // the click afterwards.
                    requireActivity().let { activity -> InterstitialAdHelper.show(activity) }
                    VideoShareBottomDialogFragment.showShareDialog(
                        it.supportFragmentManager,
                        enterSource,
                        item
                    )
                    shareGuide?.onShareClick()
                }
            }

            R.id.downloadIv -> {
                // Downloads only when there is a moment, but the click is reported either way, and
                // reporting also shows an interstitial.
                item?.apply {
                    itemViewModel.downloadVideo()
                }
                reportSaveClick()
            }

            R.id.videoMakeRL -> {
                PushShowAdManager.releaseAd()
                // Type 4 reports, then downloads the component; type 0 reports, then opens the
                // material editor; type 5 loads the material through the view model. Any other
                // type only releases the ad.
                when {
                    item?.iType == 4 -> { // 组件视频
                        item?.sMaterialId?.apply {
                            StatsReporter.getInstance().onEvent(
                                "ComponentMakeSame", "content", hashMapOf(
                                    "videoId" to (item?.lMomId ?: 0L).toString(),
                                    "country" to (Axis.getService(CommonService::class.java)?.country).toString(),
                                    "sourceFrom" to enterSource,
                                    "makeId" to this
                                )
                            )
                            startComponentDownload(this)
                        }
                    }

                    item?.iType == 0 -> { // 模板视频
                        item?.sMaterialId?.apply {
                            StatsReporter.getInstance().onEvent(
                                "VideoPlayMakeSame", "content", hashMapOf(
                                    "videoId" to (item?.lMomId ?: 0L).toString(),
                                    "country" to (Axis.getService(CommonService::class.java)?.country).toString(),
                                    "sourceFrom" to enterSource,
                                    "materialId" to this
                                )
                            )
                            Axis.getService(MaterialEditService::class.java)
                                ?.start(activity, this)
                        }
                    }

                    item?.iType == 5 -> { // TemplateMaker流程
                        item?.sMaterialId?.apply {
                            itemViewModel.loadMaterialBySkyMediaId(this)
                        }
                    }
                }
            }

            R.id.favorIv -> {
                if (!itemViewModel.isLoggedIn()) {
                    Axis.getService(LoginService::class.java)
                        ?.gotoLogin(activity, "videoPreview")
                    return
                }
                // A tap toggles in both directions, unlike the double tap.
                toggleFavor(false)
            }

            else -> {}
        }
    }

    /**
     * Computed in initView and reapplied in onVisible; createCoverView also uses it, so the cover
     * matches the video size.
     */
    private var playerLayoutParams: RelativeLayout.LayoutParams? = null

    private fun getAvailableScreenHeight(): Int {
        // The full screen height, minus the navigation bar when one is present.
        var height = ScreenUtils.getScreenHeight()
        if (NavBarHelper.hasNavigationBar(requireContext())) {
            height -= ScreenUtils.getNavigationBarHeight()
        }
        return height
    }

    private fun getPlayerLayoutParams(
        screenWidth: Int,
        screenHeight: Int
    ): RelativeLayout.LayoutParams {
        // The target box is the screen width by the available height minus 42dp, with 720 and 1080
        // used when these are not positive.
        val maxScreenWidth = DisplayUtil.getScreenWidth().takeIf { it > 0 } ?: 720
        val maxScreenHeight = (getAvailableScreenHeight() - ResolutionUtils.convertDpToPixel(
            42F, activity
        ).toInt()).takeIf { it > 0 } ?: 1080
        val calculatedSize = intArrayOf(
            maxScreenWidth,
            maxScreenHeight
        )
        // The video's height over its width; 720x1280 gives about 1.78.
        val ratio = screenHeight.toFloat() / screenWidth
        when {
            // Landscape or square: fill the width and scale the height. For example, 1920x1080 in
            // a 1080-wide box gives 1080x607.
            screenWidth >= screenHeight -> {
                calculatedSize[0] = maxScreenWidth
                calculatedSize[1] = (calculatedSize[0] * ratio).toInt()
            }

            // Taller than wide, but not taller than the box. When the shape is close to the box
            // (gap under 0.4), the height is filled and the width may overflow; otherwise the
            // width is filled. In a 1080x2000 box, 720x1280 (gap 0.07) gives 1125x2000, while
            // 1080x1350 (gap 0.60) gives 1080x1350.
            ratio <= maxScreenHeight.toFloat() / maxScreenWidth -> {
                val gap = maxScreenHeight.toFloat() / maxScreenWidth - ratio
                if (gap < 0.4f) {
                    calculatedSize[0] = (maxScreenHeight.toFloat() / ratio).toInt()
                    calculatedSize[1] = maxScreenHeight
                } else {
                    calculatedSize[0] = maxScreenWidth
                    calculatedSize[1] = (calculatedSize[0] * ratio).toInt()
                }
            }

            else -> {
                // Taller than the box: the height grows past the box by half the ratio excess, and
                // the width follows the ratio. In a 1080x2000 box, 1000x2500 (ratio 2.5) gives
                // about 1059x2648.
                val targetH = (maxScreenHeight
                    * (1 + (ratio - maxScreenHeight.toFloat() / maxScreenWidth) / 2))
                calculatedSize[0] = (targetH / ratio).toInt()
                calculatedSize[1] = targetH.toInt()
            }
        }
        // Existing params are changed in place and returned, so the view and playerLayoutParams
        // share one object.
        var layoutParams: RelativeLayout.LayoutParams? =
            vodPlayerView.layoutParams as RelativeLayout.LayoutParams
        if (layoutParams == null) {
            layoutParams = RelativeLayout.LayoutParams(calculatedSize[0], calculatedSize[1])
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        } else {
            layoutParams.width = calculatedSize[0]
            layoutParams.height = calculatedSize[1]
        }
        return layoutParams
    }

    private fun createCoverView(coverUrl: String?): ImageView {
        // The cover is sized like the player, or like the screen before a size exists, and cropped
        // to fill.
        val coverView = ImageView(activity)
        val params = RelativeLayout.LayoutParams(
            playerLayoutParams?.width ?: DisplayUtil.getScreenWidth(),
            playerLayoutParams?.height ?: DisplayUtil.getScreenHeight()
        ).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        coverView.layoutParams = params
        coverView.scaleType = ImageView.ScaleType.CENTER_CROP
        // Without a url, the view stays empty.
        coverUrl?.let { ImageLoader.with(this).load(coverView, it, R.drawable.default_cover_bg_no_corner) }
        return coverView
    }

    private fun setupPlaybackUrl() {
        // Skipped while hidden, without a moment, or when both urls are empty.
        if (isHidden) return
        if (item == null) return
        val url = item?.tVideo?.sVideoUrl
        val quicUrl = item?.tVideo?.sQuicVideoUrl
        if (quicUrl.isNullOrEmpty() && url.isNullOrEmpty()) return
        performerFetcher?.getPlayerSource()?.let { player ->
            val sameUrl = when {
                // The QUIC url is preferred for the same-url check. If it matches what the player
                // already holds, the view is told it is returning to the same url.
                !quicUrl.isNullOrEmpty() -> quicUrl
                !url.isNullOrEmpty() -> url
                else -> null
            }
            if (sameUrl != null && sameUrl == player.currentUrl()) {
                vodPlayerView.onChangeToSameUrl()
            }
            // The interceptor has VideoSelector judge each url the player reports against this
            // moment's urls and transcoded variants.
            vodPlayerView.setVideoPlayerViewCallBack(
                TransitionPlayInterceptor(
                    player,
                    this@VideoPreviewItemFragment,
                    quicUrl,
                    url
                )
            )
            // Selection gets both urls plus the transcoded variants converted for preview.
            VideoSelector.selectVideo(
                player,
                url,
                quicUrl,
                VideoSelector.convertToPreviewVideos(item?.tVideo?.vTransVideo)
            )
        }
    }

    // Shows the cover image, falling back to the video url when there is no cover url
    private fun addPlayerCover(videoUrl: String?, coverUrl: String?) {
        if (isHidden) return
        if (item == null) {
            return
        }
        vodPlayerView.addCoverView(createCoverView(if (!TextUtils.isEmpty(coverUrl)) coverUrl else videoUrl))
    }

    private fun setFavorState(isLike: Boolean) {
        item?.apply {
            // 1 marks the moment as liked and 0 as not liked; elsewhere any value above 0 counts
            // as liked.
            iOperate = if (isLike) 1 else 0
        }
        favorIv.isActivated = isLike
    }

    private fun setFavorCount(favorNum: Int) {
        favorNumberTv.text = CountFormatter.formatCount(favorNum)
    }

    private fun bindMomentData(data: MomentWrap?) {
        data?.apply {
            // Replaces item, so calling this with another moment rebinds the page.
            item = data
            addPlayerCover(data.tVideo?.sVideoUrl, data.tVideo?.sCoverUrl)
            data.tUserInfo?.sIcon?.let {//头像
                ImageLoader.with(this@VideoPreviewItemFragment).loadAvatar(
                    userAvatarCiv,
                    it,
                    R.drawable.user_avatar_def
                )
            }
            downloadNumberTv.text = CountFormatter.formatCount(iDownloadNum)
            setFavorCount(iFavorNum)
            commentNumberTv.text = CountFormatter.formatCount(iCommentNum)
            shareNumberTv.text = CountFormatter.formatCount(iShareNum)
            whatsAppNumberTv.text = CountFormatter.formatCount(iShareNum)
            // A like state is shown only to logged-in users; logged-out users always see not
            // liked.
            if (itemViewModel.isLoggedIn()) {
                favorIv.isActivated = iOperate > 0
            } else {
                favorIv.isActivated = false
            }
            // Template moments (types 0, 4 and 5) swap the comment entry for the make-same row.
            if (isTemplateType()) {
                addCommentRl.visibility = View.GONE
                videoMakeRL.visibility = View.VISIBLE

                data.tMaterialInfo?.apply {
                    ImageLoader.with(activity).load(
                        materialCoverIv,
                        if (TextUtils.isEmpty(sMaterialIconUrl)) "" else sMaterialIconUrl,
                        R.drawable.video_preview_material_default_icon
                    )
                    materialName.text =
                        if (TextUtils.isEmpty(sMaterialName)) getString(R.string.video_preview_material_default) else sMaterialName
                    // The arrow gets a fixed tint on every bind.
                    arrowIv.setColorFilter(Color.parseColor("#FF6C1D"), PorterDuff.Mode.SRC_IN)
                }
                // The make icon shows for component videos (type 4) only.
                templateMakeIcon.visibility =
                    if (iType == 4) View.VISIBLE else View.GONE
            } else {
                videoMakeRL.visibility = View.GONE
                addCommentRl.visibility = View.VISIBLE
            }
        }
    }

    // 是否是模板类型 ,普通模版
    private fun isTemplateType(): Boolean {
        return item?.iType == 0 || item?.iType == 4 || item?.iType == 5
    }

    private fun reportPlayClick() {
        // Every report here uses the same keys: v1 is the moment id, v3 comes from
        // VideoStatisticHelper, v2 is the source tag when known, and v4 is the pager uid, only for
        // the category source.
        val releaseVersion = VideoStatisticHelper.getStatisticFromStr(item)
        StatisticsReporter.getInstance().onEvent(
            "VideoPlayClick", "", hashMapOf(
                "v1" to (item?.lMomId ?: 0L).toString(),
                "v3" to releaseVersion,
                "v7" to (item?.tVideo?.iDuration ?: 0).toString()
            ).also {
                getSourceTag()?.apply {
                    it["v2"] = this
                    if (enterSource == "enter_from_category") {
                        it["v4"] = videoPreviewViewModel.getUid().toString()
                    }
                }
            }
        )
    }

    private fun reportPlayDuration(cost: Int) {
        val releaseVersion = VideoStatisticHelper.getStatisticFromStr(item)
        StatisticsReporter.getInstance().onEvent(
            "VideoPlayContinuedDuration", "", hashMapOf(
                "v1" to (item?.lMomId ?: 0L).toString(),
                "v3" to releaseVersion,
                "v5" to cost.toString()
            ).also {
                getSourceTag()?.apply {
                    it["v2"] = this
                    if (enterSource == "enter_from_category") {
                        it["v4"] = videoPreviewViewModel.getUid().toString()
                    }
                }
            }
        )

        // The server play report depends on the pager's enter-from value rather than enterSource,
        // and sends the same whole-second cost.
        if (videoPreviewViewModel.getEnterFrom() == "enter_from_popular") {
            Logger.info("VideoPreviewItemFragmentreportVideoPlay")
            itemViewModel.reportVideoPlay(
                cost,
                item?.lMomId ?: 0L,
                item?.sMaterialId ?: "",
                item?.sMaterialType ?: ""
            )
        }
    }

    private fun reportLikeSuccess() {
        val releaseVersion = VideoStatisticHelper.getStatisticFromStr(item)
        StatisticsReporter.getInstance().onEvent(
            "VideoPlayLikeSuccess",
            "",
            hashMapOf(
                "v1" to (item?.lMomId ?: 0L).toString(),
                "v3" to releaseVersion
            ).also {
                getSourceTag()?.apply {
                    it["v2"] = this
                    if (enterSource == "enter_from_category") {
                        it["v4"] = videoPreviewViewModel.getUid().toString()
                    }
                }
            }
        )
    }

    private fun reportSaveClick() {
        val releaseVersion = VideoStatisticHelper.getStatisticFromStr(item)
        StatisticsReporter.getInstance().onEvent(
            "VideoPlayPreviewSaveClick",
            "",
            hashMapOf(
                "v1" to (item?.lMomId ?: 0L).toString(),
                "v3" to releaseVersion
            ).also {
                getSourceTag()?.apply {
                    it["v2"] = this
                    if (enterSource == "enter_from_category") {
                        it["v4"] = videoPreviewViewModel.getUid().toString()
                    }
                }
            }
        )
        // Saving also triggers an interstitial when there is an activity.
        activity?.also {
            InterstitialAdHelper.show(it)
        }
    }

    /**
     * Maps entry sources to report tags. Me, favor and message all give "user"; unknown sources,
     * including the default "none", give null, so v2 is left out.
     */
    private fun getSourceTag(): String? {
        return when {
            enterSource == "enter_from_status" -> {
                "status"
            }

            enterSource == "enter_from_category" -> {
                "mixed"
            }

            enterSource == "enter_from_popular" -> {
                "video"
            }

            enterSource == "enter_from_me" || enterSource == "enter_from_favor" || enterSource == "enter_from_message" -> {
                "user"
            }

            enterSource == "enter_from_push" -> {
                "push"
            }

            else -> {
                null
            }
        }
    }

    private fun toggleFavor(isDoubleClick: Boolean) {
        item?.apply {
            // A moment counts as liked when iOperate is above 0.
            val isNotFavor = iOperate <= 0
            // A double tap on a liked moment only replays the heart; it never unlikes.
            if (!isNotFavor && isDoubleClick) {
                playFavorAnimation(favorAnimationView)
                return
            }
            // LoginStatus -1 aborts before any change is made.
            if (LoginStatus.getStatus() == -1) {
                return
            }
            // The count and icon change at once, before the request; the favorState observer
            // undoes them if it fails. Unliking at 0 likes leaves 0.
            if (isNotFavor) {
                playFavorAnimation(favorAnimationView)
                iFavorNum++
            } else if (iFavorNum > 0) {
                iFavorNum--
            }
            setFavorCount(iFavorNum)
            setFavorState(isNotFavor)
            // The requested state goes to the view model; the observer's rollback treats enabled
            // as this state.
            itemViewModel.toggleFavor(isNotFavor)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results for request 880, the picker launched from the component flow, are
        // handled.
        if (resultCode == Activity.RESULT_OK && requestCode == 880) {
            val multipleResults =
                Axis.getService(IMediaPicker::class.java)?.parseImageResults(requestCode, resultCode, data)
            if (multipleResults.isNullOrEmpty()) return
            val data = itemViewModel.getLoadedData()?.first
            val params = itemViewModel.getLoadedData()?.second
            activity?.also {
                if (data != null && params != null) {
                    // Each result becomes a path and type pair. Results without a uri or path are
                    // dropped, so the list may be shorter than the slot count.
                    val dataList: MutableList<Pair<String, Int?>> = mutableListOf()
                    multipleResults?.forEach { result ->
                        if (null != result && null != result.uri && !TextUtils.isEmpty(result.uri.path)) {
                            dataList.add(Pair(result.uri.path!!, result.type))
                        }
                    }
                    // Opens the template flow with the same loaded data and params as the
                    // no-picker case.
                    Axis.getService(TemplateService::class.java)?.launchVelreNixWithSame(
                        it,
                        data,
                        params,
                        dataList
                    )
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    fun launchMediaPicker(
        fragment: Fragment?,
        requestCode: Int,
        mediaFormat: Array<String>,
        defaultInputType: IntArray,
        selectable: Boolean,
        spanCount: Int,
        checkLimit: Int,
        selectLimit: Int,
        isEnter: Boolean,
        maxSec: Int,
        maxSize: Int
    ) {
        val typeList: MutableList<Int> = mutableListOf()
        // Input type 1 stays 1; any other value becomes 2.
        for (type in defaultInputType) {
            typeList.add(
                if (type == 1) {
                    1
                } else {
                    2
                }
            )
        }
        ResourcePickerFactory.builderForFragment(
            fragment
        ).apply {
            setType(3)
            setShowCamera(false)
            setRequestCode(requestCode)
            setMultiSelect(selectable)
            setSpanCount(spanCount)
            setMaxCount(selectLimit)
            setCheckLimit(checkLimit)
            setMediaTypes(typeList.toIntArray())
            // Only files with the given extensions are shown.
            setDisplayFilter(FileTypeSelectableFilter(1, *mediaFormat))
            setShowPreview(true)
            // The last two arguments are passed through unchanged.
            setVideoDurationLimit(maxSec, maxSize)
            start()
        }
    }

    // 打开评论弹窗
    private fun openCommentSheet() {
        // Commenting requires login; logged-out users are sent to login instead.
        if (!itemViewModel.isLoggedIn()) {
            Axis.getService(LoginService::class.java)?.gotoLogin(activity, "videoPreview")
            return
        }
        // Nothing is shown on a missing, finishing or destroyed activity.
        if (activity == null || activity?.isDestroyed == true || activity?.isFinishing == true) {
            return
        }
        CommentSheetFragment.newInstance(item)
            .show(requireActivity().supportFragmentManager, "commentBottomSheetDialogFragment")
    }

    private fun playFavorAnimation(animationView: View?) {
        if (animationView == null) {
            return
        }
        animationView.also {
            it.setBackgroundResource(R.drawable.ic_favor_heart)
            it.visibility = View.VISIBLE
            // Shows the heart view, plays the favor animation, and AnimationEndHider sets the view
            // to GONE when it ends.
            val favorAnim: Animation = AnimationUtils.loadAnimation(context, R.anim.favor)
            favorAnim.setAnimationListener(AnimationEndHider(it))
            it.startAnimation(favorAnim)
        }
    }

    private fun startBufferAnim() {
        bufferLoadingView?.startAnim()
    }

    private fun endBufferAnim() {
        bufferLoadingView?.endAnim()
    }

    companion object {
        @JvmStatic
        fun newInstance(enterFrom: String, momentWrap: MomentWrap): VideoPreviewItemFragment {
            // The keys match those read in onCreate; the moment travels as a Serializable in the
            // bundle.
            val args = Bundle()
            args.putString("key_enter_source", enterFrom)
            args.putSerializable("key_moment_wrap", momentWrap)
            val fragment = VideoPreviewItemFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

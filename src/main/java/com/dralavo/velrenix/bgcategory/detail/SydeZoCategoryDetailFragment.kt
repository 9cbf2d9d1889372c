/*
 * Shows one background video on a detail page and lets the user download it as editing material,
 * share it or open it in a collection. Playback uses a player taken from the host activity: the
 * page attaches it in onVisible and pauses it in onInvisible and onPause. The make button checks
 * the storage permission and asks the view model to download. The view model's loadStatus LiveData
 * then drives a progress dialog, stats events and, on success, a single-item media picker started
 * with request code 661. The picked file comes back through onActivityResult, where it is joined
 * with the view model's selected task pair to build a TemplateSessionConfig and launch the editor.
 */
package com.dralavo.velrenix.bgcategory.detail

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.widget.CommonProgressDialog
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.base.wup.VF.VideoBase
import com.ai.fly.ixrino.PhpStatisticsService
import app.common.api.ResourceProvider
import app.video.channel.VideoSelector
import com.ai.fly.video.VideoService
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.storage.downloader.RequestException
import com.dralavo.velrenix.R
import com.dralavo.velrenix.bean.ComponentResLoadStatus
import com.dralavo.velrenix.bean.EffectConfig
import com.dralavo.velrenix.bean.IVideoData
import com.dralavo.velrenix.bean.TemplateSessionConfig
import com.dralavo.velrenix.bean.SydeZoVideo
import com.dralavo.velrenix.collection.SydeZoCollectionActivity
import com.dralavo.velrenix.download.ComponentDownloadService
import app.util.permission.ToastUtil
import app.stats.StatsReporter
import app.glide.ImageLoader2
import app.velrenix.VelreNixLauncher
import app.bgcategory.ui.BaseBgFragment
import app.video.cache.CompositePlayerListener
import app.video.cache.PlayerListenerAdapter
import app.video.cache.player.VideoPlayer
import app.picker.ui.ResourcePickerFactory
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter
import kotlinx.android.synthetic.main.fragment_tmp_bgvideo_item.*
import kotlin.jvm.JvmStatic
import tv.athena.core.axis.Axis

/**
 *
 * 模版背景视频item fragment
 */
class SydeZoCategoryDetailFragment : BaseBgFragment(), View.OnClickListener {

    /**
     * Scoped to this fragment through ViewModelProviders.of(this) and created on first access; it
     * runs the download, publishes loadStatus and holds the selected task pair read after a
     * download.
     */
    private val viewModel: SydeZoCategoryDetailViewModel by lazy {
        ViewModelProviders.of(this).get(SydeZoCategoryDetailViewModel::class.java)
    }

    /**
     * 视频数据
     */
    private var videoData: IVideoData? = null

    /**
     * 视频播放器
     */
    private var player: VideoPlayer? = null

    /**
     * 所属分类id
     */
    private var categoryId: String? = null
    /**
     * Created by showProgressDialog and reused while it is non-null; dismissProgressDialog clears
     * it only when the dialog was showing.
     */
    private var progressDialog: CommonProgressDialog? = null

    /**
     * Starts at 1 and onRepeatlyPlayVideo raises it by one on each repeat. Once it passes 1,
     * onBufferStart no longer starts the spinner, so rebuffering during looping stays silent.
     */
    private var repeatCount = 1

    /**
     * Puts the cover image over the video view only when the page is not hidden and has data, so a
     * picture shows before playback starts.
     */
    override fun onLazyInit(savedInstanceState: Bundle?) {
        val videoData = videoData
        if (!isHidden && videoData != null) {
            videoView.addCoverView(createCoverView(videoData.cover()))
        }
    }

    /**
     * A page that leaves view stops its spinner and pauses the player it shares with the host
     * activity.
     */
    override fun onInvisible() {
        endBufferLoading()
        player?.pause()
    }

    /**
     * The player comes from the activity, so each page that becomes visible re-attaches it to its
     * own texture parent and replaces its listener. After that, player events drive this page's
     * view and spinner.
     */
    override fun onVisible() {
        val videoData = videoData
        if (!isHidden && videoData != null) {
            val player = player
            if (player != null) {
                player.attachView(videoView.textureParent, videoView.layoutParams)
                // The listener wraps videoView together with the adapter below, which drives only
                // the buffer spinner and the repeat counter.
                player.setPlayerListener(CompositePlayerListener(videoView,object : PlayerListenerAdapter() {
                    override fun onBufferEnd() {
                        endBufferLoading()
                    }

                    override fun onBufferStart() {
                        if (repeatCount == 1) {
                            startBufferLoading()
                        }
                    }

                    // The repeatCount parameter shadows the field, so the field is reached through
                    // the qualified this.
                    override fun onRepeatlyPlayVideo(position: Long, duration: Long, repeatCount: Long) {
                        super.onRepeatlyPlayVideo(position, duration, repeatCount)
                        this@SydeZoCategoryDetailFragment.repeatCount++
                    }
                }))
                videoView.viewAction = player
                // Tells the view when the player already holds this page's path; a null path never
                // counts as the same URL.
                if (videoData.path() != null && videoData.path() == player.currentUrl()) {
                    videoView.onChangeToSameUrl()
                }
                // Only a non-empty path is selected and reported. The event's id and url each fall
                // back to "" when null.
                if (!TextUtils.isEmpty(videoData.path())) {
                    VideoSelector.selectVideo(
                            player, videoData.path(), "", videoData.playUrl())
                    StatsReporter.getInstance().onEvent("BgTmpDetailVideoPlay", "", HashMap<String, String>().apply {
                        this["bgVideoId"] = videoData.id()?.toString() ?: ""
                        this["url"] = videoData.path() ?: ""
                    })
                }
            }
        }
    }

    /**
     * Builds a full-size, centred, center-crop image. With a null cover nothing is loaded and the
     * ImageView stays empty.
     */
    private fun createCoverView(cover: String?): ImageView {
        val image = ImageView(activity)
        image.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        if (cover != null) {
            ImageLoader2.load(cover, image, R.drawable.default_cover_bg_no_corner)
        }
        return image
    }

    /**
     * Does nothing unless the dialog is showing. Exceptions from dismiss are swallowed, and the
     * reference is cleared so the next showProgressDialog builds a new dialog.
     */
    private fun dismissProgressDialog() {
        progressDialog?.run {
            if (isShowing) {
                try {
                    progressDialog?.dismiss()
                } catch (e: Exception) {
                }
                progressDialog = null
            }
        }
    }

    /**
     * If WRITE_EXTERNAL_STORAGE is already granted, the download starts at once. Otherwise it is
     * requested with code 112 and the download starts from the granted callback; the denied
     * callback does nothing.
     */
    private fun checkPermissionAndDownload(video: SydeZoVideo) {
        if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startDownload(video)
            return
        }
        requestPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 112, Runnable {
            startDownload(video)
        }, Runnable { })
    }

    /**
     * The download service's root path is set before downloadBg is called. If the cache dir or its
     * path is null, nothing is downloaded and the user sees no message.
     */
    private fun startDownload(video: SydeZoVideo) {
        val pathRoot = AppCacheFileUtil.getCacheDir(".materialComponent")
        pathRoot?.absolutePath?.also {// 设置下载路径
            Axis.getService(ComponentDownloadService::class.java)?.defaultSaveRootPath = it
            viewModel.downloadBg(video)// 下载背景素材
        }
    }


    private fun endBufferLoading() {
        bufferLoadingView?.endAnim()
    }

    /**
     * Progress never moves backwards: with 40 shown and 30 incoming, the bar stays at 40. Updates
     * are dropped when the dialog is hidden or the fragment is detached.
     */
    private fun updateProgress(progress: Int) {
        progressDialog?.run {
            if (this.isShowing && activity != null && isAdded) {
                progressDialog?.setProgress(Math.max(getProgress(), progress))
            }
        }
    }

    private fun startBufferLoading() {
        bufferLoadingView?.startAnim()
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_tmp_bgvideo_item
    }

    /**
     * The loadStatus branches below act as start (3), progress (1), failure (2), success (0) and
     * cancel (4).
     */
    override fun initListener() {
        makeBtn.setOnClickListener(this)
        shareIv.setOnClickListener(this)
        collectionIv.setOnClickListener(this)

        viewModel.loadStatus.observe(this, object : Observer<ComponentResLoadStatus> {
            // Belongs to this observer. It is set when status 3 arrives, and later branches
            // measure whole seconds elapsed since then.
            private var startTime = 0L
            override fun onChanged(resLoadStatus: ComponentResLoadStatus) {
                when (resLoadStatus.status) {
                    // Opens the dialog at 5 so the bar shows movement before real progress
                    // arrives.
                    3 -> {
                        showProgressDialog()
                        updateProgress(5)
                        startTime = SystemClock.elapsedRealtime()
                    }
                    // The progress is a fraction: 0.37 becomes 37. Because updateProgress keeps
                    // the maximum, the bar stays at 5 until real progress passes it.
                    1 -> updateProgress((resLoadStatus.progress * 100).toInt())
                    // A failure closes the dialog and reports the elapsed time. A toast appears
                    // only for a RequestException: code -10005 gets the no-network text, any other
                    // code gets the generic failure text, and other error types show nothing.
                    2 -> {
                        dismissProgressDialog()
                        viewModel.getSelectedTaskPair()?.first?.also { bg ->
                            val onEnd = (SystemClock.elapsedRealtime() - startTime) / 1000
                            val map = HashMap<String, String>().apply {
                                this["bgId"] = bg.id.toString()
                                this["country"] = "${Axis.getService(CommonService::class.java)?.country}"
                                this["sourceFrom"] = "SydeZoCategoryDetail"
                                // The time is counted in whole seconds by integer division, so
                                // 2900 ms is reported as "2".
                                this["consumeTime"] = onEnd.toString()
                            }
                            StatsReporter.getInstance().onEvent("BgDownloadFail", "content", map)
                        }
                        if (resLoadStatus.error is RequestException) {
                            if ((resLoadStatus.error as RequestException?)?.code == -10005) {
                                ToastUtil.show(R.string.str_null_network)
                            } else {
                                ToastUtil.show(R.string.str_app_download_fail)
                            }

                        }
                    }
                    0 -> {
                        dismissProgressDialog()

                        val selectedBg = viewModel.getSelectedTaskPair()?.first
                        selectedBg?.also { bg ->
                            val onEnd = (SystemClock.elapsedRealtime() - startTime) / 1000
                            // Success is reported only after at least one whole second, so a
                            // download finishing in under 1000 ms sends no event.
                            if (onEnd > 0) {
                                val map = HashMap<String, String>().apply {
                                    this["bgId"] = bg.id.toString()
                                    this["country"] = "${Axis.getService(CommonService::class.java)?.country}"
                                    this["sourceFrom"] = "SydeZoCategoryDetail"
                                    this["consumeTime"] = onEnd.toString()
                                }
                                StatsReporter.getInstance().onEvent("BgDownloadSuccess", "content", map)
                            }
                        }

                        // The picker accepts one jpg, png or mp4 file. Its duration range is 1000
                        // up to the background's duration times 1000: a duration of 15 gives
                        // 15000, and no selected background gives 10000.
                        val pair = arrayOf("jpg", "png", "mp4");
                        openMediaPicker(this@SydeZoCategoryDetailFragment, 661, pair, true, 1000, (selectedBg?.duration ?: 10) * 1000, getString(R.string.tmp_add_one_photo_tips))
                    }

                    // On cancel the dialog is closed, the cancel event is reported with the
                    // elapsed time and an info toast is shown.
                    4 -> {
                        dismissProgressDialog()
                        viewModel.getSelectedTaskPair()?.first?.also { bg ->
                            val onEnd = (SystemClock.elapsedRealtime() - startTime) / 1000
                            val map = HashMap<String, String>().apply {
                                this["bgId"] = bg.id.toString()
                                this["country"] = "${Axis.getService(CommonService::class.java)?.country}"
                                this["sourceFrom"] = "SydeZoCategoryDetail"
                                this["consumeTime"] = onEnd.toString()
                            }
                            StatsReporter.getInstance().onEvent("BgDownloadCancel", "content", map)
                        }
                        ToastUtil.showInfo(R.string.str_app_cancel_down_material)
                    }
                }
            }
        })
    }

    /**
     * Only an OK result for request 661 is handled. The editor launches only when a picked path,
     * an activity and both halves of the selected pair exist. The first half supplies the id and
     * the second half supplies the material path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 661 && resultCode == Activity.RESULT_OK) {
            // The picker is started with request code 661, and parseImageResult is given the same
            // code.
            val singleUri = (Axis.getService(IMediaPicker::class.java))?.parseImageResult(requestCode, resultCode, data)

            if (singleUri != null && singleUri.uri != null && singleUri.uri.path != null) {
                val pair = viewModel.getSelectedTaskPair()
                val selectedSydeZo = pair?.first
                val selectedTaskResult = viewModel.getSelectedTaskPair()?.second

                val activity = activity
                if (activity != null && selectedSydeZo != null && selectedTaskResult != null) {
                    val result = TemplateSessionConfig.Builder(selectedSydeZo.id, selectedTaskResult.path)
                    // Picker type 2 is passed on as input type 2, and every other type becomes 1.
                    val effect = EffectConfig.Builder().setInputPath(singleUri.uri.path).setInputType(if (singleUri.type == 2) 2 else 1).build()
                    result.addEffectConfig(effect)
                    VelreNixLauncher.launch(activity, result.build())
                }
            }

        }
    }

    /**
     * Each button is matched by identity against the views from the fragment layout.
     */
    override fun onClick(v: View) {
        when {
            // Only a SydeZoVideo starts a download, but the click is reported for any data.
            v == makeBtn -> {
                //启动素材下载 （并在下载完成后跳转页面）
                when (videoData) {
                    is SydeZoVideo -> checkPermissionAndDownload(videoData as SydeZoVideo)
                }
                reportMakeEffectClick()
            }
            // The share data is a MomentWrap with id 0 around a VideoBase holding this page's path
            // and cover; both are null when there is no video data.
            v == shareIv -> {
                reportShareClick()
                //分享，构造分享信息
                val vbInfo = MomentWrap()
                val videoBase = VideoBase()
                vbInfo.lMomId = 0
                videoBase.sVideoUrl = videoData?.path()

                videoBase.sCoverUrl = videoData?.cover()
                vbInfo.tVideo = videoBase
                Axis.getService(VideoService::class.java)?.showVideoShareDialogFragment(fragmentManager, "", vbInfo)
            }
            // The id is built with a string template, so missing data is reported as "null". The
            // collection screen opens only when both the activity and the data exist.
            v == collectionIv -> {
                StatsReporter.getInstance().onEvent("BgTmpDetailCollectionClick", "", HashMap<String, String>().apply {
                    this["bgVideoId"] = "${videoData?.id()}"
                })

                activity?.also { activity ->
                    videoData?.also { data ->
                        SydeZoCollectionActivity.start(activity, categoryId, data)
                    }
                }
            }
        }
    }

    /**
     * The cast means the host activity must implement ResourceProvider, or it throws. Video data
     * and category id come from the arguments written by newInstance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        player = (activity as ResourceProvider).getDataSource()
        videoData = arguments?.getSerializable(KEY_VIDEO_DATA) as IVideoData?
        categoryId = arguments?.getString(KEY_CATEGORY_ID)
    }

    /**
     * Pauses along with the fragment lifecycle, on top of the visibility-based pause in
     * onInvisible.
     */
    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    /**
     * Resumes the shared player whenever the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        player?.resume()
    }

    /**
     * An existing dialog is reused, with its message reset and progress set to 0. Touching outside
     * does not close it. Cancelling it, for example with back, dismisses it and asks the view
     * model to cancel the download.
     */
    private fun showProgressDialog() {
        val activity = activity
        if (activity != null) {
            if (progressDialog == null) {
                progressDialog = CommonProgressDialog(activity)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
            progressDialog?.setMessage(R.string.str_component_try_loading)
            progressDialog?.setProgress(0)
            progressDialog?.setOnCancelListener {
                dismissProgressDialog()
                viewModel.cancelDownload()
            }
            progressDialog?.show()
        }
    }

    /**
     * The argument keys are private, so newInstance is the way to give onCreate its video data and
     * category id.
     */
    companion object Factory {

        private const val KEY_VIDEO_DATA = "video_data"
        private const val KEY_CATEGORY_ID = "category_id"

        @JvmStatic
        fun newInstance(categoryId: String, videoData: IVideoData): SydeZoCategoryDetailFragment {
            val args = Bundle().apply {
                putSerializable(KEY_VIDEO_DATA, videoData)
                putString(KEY_CATEGORY_ID, categoryId)
            }
            return SydeZoCategoryDetailFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * Starts a single-select picker for the fragment with the given request code, tips, duration
     * range and an extension filter built from mimeTypes. The result returns to that fragment's
     * onActivityResult.
     */
    fun openMediaPicker(
            fragment: Fragment,
            requestCode: Int, mimeTypes: Array<String>,
            crop: Boolean, minTime: Int, maxTime: Int, descStr: String?
    ) {
        ResourcePickerFactory.builderForFragment(fragment)
                .setType(3)
                .setMultiSelect(false)
                .setRequestCode(requestCode)
                .setTips(descStr)
                // 视频裁剪预设时长
                .setDurationRange(minTime, maxTime)
                // 媒体类型过滤
                .setSelectableFilter(FileTypeSelectableFilter(
                        1,
                        *mimeTypes
                ))
                .start()
    }

    /**
     * 点击开始制作按钮
     */
    private fun reportMakeEffectClick() {
        // The same params go to StatsReporter and PhpStatisticsService. bgId reads "null" without
        // data, and categoryId falls back to "".
        val params = HashMap<String, String>()
        params["bgId"] = "${videoData?.id()}"
        params["categoryId"] = categoryId ?: ""
        params["from"] = "bgVideoDetail"
        StatsReporter.getInstance().onEvent("MakeTmpEffectClick", "", params)

        //通知php
        Axis.getService(PhpStatisticsService::class.java)?.onEvent("MakeTmpEffectClick", params)
    }

    /**
     * 分享
     */
    private fun reportShareClick() {
        // The share click goes to both stats services with only the bgId, which reads "null" when
        // there is no video data.
        val params = HashMap<String, String>()
        params["bgId"] = "${videoData?.id()}"
        StatsReporter.getInstance().onEvent("BgTmpDetailShareClick", "", params)

        //通知php
        Axis.getService(PhpStatisticsService::class.java)?.onEvent("BgTmpDetailShareClick", params)
    }
}

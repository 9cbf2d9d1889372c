/*
 * Shows one moment's video on a page. On first start, a cover image is laid over vodPlayerView.
 * Each time the page becomes visible, the activity's player is attached, sized from the video's
 * width and height, and pointed at the QUIC URL or else the plain URL. Becoming invisible pauses
 * that player and reports the whole seconds since it became visible. Share, save and post buttons
 * go to a share dialog and a VideoPostViewModel. An inner observer turns post states into a
 * progress dialog that climbs on a timer and on real percentages until success or failure.
 */
package com.ai.fly.video.look

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.livedata.Result
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.widget.CommonProgressDialog
import com.ai.fly.base.wup.VF.MomentWrap
import analytics.EventParams
import analytics.StatisticsReporter
import com.ai.fly.login.LoginService
import app.video.BaseVideoFragment
import app.video.VideoService2
import com.ai.fly.video.R
import app.video.channel.VideoSelector
import app.video.feed.MaterialDetail
import app.video.lookpost.VideoPostViewModel
import com.ai.fly.video.share.VideoShareBottomDialogFragment
import com.dralavo.commonutil.util.AppCacheFileUtil
import app.core.naming.ClickUtils
import app.common.util.DownloadTagUtil
import app.util.permission.ToastUtil
import app.stats.StatsReporter
import app.glide.ImageLoader2 as ImageLoader
import com.lib.video.util.VideoViewUtils
import kotlinx.android.synthetic.main.video_look_fragment.*
import tv.athena.core.axis.Axis
import java.io.File
import java.util.HashMap

class VideoLookItemFragment : BaseVideoFragment(), View.OnClickListener {

    /**
     * Set from the arguments in onCreate and again in bindMomentWrap; VideoPlayCallback reads it
     * on every URL check, so replacing it changes which transcodes count as a match.
     */
    var momentWrap: MomentWrap? = null

    private val layoutId = R.layout.video_look_fragment

    private var progressDialog: CommonProgressDialog? = null
    /**
     * Stays null unless the hosting activity is a VideoService2; while null, attaching, starting
     * and pausing playback are all skipped.
     */
    private var performerFetcher: VideoService2? = null
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(VideoPostViewModel::class.java)
    }

    // 播放时间记录
    private var lastElapsedTime = 0L
    /**
     * One instance per fragment keeps the post start time and progress across LiveData updates;
     * onDestroy stops its pending ticks.
     */
    private val postProgressObserver = PostProgressObserver()

    // 来源
    var enterFrom = "none"

    companion object {
        /**
         * Arguments are stored under the same keys that onCreate reads back, so the source and
         * moment survive fragment recreation.
         */
        @JvmStatic
        fun newInstance(enterFrom: String, momentWrap: MomentWrap) = VideoLookItemFragment().apply {
            arguments = Bundle().apply {
                putString("key_enter_source", enterFrom)
                putSerializable("key_moment_wrap", momentWrap)
            }
        }
    }

    override fun getRootLayoutId(): Int {
        return layoutId
    }

    override fun initView(savedInstanceState: Bundle?) {
        val activity = getActivity()
        if (activity is VideoService2) {
            performerFetcher = activity
        }
    }

    override fun onFirstStart(savedInstanceState: Bundle?) {
        bindMomentWrap(momentWrap)
    }

    override fun initListener() {
        videoShareIv.setOnClickListener(this)
        downloadIv.setOnClickListener(this)
        postIv.setOnClickListener(this)

        // Both observers use this fragment as lifecycle owner, so they stop receiving updates once
        // it is destroyed.
        viewModel.postResult.observe(this, SaveResultObserver.instance)
        viewModel.postState.observe(this, postProgressObserver)
    }

    override fun onClick(view: View?) {
        // Fast repeat clicks on the same view are dropped before any branch runs; a null view
        // skips the check and matches no branch.
        if (view != null && ClickUtils.isFastClick(view)) {
            return
        }
        when (view?.id) {
            R.id.videoShareIv -> {
                getActivity()?.run {
                    VideoShareBottomDialogFragment.showShareDialog(supportFragmentManager, enterFrom, momentWrap)
                }
            }

            R.id.downloadIv -> {
                momentWrap?.let { viewModel.downloadVideo(it) }
                reportSaveClick()
            }

            R.id.postIv -> {
                // When not logged in, only the login screen opens with source videoLook; the user
                // has to tap again afterwards to post.
                if (!viewModel.isLoggedIn()) {
                    Axis.getService(LoginService::class.java)?.gotoLogin(getActivity(), "videoLook")
                    return
                }
                // A video that has already been posted is not posted again; only a toast is shown.
                if (viewModel.isPostSucceeded()) {
                    ToastUtil.show(R.string.str_app_had_post_video)
                    return
                }
                val data = HashMap<String, String>()
                // With a missing service, the string template and the + "" concatenation produce
                // the text "null" instead of failing.
                data["uid"] = "${Axis.getService(LoginService::class.java)?.uid}"
                data["country"] = Axis.getService(CommonService::class.java)?.country + ""
                data["fromStr"] = "videoLook"
                StatsReporter.getInstance().report("videoLookPostClick", "content", data)
                startPostTask()
            }
        }
    }

    /**
     * Duration uses integer division into whole seconds, e.g. 3500 ms visible reports 3. The reset
     * below means a second onInvisible without onVisible reports nothing.
     */
    override fun onInvisible() {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        if (lastElapsedTime > 0L) {
            val value = (elapsedRealtime - lastElapsedTime) / 1000
            reportPlayDuration(value.toInt())
        }
        lastElapsedTime = 0L
        performerFetcher?.getPlayerSource()?.pause()
    }

    override fun onVisible() {
        // The timer starts only when a player exists, so onInvisible reports durations only for
        // visits where something was attached.
        val playerSource = performerFetcher?.getPlayerSource()
        if (playerSource != null) {
            lastElapsedTime = SystemClock.elapsedRealtime()
            reportPlayClick()

            // A missing width or height becomes 0 before sizing; the first entry of the size array
            // is the layout width and the second is the height.
            val width = momentWrap?.tVideo?.iWidth ?: 0
            val height = momentWrap?.tVideo?.iHeight ?: 0
            val size = calculateVideoSize(width, height)
            vodPlayerView.run {
                // Attaching and registering vodPlayerView as listener and viewAction happen before
                // startVideoPlayback below, so playback renders into this page's view.
                playerSource.attachView(textureParent, RelativeLayout.LayoutParams(size[0], size[1]))
                playerSource.setPlayerListener(this)
                viewAction = playerSource
            }
        }
        // Runs even without a player; startVideoPlayback then finds no player and plays nothing.
        startVideoPlayback()
        // Clears the new flag for this moment's lMomId on every visit.
        momentWrap?.run { viewModel.clearNewFlag(lMomId) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default "none" is kept when the argument is absent.
        enterFrom = arguments?.getString("key_enter_source") ?: enterFrom
        momentWrap = arguments?.getSerializable("key_moment_wrap") as MomentWrap
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes queued progress ticks so the main-looper handler stops updating after the
        // fragment is gone.
        postProgressObserver.cancelTick()
    }

    private fun calculateVideoSize(videoWidth: Int, videoHeight: Int) =
        VideoViewUtils.calculateVideoSize(videoWidth, videoHeight)

    /**
     * The cover gets the same computed size as the player, centered and center-cropped; with a
     * null url nothing is loaded into it.
     */
    private fun createCoverImageView(url: String?): ImageView {
        val imageView = ImageView(getActivity())
        val width = momentWrap?.tVideo?.iWidth ?: 0
        val height = momentWrap?.tVideo?.iHeight ?: 0
        val size = calculateVideoSize(width, height)
        imageView.layoutParams = RelativeLayout.LayoutParams(size[0], size[1]).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        url?.let { ImageLoader.with(this).load(imageView, it, R.drawable.default_cover_bg_no_corner) }
        return imageView
    }

    private fun dismissProgressDialog() {
        // Exceptions from dismiss are caught and ignored.
        if (progressDialog != null && progressDialog!!.isShowing) {
            try {
                progressDialog?.dismiss()
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    private fun startVideoPlayback() {
        // A hidden fragment does not start playback.
        if (isHidden) return

        val tVideo = momentWrap?.tVideo ?: return
        val url = tVideo.sVideoUrl
        val quicUrl = tVideo.sQuicVideoUrl

        if (TextUtils.isEmpty(quicUrl) && TextUtils.isEmpty(url)) return

        val playerSource = performerFetcher?.getPlayerSource()

        // The QUIC URL is preferred over the plain one, e.g. quicUrl "q" and url "u" give "q".
        val targetUrl: String? = when {
            !TextUtils.isEmpty(quicUrl) -> quicUrl
            !TextUtils.isEmpty(url) -> url
            else -> null
        }

        // Only a player that is not already playing is reconfigured; a playing player is left as
        // it is.
        if (playerSource != null && !playerSource.isPlaying()) {
            vodPlayerView.run {
                // If the chosen URL is already the player's current URL, onChangeToSameUrl runs
                // before the callback and selection.
                if (targetUrl != null && targetUrl == playerSource.currentUrl()) {
                    onChangeToSameUrl()
                }
                // 确保有一个回调存在监听vodPlayerView的视频加载情况
                setVideoPlayerViewCallBack(VideoPlayCallback(playerSource, this@VideoLookItemFragment, quicUrl, url))

                // VideoSelector receives both URLs plus the preview transcodes from vTransVideo,
                // and VideoPlayCallback later checks loaded URLs against the same set.
                VideoSelector.selectVideo(playerSource, url, quicUrl, VideoSelector.convertToPreviewVideos(tVideo.vTransVideo))
            }
        }
    }

    private fun showCoverImage(thumbUrl: String?, coverUrl: String?) {
        if (isHidden) return

        momentWrap ?: return
        // The cover URL is preferred and thumbUrl is the fallback; bindMomentWrap passes the video
        // URL as thumbUrl.
        val url = if (!TextUtils.isEmpty(coverUrl)) coverUrl else thumbUrl
        vodPlayerView.addCoverView(createCoverImageView(url))
    }

    private fun updateProgressDialog(progress: Int) {
        // Updates are skipped once the dialog is closed or the fragment is detached, which late
        // handler ticks can reach.
        if (progressDialog != null && progressDialog!!.isShowing && isAdded) {
            progressDialog?.setProgress(progress)
        }
    }

    private fun reportSaveClick() {
        val value = HashMap<String, String>()
        getEnterFromSource()?.let { value["v2"] = it }
        StatisticsReporter.getInstance().report("VideoPlayPreviewSaveClick", "", value)
    }

    private fun reportPlayClick() {
        val value = HashMap<String, String>()
        getEnterFromSource()?.let { value["v2"] = it }
        // v7 carries the video's iDuration, or 0 when there is no video.
        value["v7"] = "${momentWrap?.tVideo?.iDuration ?: 0}"
        StatisticsReporter.getInstance().report("VideoPlayClick", "", value)
    }

    private fun reportPlayDuration(stayTime: Int) {
        val value = HashMap<String, String>()
        getEnterFromSource()?.let { value["v2"] = it }
        value["v5"] = "$stayTime"
        StatisticsReporter.getInstance().report("VideoPlayContinuedDuration", "", value)
    }

    private fun reportPostSuccess() {
        StatisticsReporter.getInstance().reportEvent(
            context, "VideoPostSuceess", EventParams.build("v3", "local")
        )
    }

    /**
     * A null argument leaves momentWrap and the view unchanged.
     */
    private fun bindMomentWrap(data: MomentWrap?) {
        data?.let {
            momentWrap = it
            val videoUrl = it.tVideo?.sVideoUrl
            val coverUrl = it.tVideo?.sCoverUrl
            showCoverImage(videoUrl, coverUrl)
        }
    }

    /**
     * The dialog is created once and then reused, and every call resets its message and progress
     * to 0. Cancelling dismisses it, cancels the post in the view model and reports a cancel with
     * cost -1.
     */
    private fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = getActivity()?.run {
                CommonProgressDialog(this)
            }
            progressDialog?.setCanceledOnTouchOutside(false)
        }
        progressDialog?.setMessage(R.string.str_app_post_video_ing)
        progressDialog?.setProgress(0)
        progressDialog?.setOnCancelListener {
            dismissProgressDialog()
            ToastUtil.showInfo(R.string.str_app_cancel_generate)
            viewModel.cancelPost()
            viewModel.reportPostStatus("videoLookPostCancel", "video_look", -1L)
        }
        if (progressDialog?.isShowing != true) {
            progressDialog?.show()
        }
    }

    /**
     * Unknown sources, including the default "none", give null, and the report methods then leave
     * out v2.
     */
    private fun getEnterFromSource(): String? {
        return when (enterFrom) {
            "enter_from_status" -> "status"
            "enter_from_category" -> "mixed"
            "enter_from_popular" -> "video"
            "enter_from_me", "enter_from_favor", "enter_from_message" -> "user"
            "enter_from_push" -> "push"
            else -> null
        }
    }

    /**
     * Nothing is posted without a video and a cover path built from its URL; that path needs an
     * existing temp cache directory and a non-empty URL.
     */
    private fun startPostTask() {
        val tVideo = momentWrap?.tVideo ?: return
        val coverPath = getCoverCachePath(tVideo.sVideoUrl) ?: return
        if (!TextUtils.isEmpty(tVideo.sVideoUrl) && !TextUtils.isEmpty(coverPath)) {
            viewModel.postVideo(MaterialDetail(2, tVideo.sVideoUrl, coverPath))
        }
    }

    private fun getCoverCachePath(videoUrl: String): String? {
        val temp = AppCacheFileUtil.getCacheDir("temp")
        if (temp != null && temp.exists() && !TextUtils.isEmpty(videoUrl)) {
            // The file name is built from the hash of the video URL, as vfly_ plus the hash plus
            // .jpg, inside the temp cache directory.
            val fileName = "vfly_" + DownloadTagUtil.hash(videoUrl) + ".jpg"
            return File(temp, fileName).absolutePath
        }
        return null
    }

    /**
     * Drives the post progress dialog. Status 3 opens it and starts self-rescheduling ticks,
     * status 1 raises progress to the reported fraction, and statuses 0 and 2 stop the ticks,
     * close the dialog and report the milliseconds since status 3.
     */
    inner class PostProgressObserver : Observer<Result> {
        private val progressHandler = @SuppressLint("HandlerLeak") object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // Each tick adds 1, capped at 100, then schedules the next one; removing queued
                // messages first keeps at most one tick pending.
                if (msg.what == 0) {
                    removeMessages(0)
                    var tempProgress = progress + 1
                    tempProgress = Math.min(tempProgress, 100)
                    progress = tempProgress
                    updateProgressDialog(progress)
                    tick()
                }
            }
        }

        private var startTime = 0L
        private var reportedPercent = 0
        private var progress = 0

        /**
         * The delay grows with progress: below 50 it is a random 100–399 ms, below 75 two seconds,
         * below 95 three seconds, and at 95 or more ticking stops. Without real reports, 0→50
         * takes about 5–20 s, 50→75 about 50 s and 75→95 about 60 s, and the bar then waits at 95.
         */
        private fun tick() {
            if (progress < 50) {
                progressHandler.sendEmptyMessageDelayed(0, 100 + (Math.random() * 300).toInt().toLong())
            } else if (progress < 75) {
                progressHandler.sendEmptyMessageDelayed(0, 2000L)
            } else if (progress < 95) {
                progressHandler.sendEmptyMessageDelayed(0, 3000L)
            } else {
                progressHandler.removeMessages(0)
            }
        }

        fun cancelTick() {
            progressHandler.removeMessages(0)
        }

        fun getProgress(): Int {
            return progress
        }

        fun setProgress(progress: Int) {
            this.progress = progress
        }

        override fun onChanged(result: Result?) {
            if (result == null) return

            when (result.status) {
                // 进度
                1 -> {
                    // floatValue is a fraction, so 0.42 gives 42. Taking the max keeps the bar
                    // from moving back when ticks are ahead, e.g. progress 60 with a report of 42
                    // stays at 60.
                    reportedPercent = (result.floatValue * 100f).toInt()
                    progress = Math.max(reportedPercent, progress)
                    updateProgressDialog(progress)
                }

                // 成功
                0 -> {
                    // costTime is the milliseconds since status 3 set startTime.
                    cancelTick()
                    dismissProgressDialog()
                    ToastUtil.show(R.string.material_video_post_success)
                    val current = SystemClock.elapsedRealtime()
                    val costTime = current - startTime
                    viewModel.reportPostStatus("videoLookPostSuceess", "video_look", costTime)
                    reportPostSuccess()
                }

                // 失败
                2 -> {
                    cancelTick()
                    dismissProgressDialog()
                    ToastUtil.showError(R.string.material_video_post_fail)
                    val current = SystemClock.elapsedRealtime()
                    val costTime = current - startTime
                    // On failure, the video URL (or an empty string) and result.error are reported
                    // as well.
                    viewModel.reportVideoStats(momentWrap?.tVideo?.sVideoUrl ?: "", "video_look", costTime, result.error)
                    viewModel.reportPostStatus("videoLookPostFail", "video_look", costTime)
                }

                // 开始
                3 -> {
                    // Resets the timer and the progress so a repeated post starts again from 0.
                    startTime = SystemClock.elapsedRealtime()
                    progress = 0
                    showProgressDialog()
                    tick()
                }
            }
        }
    }

}

/*
 * Shows one operational-ad moment as a pager item and turns every tap on its controls into opening
 * the ad's jump URL. Cover, avatar and counters come from the moment's tOperAd.tReferral, and the
 * video plays through a player borrowed from the host activity. onCreate reads the moment and
 * enter source from arguments. initView takes the VideoService2 player and precomputes the player
 * size, and onFirstStart binds the moment. onVisible attaches the shared player to this item's
 * texture, starts playback and hooks progress and buffer callbacks, while onInvisible reports
 * watched seconds and pauses. The call-me view appears once playback passes the referral
 * countdown, and shown moment ids sit in a companion set, so the view stays visible for that
 * moment in later instances.
 */
package com.ai.fly.video.preview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.wup.VF.MomentWrap
import analytics.StatisticsReporter
import com.ai.fly.stat.report.VideoStatisticHelper
import app.filecache.NavBarHelper
import app.filecache.ResourceStrings
import app.video.BaseVideoFragment
import app.video.VideoService2
import com.ai.fly.video.R
import app.moment.preview.ShareAnimationHelper
import app.moment.preview.VideoPreviewViewModel
import app.moment.preview.VideoPreviewViewModel2
import app.video.preview.SharePreviewGuide
import app.core.naming.ClickUtils
import app.util.DensityUtil2
import app.stats.StatsReporter
import app.glide.ImageLoader2
import app.log.Logger
import app.video.cache.PlayerListenerAdapter
import f.s.layout.ScreenUtils
import com.dralavo.velrenix.TemplateService
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import kotlinx.android.synthetic.main.per_ad_preview_fragment.*
import tv.athena.klog.api.KLog
import tv.athena.core.axis.Axis
import java.net.URLEncoder

/**
 * Pager item for an operational ad video. Every control it listens to ends in opening the ad's
 * jump URL. The player comes from the host activity when that activity implements
 * VideoService2.
 */
class OperAdPreviewItemFragment : BaseVideoFragment(), View.OnClickListener {
    /**
     * Scoped to this fragment; holds the moment, login state, the data and sticker pair read in
     * onActivityResult, and play reporting.
     */
    private val mVideoPreviewItemViewModel by lazy {
        ViewModelProviders.of(this).get(VideoPreviewViewModel::class.java)
    }


    override fun getRootLayoutId(): Int = layoutId

    /**
     * Activity-scoped model shared with the host; supplies pagerHelper, uid and enterFrom.
     */
    private lateinit var videoPreviewViewModel: VideoPreviewViewModel2

    /**
     * Set in initView only when the host activity implements VideoService2; while null, onVisible
     * attaches nothing and loadVideoUrl plays nothing.
     */
    private var videoPerformerFetcher: VideoService2? = null

    private var mMomentWrap: MomentWrap? = null

    /**
     * Starts at 1 and rises on each repeat, so the buffering spinner is shown only while the first
     * play buffers.
     */
    private var playCount: Int = 1

    /**
     * Computed once in initView from the video dimensions and restored onto vodPlayerView at the
     * start of each onVisible.
     */
    private var playerLayoutParams: RelativeLayout.LayoutParams? = null

    private var progressReporter: SharePreviewGuide? = null

    /**
     * Created only when the A/B flag videoFlowTest is 1; otherwise stays null and every
     * share-animation call is skipped.
     */
    private var whatsAppShareHelper: ShareAnimationHelper? = null


    override fun onFirstStart(savedInstanceState: Bundle?) {
        // Runs after onCreate has read mMomentWrap from the arguments, so the moment is already
        // set here.
        bindMoment(mMomentWrap)
    }

    /**
     * Every control routes to onClick, so each one ends by opening the jump URL; gestures on the
     * player go to a listener that ignores them.
     */
    override fun initListener() {
        videoShareIv.setOnClickListener(this)
        commentIv.setOnClickListener(this)
        userAvatarCiv.setOnClickListener(this)
        downloadIv.setOnClickListener(this)
        favorIv.setOnClickListener(this)
        commentIv.setOnClickListener(this)
        videoShareIv.setOnClickListener(this)
        callMeView.setOnClickListener(this)
        vodPlayerView.setLickClickListener(
            LikeGestureListener()
        )
    }

    /**
     * Taps that ClickUtils rejects as too fast are dropped. Only callMeView adds a click stat, and
     * every other accepted tap goes straight to the jump URL.
     */
    override fun onClick(v: View?) {
        if (v != null && ClickUtils.isFastClick(v)) {
            return
        }
        if (v == callMeView) {
            reportCallMeClick()
        }
        openJumpUrl()
    }

    override fun onInvisible() {
        // Whole seconds since onVisible set lastElapsedTime: 12 800 ms elapsed gives 12 after
        // integer division. The mark is reset before the value is reported.
        SystemClock.elapsedRealtime().let { time ->
            ((time - lastElapsedTime) / 1000).also {
                lastElapsedTime = time
            }.toInt().apply {
                reportPlayDuration(this)
            }
        }

        hideBufferLoading()
        // The player belongs to the host activity, so it is only paused here, not released.
        videoPerformerFetcher?.getPlayerSource()?.pause()


        whatsAppShareHelper?.stopShareAnimation()


        callMeView.pauseAnimation()

    }

    override fun onVisible() {
        // Starts the watch-time clock that onInvisible reads.
        lastElapsedTime = SystemClock.elapsedRealtime()
        (videoPerformerFetcher?.getPlayerSource())?.let { it ->
            reportVideoPlayClick()
            // Restores the initView size. If that is narrower than half the screen, the size is
            // recomputed, and a zero or negative video dimension falls back to 720 or 1080.
            vodPlayerView.layoutParams = playerLayoutParams
            if (vodPlayerView.layoutParams.width < DensityUtil2.getScreenWidth() / 2) {
                val videoWidth = mMomentWrap?.tVideo?.iWidth ?: DensityUtil2.getScreenWidth()
                val videoHeight = mMomentWrap?.tVideo?.iHeight ?: DensityUtil2.getScreenHeight()
                vodPlayerView.layoutParams = computeVodLayoutParams(
                    if (videoWidth > 0) videoWidth else 720,
                    if (videoHeight > 0) videoHeight else 1080
                )
            }

            // The shared player's view fills the texture parent, so its on-screen size follows
            // vodPlayerView's own layout params.
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            it.attachView(vodPlayerView.textureParent, layoutParams)

            // Registers a new listener object for this moment on every onVisible.
            videoPerformerFetcher?.let { fetcher ->
                fetcher.reportEvents(
                    mMomentWrap,
                    vodPlayerView,
                    object : PlayerListenerAdapter() {
                        override fun onProgressUpdate(
                            currentTime: Int,
                            duration: Int
                        ) {
                            getMomentWrap()?.let {
                                // True only when the A/B service exists and its videoFlowTest is
                                // 0; any missing link gives false.
                                val isVideoFlowTest = Axis.getService(ABTestService::class.java)?.let { service ->
                                    service.curAbInfo?.videoFlowTest == 0
                                } ?: false
                                progressReporter?.onItemVisible(
                                    videoShareIv,
                                    it.lMomId,
                                    duration,
                                    isVideoFlowTest
                                )
                                // Once the view is visible, this check skips the block, so the
                                // exposure is reported only once while it stays shown.
                                if (callMeView.visibility == View.GONE) {
                                    // `currentTime` is divided by 1000 and compared with iCountDown,
                                    // which is 0 when absent: 5200 against 5 gives 5.2 > 5, so the
                                    // view is shown.
                                    val callMeCountDown = it.tOperAd?.tReferral?.iCountDown?.toFloat() ?: 0f
                                    val currentSeconds = currentTime.toFloat() / 1000
                                    if (currentSeconds > callMeCountDown) {
                                        // Adding the id to the companion set is what makes
                                        // refreshCallMeState show the view, and it keeps the view
                                        // shown when this moment is bound again later.
                                        shownMomentIds.add(it.lMomId)
                                        reportCallMeExposure()
                                        refreshCallMeState()
                                    }
                                }
                            }
                            super.onProgressUpdate(currentTime, duration)
                        }

                        override fun onBufferStart() {
                            // Loops after the first play (playCount above 1) buffer without the
                            // spinner.
                            if (playCount == 1) {
                                startBufferLoading()
                            }
                        }

                        override fun onBufferEnd() {
                            hideBufferLoading()
                        }

                        override fun onRepeatlyPlayVideo(
                            currentTime: Long,
                            duration: Long,
                            totalDuration: Long
                        ) {
                            super.onRepeatlyPlayVideo(currentTime, duration, totalDuration)
                            playCount++
                        }
                    })
            }

            vodPlayerView.viewAction = it
        }
        // Runs even when no player source exists; loadVideoUrl then finds no player and returns
        // without playing.
        loadVideoUrl()
        // Replays the call-me animation that onInvisible paused, but only if the view is already
        // visible.
        showCallMeViews()
        // Only present in the videoFlowTest 1 case; share-icon taps come back to onClick and open
        // the jump URL.
        whatsAppShareHelper?.run {
            setClickListener(this@OperAdPreviewItemFragment)
            bindShareView(whatsAppShareIv, mMomentWrap, enterFrom)
        }
    }

    /**
     * Sizes the player to the screen according to the video's aspect ratio.
     */
    private fun computeVodLayoutParams(videoWidth: Int, videoHeight: Int): RelativeLayout.LayoutParams {
        var screenWidth = DensityUtil2.getScreenWidth()
        var screenHeight = availableScreenHeight

        // Non-positive screen metrics fall back to 720 by 1080, so the ratios below never divide
        // by zero on the screen side.
        if (screenWidth <= 0) screenWidth = 720
        if (screenHeight <= 0) screenHeight = 1080

        // Height over width, for example 1920 by 1080 landscape gives 0.5625 and 1080 by 1920
        // portrait gives 1.777.
        val rate = videoHeight.toFloat() / videoWidth.toFloat()

        val playerSize = IntArray(2).apply {
            this[0] = screenWidth
            this[1] = screenHeight
        }

        when {
            // Landscape or square video fills the width. On a 1080-wide screen a 1920 by 1080
            // video gets 1080 by 607.
            videoWidth >= videoHeight -> {
                playerSize[0] = screenWidth
                playerSize[1] = (playerSize[0] * rate).toInt()
            }
            // Portrait video no taller than the screen's ratio. Within 0.4 of that ratio it fills
            // the height and overflows the width: screen 1080 by 2160 (2.0) with rate 1.777 gives
            // 1215 by 2160. Otherwise it fits the width.
            rate <= screenHeight / screenWidth.toFloat() -> {
                val screenRate = screenHeight / screenWidth.toFloat()
                if (screenRate - rate < 0.4f) {
                    playerSize[0] = (screenHeight / rate.toFloat()).toInt()
                    playerSize[1] = screenHeight
                } else {
                    playerSize[0] = screenWidth
                    playerSize[1] = (playerSize[0] * rate).toInt()
                }
            }
            else -> {
                // Video taller than the screen: the value named width is the player height,
                // enlarged by half the ratio excess. Screen 1080 by 1920 (1.777) with rate 2.0
                // gives a height of 2133 and a width of 1066.
                val width = screenHeight * (1 + 0.5f * (rate - (screenHeight / screenWidth.toFloat())))
                playerSize[0] = (width / rate.toFloat()).toInt()
                playerSize[1] = width.toInt()
            }
        }
        // Writes the computed size into vodPlayerView's current RelativeLayout params object and
        // returns that object.
        val layoutParams = (vodPlayerView.layoutParams as RelativeLayout.LayoutParams)
            ?: RelativeLayout.LayoutParams(
                playerSize[0],
                playerSize[1]
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        layoutParams.width = playerSize[0]
        layoutParams.height = playerSize[1]

        return layoutParams
    }

    private val availableScreenHeight: Int
        get() {
            // Screen height minus the navigation bar when the bar is visible; used only as the
            // available height when sizing the player.
            var screenHeight = ScreenUtils.getScreenHeight()
            if (NavBarHelper.getNavBarVisible()) {
                screenHeight -= ScreenUtils.getNavigationBarHeight()
            }
            return screenHeight
        }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Handles image picks made under request code 880. It proceeds only when the picker
        // returned at least one result and the view model has loaded both the data and the sticker
        // list.
        if (resultCode == Activity.RESULT_OK && requestCode == 880) {
            val mediaPicker = Axis.getService(IMediaPicker::class.java)
            val mediaResults = mediaPicker?.parseImageResults(880, resultCode, intent)
            if (!mediaResults.isNullOrEmpty()) {
                val data = mVideoPreviewItemViewModel.getLoadedData()?.first
                val stickerList = mVideoPreviewItemViewModel.getLoadedData()?.second

                activity?.let {
                    if (data != null && stickerList != null) {
                        val imageInfoList = mutableListOf<Pair<String?, Int?>>()
                        for (mediaResult in mediaResults) {
                            // Entries with no uri, or with an empty path, are skipped; each
                            // remaining one becomes a path and media-type pair.
                            if (mediaResult == null || mediaResult.uri == null) {
                                continue
                            }
                            mediaResult.uri?.let { uri ->
                                if (!TextUtils.isEmpty(uri.path)) {
                                    imageInfoList.add(Pair(mediaResult.uri!!.path!!, mediaResult!!.type))
                                }
                            }
                        }
                        // Nothing is launched when the template service is unavailable.
                        Axis.getService(TemplateService::class.java)?.launchVelreNixWithSame(it, data, stickerList, imageInfoList)
                    }
                }
            }
        }
    }

    fun getMomentWrap() = mMomentWrap

    /**
     * Maps enterFrom to the source sent in stats; an unknown value gives null, and the reports
     * then omit v2 and v4.
     */
    private val enterFromSource: String?
        get() = when (enterFrom) {
            "enter_from_status" -> "status"
            "enter_from_category" -> "mixed"
            "enter_from_popular" -> "video"
            "enter_from_me" -> "user"
            "enter_from_favor" -> "user"
            "enter_from_message" -> "user"
            "enter_from_push" -> "push"
            "enter_from_callmev2" -> "callme"
            else -> null
        }

    private fun reportCallMeClick() {
        StatsReporter.getInstance().report(
            "10110",
            "0002",
            HashMap<String, String>().apply {
                // With no moment this puts the text "null", because calling toString on a null
                // value in Kotlin returns that string.
                put("key1", mMomentWrap?.lMomId.toString())
            }
        )
    }
    fun bindMoment(momentWrap: MomentWrap?) {
        // A null moment is ignored, so the previous binding stays on screen.
        if (null == momentWrap) {
            return
        }


        this.mMomentWrap = momentWrap

        val originalVideoUrl = momentWrap.tOperAd?.tReferral?.sVideoUrl

        val imgUrl = momentWrap.tOperAd?.sCoverUrl
        // The video URL is passed in as well, and showCoverView uses it when the cover URL is
        // empty.
        showCoverView(originalVideoUrl, imgUrl)


        momentWrap.tOperAd?.tReferral?.sIcon?.let { url ->
            ImageLoader2.with(this)
                .loadAvatar(userAvatarCiv, url, R.drawable.user_avatar_def)
        }


        // Missing referral counts are shown as 0.
        downloadNumberTv.text = ResourceStrings.getResString(momentWrap.tOperAd?.tReferral?.iDownloadNum ?: 0)
        setFavorNumber(momentWrap.tOperAd?.tReferral?.iFavorNum ?: 0)
        commentNumberTv.text = ResourceStrings.getResString(momentWrap.tOperAd?.tReferral?.iCommentNum ?: 0)
        shareNumberTv.text = ResourceStrings.getResString(momentWrap.tOperAd?.tReferral?.iShareNum ?: 0)
        // The WhatsApp counter shows the same share count.
        whatsAppNumberTv.text = ResourceStrings.getResString(momentWrap.tOperAd?.tReferral?.iShareNum ?: 0)

        // The favor icon is active only for a logged-in user whose iOperate is above zero.
        if (mVideoPreviewItemViewModel.isLoggedIn()) {
            favorIv.isActivated = momentWrap.iOperate > 0
        } else {
            favorIv.isActivated = false
        }
    }


    private fun startBufferLoading() {
        bufferLoadingView?.startAnim()
    }


    private fun hideBufferLoading() {

        bufferLoadingView?.endAnim()
    }

    private val layoutId = R.layout.per_ad_preview_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KLog.d("OperAdPreviewItemFragment", "VideoPreviewItemFragment2 onCreate...")

        // Keeps the default "none" when the argument is absent.
        enterFrom = arguments?.getString("key_enter_source") ?: enterFrom
        mMomentWrap = arguments?.getSerializable("key_moment_wrap") as MomentWrap
        mVideoPreviewItemViewModel.moment = mMomentWrap
        // Shared with the host activity and the other pager items, unlike the fragment-scoped
        // model above.
        videoPreviewViewModel = ViewModelProviders.of(requireActivity()).get(
            VideoPreviewViewModel2::class.java
        )

        progressReporter = videoPreviewViewModel.pagerHelper
    }

    override fun initView(savedInstanceState: Bundle?) {
        (activity as? VideoService2)?.apply {
            videoPerformerFetcher = this
        }
        // A zero dimension falls back to the screen size, before the player size is computed.
        val videoWidth = mMomentWrap?.tVideo?.iWidth?.let { if (it == 0) null else it } ?: DensityUtil2.getScreenWidth()
        val videoHeight = mMomentWrap?.tVideo?.iHeight?.let { if (it == 0) null else it } ?: DensityUtil2.getScreenHeight()
        playerLayoutParams = computeVodLayoutParams(videoWidth, videoHeight)
        initWhatsAppShare()
        // Sets the call-me view from the companion set, so a moment whose countdown was already
        // passed shows it at once.
        refreshCallMeState()
    }

    /**
     * Sized to the player, or to the screen before the player size is known, and centred and
     * cropped so it lines up with the video.
     */
    private fun createCoverView(mediaPath: String?): ImageView {
        val coverView = ImageView(activity)
        coverView.layoutParams = RelativeLayout.LayoutParams(
            playerLayoutParams?.width ?: DensityUtil2.getScreenWidth(),
            playerLayoutParams?.height ?: DensityUtil2.getScreenHeight()
        ).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        coverView.scaleType = ImageView.ScaleType.CENTER_CROP
        mediaPath?.let {
            ImageLoader2.with(this).load(coverView, it, R.drawable.default_cover_bg_no_corner)
        }
        return coverView
    }

    private fun loadVideoUrl() {
        // Hidden items never start playback.
        if (isHidden) {
            return
        }

        mMomentWrap?.let {
            val originalVideoUrl = mMomentWrap?.tOperAd?.tReferral?.sVideoUrl

            if (TextUtils.isEmpty(originalVideoUrl)) {
                return
            }

            videoPerformerFetcher?.let {
                it.getPlayerSource()?.let { player ->
                    val currentUrl = originalVideoUrl

                    // When the player already holds this URL, the view is told first; playback
                    // then restarts from 0 in both cases.
                    if (currentUrl != null && currentUrl == player.currentUrl()) {
                        vodPlayerView.onChangeToSameUrl()
                    }
                    player.play(currentUrl, 0)
                }
            }
        }
    }

    /**
     * Set from arguments in onCreate; "none" maps to no stat source.
     */
    var enterFrom = "none"

    private var lastElapsedTime = 0L

    /**
     * Appends the encoded media source to the ad's jump URL.
     */
    private fun buildStoreUrl(): String {
        val appsflyerJumpUrl = mMomentWrap?.tOperAd?.tReferral?.sJumpUrl
        // The whole "&media_source=" suffix is percent-encoded, ampersand and equals included, and
        // appended to the raw jump URL. openJumpUrl checks that the jump URL is non-empty before
        // this is called.
        val expendStr = URLEncoder.encode("&media_source=${activity?.packageName}", "UTF-8")
        val finalUrl = appsflyerJumpUrl + expendStr
        KLog.d("OperAdPreviewItemFragment", "expendStr:$expendStr")
        KLog.d("OperAdPreviewItemFragment", "final GP Url:$finalUrl")
        return finalUrl
    }

    /**
     * Keys: v1 is the moment id (0 when absent), v2 the source, v4 the uid only for "mixed", v3
     * the statistic string and v5 the watched seconds.
     */
    private fun reportPlayDuration(source: Int) {
        val ext = HashMap<String, String>()
        ext["v1"] = (mMomentWrap?.lMomId ?: 0L).toString()

        enterFromSource?.let {
            ext["v2"] = it
            when (it) {
                "mixed" -> {
                    videoPreviewViewModel.uid.let { uid ->
                        ext["v4"] = uid.toString()
                    }
                }
            }
        }
        ext["v3"] = VideoStatisticHelper.getStatisticFromStr(mMomentWrap)
        ext["v5"] = source.toString()
        StatisticsReporter.getInstance().report("VideoPlayContinuedDuration", "", ext)
        // The second report depends on the activity model's enterFrom, not on this fragment's own
        // field.
        if (videoPreviewViewModel.enterFrom == "enter_from_popular") {
            Logger.log("OperAdPreviewItemFragmentreportVideoPlay")
            val materialId = mMomentWrap?.sMaterialId ?: ""
            val materialType = mMomentWrap?.sMaterialType ?: ""
            mVideoPreviewItemViewModel.reportVideoPlay(source, mMomentWrap?.lMomId ?: 0L, materialId, materialType)
        }
    }

    /**
     * Sent from onVisible only when a player source exists; it uses the same keys as the duration
     * report, plus v7, the video duration (0 when absent).
     */
    private fun reportVideoPlayClick() {
        val ext = HashMap<String, String>()
        ext["v1"] = (mMomentWrap?.lMomId ?: 0L).toString()

        enterFromSource?.let {
            ext["v2"] = it
            when (it) {
                "mixed" -> {
                    videoPreviewViewModel.uid.let { uid ->
                        ext["v4"] = uid.toString()
                    }
                }
            }
        }
        ext["v3"] = VideoStatisticHelper.getStatisticFromStr(mMomentWrap)
        ext["v7"] = (mMomentWrap?.tVideo?.iDuration ?: 0).toString()
        StatisticsReporter.getInstance().report("VideoPlayClick", "", ext)
    }


    /**
     * 显示封面和URL
     */
    fun showCoverView(mediaPath: String?, coverUrl: String?) {
        if (isHidden) {
            return
        }

        mMomentWrap?.let {
            // Prefers the cover URL and falls back to the video URL; the cover is only added while
            // a moment is bound.
            vodPlayerView.addCoverView(createCoverView(if (!TextUtils.isEmpty(coverUrl)) coverUrl else mediaPath))
        }
    }

    private fun openJumpUrl() {
        // With no jump URL every tap does nothing.
        if (TextUtils.isEmpty(mMomentWrap?.tOperAd?.tReferral?.sJumpUrl)) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(buildStoreUrl())
        startActivity(intent)
    }

    fun refreshCallMeState() {
        // A missing moment checks id -1, which is not in the set, so the view is hidden.
        if (shownMomentIds.contains(mMomentWrap?.lMomId ?: -1L)) {
            callMeView.apply {
                visibility = View.VISIBLE
                callMeTv.visibility = View.VISIBLE
                callMeIv.visibility = View.VISIBLE
                playAnimation()
            }
        } else {
            callMeView.apply {
                visibility = View.GONE
                callMeTv.visibility = View.GONE
                callMeIv.visibility = View.GONE
                pauseAnimation()
            }
        }
    }

    fun showCallMeViews() {

        callMeView.apply {
            // Acts only on an already visible view; it never reveals a hidden one and leaves
            // callMeIv untouched.
            if (visibility == View.VISIBLE) {
                visibility = View.VISIBLE
                callMeTv.visibility = View.VISIBLE
                playAnimation()
            }
        }
    }

    fun setFavorNumber(favorNumber: Int) {
        favorNumberTv.text = ResourceStrings.getResString(favorNumber)
    }

    /**
     * Same stat ids as reportCallMeClick, but 0001 marks the exposure and 0002 the click.
     */
    private fun reportCallMeExposure() {
        StatsReporter.getInstance().report(
            "10110",
            "0001",
            HashMap<String, String>().apply {
                put("key1", mMomentWrap?.lMomId.toString())
            }
        )
    }

    private fun initWhatsAppShare() {
        // Under videoFlowTest 1 the WhatsApp share icon and counter replace the plain share
        // counter; in every other case the plain counter is shown.
        Axis.getService(ABTestService::class.java)?.let {
            if (it.curAbInfo?.videoFlowTest == 1) {
                activity?.let { activity ->
                    whatsAppShareIv.setVisibility(View.VISIBLE)
                    whatsAppNumberTv.setVisibility(View.VISIBLE)
                    shareNumberTv.setVisibility(View.GONE)
                    whatsAppShareHelper = ShareAnimationHelper(activity)
                }
                // Returns whenever the flag is 1, even if no activity was attached and no helper
                // was created.
                return
            }
        }

        whatsAppShareIv.setVisibility(View.GONE)
        whatsAppNumberTv.setVisibility(View.GONE)
        shareNumberTv.setVisibility(View.VISIBLE)
    }


    companion object {

        /**
         * Kept in the companion object, so it is shared by all instances in the process; ids are
         * only ever added to it.
         */
        val shownMomentIds = HashSet<Long>()

        @JvmStatic
        fun newInstance(enterFrom: String, momentWrap: MomentWrap): OperAdPreviewItemFragment {
            return OperAdPreviewItemFragment().apply {
                arguments = Bundle().apply {
                    putString("key_enter_source", enterFrom)
                    putSerializable("key_moment_wrap", momentWrap)
                }
            }
        }
    }
}

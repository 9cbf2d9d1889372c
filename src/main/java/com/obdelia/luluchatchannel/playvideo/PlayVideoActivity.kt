/*
 * Shows a full-screen vertical list of short videos and plays whichever item is fully visible when
 * scrolling stops. The list is seeded either from a list placed in ValueCache under a random key
 * (start) or from a single item fetched by id (startById). Further pages come from the view model
 * through the adapter's load-more footer. Playback goes through startPlayback or playCurrentItem,
 * which find the item's ViewHolder, move the shared player view into it and record an exposure; a
 * posted retry covers holders that are not yet laid out. Touch dispatch is intercepted first so
 * that a mostly horizontal rightward swipe closes the screen.
 */
package com.obdelia.luluchatchannel.playvideo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.obdelia.luluchatchannel.R
import com.obdelia.luluchatchannel.call.CallActivity
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.obdelia.luluchatchannel.module.bean.VideoItem
import com.obdelia.luluchatchannel.player.SmallVideoPrepareManager
import com.obdelia.luluchatchannel.widget.ContentLinearLayoutManager
import kotlinx.android.synthetic.main.ch_play_video_activity.*
import f.s.cache.ValueCache
import f.s.channel.ChannelManager
import f.s.layout.ScreenUtils
import f.s.video.VideoViewModel
import app.smallvideo.player.SmallVideoListener
import app.smallvideo.player.SmallVideoPlayerHelper
import app.ui.recycler.CenterSnapHelper
import app.ui.recycler.PreviewLoadMoreView
import java.util.UUID
import kotlin.math.abs

class PlayVideoActivity : AppCompatActivity() {

    private var viewModel: VideoViewModel? = null
    private var adapter: PlayVideoAdapter? = null
    private var autoPlayHelper: CenterSnapHelper? = null
    private var layoutManager: ContentLinearLayoutManager? = null
    /**
     * Adapter index of the item that should play; clamped in initData, updated on scroll idle, and
     * used directly as an index into adapter data by the play and stats methods.
     */
    private var currentPosition = 0
    /**
     * Holder that last received the player view; startPlayback copies it into previousHolder so
     * the outgoing item can be reset when the target changes.
     */
    private var currentHolder: PlayVideoAdapter.VideoHolder? = null
    private var previousHolder: PlayVideoAdapter.VideoHolder? = null
    /**
     * Paging cursor handed to the view model; a negative value means no further pages exist.
     */
    private var nextId = 0
    private var playerHelper: SmallVideoPlayerHelper? = null
    /**
     * Decor view flags captured in onResume before the full-screen flags are added, and written
     * back in onPause.
     */
    private var systemUiVisibility = 0
    private var velocityTracker: VelocityTracker? = null
    /**
     * Gesture origin in raw screen coordinates; 0f doubles as "unset", so handleTouchEvent takes
     * the first event after a reset as the new origin.
     */
    private var downX = 0.0f
    private var downY = 0.0f
    private var swipeDetected: Boolean = false
    private var swipeFinished: Boolean = false
    private var isScrolling: Boolean = false
    private var sharedTagId: String = ""
    /**
     * Read with a -1 default, unlike currentPosition, so it stays -1 when the screen was opened
     * through startById without a position.
     */
    private var initialPosition = -1
    /**
     * A value above 0 switches initData to loading one item by id instead of reading the cached
     * list.
     */
    private var resId: Long = 0

    /**
     * Cleared first in onDestroy so that startPlayback and playVideoWithView stop before the
     * player is detached.
     */
    private var isActive = true
    /**
     * True only until the first playback attempt; nothing in this class sets it back to true, so
     * the detach-triggered start in initListener can fire at most before that point.
     */
    private var canPlay = true
    /**
     * Lets the first onResume skip the resume branch, because onCreate has only just set up the
     * player.
     */
    private var firstResume = true

    /**
     * The position extra is read twice: currentPosition defaults to 0 so it is always a usable
     * index, while initialPosition defaults to -1 so recordPlayStats can tell whether a position
     * was supplied.
     */
    private fun readIntentExtras() {
        sharedTagId = intent.getStringExtra(EXT_SHARED_MEMORY_TAG_ID) ?: ""
        currentPosition = intent.getIntExtra(EXT_CURRENT_POSITION, 0)
        initialPosition = intent.getIntExtra(EXT_CURRENT_POSITION, -1)
        nextId = intent.getIntExtra(EXT_NEXT_ID, 0)
        resId = intent.getLongExtra(EXT_RES_ID, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras must be read before setupViews, which copies nextId into the view model and
        // checks whether it is negative.
        readIntentExtras()
        setContentView(R.layout.ch_play_video_activity)
        setupViews()
        initListener()
        initData()
    }

    override fun onDestroy() {
        isActive = false
        super.onDestroy()
        // Removing the pending retry keeps a posted tryPlayRunnable from touching the player after
        // it is detached on the next line.
        videoRv.removeCallbacks(retryPlayRunnable)
        playerHelper?.detachVideoPlayer()
        // Drops the list stored by start under this key; VideoViewModel.release() pairs with the
        // retain() call at the top of setupViews.
        ValueCache.remove(sharedTagId)
        VideoViewModel.release()
        velocityTracker?.recycle()
    }

    private fun setupViews() {
        VideoViewModel.retain()
        ScreenUtils.init(this)

        //设置不锁屏
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // 触摸轨迹
        velocityTracker = VelocityTracker.obtain()

        // playerCallback is a property initialized during construction, so it already exists when
        // it is handed to initVideoPlayer here.
        this.playerHelper = SmallVideoPlayerHelper().apply {
            initVideoPlayer(this@PlayVideoActivity, playerCallback)
            attachVideoPlayer()
        }

        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
                .get(VideoViewModel::class.java)
        // The load-more listener later reads the cursor back from the view model rather than from
        // this field.
        viewModel!!.nextId = nextId

        layoutManager = ContentLinearLayoutManager(baseContext)
        layoutManager!!.orientation = LinearLayoutManager.VERTICAL
        layoutManager!!.isItemPrefetchEnabled = true

        videoRv.layoutManager = layoutManager
        videoRv.setHasFixedSize(true)

        //自动播放
        autoPlayHelper = CenterSnapHelper()
        autoPlayHelper!!.recyclerView = videoRv
        autoPlayHelper!!.attachToRecyclerView(videoRv)

        //缓存池
        val pool = RecyclerView.RecycledViewPool()
        // Keeps up to four recycled holders for view type 0.
        pool.setMaxRecycledViews(0, 4)
        videoRv.setRecycledViewPool(pool)

        val playVideoAdapter = PlayVideoAdapter(this)
        playVideoAdapter.setLoadMoreView(PreviewLoadMoreView())
        // Asks the adapter to request the next page while six items are still left before the end
        // of the list.
        playVideoAdapter.setPreLoadNumber(6)
        adapter = playVideoAdapter

        videoRv.adapter = adapter
        // A negative cursor puts the footer straight into its end state, so no page request is
        // made.
        if (viewModel!!.nextId < 0) {
            adapter?.loadMoreEnd()
        }
    }

    //当前ViewHolder未就绪时重试播放
    private val retryPlayRunnable = Runnable { tryPlayRunnable() }

    /**
     * Does not start playback; it only fills the adapter, and playback follows from the scroll and
     * child attach/detach listeners.
     */
    private fun initData() {
        if (resId > 0) {
            viewModel?.loadDetail(resId)
        } else {
            val datas = ValueCache.get(sharedTagId) as? List<VideoItem>
            // Only a non-empty ArrayList is used; a missing or empty entry leaves the list empty
            // until pages arrive.
            if (datas is ArrayList<VideoItem> && datas.isNotEmpty()) {

                // Clamps the requested index into the list, e.g. position 9 with 5 items becomes
                // 4, and -2 becomes 0.
                currentPosition = when {
                    currentPosition < 0 -> 0
                    currentPosition > datas.size - 1 -> datas.size - 1
                    else -> currentPosition
                }

                adapter?.setNewData(datas)

                videoRv.scrollToPosition(currentPosition)
            }
        }
    }

    /**
     * Plays directly once a holder exists, skipping the guards and holder reset done in
     * startPlayback; otherwise it re-posts itself every 150 ms until the holder is bound or
     * onDestroy removes the runnable.
     */
    private fun tryPlayRunnable() {
        currentHolder = videoRv.findViewHolderForAdapterPosition(currentPosition) as PlayVideoAdapter.VideoHolder?
        if (currentHolder != null) {
            playCurrentItem()
        } else {
            Log.e(TAG, "currentHolder is null ignore, start again")
            videoRv.removeCallbacks(retryPlayRunnable)
            videoRv.postDelayed(retryPlayRunnable, 150)
        }
    }

    private fun initListener() {
        btnClose.setOnClickListener { finish() }

        adapter?.setOnLoadMoreListener(
            BaseQuickAdapter.RequestLoadMoreListener { viewModel?.loadPage(viewModel?.nextId ?: 0) },
            videoRv)

        // A successful page is appended even when empty, and the footer ends or completes based on
        // isEnd; a failed load puts the footer into its failure state.
        viewModel?.pageState?.observe(this, Observer { result ->
            if (result.success) {
                val items = result.data
                if (items != null && items.isNotEmpty()) {
                    adapter?.addData(items)
                }
                if (result.isEnd) {
                    adapter?.loadMoreEnd()
                } else {
                    adapter?.loadMoreComplete()
                }
            } else {
                adapter?.loadMoreFail()
            }
        })

        // A valid detail response adds that single item; a null response or an id of 0 or less
        // falls back to loading a page from the current cursor.
        viewModel?.detailLiveData?.observe(this, Observer { response ->
            if (response != null && response.id > 0) {
                adapter?.addData(VideoItem.from(response))
            } else {
                viewModel?.loadPage(viewModel?.nextId ?: 0)
            }
        })

        adapter?.setListener(object : PlayVideoAdapter.OnItemActionListener {
            override fun onItemClick(view: View, item: VideoItem?) {
                CallActivity.start(this@PlayVideoActivity, item?.coverUrl ?: "", item?.id ?: 0, item?.pkgName ?: "", view, 1009)
            }

            // A holder in the retry state is replayed first; otherwise the tap toggles between
            // pause and resume based on whether the player reports it is playing.
            override fun onCoverClick(view: View) {
                val holder = findCurrentHolder()
                if (holder != null) {
                    if (holder.isNeedRetry()) {
                        holder.hideLoading()
                        holder.showRetryVisible(false)
                        playerHelper?.replay()
                        return
                    }
                    if (playerHelper != null && playerHelper!!.isPlaying()) {
                        playerHelper?.pausePlayer()
                        holder.showPauseVisible(true)
                    } else {
                        playerHelper?.resumePlayer()
                        holder.showPauseVisible(false)
                    }
                }
            }
        })

        videoRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only an idle list chooses a new item. For example, with currentPosition 3,
                // settling on 3 while playing does nothing, while settling on 4 sets
                // currentPosition to 4 and starts playback.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val completelyPosition = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: -1
                    val items = adapter?.data ?: arrayListOf()
                    if (completelyPosition >= 0 && items.size > completelyPosition) {
                        if (currentPosition == completelyPosition) {
                            // The comparison with false also returns when playerHelper is null,
                            // since the safe call then yields null.
                            if (playerHelper?.isPlaying() != false) {
                                return
                            }
                        }
                        currentPosition = completelyPosition
                        startPlayback()
                        canPlay = false
                    }
                }
            }
        })

        // When a new child attaches while the player is playing, the player is paused; if the user
        // is dragging and no item is fully visible, playback is restarted from position 0.
        videoRv.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                val position = videoRv.getChildAdapterPosition(view)
                //非列表内或与上次分离的位置相同
                if (position < 0 || attachedPosition == position) {
                    return
                }
                if (playerHelper != null && playerHelper!!.isPlaying()) {
                    playerHelper?.pausePlayer()
                    //开始滚动
                    if (videoRv.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        val completelyPosition = layoutManager?.findFirstCompletelyVisibleItemPosition()
                        if (completelyPosition != null) {
                            if (completelyPosition == -1) {
                                currentPosition = 0
                                startPlayback()
                            }
                        }
                    }
                }
            }

            // Starts at 0, so the first attach at position 0 returns early without pausing
            // anything.
            private var attachedPosition: Int = 0

            override fun onChildViewDetachedFromWindow(view: View) {
                attachedPosition = videoRv.getChildAdapterPosition(view)
                // Before any playback has started, detaching the current item's view starts that
                // item through playVideoWithView using the detached view itself.
                if (canPlay && attachedPosition == currentPosition) {
                    playVideoWithView(view)
                }
            }
        })
    }

    /**
     * Returns early once the activity is finishing, inactive or has no player; after that the
     * first attempt clears canPlay.
     */
    private fun startPlayback() {
        if (!isActive || isFinishing || currentPosition == -1 || playerHelper == null) {
            return
        }

        canPlay = false
        previousHolder = currentHolder
        currentHolder = this.videoRv.findViewHolderForAdapterPosition(this.currentPosition) as PlayVideoAdapter.VideoHolder?

        if (currentHolder != null && playerHelper?.getCurrentVideoId() == adapter?.data?.get(currentPosition)?.id && playerHelper != null && playerHelper!!.isPlaying()) {
            Log.e(TAG, "videoPlayerHelper is playing")
            return
        } else {
            if (previousHolder != null && previousHolder != currentHolder) {
                previousHolder!!.resetItem()
            }

            Log.i(TAG, "play2")
            // A holder that is not laid out yet triggers a single retry after 100 ms, which then
            // continues through tryPlayRunnable.
            if (currentHolder == null) {
                videoRv.removeCallbacks(retryPlayRunnable)
                if (isActive) {
                    videoRv.postDelayed(retryPlayRunnable, 100)
                }
            } else {
                // When the same holder is targeted again while it reports stopping, playback only
                // restarts if the snap helper says the position changed; in that case the cover is
                // shown first.
                if (previousHolder == currentHolder) {
                    if (currentHolder != null && currentHolder!!.isStopping()) {
                        if (!autoPlayHelper!!.isPositionChanged()) {
                            Log.e(TAG, "videoPlayerHelper is isStoping")
                            return
                        }
                        currentHolder?.showCoverVisible(true)
                    }
                }
                playCurrentItem()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // On later resumes, a detached player is reattached and restarted through startPlayback;
        // otherwise the player resumes only when the current holder is not stopping.
        if (currentHolder != null && !firstResume) {
            if (playerHelper != null && playerHelper!!.isDetached()) {
                playerHelper?.attachVideoPlayer()
                startPlayback()
            } else if (currentHolder != null && !currentHolder!!.isStopping()) {
                playerHelper?.resumePlayer()
            }
        }
        // The flags are captured before applyFullScreen so that onPause writes back the values
        // from before the full-screen flags were added.
        systemUiVisibility = this.window.decorView.systemUiVisibility
        applyFullScreen()
        firstResume = false
        SmallVideoPrepareManager.instance.setPaused(true)
    }

    override fun onPause() {
        super.onPause()
        if (isActive) {
            this.window.decorView.systemUiVisibility = systemUiVisibility
        }
        SmallVideoPrepareManager.instance.setPaused(false)
    }

    /**
     * From KitKat on, the layout flags are ORed onto the captured flags so the content draws
     * behind the status bar; older versions use the window full-screen flag instead. From Lollipop
     * on, the navigation bar is painted black.
     */
    private fun applyFullScreen() {
        val decorView = this.window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.systemUiVisibility = systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.navigationBarColor = Color.BLACK
        }
    }

    /**
     * Requires currentPosition to be a valid index into adapter data; it loads that item, moves
     * the player view into the holder's texture layout, and gives the snap helper the target.
     */
    private fun playCurrentItem() {
        currentHolder?.showLoading()
        playerHelper?.switchAndPlay(adapter?.data?.get(currentPosition), null, playerCallback)
        playerHelper?.addPlayerView(currentHolder?.textureLay)
        autoPlayHelper?.setTargetPosition(currentPosition)
        recordPlayStats()
    }

    /**
     * Same steps as playCurrentItem, but works on a raw item view from the detach callback, finds
     * the texture view by id and shows buffering through the adapter; it keeps the same guards as
     * startPlayback.
     */
    private fun playVideoWithView(view: View) {
        if (!isActive || isFinishing || currentPosition == -1 || playerHelper == null) {
            return
        }
        canPlay = false
        adapter?.showBufferLoading(view)
        playerHelper?.switchAndPlay(adapter?.data?.get(currentPosition), null, playerCallback)
        playerHelper?.addPlayerView(view.findViewById(R.id.videoTextureView))
        autoPlayHelper?.setTargetPosition(currentPosition)
        recordPlayStats()
    }

    /**
     * Each play adds the item id to the collection kept on VideoViewModel. The check is for
     * exactly 4 and the collection is cleared afterwards, so once the fourth id is recorded the
     * prompt opens and counting starts over.
     */
    private fun recordPlayStats() {
        //上报曝光
        VideoViewModel.exposedIds.add(adapter?.data?.get(currentPosition)?.id ?: 0)
        //四次曝光后弹出咨询
        if (VideoViewModel.exposedIds.size == 4) {
            var position = this.initialPosition
            // initialPosition is -1 for startById and may lie outside the list, so the currently
            // playing item is used instead.
            if (position < 0 || position >= (adapter?.data?.size ?: 0)) {
                position = this.currentPosition
            }

            // The current holder's root view is passed as the shared view, or a new detached View
            // when there is no holder.
            CallActivity.start(this@PlayVideoActivity,
                    adapter?.data?.get(position)?.coverUrl ?: "",
                    adapter?.data?.get(position)?.id ?: 0,
                    adapter?.data?.get(position)?.pkgName ?: "",
                    currentHolder?.roorView ?: View(this@PlayVideoActivity),
                    1009)

            VideoViewModel.exposedIds.clear()
            // The report is sent only when a statistic sink is set, with the prompted item's id
            // under key1.
            ChannelManager.statistic?.let {
                val paras = HashMap<String, String>().apply {
                    put("key1", "${adapter?.data?.get(position)?.id ?: 0L}")
                    put("key2", "0")
                }
                it.report("50001", "0001", paras)
            }
        }
    }

    /**
     * Returns the cached holder when there is one; otherwise it looks up the holder only when
     * currentPosition is inside the data, caching the result, which can still be null if that row
     * is not laid out.
     */
    private fun findCurrentHolder(): PlayVideoAdapter.VideoHolder? {
        if (currentHolder != null) {
            return currentHolder
        }
        if (currentPosition >= 0 && (adapter?.data?.size ?: 0) > currentPosition) {
            currentHolder = this.videoRv.findViewHolderForAdapterPosition(this.currentPosition) as PlayVideoAdapter.VideoHolder?
            return currentHolder
        }
        return null
    }

    /**
     * Returns swipeDetected; true makes dispatchTouchEvent skip normal dispatch, so the list stops
     * receiving the gesture once it is treated as a back swipe.
     */
    private fun handleTouchEvent(event: MotionEvent?): Boolean {

        if (downX == 0.0f) {
            downX = event?.rawX ?: 0.0f
            downY = event?.rawY ?: 0.0f
        }

        velocityTracker?.addMovement(event)

        // A down event resets the flags; the origin is reset on up or cancel, so the next gesture
        // records a new one.
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            swipeDetected = false
            swipeFinished = false
            isScrolling = false
        } else if (event != null && event.action == MotionEvent.ACTION_UP || event != null && event.action == MotionEvent.ACTION_CANCEL) {
            //已触发滑动返回时，将抬起事件改成cancel
            if (swipeFinished) {
                event?.setAction(MotionEvent.ACTION_CANCEL)
            }
            downX = 0.0f
            downY = 0.0f
            swipeDetected = false
            swipeFinished = false
            isScrolling = false
        } else if (event != null && event.action == MotionEvent.ACTION_MOVE) {
            //判断是ScrollTo还是Fling
            velocityTracker?.computeCurrentVelocity(1000)
            val supportLength = ScreenUtils.dpToPx(this@PlayVideoActivity, 20f).toFloat()
            val fx = abs(event.rawX - downX)
            val fy = abs(event.rawY - downY)
            if (!ScreenUtils.isOutOfRange(downX)
                    && abs(velocityTracker?.xVelocity ?: 0.0f) > 100
                    && (fx > supportLength || fy > supportLength)) {
                //判定为Scroll, 不滑动返回
                if (!isScrolling && !swipeDetected && abs((velocityTracker?.yVelocity ?: 0.0f) / (velocityTracker?.xVelocity ?: 1.0f)) < 0.8 && fy / fx < 0.8) {
                    swipeDetected = true
                }
                isScrolling = true
            }
            if (swipeDetected && !swipeFinished) {
                velocityTracker?.computeCurrentVelocity(1000)
                //向左快速滑动，不触发返回
                val leftFling = (velocityTracker?.xVelocity ?: 0.0f) < -1000
                        && event.rawX - downX <= 0
                        && abs((velocityTracker?.yVelocity ?: 0.0f) / (velocityTracker?.xVelocity ?: 1.0f)) < 0.6

                //全屏Scroll反向, 1/6屏，不触发返回
                val onLeft = downX - event.rawX > ScreenUtils.getDisplayWidth(this@PlayVideoActivity) / 6

                //向右快速滑动
                val fling = (velocityTracker?.xVelocity ?: 0.0f) > 1000
                        && event.rawX - downX >= 0
                        && abs((velocityTracker?.yVelocity ?: 0.0f) / (velocityTracker?.xVelocity ?: 1.0f)) < 0.6

                //向右Scroll, 1/6屏
                val onRight = downX > 0
                        && event.rawX - downX > ScreenUtils.getDisplayWidth(this@PlayVideoActivity) / 6
                // With a 1080 px wide screen the drag threshold is 180 px: a rightward fling above
                // 1000 px/s or a 180 px rightward drag closes the screen unless a leftward fling
                // or a 180 px leftward drag vetoes it.
                if (!leftFling && !onLeft && (fling || onRight)) {
                    finish()
                    overridePendingTransition(R.anim.ch_activity_anim_null,
                            R.anim.ch_slide_exit_from_left)
                    // Stays set until the next up or cancel, so later moves do not call finish
                    // again and the final up is rewritten.
                    swipeFinished = true
                }
            }
        }
        return swipeDetected
    }

    /**
     * 先处理滑动返回手势，未消费时交给默认分发
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Short-circuit evaluation means that once a swipe is detected, the default dispatch is
        // skipped for the rest of the gesture.
        return handleTouchEvent(event) || super.dispatchTouchEvent(event)
    }

    /**
     * Both callbacks go through findCurrentHolder, so they act on whichever holder currently owns
     * the player view.
     */
    private val playerCallback = object : SmallVideoListener {
        override fun onPlayVideo(bean: VideoBean?) {
            findCurrentHolder()?.playVideo()
        }

        override fun onPlayProgress(position: Long) {
            findCurrentHolder()?.playError()
            playerHelper?.pausePlayer()
        }
    }

    companion object {

        private const val TAG = "PlayVideoActivity"

        private const val EXT_SHARED_MEMORY_TAG_ID = "ext_shared_memory_tag_id"
        private const val EXT_CURRENT_POSITION = "ext_current_position"
        private const val EXT_NEXT_ID = "ext_next_id"
        private const val EXT_RES_ID = "ext_res_id"

        /**
         * The list is copied into ValueCache under a random UUID key, and only the key travels in
         * the Intent; a null list stores null, leaving initData with nothing to show.
         */
        fun start(activity: Activity, videos: ArrayList<VideoItem>?, nextId: Int, position: Int, sharedView: View, requestCode: Int) {

            //在内存中共享数据
            val sharedTagId = UUID.randomUUID().toString()
            ValueCache.put(sharedTagId, videos?.clone())

            val intent = Intent(activity, PlayVideoActivity::class.java).apply {
                putExtra(EXT_SHARED_MEMORY_TAG_ID, sharedTagId)
                putExtra(EXT_NEXT_ID, nextId)
                putExtra(EXT_CURRENT_POSITION, position)
            }
            // Scales the new screen up from the tapped view's bounds, starting at offset (1, 0);
            // the caller receives the result under requestCode.
            val startAct = ActivityOptionsCompat.makeScaleUpAnimation(sharedView, 1, 0, sharedView.width, sharedView.height)
            ActivityCompat.startActivityForResult(activity, intent, requestCode, startAct.toBundle())
        }


        /**
         * Only the id is passed, so nextId falls back to 0, currentPosition to 0 and
         * initialPosition to -1, and initData loads the item by id without reading the cache.
         */
        fun startById(activity: Context, resId: Long) {
            val intent = Intent(activity, PlayVideoActivity::class.java).apply {
                putExtra(EXT_RES_ID, resId)
            }
            activity.startActivity(intent)
        }
    }
}

/*
 * Shows a paged, full-screen feed of moments that share one VideoPlayer, and turns horizontal
 * swipes into leaving the feed or opening the author's homepage. initView reads the launch extras
 * or saved state, takes any passed-in moment list from GlobalDataStore by its share id, and seeds
 * the view model. It also creates the player and the adapter, so it must run before initListener,
 * which uses mPagerAdapter. initListener wires the view-model LiveData to the adapter, the scroll
 * position and the status views. Each page selection can trigger the next page load, a splash-ad
 * check and a preload of up to five following videos; saveResult hands the list back to the
 * caller.
 */
package com.ai.fly.video.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ad.GpAdIdConfig
import app.ad.PushShowAdManager
import app.livedata.Result
import app.dialog.BottomListDialog
import app.filecache.GlobalDataStore
import app.video.VideoService2
import app.video.channel.toVideoItems
import app.video.feed.Result2
import app.moment.preview.MomentPreviewAdapter
import app.moment.preview.VideoPreviewViewModel2
import app.video.preview.SharePreviewGuide
import app.video.player.stats.VideoStatisticsReporter
import app.common.util.thread.ThreadUtils
import app.core.naming.ClickUtils
import app.util.permission.ToastUtil
import app.common.util.helper.network.LoginStatus
import app.video.cache.CompositePlayerListener
import app.video.cache.PlayerListener
import app.video.cache.api.PlayerConfig
import app.video.cache.player.VideoPlayer
import app.share.manager.PreloadManager
import f.s.layout.ScreenUtils
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.login.LoginService
import com.ai.fly.settings.SettingService
import com.ai.fly.share.StayInTTReceiver
import com.ai.fly.user.UserService
import com.ai.fly.video.R
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dralavo.ad.GpAdService
import com.dralavo.widget.MultiStatusView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.yy.mobile.ui.utils.DimensUtils
import com.yy.transvod.player.PlayerOptions
import kotlinx.android.synthetic.main.moment_preview_activity.*
import tv.athena.core.axis.Axis
import java.util.UUID
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

@Route(path = "/moment/preview")
class VideoPreviewActivity : BizBaseActivity(), View.OnClickListener,
    OnLoadMoreListener, VideoService2 {

    /**
     * Key under which the moment list is kept in GlobalDataStore. It comes from the intent or a
     * fresh UUID, is written back on every list change and on save, and is removed in finish.
     */
    lateinit var mSharedMemoryId: String

    /**
     * Created and prepared in initView, handed to items through getPlayerSource, and released in
     * onDestroy.
     */
    private var player: VideoPlayer? = null
    private var switching = false
    private var playerHelper: SharePreviewGuide? = null
    lateinit var mPagerAdapter: MomentPreviewAdapter
    /**
     * Decor-view flags captured in onResume; hideSystemUi adds the fullscreen flag on top of them.
     */
    private var systemUiVisibility = 0

    val viewModel by lazy {
        ViewModelProviders.of(this).get(VideoPreviewViewModel2::class.java)
    }

    private val multiStatusView by lazy { findViewById<MultiStatusView>(R.id.multiStatusView) }

    /**
     * Fed every event that passes interceptTouch's guards. computeCurrentVelocity(1000) gives
     * speeds in pixels per second.
     */
    private var velocityTracker: VelocityTracker = VelocityTracker.obtain()

    /**
     * A value of 0f means no gesture start has been recorded; the next event that reaches
     * interceptTouch sets both values.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * isDragging marks a recognised horizontal swipe. isHandled marks a swipe that has already
     * acted, so it fires once per gesture. isMoved fixes the direction decision at the first
     * qualifying move.
     */
    private var isDragging = false
    private var isHandled = false
    private var isMoved = false

    /**
     * With leftEdge at 0, rightEdge is the full screen width, so isOutsideEdge is only true for
     * positions off the screen.
     */
    private var leftEdge = 0
    private var rightEdge = ScreenUtils.getScreenWidth(this) - leftEdge

    /**
     * 数据来源
     */
    private var fromSource: String = "source_from_popular"

    /**
     * Read from the intent in initView. It decides the starting next id and whether a failed
     * detail load falls back to the feed or closes the page.
     */
    var enterFromSource: String = "enter_from_push"
        private set

    // 当前滑到的position
    private var currentPos = -1

    // 当前的moment id
    private var currentMomentId = -1L

    override fun getPlayerSource(): VideoPlayer? = player

    private val stayInTTReceiver = StayInTTReceiver()

    /**
     * When interceptTouch reports a horizontal drag, the event is consumed here and never reaches
     * the ViewPager2 or its pages.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return if (interceptTouch(ev)) {
            true
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

    /**
     * Only the list under mSharedMemoryId is dropped; saveResult stores its copy under a different
     * key, so the result survives.
     */
    override fun finish() {
        super.finish()
        clearSharedMemory()
    }

    /**
     * initView first sets this from "key_moment_id". The ARouter inject that follows replaces it
     * only when a "videoId" extra is present.
     */
    @Autowired(name = "videoId")
    @JvmField
    var videoId = 0L

    override fun getLayoutId(): Int = R.layout.moment_preview_activity

    override fun requestActivityFeature() = 64

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // A negative next id means no further pages; for example, source_from_single always gets
        // -1.
        if (viewModel.getNextId() < 0) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        // The detail is fetched only when the list does not already start with this moment. For
        // example, a list [7, 9] with videoId 7 loads nothing.
        if (videoId > 0 && (viewModel.getMomentListValue().isEmpty() ||
                    viewModel.getMomentListValue()[0].lMomId != videoId)
        ) {
            viewModel.setFocusMomentId(videoId)
            viewModel.loadMomentDetail(videoId)
        }
        //初始化广告数据
        PushShowAdManager.reloadAd(this)
    }

    override fun initListener() {
        viewModel.initPagerHelper(this, viewpager2, fromSource)
        playerHelper = viewModel.getPagerHelper()
        btnCloseIv.setOnClickListener(this)
        refreshLayout.setOnLoadMoreListener(this)
        // momentList
        viewModel.getMomentList().observe(this, Observer<List<MomentWrap>> {
            if (it == null) return@Observer
            mPagerAdapter.submitList(it)
        })
        // 初次加载数据时，跳转到下标位置
        viewModel.getScrollPosition().observe(this, Observer<Int> {
            if (it == null) return@Observer
            currentPos = it
            // Clamps the position into the list. For example, 10 with 4 items gives 3; with an
            // empty list, min gives -1 and max raises it to 0.
            currentPos = max(0, min(currentPos, viewModel.getMomentListValue().size - 1))
            viewpager2.setCurrentItem(currentPos, false)
        })
        // 加载视频数据状态
        viewModel.getLoadState().observe(this, Observer<Result2> {
            if (it == null) return@Observer
            // Code 1 ends the load-more with success, and its flag marks that no data remains.
            // Code 2 ends it as failed and toasts the server message or a fallback text.
            when (it.code) {
                1 -> {
                    if (it.flag) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        refreshLayout.finishLoadMore(true)
                    }
                    multiStatusView.visibility = View.GONE
                }

                2 -> {
                    refreshLayout.finishLoadMore(false)
                    ToastUtil.showToast(
                        if (!TextUtils.isEmpty(it.message)) {
                            it.message
                        } else {
                            resources.getString(R.string.load_failed)
                        }
                    )
                }
            }
        })

        // 内容初始加载loading和提示
        viewModel.getStateEvent().observe(this, Observer<Result> {
            when (it?.status) {
                1 -> {
                    //数据加载中
                    multiStatusView.visibility = View.VISIBLE
                    multiStatusView.status = 1
                }

                0 -> {
                    //加载成功
                    multiStatusView.visibility = View.GONE
                }

                2 -> {
                    //加载失败，显示提示
                    multiStatusView.status = 2
                    multiStatusView.setErrorText(getString(R.string.app_load_failed))
                    ToastUtil.showErrorToast(R.string.app_load_failed)
                }
            }
        })

        viewModel.getDetailFailed().observe(this, Observer<Boolean> {
            if (it == null) return@Observer
            // A push entry whose moment cannot be loaded falls back to the general feed with focus
            // id 0. Any other entry shows the deleted tip and closes.
            if (enterFromSource == "enter_from_push") {
                videoId = 0
                viewModel.setFocusMomentId(videoId)
                viewModel.load()
            } else {
                multiStatusView.visibility = View.GONE
                multiStatusView.status = 2
                multiStatusView.setErrorText(getString(R.string.message_video_deleted_tips))
                ToastUtil.showErrorToast(R.string.message_video_deleted_tips)
                finish()
            }
        })

        multiStatusView.setOnClickListener {
            // A tap retries only from the failed state, and only when a moment id is known.
            if (multiStatusView.status == 2) {
                //重新加载数据
                if (videoId > 0) {
                    viewModel.loadMomentDetail(videoId)
                }
            }
        }

        viewModel.getRemoveState().observe(this, DeleteResultObserver)

        mPagerAdapter.setListener(object : MomentPreviewAdapter.OnMomentListChangedListener {
            override fun onListChanged(previousList: List<MomentWrap>, currentList: List<MomentWrap>) {
                // 移除视频为最后一个时，关闭详情页
                GlobalDataStore.put(mSharedMemoryId, viewModel.getMoments())
                // Only a change from non-empty to empty closes the page, so the first empty
                // submission does not.
                if (previousList.isNotEmpty() && currentList.isEmpty()) {
                    finish()
                }
            }
        })

        viewModel.getAdMoment().observe(this, Observer<MomentWrap> { moment ->
            if (moment == null) return@Observer
            // The dialog has one action, so any click opens feedback for this moment's id.
            val actionList = listOf<String>(getString(R.string.fb_report))
            BottomListDialog(
                this,
                actionList
            ).show(object : BottomListDialog.OnItemClickListener {

                override fun onItemClick(position: Int, txt: String) {
                    val settingSerice = Axis.getService(SettingService::class.java)
                    settingSerice?.gotoFeedback(this@VideoPreviewActivity, 5, moment.lMomId.toString())
                }
            })
        })

        viewpager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // 预加载下一页
                if (position >= mPagerAdapter.itemCount - 5 && !viewModel.isLoadingState() && !viewModel.hasNoMore()) {
                    viewModel.load()
                }

                currentPos = position
                //刷新开屏广告
                refreshSplashAd()

                val moment = mPagerAdapter.getMomentAt(position)
                currentMomentId = moment?.lMomId ?: -1
                switching = false
                preloadMoments()
            }
        })
    }

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)

        // Copies the saved share id and selected id back into the intent, so the code below reads
        // one source for fresh and restored launches.
        if (bundle != null) {
            if (bundle.getString("key_moment_list_share_id") != null) {
                intent.putExtra(
                    "key_moment_list_share_id",
                    bundle.getString("key_moment_list_share_id")
                )
            }
            if (bundle.getLong("key_cur_sel_id", -1) != -1L) {
                intent.putExtra("key_cur_sel_id", bundle.getLong("key_cur_sel_id"))
            }
        }
        videoId = intent.getLongExtra("key_moment_id", 0)

        mSharedMemoryId = intent.getStringExtra("key_moment_list_share_id")
            ?: UUID.randomUUID().toString()
        // A missing entry becomes an empty mutable list.
        val tempList = GlobalDataStore.get(mSharedMemoryId) as List<MomentWrap>?
        val moments = tempList ?: mutableListOf()

        currentMomentId = intent.getLongExtra("key_cur_sel_id", -1)
        viewModel.addMoments(moments, currentMomentId)
        fromSource = intent.getStringExtra("key_source")
            ?: "source_from_popular"
        enterFromSource = intent.getStringExtra("key_enter_source")
            ?: "enter_from_push"
        val uId = intent.getLongExtra("key_ext_id", 0)
        ARouter.getInstance().inject(this)
        viewModel.setUid(uId)
        viewModel.setFromSource(fromSource)
        viewModel.setEnterFrom(enterFromSource)

        // On a fresh launch, source_from_single gets -1 (no paging), a push entry gets 0, and any
        // other entry uses the intent value, which defaults to -1. A restored launch uses the
        // saved value.
        if (bundle == null) {
            val nextId = intent.getLongExtra("key_ext_next_id", -1)
            if (fromSource == "source_from_single") {
                viewModel.setNextId(-1)
            } else if (enterFromSource == "enter_from_push") {
                viewModel.setNextId(0)
            } else {
                viewModel.setNextId(nextId)
            }
        } else {
            val nextId: Long =
                bundle.getLong("key_ext_next_id", -1)
            viewModel.setNextId(nextId)
        }
        //屏蔽掉加载更多
        refreshLayout.setEnableLoadMore(fromSource != "source_from_single")

        player = VideoPlayer(this, createPlayerOptions())
        player?.prepare()

        // Limits live page views: at most 2 recycled views of type 0, 1 cached view and 1
        // off-screen page. Child 0 of the ViewPager2 is taken to be its RecyclerView.
        val tempPool = RecyclerView.RecycledViewPool()
        tempPool.setMaxRecycledViews(0, 2)
        val recyclerView: RecyclerView = viewpager2.getChildAt(0) as RecyclerView
        recyclerView.setRecycledViewPool(tempPool)
        recyclerView.setItemViewCacheSize(1)
        //设置viewpager预加载
        viewpager2.setOffscreenPageLimit(1)
        mPagerAdapter = MomentPreviewAdapter(this)
        mPagerAdapter.setEnterFrom(enterFromSource)
        viewpager2.adapter = mPagerAdapter
        ScreenUtils.register(this)
    }

    private fun createPlayerOptions(): PlayerOptions = PlayerConfig().toPlayerOptions()

    /**
     * The back key and the close button share one exit path: save the result, show the push ad,
     * then finish.
     */
    override fun onBackPressed() {
        saveResult()
        PushShowAdManager.showAd(this)
        finish()
    }

    override fun onClick(v: View?) {
        // Ignores taps that ClickUtils counts as too fast.
        if (null != v && ClickUtils.isFastClick(v)) {
            return
        }
        when (v?.id) {
            R.id.btnCloseIv -> {
                saveResult()
                PushShowAdManager.showAd(this)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //适配刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window?.let { window ->
                val lp = window.attributes
                lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                window.attributes = lp
            }
        }
        // 注册广播
        registerReceiver(stayInTTReceiver, StayInTTReceiver.createIntentFilter())
    }

    /**
     * Releases the adapter, the player, the preloader, the guide helper and the ad. It unregisters
     * the receiver registered in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPagerAdapter.onDestroy()
        player?.release()
        PreloadManager.getInstance().enabled = false
        PreloadManager.getInstance().setListener(null)
        PreloadManager.getInstance().clear()
        playerHelper?.release()
        PushShowAdManager.releaseAd()
        VideoStatisticsReporter.flushAll()
        // 注销广播
        unregisterReceiver(stayInTTReceiver)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        viewModel.load()
    }

    override fun onResume() {
        super.onResume()
        // Records the current flags before hiding, so the fullscreen flag is added to them rather
        // than replacing them.
        window.decorView.let {
            systemUiVisibility = it.systemUiVisibility
            hideSystemUi()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("key_moment_list_share_id", mSharedMemoryId)
        // Stores the adapter's current list under the share id, so initView can read it back after
        // recreation.
        GlobalDataStore.put(mSharedMemoryId, mPagerAdapter.getMomentList())
        outState.putLong("key_cur_sel_id", currentMomentId)
        outState.putLong("key_ext_next_id", viewModel.getNextId())
        super.onSaveInstanceState(outState)
    }

    /**
     * The moment is not used; all given listeners are merged into one composite and replace the
     * player's listener.
     */
    override fun reportEvents(moment: MomentWrap?, vararg currCallback: PlayerListener) {
        player?.setPlayerListener(CompositePlayerListener(*currCallback))
    }

    /**
     * 是否拦截滑动事件
     */
    private fun interceptTouch(ev: MotionEvent): Boolean {
        // Does nothing while no valid page is selected, so handleSwipe can index the list at
        // currentPos.
        if (currentPos < 0 || currentPos >= mPagerAdapter.getMomentList().size) return false
        if (mPagerAdapter.getMomentList().size == 0) return false
        if (downX == 0f) {
            downX = ev.rawX
            downY = ev.rawY
        }
        velocityTracker.addMovement(ev)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                isDragging = false
                isHandled = false
                isMoved = false
            }

            // Once a swipe has acted, the release is rewritten to a cancel so child views do not
            // treat it as a tap. All gesture state is then reset.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isHandled) {
                    ev.action = MotionEvent.ACTION_CANCEL
                }
                downX = 0f
                downY = 0f
                isDragging = false
                isHandled = false
                isMoved = false
            }

            // ml is 20dp in pixels, for example 60 px at density 3. Only the first move with x
            // speed above 100 px/s and more than ml of travel decides. It is a drag if both
            // |vy/vx| and dY/dX are below 0.8; for example, dX 100 and dY 50 gives 0.5, a drag.
            MotionEvent.ACTION_MOVE -> {
                velocityTracker.computeCurrentVelocity(1000)
                val ml = DimensUtils.dip2pixel(this, 20f)
                val dX = abs(ev.rawX - downX)
                val dY = abs(ev.rawY - downY)
                if (!isOutsideEdge(downX)) {
                    if (abs(velocityTracker.xVelocity) > 100 && (dX > ml || dY > ml)) {
                        if (!isMoved) {
                            if (!isDragging && abs(velocityTracker.yVelocity / velocityTracker.xVelocity) < 0.8 && dY / dX < 0.8) {
                                isDragging = true
                            }
                        }
                        isMoved = true
                    }
                }
                if (isDragging && !isHandled) {
                    handleSwipe(ev)
                }
            }
        }
        // Once a drag is recognised, every later event is consumed until up or cancel resets the
        // state.
        return isDragging
    }

    /**
     * A left swipe fires when x speed is below -1000 px/s, the finger has not moved right and
     * |vy/vx| < 0.6, or when it has moved left more than a sixth of the display width (180 px at
     * 1080). A right swipe mirrors this, and its distance test also needs downX > 0.
     */
    private fun handleSwipe(ev: MotionEvent) {
        velocityTracker.computeCurrentVelocity(1000)
        if ((velocityTracker.xVelocity < -1000 && ev.rawX - downX <= 0 && abs(velocityTracker.yVelocity / velocityTracker.xVelocity) < 0.6)
            || (downX - ev.rawX) > ScreenUtils.getDisplayWidth(this) / 6
        ) {
            if (ClickUtils.isFastClick(rootView)) {
                return
            }

            // 滑动到主页
            val moment = mPagerAdapter.getMomentList()[currentPos]
            // For the user's own lists, the homepage opens only for another user's moment, judged
            // by uid and guid. For every other source it always opens.
            if (fromSource == "source_from_me" || fromSource == "source_from_favor"
                || fromSource == "source_from_customized_effect"
            ) {
                if (moment.lUid != viewModel.getUid() && !viewModel.isSameGuid(moment.sGuid)) {
                    val userService: UserService? = Axis.getService(UserService::class.java)
                    userService?.gotoUserHomepage(this, moment.lUid)
                    isHandled = true
                }
            } else {
                val userService: UserService? = Axis.getService(UserService::class.java)
                userService?.gotoUserHomepage(this, moment.lUid)
                isHandled = true
            }
        } else if (velocityTracker.xVelocity > 1000 && ev.rawX - downX >= 0 && abs(velocityTracker.yVelocity / velocityTracker.xVelocity) < 0.6
            || (downX > 0) && (ev.rawX - downX) > ScreenUtils.getDisplayWidth(this) / 6
        ) {
            // 退出
            isHandled = true
            // Saves the result before finishing, then replaces the exit animation with a slide.
            saveResult()
            finish()
            overridePendingTransition(R.anim.activity_anim_null, R.anim.slide_exit_from_left)
        }
    }

    private fun isOutsideEdge(position: Float): Boolean {
        return position < leftEdge || position > rightEdge
    }

    /**
     * Runs only when logged in and a player exists. It preloads the up to five items after
     * currentPos. For example, position 3 with 20 items preloads indices 4 to 8.
     */
    private fun preloadMoments() {
        if (!LoginStatus.isLoggedIn(this)) {
            return
        }
        if (getPlayerSource() == null) {
            return
        }
        val size = mPagerAdapter.getMomentList().size
        if (currentPos >= size) return
        val start = currentPos + 1
        var end = mPagerAdapter.itemCount
        if (end > start + 5) {
            end = start + 5
        }
        if (start < end) {
            val preloadList = mPagerAdapter.getMomentList().subList(start, end)
            val videoItems = toVideoItems(preloadList)
            if (videoItems != null && videoItems.size > 0) {
                // 进行视频预加载
                PreloadManager.getInstance().enabled = true
                PreloadManager.getInstance().preload(videoItems)
            }
        }
    }

    private fun clearSharedMemory() {
        GlobalDataStore.remove(mSharedMemoryId)
    }

    /**
     * From API 23, the fullscreen flag is set on the decor view; below that, it is set as a window
     * flag. Inside apply, systemUiVisibility means the view's property, so the activity field is
     * named explicitly.
     */
    private fun hideSystemUi() {
        window.decorView.apply {
            // 设置视频内容铺满全屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 隐藏状态栏
                systemUiVisibility =
                    this@VideoPreviewActivity.systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN
            } else {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
        }
    }

    /**
     * 保存详情结果
     */
    private fun saveResult() {
        // Only popular and category sources return a result. The list copy is stored under
        // "result_" plus the share id, so finish's cleanup leaves it for the caller to read.
        if (fromSource == "source_from_popular"
            || fromSource == "source_from_category" ) {
            val momentList = ArrayList<MomentWrap>(viewModel.getMoments())
            val momentListResultId = "result_${mSharedMemoryId}"
            GlobalDataStore.put(momentListResultId, momentList)
            val data = Intent()
            data.putExtra("result_moment_list_share_id", momentListResultId)
            data.putExtra("result_source", fromSource)
            data.putExtra("result_cur_sel_id", currentMomentId)
            data.putExtra("result_ext_id", viewModel.getUid())
            data.putExtra("result_ext_next_id", viewModel.getNextId())
            setResult(RESULT_OK, data)
        }
    }

    private fun refreshSplashAd() {
        val adIds = GpAdIdConfig.getAdmobIds()
        val loginService: LoginService? = Axis.getService(LoginService::class.java)
        // Applies only to non-members on the fifth page (position 4). After 200 ms, it shows the
        // splash ad if it is ready and then releases it.
        if (loginService != null && !loginService.isMember() && currentPos == 4) {
            ThreadUtils.runOnUiThreadDelayed({
                if (adIds?.splashAdId != null) {
                    // 开屏广告已就绪时展示并释放
                    if (Axis.getService(GpAdService::class.java)?.splashAdService()?.isReady() == true) {
                        Axis.getService(GpAdService::class.java)?.splashAdService()
                            ?.show(this, adIds?.splashAdId)
                        Axis.getService(GpAdService::class.java)?.splashAdService()?.release()
                    }
                }
            }, 200)
        }
    }

    companion object {

        /**
         * Launches without a list, so the moment is loaded by id through key_moment_id.
         */
        @JvmStatic
        fun start(context: Context, momentId: Long, extId: Long, fromSource: String,
                  enterFromSrc: String, nextId: Long) {

            startWithView(context, null, momentId, extId, fromSource, enterFromSrc, nextId)
        }

        @JvmStatic
        fun startWithView(context: Context, view: View?, momentId: Long, extId: Long,
                          fromSource: String, enterFromSrc: String, nextId: Long) {
            val intent = Intent(context, VideoPreviewActivity::class.java)
            intent.putExtra("key_moment_id", momentId)
            intent.putExtra("key_ext_id", extId)
            intent.putExtra("key_source", fromSource)
            intent.putExtra("key_enter_source", enterFromSrc)
            intent.putExtra("key_ext_next_id", nextId)
            // The scale-up animation is used only when the view has been laid out with a positive
            // size.
            val bundle = if (view != null && view.width > 0 && view.height > 0)
                ActivityOptionsCompat.makeScaleUpAnimation(
                    /* source = */ view,
                    /* startX = */ 1,
                    /* startY = */ 0,
                    /* width = */ view.width,
                    /* height = */ view.height
                ).toBundle() else null
            // context must be an Activity, because the result comes back through
            // startActivityForResult.
            ActivityCompat.startActivityForResult(
                context as Activity,
                intent,
                66, bundle
            )
        }

        @JvmStatic
        fun startWithList(context: Context, dataList: List<MomentWrap>, momentId: Long, extId: Long,
                          fromSource: String, enterFromSrc: String, nextId: Long) {

            startWithViewAndList(context, null, dataList, momentId, extId, fromSource, enterFromSrc, nextId)
        }

        /**
         * The list goes through GlobalDataStore under a fresh UUID, not in the intent. momentId
         * becomes key_cur_sel_id, so videoId stays 0 and initData loads no detail.
         */
        @JvmStatic
        fun startWithViewAndList(context: Context, view: View?, dataList: List<MomentWrap>, momentId: Long, extId: Long,
                                 fromSource: String, enterFromSrc: String, nextId: Long) {
            val intent = Intent(context, VideoPreviewActivity::class.java)

            val momentListShareId = UUID.randomUUID().toString()
            GlobalDataStore.put(momentListShareId, dataList)
            intent.putExtra("key_moment_list_share_id", momentListShareId)
            intent.putExtra("key_cur_sel_id", momentId)
            intent.putExtra("key_ext_id", extId)
            intent.putExtra("key_source", fromSource)
            intent.putExtra("key_enter_source", enterFromSrc)
            intent.putExtra("key_ext_next_id", nextId)
            val bundle = if (view != null && view.width > 0 && view.height > 0)
                ActivityOptionsCompat.makeScaleUpAnimation(
                    view,
                    1,
                    0,
                    view.width,
                    view.height
                ).toBundle() else null
            ActivityCompat.startActivityForResult(
                context as Activity,
                intent,
                66,
                bundle
            )
        }
    }

    /**
     * One shared observer for delete results. Status 0 and status 2 each show a toast; other
     * statuses are ignored.
     */
    object DeleteResultObserver : Observer<Result> {
        override fun onChanged(result: Result?) {
            if (result == null) return
            when (result.status) {
                0 -> ToastUtil.showToast(R.string.delete_success)
                2 -> ToastUtil.showToast(R.string.delete_failure)
            }
        }
    }
}

/*
 * Shows a full-screen pager of moments that share one video player. start stores a copy of the
 * list in GlobalDataStore under a random key and passes only the key, the start index and the
 * source in the Intent. initView reads these back, also from saved state after recreation, and
 * builds the player and pager. initData then gives the list to the pager and jumps to the clamped
 * index. Deletions shrink the pager and rewrite the stored entry, and finish removes it.
 * dispatchTouchEvent catches horizontal swipes and closes the screen on a rightward fling or long
 * drag.
 */
package com.ai.fly.video.look

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.WindowManager
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.share.StayInTTReceiver
import com.ai.fly.video.R
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.yy.mobile.ui.utils.DimensUtils
import com.yy.transvod.player.PlayerOptions
import kotlinx.android.synthetic.main.video_look_activity.*
import app.livedata.Result
import app.filecache.GlobalDataStore
import app.video.VideoService2
import app.video.lookpost.VideoLookPagerAdapter
import app.video.lookpost.VideoLookViewModel
import app.core.naming.ClickUtils
import app.util.permission.ToastUtil
import app.video.cache.PlayerListener
import app.video.cache.api.PlayerConfig
import app.video.cache.player.VideoPlayer
import f.s.layout.ScreenUtils
import java.io.File
import java.util.UUID
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class VideoLookActivity : BizBaseActivity(), View.OnClickListener, VideoService2 {

    /**
     * Created in initView, released in onDestroy and handed out by getPlayerSource.
     */
    private var playerPresenter: VideoPlayer? = null

    private var systemUiVisibility = 0

    val viewModel: VideoLookViewModel by lazy {
        ViewModelProvider(this).get(VideoLookViewModel::class.java)
    }
    private lateinit var mPagerAdapter: VideoLookPagerAdapter
    /**
     * Key of the moment list in GlobalDataStore; it is saved in onSaveInstanceState so a recreated
     * screen finds the same entry.
     */
    lateinit var mSharedMemoryId: String
    private lateinit var mMomentListData: ArrayList<MomentWrap>

    private var enterSource: String = "enter_from_status"
    /**
     * Visible page index; while it is negative, touch handling is skipped.
     */
    private var currentPosition = -1

    private val stayReceiver = StayInTTReceiver()

    override fun getLayoutId() = R.layout.video_look_activity

    override fun initData(arguments: Bundle?) {
        super.initData(arguments)
        // Both lateinit fields are set in initView, so that must run first. The clamp keeps the
        // index in range: position 7 with 5 moments gives 4, and an empty list gives max(0, -1) =
        // 0.
        mPagerAdapter.momentListData = mMomentListData
        currentPosition = max(0, min(currentPosition, mMomentListData.size - 1))
        viewpager2.setCurrentItem(currentPosition, false)
    }

    override fun initListener() {
        btnCloseIv.setOnClickListener(this)
        // One shared observer object that only shows toasts, so it holds no reference to this
        // screen.
        viewModel.deleteState.observe(this, DeleteResultObserver)
        viewModel.deletedMoments.observe(this, Observer {
            if (it == null) return@Observer

            mPagerAdapter.removeMoment(it)
            // The shrunk list is written back under the same key so recreation reads current data;
            // the screen closes once no moment is left.
            GlobalDataStore.put(mSharedMemoryId, mPagerAdapter.momentListData)
            if (mPagerAdapter.momentListData.size <= 0) {
                finish()
            }
        })

        viewpager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Keeps currentPosition in step with paging so saved state and touch handling see
                // the visible page.
                setCurrentPosition(position)
            }
        })
    }

    override fun initView(arguments: Bundle?) {
        super.initView(arguments)

        //恢复现场
        if (arguments != null) {
            // Saved values are copied into the Intent so the reads below serve both a fresh launch
            // and a restore; -1 marks a position that was never saved.
            arguments.getString("key_moment_list_share_id")?.let { intent.putExtra("key_moment_list_share_id", it) }
            arguments.getInt("key_cur_pos", -1).takeIf { it != -1 }?.let { intent.putExtra("key_cur_pos", it) }
        }

        //填充数据
        mSharedMemoryId = intent.getStringExtra("key_moment_list_share_id") ?: UUID.randomUUID().toString()
        mMomentListData = GlobalDataStore.get(mSharedMemoryId) as ArrayList<MomentWrap>? ?: arrayListOf()

        enterSource = intent.getStringExtra("key_enter_source") ?: "enter_from_status"
        currentPosition = intent.getIntExtra("key_cur_pos", 0)

        viewModel.setSource(enterSource)

        playerPresenter = VideoPlayer(this, createPlayerOptions())
        playerPresenter?.prepare()

        // 复用池最多缓存2个ViewHolder
        val pool = RecyclerView.RecycledViewPool()
        // Caps recycled holders of view type 0 at two; together with a view cache of one and one
        // offscreen page, this limits how many page views stay alive.
        pool.setMaxRecycledViews(0, 2)
        (viewpager2.getChildAt(0) as RecyclerView).let {
            it.setRecycledViewPool(pool)
            it.setItemViewCacheSize(1)
        }
        viewpager2.setOffscreenPageLimit(1)

        mPagerAdapter = VideoLookPagerAdapter(this@VideoLookActivity).apply {
            enterFrom = enterSource
        }

        viewpager2.adapter = mPagerAdapter
    }

    override fun getPlayerSource() = playerPresenter

    override fun onClick(v: View?) {
        // Repeated fast clicks on the same view are dropped.
        if (v != null && ClickUtils.isFastClick(v)) return
        when (v?.id) {
            R.id.btnCloseIv -> {
                finish()
            }
        }
    }

    fun getPagerAdapter(): VideoLookPagerAdapter {
        return mPagerAdapter
    }

    override fun requestActivityFeature(): Int {
        return 64
    }

    override fun onResume() {
        super.onResume()
        //全屏模式
        val decorView: View = getWindow().getDecorView()
        // The flags are read on each resume and the fullscreen flag is ORed onto them, so flags
        // already set are kept.
        systemUiVisibility = decorView.systemUiVisibility
        setFullScreen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // leftEdge is still 0 here, so rightEdge equals the screen width and isOutsideEdge only
        // rejects starts beyond the screen.
        rightEdge = ScreenUtils.getScreenWidth(this) - leftEdge
        super.onCreate(savedInstanceState)
        registerReceiver(stayReceiver, StayInTTReceiver.createIntentFilter())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also undoes the receiver registration from onCreate and recycles the tracker, which must
        // not be used after this.
        playerPresenter?.release()
        unregisterReceiver(stayReceiver)
        velocityTracker.recycle()
    }

    private fun setFullScreen() {
        val decorView: View = getWindow().getDecorView()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView.systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun reportEvents(momentWrap: MomentWrap?, vararg currCallback: PlayerListener) {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("key_moment_list_share_id", mSharedMemoryId)
        // The list is stored again so the saved key still resolves after recreation, even if the
        // entry was removed.
        GlobalDataStore.put(mSharedMemoryId, mPagerAdapter.momentListData)
        outState.putInt("key_cur_pos", currentPosition)
        super.onSaveInstanceState(outState)
    }

    private fun setCurrentPosition(position: Int) {
        this@VideoLookActivity.currentPosition = position
    }

    object DeleteResultObserver : Observer<Result> {
        override fun onChanged(result: Result?) {
            result ?: return
            // Status 0 shows the success toast and 2 the failure toast; any other status shows
            // nothing.
            when (result.status) {
                0 -> ToastUtil.showToast(R.string.delete_success)
                2 -> ToastUtil.showToast(R.string.delete_failure)
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context, view: View?, dataList: List<MomentWrap>, momId: Long, enterFromSrc: String) {
            var startIntent = Intent(context, VideoLookActivity::class.java)

            val shareId = UUID.randomUUID().toString()
            // Copies the elements into a new list, so later adds or removes on the caller's list
            // do not reach the store.
            val momentList = List(dataList.size) { dataList[it] }
            // Opens at the moment whose lMomId matches momId, or at index 0 when none matches.
            val pos = momentList.indexOfFirst { it.lMomId == momId }

            GlobalDataStore.put(shareId, momentList)
            startIntent.putExtra("key_moment_list_share_id", shareId)
            startIntent.putExtra("key_cur_pos", if (pos >= 0) pos else 0)
            startIntent.putExtra("key_enter_source", enterFromSrc)

            // The scale-up animation grows from the view's bounds, so it is used only when the
            // view has a size.
            if (view != null && view.width > 0 && view.height > 0) {
                val opt = ActivityOptionsCompat.makeScaleUpAnimation(view, 1, 0, view.width, view.height)
                ContextCompat.startActivity(context, startIntent, opt.toBundle())
            } else {
                context.startActivity(startIntent)
            }
        }

        @JvmStatic
        fun startWithoutView(context: Context, dataList: List<MomentWrap>, momId: Long, enterFromSrc: String) {
            start(context, null, dataList, momId, enterFromSrc)
        }
    }

    private var downX = 0f
    private var downY = 0f
    private var isHorizontalSwipe = false
    private var isSwipeHandled = false
    private var isDragging = false
    /**
     * Obtained once per screen and fed every dispatched event.
     */
    private val velocityTracker = VelocityTracker.obtain()
    private var leftEdge = 0 // 左侧边界
    private var rightEdge = 0 // 右侧边界

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // When the swipe handler claims an event, super is not called, so the pager and its pages
        // never receive it.
        return handleTouchEvent(ev) || super.dispatchTouchEvent(ev)
    }

    private fun handleTouchEvent(event: MotionEvent): Boolean {
        if (currentPosition < 0) {
            return false
        }

        // downX is reset to 0 at the end of each gesture, so the first event after that records
        // the start point.
        if (downX == 0F) {
            downX = event.rawX
            downY = event.rawY
        }
        velocityTracker.addMovement(event)
        if (event.action == MotionEvent.ACTION_DOWN) {
            isHorizontalSwipe = false
            isSwipeHandled = false
            isDragging = false
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            // After a handled swipe the release becomes a cancel. The flags are reset before
            // returning false, so children get that cancel instead of a click.
            if (isSwipeHandled) {
                event.action = MotionEvent.ACTION_CANCEL
            }
            downX = 0F
            downY = 0F
            isHorizontalSwipe = false
            isSwipeHandled = false
            isDragging = false
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            // Velocity is in pixels per second. A move counts only after 20 dp on either axis and
            // a horizontal speed above 100 px/s.
            velocityTracker.computeCurrentVelocity(1000)
            val touchSlop = DimensUtils.dip2pixel(this, 20F)
            val xDiff = abs(event.rawX - downX)
            val yDiff = abs(event.rawY - downY)
            if (!isOutsideEdge(downX) && (abs(velocityTracker.xVelocity) > 100) && (xDiff > touchSlop || yDiff > touchSlop)) {
                // Direction is decided once, on the first qualifying move. It is horizontal only
                // if both the y/x speed ratio and the distance ratio are under 0.8; for example,
                // 100 px across and 50 px down gives 0.5. After isDragging is set, a vertical
                // start can never turn horizontal.
                if (!isDragging && !isHorizontalSwipe && abs(velocityTracker.yVelocity / velocityTracker.xVelocity) < 0.8 && yDiff / xDiff < 0.8) {
                    isHorizontalSwipe = true
                }
                isDragging = true
            }
            // Re-checked on each move until one swipe outcome is met.
            if (isHorizontalSwipe && !isSwipeHandled) {
                handleSwipeFinish(event)
            }
        }
        // Stays true for the rest of a horizontal gesture, which keeps the remaining moves away
        // from the pager.
        return isHorizontalSwipe
    }

    private fun handleSwipeFinish(event: MotionEvent) {
        velocityTracker.computeCurrentVelocity(1000)
        // A fast leftward fling (under -1000 px/s with a y/x speed ratio under 0.6) or a leftward
        // drag over a sixth of the display width is consumed without leaving. On a 1080 px display
        // that drag limit is 180 px.
        if ((velocityTracker.xVelocity < -1000) && (event.rawX - downX <= 0) && (abs(velocityTracker.yVelocity / velocityTracker.xVelocity) < 0.6)) {
            isSwipeHandled = true
            return
        }
        if (downX - event.rawX > ScreenUtils.getDisplayWidth() / 6) {
            isSwipeHandled = true
            return
        }
        // The matching rightward cases close the screen with the slide-out animation; the drag
        // case also needs downX above 0.
        if ((velocityTracker.xVelocity > 1000) && (event.rawX - downX >= 0) && (abs(velocityTracker.yVelocity / velocityTracker.xVelocity) < 0.6)) {
            finish()
            overridePendingTransition(R.anim.activity_anim_null, R.anim.slide_exit_from_left)
            isSwipeHandled = true
            return
        }
        if ((downX > 0) && (event.rawX - downX > ScreenUtils.getDisplayWidth() / 6)) {
            finish()
            overridePendingTransition(R.anim.activity_anim_null, R.anim.slide_exit_from_left)
            isSwipeHandled = true
            return
        }
    }

    private fun isOutsideEdge(x: Float): Boolean {
        return x < leftEdge || x > rightEdge
    }

    private fun clearSharedMemory() {
        GlobalDataStore.remove(mSharedMemoryId)
    }

    override fun finish() {
        super.finish()
        // Every finish, swipe closes included, drops the stored list from GlobalDataStore.
        clearSharedMemory()
    }

    private fun createPlayerOptions(): PlayerOptions? {
        val internalCache = AppCacheFileUtil.getCacheDir(".vflyVideo")
        // When the first directory is missing, a .vflyVideo folder under the context cache dir is
        // used. Null is returned only when that folder cannot be created.
        if (internalCache == null || !internalCache.exists()) {
            if (RuntimeContext.getContext()?.cacheDir?.absolutePath != null) {
                val cacheDir = File(RuntimeContext.getContext()?.cacheDir?.absolutePath + File.separator + ".vflyVideo")
                if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                    return null
                }
            }
        }
        // The options come from a fresh PlayerConfig with its own defaults.
        val playerConfig = PlayerConfig()

        return playerConfig.toPlayerOptions()
    }

}

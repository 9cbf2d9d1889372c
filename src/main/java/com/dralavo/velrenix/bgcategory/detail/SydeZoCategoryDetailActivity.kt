/*
 * Shows a vertical pager of category background videos. It starts from a list that start() placed
 * in GlobalDataStore under a random key, and opens at the item whose id matches the passed id.
 * initView builds the single VideoPlayer and the adapter, initData fills them from the stored
 * list, and initListener wires up paging. Scrolling near the end or pulling to load more calls
 * loadNextPage, and the view model's dataLiveData appends each new page; loadingMore, hasMoreData
 * and currentPage carry the paging state between these callbacks. Each page selection also
 * preloads the next few items, and onDestroy releases the player, drops the stored list and resets
 * the shared PreloadManager.
 */
package com.dralavo.velrenix.bgcategory.detail

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.common.util.helper.network.LoginStatus
import app.log.Logger
import app.bgcategory.ui.BgCategoryAdapter
import app.video.convert.VideoDataMapper
import app.video.cache.api.PlayerConfig
import app.video.cache.player.VideoPlayer
import app.share.manager.PreloadManager
import app.filecache.GlobalDataStore
import app.common.api.ResourceProvider
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.share.StayInTTReceiver
import com.dralavo.velrenix.R
import com.dralavo.velrenix.bean.IVideoData
import com.yy.transvod.player.PlayerOptions
import kotlinx.android.synthetic.main.activity_sydezo_category_detail.*
import java.util.UUID

class SydeZoCategoryDetailActivity : BizBaseActivity(), ResourceProvider {

    /**
     * GlobalDataStore key of the list passed by start(); kept so onDestroy can remove that entry.
     */
    private var listKey: String? = null
    private var currentCategory: String? = null
    private var adapter: BgCategoryAdapter? = null
    private var player: VideoPlayer? = null
    /**
     * True from the moment a page request is sent until a list change or a list-less response
     * clears it; the page listener and pull-to-load both check it so requests do not overlap.
     */
    private var loadingMore = false
    private var hasMoreData = false
    private var currentPosition = 0
    /**
     * Last page requested; it starts at the page the caller had already loaded, so the first load
     * asks for the page after it.
     */
    private var currentPage = 1
    /**
     * Id of the item to open on; if no item has this id the pager stays at position 0.
     */
    private var currentId = -1L

    /**
     * All items loaded so far, in order; each new page is appended here.
     */
    private val videoList = ArrayList<IVideoData>()

    private val receiver = StayInTTReceiver()

    private val viewModel by lazy {
        ViewModelProviders.of(this@SydeZoCategoryDetailActivity).get(SydeZoCategoryDetailViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sydezo_category_detail
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        listKey = intent.getStringExtra("list_key")
        currentCategory = intent.getStringExtra("current_category")
        hasMoreData = intent.getBooleanExtra("has_more_data", false)
        currentPage = intent.getIntExtra("current_page", 1)
        currentId = intent.getLongExtra("current_id", -1L)
        // A missing store entry is treated like an empty list, and either way the screen closes
        // because there is nothing to show.
        val initList = GlobalDataStore.get<ArrayList<IVideoData>>(listKey) ?: ArrayList()
        if (initList.isEmpty()) {
            finish()
            return
        }
        videoList.addAll(initList)
        adapter?.category = currentCategory
        adapter?.submitList(videoList)
        // Scans the whole list, so if several items share the id the last one wins: ids [7, 9, 7]
        // with currentId 7 give position 2.
        initList.forEachIndexed { index, data ->
            if (data.id() == currentId) {
                currentPosition = index
            }
        }
        viewpager2.setCurrentItem(currentPosition, false)
        refreshLayout.setEnableLoadMore(hasMoreData)
    }

    override fun initListener() {
        btnCloseIv.setOnClickListener {
            finish()
        }
        registerPageListener()
        // Any list change from the adapter clears loadingMore and finishes the load-more
        // indicator; both branches leave hasMoreData as it was.
        adapter?.listener = (object : BgCategoryAdapter.OnListChangedListener {
            override fun onListChanged(previousList: List<IVideoData>, currentList: List<IVideoData>) {
                loadingMore = false
                if (!hasMoreData) {
                    hasMoreData = false
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    hasMoreData = true
                    refreshLayout.finishLoadMore()
                }
            }
        })
        // For each page response, the list is appended; if the list is missing, the page number is
        // rolled back and loading is unlocked so the same page is requested again.
        viewModel.dataLiveData.observe(this@SydeZoCategoryDetailActivity, Observer {
            it?.data?.list?.apply {
                videoList.addAll(this)
                // A new list instance holding every item loaded so far is submitted each time,
                // rather than videoList itself.
                val tmpList = ArrayList<IVideoData>()
                tmpList.addAll(videoList)
                adapter?.submitList(tmpList)
            }
            if (it?.data?.list == null) {
                // No list arrived, so the same page is requested again on the next load.
                currentPage--
                loadingMore = false
            }
            // Paging ends when the server's page count equals the page just requested, e.g.
            // totalPageCount 3 after requesting page 3; a null response makes this comparison
            // false, so loading stays enabled.
            if (it?.data?.totalPageCount == currentPage) {
                hasMoreData = false
                refreshLayout.finishLoadMoreWithNoMoreData()
            } else {
                hasMoreData = true
                refreshLayout.finishLoadMore()
            }
        })
        refreshLayout.setOnLoadMoreListener {
            if (!loadingMore) {
                loadNextPage()
                Logger.info("jd loadMore, currentPage:$currentPage")
            }
        }
    }

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        player = VideoPlayer(this, createPlayerOptions())
        player?.prepare()
        // Allows at most two recycled views of view type 0, one cached item view and one offscreen
        // page, so only a few pages hold views at once.
        val pool = RecyclerView.RecycledViewPool()
        pool.setMaxRecycledViews(0, 2)
        // ViewPager2's first child is its internal RecyclerView, which is how these pool and cache
        // settings reach it.
        val view = viewpager2.getChildAt(0) as RecyclerView
        view.setRecycledViewPool(pool)
        view.setItemViewCacheSize(1)
        viewpager2.setOffscreenPageLimit(1)
        adapter = BgCategoryAdapter(this)
        viewpager2.setAdapter(adapter)
    }

    /**
     * Exposes the player created in initView through ResourceProvider; it is null before initView
     * runs.
     */
    override fun getDataSource(): VideoPlayer? {
        return player
    }

    private fun createPlayerOptions(): PlayerOptions {
        return PlayerConfig().toPlayerOptions()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On Android P and later, lets the window draw into the display cutout along the short
        // edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attributes = window?.attributes
            attributes?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window?.attributes = attributes
        }
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, StayInTTReceiver.createIntentFilter())
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter?.onDestroy()
        player?.release()
        // Removes the list stored by start() so the shared store does not keep it after this
        // screen.
        listKey?.let { GlobalDataStore.remove(it) }
        // Switches off and clears the shared preloader that preloadBackgrounds turns on.
        PreloadManager.getInstance().setPreloadEnabled(false)
        PreloadManager.getInstance().setListener(null)
        PreloadManager.getInstance().clear()
        unregisterReceiver(receiver)
    }

    override fun onResume() {
        super.onResume()
        hideSystemUi()
    }

    /**
     * The page number is advanced before the request. loadingMore then blocks both triggers until
     * the adapter reports a list change or a response arrives without a list.
     */
    private fun loadNextPage() {
        if (hasMoreData) {
            currentPage++
            viewModel.requestPage(currentCategory, currentPage)
            loadingMore = true
        }
    }

    private fun preloadBackgrounds() {
        if (!LoginStatus.isLoggedIn(this)) {
            return
        }
        if (player == null) {
            return
        }
        // There is nothing to preload when the current position lies outside the adapter's list.
        val listSize = adapter?.itemList?.size ?: 0
        if (currentPosition >= listSize) {
            return
        }
        val startIndex = currentPosition + 1
        val size = adapter?.itemCount ?: 0
        // Preloads up to five items after the current one: at position 3 with 20 items the range
        // is 4 until 9, and with only 6 items it is 4 until 6.
        val endIndex = startIndex + 5
        val preloadSize = if (size > endIndex) endIndex else size
        if (startIndex < preloadSize) {
            val preloadList = adapter?.itemList?.subList(startIndex, preloadSize)
            val mediaItems = VideoDataMapper.toMediaItems(preloadList)
            // Preloading is switched on only when the mapper yields at least one media item.
            if (mediaItems != null && mediaItems.size > 0) {
                PreloadManager.getInstance().setPreloadEnabled(true)
                PreloadManager.getInstance().preload(mediaItems)
            }
        }
    }

    private fun hideSystemUi() {
        val decor = window.decorView
        val uiOptions: Int = decor.systemUiVisibility
        val newUi = window.decorView
        // decor and newUi are the same view; on M and later the fullscreen flag is added to its
        // existing visibility flags, and older versions set the window's fullscreen flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            newUi.systemUiVisibility = (uiOptions or View.SYSTEM_UI_FLAG_FULLSCREEN)
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    private fun registerPageListener() {
        viewpager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val listSize = adapter?.itemList?.size ?: 0
                // Loads ahead once the selected page is within five of the end, e.g. from position
                // 10 onward with 15 items; loadNextPage still does nothing once hasMoreData is
                // false.
                if (position >= listSize - 5 && !loadingMore) {
                    loadNextPage()
                }
                // Updated before preloading, because preloadBackgrounds reads currentPosition.
                currentPosition = position
                preloadBackgrounds()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    override fun requestActivityFeature(): Int {
        return 64
    }

    companion object {

        @JvmStatic
        fun start(context: Context, category: String?, list: List<IVideoData>, page: Int, id: Long, hasMoreData: Boolean) {
            // The list travels through GlobalDataStore under a random key, and only the key goes
            // into the Intent.
            val key = UUID.randomUUID().toString()
            GlobalDataStore.put(key, list)
            context.startActivity(Intent(context, SydeZoCategoryDetailActivity::class.java)
                .putExtra("list_key", key)
                .putExtra("has_more_data", hasMoreData)
                .putExtra("current_category", category)
                .putExtra("current_page", page)
                .putExtra("current_id", id))
        }
    }
}

/*
 * Shows a two-column staggered grid of videos for one title and videoId, fed by VideoViewModel
 * page loads. onCreate reads the extras, builds views and the viewModel, attaches listeners and
 * observers, and only then triggers the first load, so the first page is observed. Each VideoPage
 * stops both spinners, then either replaces or appends adapter data or changes the status view.
 * Item clicks open PlayVideoActivity with the current list and send a statistic, and visible-range
 * changes report exposed video ids. VideoViewModel.retain here is paired with release in
 * onDestroy.
 */
package com.obdelia.luluchatchannel.videolist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.widget.MultiStatusView
import com.obdelia.luluchatchannel.R
import com.obdelia.luluchatchannel.module.bean.VideoItem
import com.obdelia.luluchatchannel.playvideo.PlayVideoActivity
import com.obdelia.luluchatchannel.widget.ChannelBaseRecyclerView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.ui.recycler.SpacingItemDecoration
import f.s.channel.ChannelManager
import f.s.layout.VisibleRangeTracker
import f.s.video.VideoViewModel
import java.util.ArrayList
import java.util.HashMap

/**
 * 视频列表页
 */
class VideoListActivity : AppCompatActivity() {
    private var title:String = ""
    /**
     * Stays 0 when the intent carries no video_id.
     */
    private var videoId:Long = 0
    private var statusView: MultiStatusView? = null
    private var adapter: VideoListAdapter? = null

    private var viewModel: VideoViewModel? = null

    private var exposureTracker: VisibleRangeTracker? = null

    /**
     * The keys match those written by start. A missing title becomes an empty string and a missing
     * id becomes 0.
     */
    fun readIntentExtras() {
        title = intent.getStringExtra("title") ?: ""
        videoId = intent.getLongExtra("video_id", 0)
    }

    fun initView() {
        // Balanced by VideoViewModel.release in onDestroy.
        VideoViewModel.retain()
        findViewById<ImageView>(R.id.backIcon).setOnClickListener {
            finish()
        }
        val titleTV:TextView = findViewById(R.id.titleTV)
        titleTV.text = title

        val recyclerView = findViewById<ChannelBaseRecyclerView>(R.id.recyclerView);
        // Rounded to the nearest pixel, for example 1dp at density 2.75 gives 1*2.75+0.5 = 3.25,
        // which truncates to 3px.
        val space = dpToPx(1f, application)
        recyclerView.addItemDecoration(SpacingItemDecoration(space, 1))
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        adapter = VideoListAdapter(this)
        recyclerView.adapter = adapter
        // It is inflated without a parent because the adapter hosts it as its empty view, shown
        // while the adapter has no items.
        statusView = LayoutInflater.from(this)
            .inflate(R.layout.ch_multi_status_view, null) as MultiStatusView
        statusView!!.setErrorText(R.string.ch_load_data_failed)
        statusView!!.setEmptyText(R.string.ch_empty_status)
        adapter?.setEmptyView(statusView)

        viewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(
                application
            )
        ).get(
            VideoViewModel::class.java
        )

        exposureTracker = VisibleRangeTracker(findViewById<ChannelBaseRecyclerView>(R.id.recyclerView))
    }

    fun initData() {
        // The status is set to 1 before the first request. Later pages set 0 for empty data and 2
        // for failure.
        statusView?.status = 1
        // Only this first load passes videoId. Refresh and retry call loadPage(0) without it.
        viewModel?.loadPage(0, videoId)
    }

    fun initListener() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            viewModel?.loadPage(0)
        }
        adapter?.setOnLoadMoreListener(object: BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Continues from the viewModel's nextId cursor and falls back to 0 only when
                // viewModel is null.
                viewModel?.loadPage(viewModel?.nextId ?: 0)
            }

        }, findViewById(R.id.recyclerView))

        statusView!!.setOnClickListener(View.OnClickListener {
            viewModel?.loadPage(0)
        })
        viewModel?.pageState?.observe(this, object : Observer<VideoViewModel.VideoPage> {
            override fun onChanged(t: VideoViewModel.VideoPage) {
                // Both loading indicators are cleared before branching, so they stop on success
                // and on failure alike.
                adapter?.loadMoreComplete()
                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                if (t.success) {
                    if (t.data.isNullOrEmpty()) {
                        statusView?.status = 0
                    } else {
                        adapter?.updateItems(t.data!!, t.isFresh)
                    }
                    // Stops further load-more requests once the last page has arrived.
                    if (t.isEnd) {
                        adapter?.loadMoreEnd()
                    }
                    if (t.isFresh) {
                        exposureTracker?.reset()
                    }
                } else {
                    // A failed load-more also marks the footer as failed. A failed fresh load only
                    // switches the status view.
                    if (!t.isFresh) {
                        adapter?.loadMoreFail()
                    }
                    statusView?.status = 2
                }
            }

        })
        adapter?.onItemClickListener = object :
            BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Hands over the whole adapter list, the paging cursor, the clicked position and
                // the clicked view.
                PlayVideoActivity.start(
                    this@VideoListActivity,
                    this@VideoListActivity.adapter?.data as ArrayList<VideoItem>?,
                    viewModel?.nextId ?: 0,
                    position,
                    view,
                    1008
                )
                ChannelManager.statistic?.let {
                    val action = HashMap<String, String>()
                    // Reports the clicked item's id as a string, or "0" when it is missing.
                    action["key1"] = this@VideoListActivity.adapter?.data?.get(position)?.id?.toString() ?: "0"
                    it.report(
                        "50001", "0005",
                        action
                    )
                }
            }
        }
        exposureTracker?.setListener(object : VisibleRangeTracker.Listener {
            override fun onItemsChanged(newPositionSet: Set<Int>) {
                try {
                    var videoIdList = ArrayList<Long>()
                    for (position in newPositionSet) {
                        // Tracker positions are shifted down by one before indexing adapter data,
                        // and position 0 is skipped. For example, {0, 1, 3} reads data indices 0
                        // and 2.
                        val index = position - 1
                        if (index >= 0) {
                            // An item without an id is reported as 0.
                            videoIdList.add(adapter?.data?.get(index)?.id ?: 0)
                        }
                    }
                    // Any exception, such as an index past the data size, is caught and ignored,
                    // and the whole batch then goes unreported.
                    exposureTracker?.reportExposure(videoIdList)
                }catch (e: Exception){

                }
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ch_video_list_activity)
        readIntentExtras()
        initView()
        initListener()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        VideoViewModel.release()
        // Removes the exposure listener, which refers back to this activity and its adapter.
        exposureTracker?.clearListener()
    }

    companion object {
        fun start(context: Context, title:String, videoId: Long) {
            val intent = Intent(context, VideoListActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("video_id", videoId)
            context.startActivity(intent)
        }

        fun dpToPx(dp: Float, context: Context): Int {
            // The +0.5 before truncation rounds positive values to the nearest integer.
            return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
        }
    }
}

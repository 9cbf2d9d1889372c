/*
 * Shows the music of one category as a paged list inside a pull-to-refresh layout, and opens a
 * clip dialog for a tapped track. onCreate reads the category from the arguments, then
 * onViewCreated builds the list, wires the listeners and starts an automatic refresh. A refresh
 * clears the cursor and a load-more reuses it; both ask the view model for a page and route the
 * result through onFetch. onFetch replaces or appends adapter data, or shows an empty or error
 * overlay, and ignores results for any other category id.
 */
package com.bi.musicstore.music.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter
import com.bi.musicstore.music.ui.adapter.OnMusicClipListener
import com.bi.musicstore.music.ui.vm.MusicStoreViewModel
import com.bi.musicstore.music.ui.widget.BaseDialogFragment
import com.bi.musicstore.music.utils.MSLoadStatus
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.security.InvalidParameterException
import app.log.Logger
import app.util.permission.ToastUtil

class MusicCategoryFragment : MSBaseFragment() {
    companion object {
        var TAG: String = "MusicCategoryFragment"
        private const val EXTRA_CATEGORY = "musicstoretypefragment_extra_category"
        /**
         * A null category can be stored here, but onCreate then throws InvalidParameterException
         * when the fragment is created.
         */
        fun newInstance(category: MusicCategory?) = MusicCategoryFragment().apply {
            arguments = Bundle().apply {
                putParcelable(EXTRA_CATEGORY, category)
            }
        }
    }

    /**
     * Set only in onCreate, and only when arguments exist; without arguments it stays
     * uninitialized and categoryId stays 0.
     */
    private lateinit var mCategory: MusicCategory
    private var mAdapter: MusicFeaturedAdapter? = null
    private val mViewModel: MusicStoreViewModel by viewModels()
    /**
     * Compared with the categoryId of every response, so a result for another category changes
     * nothing.
     */
    private var categoryId = 0
    /**
     * Time of the last refresh that actually sent a request, used for the 3-second throttle.
     */
    private var lastRefreshTime = 0L
    /**
     * Tells onFetchMusicListSuccess whether to replace the list (false) or append to it (true).
     */
    private var isLoadMore = false
    /**
     * Null asks for the first page; afterwards it holds the cursor from the latest successful
     * response.
     */
    private var nextCursor: Long? = null

    private val mOnMusicActionListener: OnMusicActionListener =
        object : OnMusicActionListener {
            override fun onMusicActionDone(musicItem: MusicItem, action: Int, position: Int) {
                // The cast is nullable, so when the fragment is detached the result is silently
                // dropped.
                val msActivity = activity as MSBaseActivity?
                msActivity?.returnResult(musicItem, action,position)
            }

            // Closing the clip dialog needs no action here.
            override fun onMusicActionClose(musicItem: MusicItem, position: Int) {
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.music_store_fragment_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initListeners must run before initData so the refresh started by autoRefresh reaches the
        // refresh listener.
        initViews()
        initListeners()
        initData()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            mCategory =
                getParcelable(EXTRA_CATEGORY) ?: throw InvalidParameterException("category is null.")
            categoryId = mCategory.id
        }
    }

    private fun initViews() {
        // Clip clicks from list rows are routed to onMusicClip.
        mAdapter = MusicFeaturedAdapter(activity as MSBaseActivity, object : OnMusicClipListener {
            override fun onClipClick(musicItem: MusicItem) {
                onMusicClip(musicItem)
            }
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(this@MusicCategoryFragment.context, LinearLayoutManager.VERTICAL, false)
            adapter = mAdapter
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.apply {
            // With auto load-more, reaching the bottom of the list fires the load-more listener
            // set in initListeners.
            setEnableAutoLoadMore(true)
            setEnableRefresh(true)
        }

    }


    private fun initData() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.autoRefresh()

    }

    private fun initListeners() {
        // Retry hides the overlay and refreshes again; that refresh still passes through the
        // throttle below.
        requireView().findViewById<ImageView>(R.id.statusBtn)?.setOnClickListener {
            hideStatus()
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.autoRefresh()
        }

        requireView().findViewById<ImageView>(R.id.titleBarLeftBtn)?.setOnClickListener { activity?.onBackPressed() }

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.apply {
            setOnLoadMoreListener {
                loadMoreData()
            }
            setOnRefreshListener {
                // Throttle example: a refresh accepted at t=10000 ms, then another at 12500 ms
                // gives 2500 < 3000, so the indicator is closed without a request; at 13000 ms the
                // gap is 3000, not less, so data is fetched.
                if ((System.currentTimeMillis() - lastRefreshTime) < 3000) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                } else {
                    lastRefreshTime = System.currentTimeMillis()
                    refreshData()
                }
            }
        }


    }

    // ----------------操作-----------------

    private fun refreshData(){
        // 刷新
        isLoadMore = false
        // Resetting the cursor makes the request start from the first page; playback is stopped
        // because the list is about to be replaced.
        nextCursor = null
        MSAudioPlayer.stop()
        // The observer is bound to viewLifecycleOwner, so it is removed when the view is
        // destroyed.
        mViewModel.fetchMusicList(categoryId = categoryId, nextCursor = nextCursor).observe(
                viewLifecycleOwner, Observer<MSLoadStatus<MusicListData>>(::onFetch))
    }

    private fun loadMoreData(){
        // Uses the cursor saved by the previous success; isLoadMore makes the result append
        // instead of replace.
        isLoadMore = true
        mViewModel.fetchMusicList(categoryId = categoryId, nextCursor = nextCursor).observe(
                viewLifecycleOwner, Observer<MSLoadStatus<MusicListData>>(::onFetch))
    }

    // status 0: success, 2: failure
    private fun onFetch(it: MSLoadStatus<MusicListData>) {
        // Any status other than 0 or 2 is ignored.
        if(it.status == 0) {
            onFetchMusicListSuccess(it.data)
        } else if(it.status == 2) {
            // The category id comes from the response data, so an error without data yields a null
            // id and is dropped.
            onFetchMusicListError(it.data?.categoryId, it.message)
        }

    }

    private fun onFetchMusicListSuccess(data: MusicListData?) {
        // Null data or data for another category leaves the view untouched.
        if (data == null || categoryId != data.categoryId) {
            return
        }
        hideStatus()
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
        // If more pages exist, load-more stays enabled; on the last page the footer switches to
        // its no-more-data state.
        if (!data.isEnd) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableLoadMore(
                    true)
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore(
                    true)
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMoreWithNoMoreData()
        }

        // next request should based on next cursor
        nextCursor = data.nextCursor

        // A refresh replaces all items; a load-more appends only a non-empty page.
        if (!isLoadMore) {
            mAdapter?.setNewData(data.dataList)
        } else {
            data.dataList?.apply {
                if (!isEmpty()) {
                    mAdapter?.addData(this)
                }
            }
        }

        // Checked after the update, so an empty first page or an empty refresh shows the empty
        // overlay.
        if (mAdapter?.data?.isEmpty() == true) {
            showEmptyView()
        }
    }

    private fun onFetchMusicListError(catId: Int?, message: String?) {
        Logger.log(TAG, "onFetchMusicListError() called with: catId = $catId, message = $message")
        // Same filter as on success: errors without an id or for another category are ignored.
        if ((catId == null) || (categoryId != catId)) {
            return
        }
        message?.apply {
            ToastUtil.show(this)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
        // With items already shown, only the footer is closed and the list stays; with none,
        // load-more is ended and the error overlay with its retry button appears.
        if (mAdapter?.data?.isEmpty() == false) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMoreWithNoMoreData()
            showLoadDataError()
        }
    }
    private fun onMusicClip(musicItem: MusicItem) {
        // Rapid repeated taps are ignored, and only items with a non-empty musicPath open the clip
        // dialog.
        if (MusicStoreUtils.isFastClick()) {
            return
        }
        val path = musicItem.musicPath
        if (path?.isNotEmpty() == true) {
            val exFragment =
                childFragmentManager.findFragmentByTag("MusicClipComponent")
            // The tag lookup keeps a second clip dialog from opening while one is still shown.
            if (exFragment == null) {
                val clipFragment: BaseDialogFragment =
                    MusicClipComponent.newInstance(musicItem, MSServices.launchOption.clipDurationS, mOnMusicActionListener)
                clipFragment.show(childFragmentManager, "MusicClipComponent")
            }
        }
    }

    private fun hideStatus() {
        requireView().findViewById<FrameLayout>(R.id.statusLayout)?.isVisible = false
    }

    private fun showLoadDataError() {
        // Guards against touching the view after the fragment has been removed.
        if (!isAdded) {
            return
        }
        requireView().findViewById<FrameLayout>(R.id.statusLayout)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.statusIv)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.statusTv)?.apply {
            setText(R.string.music_store_load_fail_and_retry)
        }
        requireView().findViewById<ImageView>(R.id.statusIv)?.apply {
            setImageResource(R.drawable.music_store_network)
        }
    }

    private fun showEmptyView() {
        // Same guard as showLoadDataError; both reuse one overlay with different text and image.
        if (!isAdded) {
            return
        }
        requireView().findViewById<FrameLayout>(R.id.statusLayout)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.statusIv)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.statusTv)?.apply {
            setText(R.string.music_store_search_no_data)
        }
        requireView().findViewById<ImageView>(R.id.statusIv)?.apply {
            setImageResource(R.drawable.music_store_img_empty)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is released together with the fragment, not with its view.
        mAdapter?.onDestroy()
    }
}

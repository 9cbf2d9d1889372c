/*
 * Shows a header of music categories and a paged, pull-to-refresh list of music for the one
 * category id read from the fragment arguments. Once the view exists, initData starts an automatic
 * refresh, which reaches refreshData through the refresh listener. The view model's LiveData
 * results go through onFetch to the success or error handler, which updates the adapter, the
 * paging cursor and the refresh layout state. nextCursor and isLoadMore decide whether a page
 * replaces the list or is appended to it. A finished clip, or an OK result from a category screen,
 * is handed back to the host activity.
 */
package com.bi.musicstore.music.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter
import com.bi.musicstore.music.ui.adapter.OnMusicClipListener
import com.bi.musicstore.music.ui.vm.MusicStoreViewModel
import com.bi.musicstore.music.ui.widget.MusicCategoryHeaderLayout
import com.bi.musicstore.music.utils.MSLoadStatus
import com.bi.musicstore.music.utils.MusicStoreUtils
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.log.Logger
import app.util.permission.ToastUtil
import kotlinx.android.synthetic.main.music_store_fragment_featured.*

/**
 * 分类列表
 */
public class MusicFeaturedFragment : MSBaseFragment() {
    private var headerLayout: MusicCategoryHeaderLayout? = null
    private var mViewModel: MusicStoreViewModel? = null
    private var mAdapter: MusicFeaturedAdapter? = null
    // Stays 0 when there are no arguments or no category; responses carrying a different
    // categoryId are ignored.
    private var categoryId: Int = 0
    // Starts true and is false only between onCreateView and onDestroyView, so hadDestroyView can
    // skip observing with viewLifecycleOwner when no view exists.
    private var isDestroyView: Boolean = true
    // Time in milliseconds of the last accepted refresh; starting at 0 lets the first refresh
    // always pass the 3-second limit.
    private var lastRefreshTime: Long = 0
    // Null asks for the first page; each successful response stores the cursor for the next
    // loadMoreData call.
    private var nextCursor: Long? = null
    // Chosen by the caller before fetching; onFetchMusicListSuccess reads it to replace or append
    // rows.
    private var isLoadMore = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            val category = bundle.getParcelable<MusicCategory>(KEY_MUSIC_CATEGORY)
            categoryId = category?.id ?: 0
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the view model outlives a destroyed and recreated view.
        mViewModel = ViewModelProvider(this).get(MusicStoreViewModel::class.java)
        initViews()
        initListeners()
        // Must follow initListeners, because autoRefresh only loads data through the refresh
        // listener set there.
        initData()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        isDestroyView = false
        return inflater.inflate(R.layout.music_store_fragment_featured, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is released only when the fragment is destroyed, not when its view is.
        mAdapter?.onDestroy()
    }

    override fun onDestroyView() {
        isDestroyView = true
        super.onDestroyView()
    }

    private fun hadDestroyView(): Boolean {
        return isDetached || isDestroyView
    }

    private fun initViews() {
        headerLayout = MusicCategoryHeaderLayout(requireActivity()).apply {
            visibility = View.VISIBLE
            layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            setOnItemClickListener {
                onOpenMusicCategory(it)
            }
        }
        mAdapter = MusicFeaturedAdapter(activity as MSBaseActivity,
                object : OnMusicClipListener {
                    override fun onClipClick(item: MusicItem) {
                        onMusicClip(item)
                    }
                })
        mAdapter?.setHeaderAndEmpty(true)
        // The category header is the adapter's header view, so it scrolls together with the music
        // rows.
        mAdapter?.addHeaderView(headerLayout)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = mAdapter
        smartRefreshLayout?.apply {
            setEnableAutoLoadMore(true)
            setEnableRefresh(true)
        }
    }

    private fun initListeners() {
        // Retry hides the status layout and refreshes again, still subject to the 3-second limit.
        statusBtn?.setOnClickListener {
            hideStatus()
            smartRefreshLayout?.autoRefresh()
        }
        smartRefreshLayout?.setOnLoadMoreListener { loadMoreData() }
        smartRefreshLayout?.setOnRefreshListener {
            //刷新限制
            val currentTime = System.currentTimeMillis()
            // Example: last refresh at 10,000 ms and a pull at 11,500 ms gives a gap of 1,500,
            // which is under 3,000, so the spinner closes with no request; a pull at 13,500 ms
            // loads and becomes the new lastRefreshTime.
            val timeGap = 3 * 1000
            val delayTime = currentTime - lastRefreshTime
            if (delayTime < timeGap) {
                smartRefreshLayout?.finishRefresh()
            } else {
                lastRefreshTime = System.currentTimeMillis()
                refreshData()
            }
        }
    }

    private fun initData() {
        smartRefreshLayout?.autoRefresh()
    }

    private fun refreshData() {
        if (hadDestroyView()) {
            return
        }

        // Clearing the cursor requests the first page, and isLoadMore false makes the result
        // replace the list; playback stops because the rows are about to change.
        isLoadMore = false
        nextCursor = null
        MSAudioPlayer.stop()

        //分类详情接口
        val categoryLiveData = mViewModel?.fetchCategory()
        // Checked again after the fetch call because observing with viewLifecycleOwner needs a
        // live view.
        if (hadDestroyView()) {
            return
        }
        categoryLiveData?.observe(viewLifecycleOwner, object : Observer<List<MusicCategory>> {
            override fun onChanged(datas: List<MusicCategory>) {
                if (datas.isNotEmpty()) {
                    headerLayout?.setData(datas)
                }
            }
        })

        //音乐列表接口
        val musicListLiveData = mViewModel?.fetchMusicList(categoryId, nextCursor)
        if (hadDestroyView()) {
            return
        }
        musicListLiveData?.observe(viewLifecycleOwner, Observer<MSLoadStatus<MusicListData>> {
            onFetch(it)
        })
    }

    private fun loadMoreData() {
        // With no network, load-more ends as failed and no request is made.
        if (!checkNetToast()) {
            smartRefreshLayout?.finishLoadMore(false)
            return
        }
        isLoadMore = true

        //音乐列表接口
        val musicListLiveData = mViewModel?.fetchMusicList(categoryId, nextCursor)
        if (hadDestroyView()) {
            return
        }
        musicListLiveData?.observe(viewLifecycleOwner, Observer<MSLoadStatus<MusicListData>> {
            onFetch(it)
        })
    }

    private fun onFetch(musicLiveData: MSLoadStatus<MusicListData>) {
        // Status 0 is handled as success and 2 as error; any other status is ignored.
        if (musicLiveData.status == 0) {
            onFetchMusicListSuccess(musicLiveData.data)
        } else if (musicLiveData.status == 2) {
            onFetchMusicListError(musicLiveData.data?.categoryId, musicLiveData.message)
        }
    }

    private fun onFetchMusicListError(catId: Int?, message: String?) {
        Logger.info(TAG, "onFetchMusicListError() called with: catId = $catId, message = $message")
        // An error is acted on only if its data names this fragment's category.
        if (catId != null && categoryId == catId) {
            message?.let {
                ToastUtil.show(it)
            }
            smartRefreshLayout?.finishRefresh()
            // With no rows, further loading is disabled and the retry state is shown; with rows,
            // they stay and only the load-more spinner closes.
            if (mAdapter?.data.isNullOrEmpty()) {
                smartRefreshLayout?.finishLoadMoreWithNoMoreData()
                showLoadDataError()
            } else {
                smartRefreshLayout?.finishLoadMore()
            }
        }
    }

    private fun onFetchMusicListSuccess(data: MusicListData?) {
        // A result for another category, or one without data, changes nothing.
        if (data == null || categoryId != data.categoryId) {
            return
        }

        hideStatus()
        smartRefreshLayout?.finishRefresh()
        // When the server marks the last page, load-more is shut off; otherwise it is enabled
        // again for the next page.
        if (data.isEnd) {
            smartRefreshLayout?.finishLoadMoreWithNoMoreData()
        } else {
            smartRefreshLayout?.setEnableLoadMore(true)
            smartRefreshLayout?.finishLoadMore(true)
        }
        nextCursor = data.nextCursor
        if (!isLoadMore) {
            mAdapter?.setNewData(data.dataList)
        } else {
            // In append mode a null or empty page leaves the existing rows untouched.
            data.dataList?.run {
                takeIf {
                    it.isNotEmpty()
                }?.let {
                    mAdapter?.addData(it)
                }
            }
        }
        // The empty state appears only when the adapter ends up with no rows; hideStatus above
        // already cleared any earlier state.
        if (mAdapter?.data?.isEmpty() == true) {
            showEmptyView()
        }
    }

    //打开音乐剪辑弹窗
    private fun onMusicClip(musicItem: MusicItem) {
        // Repeated fast taps and items without a musicPath open nothing.
        if (MusicStoreUtils.isFastClick()) {
            return
        }

        if (musicItem.musicPath.isNullOrEmpty()) {
            return
        }

        // The tag lookup keeps a second clip dialog from opening over one already shown.
        if (childFragmentManager.findFragmentByTag("MusicClipComponent") == null) {
            val musicClipComponent = MusicClipComponent.newInstance(musicItem,
                    MSServices.launchOption.clipDurationS, mOnMusicActionListener)
            musicClipComponent.show(childFragmentManager,
                    "MusicClipComponent")
        }
    }

    //剪辑完成后把结果交给宿主Activity
    private val mOnMusicActionListener = object : OnMusicActionListener {
        // Done passes the item, tab index and action id to the host activity's returnResult; close
        // does nothing.
        override fun onMusicActionDone(item: MusicItem, tabIdx: Int, actionId: Int) {
            (activity as MSBaseActivity?)?.returnResult(item, tabIdx, actionId)
        }

        override fun onMusicActionClose(item: MusicItem, tabIdx: Int) {
        }
    }

    private fun onOpenMusicCategory(category: MusicCategory) {
        // Playback stops before the category screen opens.
        MSAudioPlayer.stop()

        MusicCategoryActivity.start(
                this,
                category,
                REQUEST_CODE_CATEGORY
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result from the category screen is passed on unchanged as the host activity's
        // result, and the host finishes.
        if (requestCode == REQUEST_CODE_CATEGORY && resultCode == Activity.RESULT_OK) {
            val activity = activity
            activity?.run {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    private fun showEmptyView() {
        // Not attached means no views to update, so the state is skipped.
        if (!isAdded) {
            return
        }
        statusLayout?.visibility = View.VISIBLE
        statusIv?.visibility = View.VISIBLE
        statusTv?.setText(R.string.music_store_search_no_data)
        statusIv?.setImageResource(R.drawable.music_store_img_empty)
    }

    private fun showLoadDataError() {
        if (!isAdded) {
            return
        }
        statusLayout?.visibility = View.VISIBLE
        statusIv?.visibility = View.VISIBLE
        statusTv?.setText(R.string.music_store_load_fail_and_retry)
        statusIv?.setImageResource(R.drawable.music_store_network)
    }

    private fun hideStatus() {
        statusLayout?.run {
            this@run.isVisible = false
        }
    }

    companion object {
        private const val TAG = "MusicFeaturedFragment"
        private const val KEY_MUSIC_CATEGORY = "key_music_category"
        /**
         * Tells the category screen's result apart from other results arriving in
         * onActivityResult.
         */
        private const val REQUEST_CODE_CATEGORY = 4682

        /**
         * A null category is stored as is, which leaves categoryId at 0 in onCreate.
         */
        public fun newInstance(category: MusicCategory?): MusicFeaturedFragment {
            val fragment = MusicFeaturedFragment()
            val bundle = Bundle()
            bundle.putParcelable(KEY_MUSIC_CATEGORY, category)
            fragment.arguments = bundle
            return fragment
        }
    }

}

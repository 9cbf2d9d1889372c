/*
 * Runs music searches from a keyword field and shows the results as a list that supports
 * pull-to-refresh and load-more. Every trigger (the search button, the keyboard Enter key, refresh
 * and load-more) goes through doSearch. doSearch records the keyword and the load-more flag,
 * resets the cursor when needed, and routes the observed result to the success or error handler.
 * Those handlers end the loading dialog and the layout indicators, keep the next cursor, and
 * replace or append the list depending on isLoadMore. A clip action on an item opens a single clip
 * dialog, and its done callback returns the item to the hosting activity.
 */
package com.bi.musicstore.music.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter
import com.bi.musicstore.music.ui.adapter.OnMusicClipListener
import com.bi.musicstore.music.ui.vm.MusicStoreViewModel
import com.bi.musicstore.music.ui.widget.EasyClearEditText
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.util.KeyboardUtils
import app.util.permission.ToastUtil
import app.log.Logger

class MusicSearchFragment : MSBaseFragment() {

    companion object {
        const val TAG = "MusicStoreSearchFragment"
        fun newInstance(): MusicSearchFragment {
            return MusicSearchFragment()
        }
    }

    private val mViewModel by viewModels<MusicStoreViewModel>()
    private var searchKeyword: String? = null
    /**
     * Paging cursor from the last successful response; null asks for the first page. It is cleared
     * on every non-load-more search and overwritten by each success.
     */
    private var nextCursor: Long? = null
    /**
     * Set by each doSearch call and read later by onFetchMusicListSuccess to choose between
     * replacing and appending the list.
     */
    private var isLoadMore = false
    private var mAdapter: MusicFeaturedAdapter? = null

    /**
     * Given to the clip dialog. Done forwards the item, source and duration to the activity's
     * returnResult, and close is ignored. If the fragment has no activity, the safe call skips the
     * forward.
     */
    private val mOnMusicActionListener: OnMusicActionListener = object : OnMusicActionListener {
        override fun onMusicActionDone(item: MusicItem, from: Int, duration: Int) {
            (activity as MSBaseActivity?)?.returnResult(item, from, duration)
        }

        override fun onMusicActionClose(item: MusicItem, from: Int) {
            //do nothing
        }
    }


    /**
     * Example: the first search for "rain" sends a null cursor, and the success stores 20 as
     * nextCursor. A later load-more keeps 20, sends it, and appends the page. A refresh clears the
     * cursor and replaces the list with the first page again.
     */
    private fun doSearch(loadMore: Boolean, showLoading: Boolean) {
        if (!checkNetToast()) {
            return
        }
        // Stops any preview playback before the results change.
        MSAudioPlayer.stop()
        val searchKeyStr = requireView().findViewById<EasyClearEditText>(R.id.searchEt)?.text.toString()
        searchKeyword = searchKeyStr
        isLoadMore = loadMore
        if (!loadMore) {
            nextCursor = null
        }
        if (TextUtils.isEmpty(searchKeyStr)) {
            // With an empty keyword, only a load-more clears the list and shows the no-data toast;
            // other calls only end the refresh and return.
            if (loadMore) {
                mAdapter?.data?.clear()
                mAdapter?.notifyDataSetChanged()
                ToastUtil.showResource(R.string.music_store_search_no_data)
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh(100)
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
            }
            return
        }
        // Only the button and Enter searches show the dialog; refresh and load-more use the
        // layout's own indicators.
        if (showLoading) {
            showLoadingDialog()
        }

        mAdapter?.setSearchKeyWord(searchKeyStr)
        // Each call adds a new observation bound to the view lifecycle. Statuses other than 0 and
        // 2 are ignored, so the dialog and indicators stay until one of those arrives.
        mViewModel.searchMusicList(searchKeyStr, nextCursor).observe(viewLifecycleOwner, Observer {
            // status 0: success, 2: error
            if (it.status == 0) {
                onFetchMusicListSuccess(it.data)
            } else if (it.status == 2) {
                onFetchMusicListError(it.message)
            }
        })
    }

    private fun hideIme() {
        val mEditText: EasyClearEditText? = view?.findViewById<EasyClearEditText>(R.id.searchEt)
        mEditText?.let {
            KeyboardUtils.hideSoftInput(it)
        }
    }

    private fun initListeners() {
        requireView().findViewById<AppCompatImageView>(R.id.titleBarLeftBtn)?.setOnClickListener {
            hideIme()
            requireActivity().onBackPressed()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setOnLoadMoreListener {
            doSearch(true, false)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setOnRefreshListener {
            doSearch(false, false)
        }
        requireView().findViewById<LinearLayout>(R.id.searchView)?.setOnClickListener {
            hideIme()
            doSearch(false, true)
        }
        requireView().findViewById<EasyClearEditText>(R.id.searchEt)?.setSmartIconClickListener(EasyClearEditText.getDefaultSmartIconClickListener())
        // The keyboard is hidden for every editor action, but a search runs only when the event's
        // key is Enter. A null key event falls through and returns false.
        requireView().findViewById<EditText>(R.id.searchEt)?.setOnEditorActionListener { view, _, keyEvent ->
            hideIme()
            if (keyEvent?.keyCode == KeyEvent.KEYCODE_ENTER) {
                doSearch(loadMore = false, showLoading = true)
                return@setOnEditorActionListener true
            }
            false
        }
    }

    /** 初始化各类控件 */
    private fun initViews() {
        mAdapter = MusicFeaturedAdapter(activity as MSBaseActivity, object : OnMusicClipListener {
            override fun onClipClick(item: MusicItem) {
                onMusicClip(item)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableAutoLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableRefresh(true)
    }

    /**
     * Ends both refresh and load-more, because the failed request may have been either kind.
     */
    private fun onFetchMusicListError(errorMsg: String?) {
        Logger.error(TAG, "search failed. $errorMsg")
        errorMsg?.let { ToastUtil.showText(it) }

        hideLoadingDialog()
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()

    }

    private fun onFetchMusicListSuccess(data: MusicListData?) {
        data ?: return

        hideIme()
        hideLoadingDialog()
        nextCursor = data.nextCursor

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()

        // At the last page, load-more is finished in the no-more-data state. Otherwise load-more
        // is enabled again and finished as successful, so the next page can be requested.
        if (data.isEnd) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMoreWithNoMoreData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableLoadMore(true)
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore(true)
        }

        if (!isLoadMore) {
            mAdapter?.setNewData(data.dataList)
        } else {
            // An empty page during load-more becomes null, so nothing is appended.
            val dataList = data.dataList?.run { if (isEmpty()) null else this }
            dataList?.let { mAdapter?.addData(it) }
        }

        // Checked after either a replace or an append, so a search that leaves the list empty
        // shows the no-data toast.
        if (mAdapter?.data?.isEmpty() == true) {
            ToastUtil.showResource(R.string.music_store_search_no_data)
        }
    }

    /** 展示音乐的剪切框 */
    private fun onMusicClip(item: MusicItem) {
        // Drops rapid repeated taps.
        if (MusicStoreUtils.isFastClick()) {
            return
        }

        val tag = "MusicClipComponent"
        // Items without a music path open nothing. The tag lookup keeps a second clip dialog from
        // being stacked on one that is already shown.
        if (!item.musicPath.isNullOrEmpty()) {
            if (childFragmentManager.findFragmentByTag(tag) != null) {
                return
            }

            val clipComponent = MusicClipComponent.newInstance(
                item, MSServices.launchOption.clipDurationS, mOnMusicActionListener
            )
            clipComponent.show(childFragmentManager, tag)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.music_store_fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initListeners()
    }

    /**
     * hideIme looks up the view with a safe call, so it does nothing here when the view is already
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.onDestroy()
        hideIme()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<EditText>(R.id.searchEt)?.requestFocus()
        // The keyboard is offered only while the list is empty, after a 500 ms delay. The inner
        // check returns if the view was destroyed before the delay ran.
        if (mAdapter?.data?.isEmpty() == true) {
            requireView().findViewById<EditText>(R.id.searchEt)?.postDelayed({
                if (view?.findViewById<EasyClearEditText>(R.id.searchEt) == null) {
                    return@postDelayed
                }
                KeyboardUtils.showSoftInput(requireView().findViewById<EasyClearEditText>(R.id.searchEt))
            }, 500L)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Clears any restored keyword, so the field always starts empty after state restoration.
        requireView().findViewById<EditText>(R.id.searchEt)?.setText("")
    }
}

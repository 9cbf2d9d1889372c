/*
 * Runs the material search screen, where a keyword from the edit text, a hot word or a history
 * entry goes through performSearch into SearchViewModel, and the searchResult observer renders the
 * returned pages into a two-column grid. The fields pageIndex and keyword hold the paging state. A
 * new keyword resets the page to 1, each page that has more after it advances the page, and the
 * adapter's load-more callback requests whichever page is current. The screen also manages
 * keyboard focus through a visibility listener that is registered in initData and unregistered in
 * onDestroy, and it shows a bottom banner ad to users who are not members.
 */
package com.ai.fly.material.home.search

import ad.banner.BannerAd
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import app.ad.GpAdIdConfig
import app.dialog.AlertDialogHolder
import app.dialog.GridSpacingDecoration
import app.jump.UrlJumper
import app.material.home.search.SearchViewModel
import app.material.home.search.TextSanitizer
import app.util.DensityUtil2
import app.util.KeyboardUtils
import app.util.KeyboardVisibilityListener
import app.stats.StatsReporter
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.login.LoginService
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.material.home.R
import com.ai.fly.material.home.category.MaterialCategoryListAdapter
import com.bi.basesdk.pojo.MaterialItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavo.ad.GpAdService
import com.dralavo.widget.MultiStatusView
import kotlinx.android.synthetic.main.search_activity.*
import tv.athena.core.axis.Axis

class MaterialSearchActivity : BizBaseActivity(), View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private lateinit var mViewModel: SearchViewModel
    private lateinit var mAdapter: MaterialCategoryListAdapter
    private lateinit var mMultiStatusView: MultiStatusView

    /**
     * Set only by onKeyboardShowListener, and read by the delayed focus task so that it does not
     * force the keyboard open a second time.
     */
    private var keyboardShown = false

    private var adLoader: BannerAd? = null
    private var adView: View? = null

    override fun getLayoutId() = R.layout.search_activity

    /**
     * Page to request next. With totalPageCount 3 it goes 1→2→3, and after page 3 the check 3 < 3
     * fails, so paging ends.
     */
    private var pageIndex = 1
    /**
     * Last keyword submitted. performSearch skips a new request when the same trimmed text is
     * searched again.
     */
    private var keyword = ""

    override fun initData(savedInstanceState: Bundle?) {

        // Inflated with no parent because the adapter hosts it as its empty view. It stays hidden
        // until the first result arrives.
        mMultiStatusView = LayoutInflater.from(this)
            .inflate(R.layout.include_multi_status_view, null) as MultiStatusView
        mMultiStatusView.visibility = View.GONE
        mMultiStatusView.setEmptyText(R.string.search_empty_result)

        mAdapter = MaterialCategoryListAdapter(this).apply {
            setEmptyView(mMultiStatusView)
            // Load-more reuses requestSearch, so it fetches whatever pageIndex the result observer
            // left.
            setOnLoadMoreListener({ requestSearch() }, mRv)
        }

        val itemDecoration = GridSpacingDecoration(
            DensityUtil2.dpToPx(8f),
            0
        )
        itemDecoration.setIncludeEdge(true)
        itemDecoration.setReverse(true)
        mRv.addItemDecoration(itemDecoration)
        mRv.layoutManager = GridLayoutManager(this, 2)
        mRv.adapter = mAdapter
        mAdapter.onItemClickListener = this

        mSearchViewEt.setOnEditorActionListener { _, actionId, _ ->

            if (actionId == 3/*EditorInfo.IME_ACTION_SEARCH*/) {
                performSearch()
                true
            } else
                false
        }

        mViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)

        // 搜索结果回调
        mViewModel.searchResult.observe(this, Observer { result ->

            hideLoadingView()
            mMultiStatusView.visibility = View.VISIBLE

            // A positive code with data renders results. A code of zero or less, except -2, is an
            // error. Code -2, or a positive code with null data, falls through to an empty list.
            if (result.data != null) {

                if (result.data!!.code > 0 && result.data!!.data != null) { // 结果有值

                    val rsp = result.data!!

                    // Only page 1 replaces the list, and later pages append to it.
                    renderSearchResults(rsp.data.list, pageIndex == 1)

                    // The page counter advances only when more pages remain and this page was
                    // non-empty, so an empty page ends paging even if totalPageCount is larger.
                    if (pageIndex < rsp.data.totalPageCount && rsp.data.list != null && rsp.data.list.isNotEmpty()) {
                        mAdapter.loadMoreComplete()
                        pageIndex++
                    } else {
                        mAdapter.loadMoreEnd()
                    }

                    mMultiStatusView.setStatus(0)

                } else if (result.data!!.code != -2 && result.data!!.code <= 0) { // 搜索出错

                    mAdapter.loadMoreFail()
                    mMultiStatusView.setStatus(2)

                } else { // 结果列表为空

                    mAdapter.setNewData(arrayListOf())
                    mMultiStatusView.setStatus(0)
                }
            } else {

                // A result with no data is handled the same way as an error code.
                mAdapter.loadMoreFail()
                mMultiStatusView.setStatus(2)
            }
        })

        mViewModel.hotWords.observe(
            this,
            Observer { res -> mSearchHotWordsLayout.setSearchHotWords(res?.data?.data) })

        KeyboardUtils.registerListener(mSearchViewEt, onKeyboardShowListener)

        // Waits 500 ms, and if the listener has not reported the keyboard as shown, focuses the
        // field and opens the keyboard.
        mSearchViewEt.postDelayed({
            if (!keyboardShown) {
                mSearchViewEt.isFocusable = true
                mSearchViewEt.isFocusableInTouchMode = true
                mSearchViewEt.requestFocus()
                KeyboardUtils.showKeyboard(this@MaterialSearchActivity, mSearchViewEt)
            }
        }, 500)

        mSearchHotWordsLayout.setHistory(mViewModel.loadSearchHistory(this))
        // Removes the entry from stored history, and the lambda returns true.
        mSearchHotWordsLayout.mHistoryDeleteListener = { text ->

            mViewModel.removeSearchHistory(this, text)

            true
        }
        mSearchHotWordsLayout.mItemClickListener = { word ->

            when (word?.type) {
                0 -> {
                    if (word!!.keyword != null && word.keyword.isNotEmpty()) {
                        // Supplementary characters are stripped before the text is placed in the
                        // field, and the cursor moves to its end.
                        val keyword = TextSanitizer.stripSupplementaryChars(word.keyword)
                        mSearchViewEt.setText(keyword)
                        mSearchViewEt.setSelection(keyword?.length ?: 0)

                        // Goes through onClick into performSearch, so the trim, empty-text check
                        // and same-keyword rules all apply.
                        mBtnSearchTv.performClick()
                    }
                }
                // Type 1 words open their url when it is non-empty instead of searching.
                1 -> {
                    word!!.url.apply {
                        if (!TextUtils.isEmpty(this)) {
                            UrlJumper.jump(this@MaterialSearchActivity, this)
                            KeyboardUtils.hideKeyboard(this@MaterialSearchActivity, mSearchViewEt)
                        }
                    }
                }
            }

            true
        }

        // Clearing all history first asks for confirmation in showClearHistoryDialog.
        mSearchHotWordsLayout.mDeleteAllListener = {
            showClearHistoryDialog()
            true
        }

        // The result reaches the hotWords observer registered above.
        mViewModel.loadHotWords()
    }

    override fun initView(savedInstanceState: Bundle?) {

        super.initView(savedInstanceState)

        loadBannerAd()
    }

    override fun onClick(v: View?) {
        // A tap on the back button hides the keyboard before the activity finishes.
        if (v == mBtnBackIv) {

            KeyboardUtils.hideKeyboard(this, mSearchViewEt)

            finish()
        } else if (v == mBtnSearchTv) { performSearch() }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The ad loader follows the activity lifecycle through pause, resume and destroy here.
        adLoader?.destroy()

        KeyboardUtils.unregisterListener(mSearchViewEt, onKeyboardShowListener)
        KeyboardUtils.hideKeyboard(this, mSearchViewEt)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val m = mAdapter.getItem(position)
        if (m != null) {
            // Items whose biCateType is "ad" open their actionUrl. All other items are handed to
            // MaterialEditService, and nothing happens if that service is absent.
            if ("ad" == m.biCateType) {
                if (!TextUtils.isEmpty(m.actionUrl))
                    UrlJumper.jump(this, m.actionUrl)
            } else {
                Axis.getService(MaterialEditService::class.java)?.start(this, m)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        adLoader?.pause()
    }

    override fun onResume() {
        super.onResume()
        adLoader?.resume()
    }

    /**
     * Ignores blank input. For a new keyword it saves history, hides the hot-word panel, resets
     * paging, requests page 1 and shows loading, which the result observer hides again. The stats
     * event is reported even when the keyword repeats.
     */
    private fun performSearch() {

        val text = mSearchViewEt.text.toString()
        val keyword = text.trim()
        if (TextUtils.isEmpty(keyword))
            return

        KeyboardUtils.hideKeyboard(this, mSearchViewEt)

        if (keyword != this.keyword) {

            mViewModel.addSearchHistory(this, keyword)
            mSearchHotWordsLayout.visibility = View.GONE

            pageIndex = 1
            this.keyword = keyword
            requestSearch()

            showLoadingView()
        }

        StatsReporter.get().report("SearchPageSearchBtnClick", keyword)
    }

    /**
     * Reads the keyword and pageIndex fields, so callers must set them before calling.
     */
    private fun requestSearch() {
        mViewModel.searchMaterials(keyword, pageIndex)
    }

    /**
     * 加载Search Banner广告.
     */
    private fun loadBannerAd() {
        val loginService = Axis.getService(LoginService::class.java)
        // Members get no banner.
        if (loginService?.isMember() == true) return
        
        val admobIds = GpAdIdConfig.getAdmobIds()

        val adId = admobIds?.searchBannerAdId
        // Without a configured search banner id, no ad view is created.
        if (adId != null) {
            // removeView
            if (adView != null) {
                // Removes any earlier ad view so that a repeated call does not stack banners.
                adFl.removeView(adView)
            }

            adLoader =
                Axis.getService(GpAdService::class.java)?.createBannerAdLoader()

            adView = adLoader?.run {
                createAdView(this@MaterialSearchActivity, placement = adId)
            }

            adView?.apply {
                // The banner spans the screen width at its content height, pinned to the bottom of
                // adFl.
                val params = RelativeLayout.LayoutParams(DensityUtil2.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                adView?.layoutParams = params

                adFl.addView(adView)

                // The ad loads only after its view has been created and attached.
                adLoader?.loadAd()
            }
        }
    }

    /**
     * Lazy, so the listener is built when initData first registers it, and onDestroy then gets the
     * same instance to unregister.
     */
    private val onKeyboardShowListener by lazy {
        object : KeyboardVisibilityListener(this) {
            override fun onKeyboardVisibilityChanged(visible: Boolean) {
                keyboardShown = visible
                if (keyboardShown) mSearchViewEt?.requestFocus()
            }
        }
    }

    private fun showClearHistoryDialog() {
        val dialog = AlertDialogHolder(this)
        dialog.setCancelTextRes(R.string.cancel)
        dialog.setOkTextRes(R.string.delete)
        dialog.setMessageRes(R.string.search_delete_all_history_msg)
        // Button 1 clears both the stored history and the history shown in the layout, and button
        // 0 only dismisses the dialog.
        dialog.setOnButtonClickListener(DialogInterface.OnClickListener { _, which ->
            when (which) {
                1 -> {
                    mViewModel.clearSearchHistory(this@MaterialSearchActivity)
                    mSearchHotWordsLayout.deleteAllHistory()
                }
                0 -> dialog.dismissDialog()
            }
        })
        dialog.show()
    }

    /**
     * Copies the items into a fresh list, so a null page becomes empty. With replace set, that
     * empty list clears the grid, and otherwise nothing is appended.
     */
    private fun renderSearchResults(mMaterialModels: List<MaterialItem>?, replace: Boolean) {

        val adapterDataList = mutableListOf<MaterialItem>()

        if (mMaterialModels != null) {
            adapterDataList.addAll(mMaterialModels)
        }

        if (replace) {
            mAdapter.setNewData(adapterDataList)
        } else {
            mAdapter.addData(adapterDataList)
        }
    }
}

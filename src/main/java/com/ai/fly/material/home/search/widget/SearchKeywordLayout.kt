/*
 * Shows a search history section and a hot-word section, each built from a HotWordsAdapter inside
 * a line-wrapping layout. History strings become type 0 items. When the history overflows, a type
 * 2 expand item is inserted; tapping it lifts the line limit and removes that item. Clicks and
 * deletes from both adapters go through one shared handler each. These handlers forward to the
 * public listener properties, report hot-word clicks, and reset the history expand state after a
 * history delete.
 */
package com.ai.fly.material.home.search.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.material.home.search.hotwords.HotWordsAdapter
import com.ai.fly.material.home.R
import com.ai.fly.material.home.bean.GetSearchHotWordsRsp
import com.ai.fly.material.home.bean.SearchHotWords
import app.stats.StatsReporter
import kotlinx.android.synthetic.main.search_hot_words_layout.view.*

class SearchKeywordLayout : ConstraintLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    // WordsDeleteHandler compares against this instance to tell a history delete from a hot-word
    // delete.
    private val mHistoryAdapter = HotWordsAdapter(context, true)
    private val mHotKeywordAdapter = HotWordsAdapter(context)

    var mHistoryDeleteListener: Function1<String, Boolean>? = null
    var mDeleteAllListener: Function0<Boolean>? = null
    var mItemClickListener: Function1<SearchHotWords, Boolean>? = null

    fun deleteAllHistory() {
        // Only the history views are hidden; the adapter keeps its items until setHistory is
        // called again with a non-empty list.
        mHistoryLabelTv.visibility = View.GONE
        mBtnDeleteHistoryIv.visibility = View.GONE
        mHistoryLayout.visibility = View.GONE
    }

    fun initViews() {
        inflate(context, R.layout.search_hot_words_layout, this)

        mBtnDeleteHistoryIv.setOnClickListener {
            // The button only forwards to mDeleteAllListener; nothing is hidden or cleared here.
            mDeleteAllListener?.invoke()
        }
        // Calling setMaxLine also resets any earlier expand state.
        mHistoryLayout.setMaxLine(2)
        mHistoryLayout.addExpandHandlerListener = object : Function0<Boolean> {
            override fun invoke(): Boolean {
                // The expand item goes at index maxCount - 1, the last slot allowed. For example,
                // maxCount 6 with 9 children inserts it at 5. The maxCount > 1 check keeps the
                // index at 1 or more.
                if (mHistoryLayout.childCount > mHistoryLayout.maxCount &&
                    mHistoryLayout.maxCount > 1) {
                    val hotWords = SearchHotWords()
                    hotWords.type = 2 //展开项
                    mHistoryAdapter.insertItem(mHistoryLayout.maxCount - 1, hotWords)
                }
                return true
            }
        }
        mHistoryAdapter.deleteListener = wordsDeleteListener
        mHistoryAdapter.itemClickListener = itemClickListener
        mHistoryLayout.setAdapter(mHistoryAdapter)
        // Tapping the area around the words clears any selected history item.
        setOnClickListener {
            mHistoryAdapter.clearSelection()
        }

        mHotKeywordAdapter.deleteListener = wordsDeleteListener
        mHotKeywordAdapter.itemClickListener = itemClickListener
        mSearchHotLayout.setAdapter(mHotKeywordAdapter)
    }

    fun setHistory(history : ArrayList<String>) {
        // An empty list leaves both visibility and adapter contents as they were.
        if (history.size > 0) {
            mHistoryLabelTv.visibility = View.VISIBLE
            mBtnDeleteHistoryIv.visibility = View.VISIBLE
            mHistoryLayout.visibility = View.VISIBLE
            val hots = ArrayList<SearchHotWords>()
            history.forEach {
                val hotWords = SearchHotWords()
                hotWords.keyword = it
                hotWords.type = 0 //历史记录
                hots.add(hotWords)
            }
            mHistoryAdapter.hotWords = hots
        }
    }

    fun setSearchHotWords(rsp: GetSearchHotWordsRsp?) {
        if (rsp == null) {
            return
        }
        mSearchHotLayout.visibility = View.VISIBLE
        mHotSearchLabelTv.visibility = View.VISIBLE
        // Null data sets hotWords to null; otherwise the list is copied into a new ArrayList.
        mHotKeywordAdapter.hotWords = rsp.data?.let { ArrayList(it) }
    }


    private val itemClickListener:  Function3<HotWordsAdapter, SearchHotWords, Int, Boolean>
        = ItemClickHandler(this)

    class ItemClickHandler(private val keywordLayout: SearchKeywordLayout):  Function3<HotWordsAdapter, SearchHotWords, Int, Boolean>{
        override fun invoke(adapter: HotWordsAdapter, hotWords: SearchHotWords, position: Int): Boolean {
                // A type 2 tap raises the limit to 1000 lines, which also resets the expand state,
                // and removes the expand item; every other type goes to mItemClickListener.
                if (hotWords.type == 2) {
                    keywordLayout.mHistoryLayout.setMaxLine(1000)
                    adapter.removeItem(position)
                } else {
                    keywordLayout.mItemClickListener?.invoke(hotWords)
                }

                // This runs after either branch, so every click coming from the hot-word adapter
                // is reported with the item id.
                if (adapter == keywordLayout.mHotKeywordAdapter) {//热门词
                    (StatsReporter.getInstance().report("SearchHotKeywordClick", hotWords.id.toString()))
                }
                return true
            }
        }

    //监听删除
    private val wordsDeleteListener : Function2<HotWordsAdapter, String, Boolean>
    = WordsDeleteHandler(this)

    class WordsDeleteHandler(private val keywordLayout: SearchKeywordLayout): Function2<HotWordsAdapter, String, Boolean>{
        override fun invoke(adapter: HotWordsAdapter, keyword: String): Boolean {
                // The keyword is forwarded for deletes from either adapter.
                keywordLayout.mHistoryDeleteListener?.invoke(keyword)
                if (adapter == keywordLayout.mHistoryAdapter) {
                    // The expand item is removed, and the next layout decides again whether the
                    // shorter history still needs one.
                    keywordLayout.mHistoryAdapter.removeExpandItem()
                    keywordLayout.mHistoryLayout.wordsDelete()
                }
                adapter.clearSelection()
                return true
            }
        }

    init {
        // Runs after all property initializers above, so both handlers already exist when
        // initViews assigns them to the adapters.
        initViews()
    }

}

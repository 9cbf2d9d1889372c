package com.dralavo.davinci.widget

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.dralavo.davinci.R

/**
 * Load-more footer of the image editor's background list: a progress bar while loading, a retry text after a
 * failure, a "no more" text at the end.
 */
class DeLoadMoreView : LoadMoreView() {
    override fun getLayoutId(): Int = R.layout.de_load_more_view
    override fun getLoadingViewId(): Int = R.id.load_more_loading_view
    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view
    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}

/*
 * Supplies the layout and the ids of the loading, load-failed and load-ended views that the
 * adapter library's load-more footer shows.
 */
package app.ui.recycler

import com.obdelia.luluchatchannel.R

class PreviewLoadMoreView : com.chad.library.adapter.base.loadmore.LoadMoreView() {
    override fun getLayoutId(): Int { return R.layout.ch_preview_load_more_view }
    override fun getLoadingViewId(): Int { return R.id.load_more_loading_view }
    override fun getLoadFailViewId(): Int { return R.id.load_more_load_fail_view }
    override fun getLoadEndViewId(): Int { return R.id.load_more_load_end_view }
}

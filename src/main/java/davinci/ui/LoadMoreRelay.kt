/*
 * Forwards each load-more request from a BaseQuickAdapter to the given lambda, with no extra state
 * or filtering.
 */
package davinci.ui

import com.chad.library.adapter.base.BaseQuickAdapter

class LoadMoreRelay(private val loadMoreAction: () -> Unit) : BaseQuickAdapter.RequestLoadMoreListener {

    override fun onLoadMoreRequested() {
        loadMoreAction()
    }
}

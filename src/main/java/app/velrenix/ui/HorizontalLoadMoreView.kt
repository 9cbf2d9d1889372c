/*
 * Supplies a horizontal layout for the adapter library's load-more footer. The failed and loading
 * states share one view id, while the end state has no view id and is reported as gone.
 */
package app.velrenix.ui

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.dralavo.velrenix.R

/**
 * Load more view for horizontal lists.
 */
class HorizontalLoadMoreView : LoadMoreView() {
    override fun getLayoutId(): Int {
        return R.layout.horizontal_more_view
    }

    override fun getLoadFailViewId(): Int {
        return R.id.loading_more
    }

    override fun getLoadingViewId(): Int {
        return R.id.loading_more
    }

    override fun getLoadEndViewId(): Int {
        return 0
    }

    override fun isLoadEndGone(): Boolean {
        return true
    }
}

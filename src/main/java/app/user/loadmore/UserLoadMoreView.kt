/*
 * Supplies the list adapter's load-more footer: one layout whose three child views are shown for
 * the loading, failed and finished states.
 */
package app.user.loadmore

import com.ai.fly.user.R
import com.chad.library.adapter.base.loadmore.LoadMoreView

class UserLoadMoreView : LoadMoreView() {

    override fun getLayoutId(): Int {
        return R.layout.user_home_load_more
    }

    override fun getLoadingViewId(): Int {
        return R.id.loadMoreLl
    }

    override fun getLoadFailViewId(): Int {
        return R.id.loadFailFl
    }

    override fun getLoadEndViewId(): Int {
        return R.id.LoadEndFl
    }
}

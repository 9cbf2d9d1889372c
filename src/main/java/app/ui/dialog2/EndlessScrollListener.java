/*
 * Triggers paging when a list scrolls near its end. onScroll records in nearEnd whether the
 * visible window reaches within threshold items of the last item, and hides the load-more
 * indicator when it does not. onScrollStateChanged, once scrolling goes idle, starts a load only
 * if the list is near the end, no load is running and the callback reports more data. startLoading
 * sets loading and attaches footerView. The loading flag stays true until code outside this class
 * resets it, and until then no further load starts. Both callbacks then pass the event on to
 * scrollListener.
 */
package app.ui.dialog2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bi.baseui.widget.StatusLayout;
import com.yy.mobile.util.log.MLog;

public class EndlessScrollListener implements AbsListView.OnScrollListener {

    public StatusLayout statusLayout;

    public LoadMoreCallback callback;
    public ViewGroup footerContainer;
    public ListView listView;
    public AbsListView.OnScrollListener scrollListener;

    public View footerView;
    public boolean loading;
    public boolean nearEnd;

    /**
     * Number of items before the end at which nearEnd becomes true; 0 means the last item itself
     * must be visible.
     */
    public int threshold;

    public EndlessScrollListener() {
    }

    public void startLoading() {
        MLog.verbose("EndlessListScrollListener", "onLoading");
        loading = true;

        // The footerView goes to footerContainer if it is set, otherwise to listView.
        if(footerContainer != null){
            footerContainer.addView(footerView);
        } else if(listView != null){
            listView.addFooterView(footerView);
        }

        if(statusLayout != null){
            statusLayout.showLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With 50 items, threshold 5, first visible 40 and 6 visible, 46 >= 45, so nearEnd is
        // true; an empty list is never near its end.
        nearEnd = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - threshold);
        if (!nearEnd) {
            if(statusLayout != null){
                statusLayout.hideLoadMore();
            }
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if(callback != null){
                // Checked only when scrolling stops, and the loading flag keeps later idle events
                // from starting a second load.
                if(nearEnd && !loading && callback.hasMore()) {
                    startLoading();
                    callback.onLoadMore();
                }
            }
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public interface LoadMoreCallback{
        void onLoadMore();
        boolean hasMore();
    }
}

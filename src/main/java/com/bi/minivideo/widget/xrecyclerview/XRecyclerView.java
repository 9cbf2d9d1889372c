/*
 * Wraps the adapter a caller sets in an inner FooterAdapter, which adds one footer row whenever a
 * footer view is set and passes on each change the caller's adapter reports. A scroll listener
 * runs checkLoadMore each time scrolling comes to rest. When the end is reached, that check sets
 * loading, calls footerListener.show and asks the LoadingListener for more. The loading and noMore
 * flags are shared with the caller's loadMoreComplete and setNoMore calls, which clear loading and
 * pass noMore to footerListener.hide, so only one request is pending at a time.
 */
package com.bi.minivideo.widget.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mini.main.widget.recycler.LoadMoreFooterListener;

/**
 * A RecyclerView with a load-more footer: when the list is scrolled to its last item it shows the
 * footer and asks the LoadingListener for more, until loadMoreComplete; setNoMore(true) stops
 * further requests. getAdapter returns the adapter that was set (the footer is added around it).
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * View type of the footer row. The caller's adapter must not use this value for its own rows,
     * since onCreateViewHolder would hand them the footer view and onBindViewHolder would skip
     * binding them.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private View footView;
    private LoadMoreFooterListener footerListener;
    private LoadingListener loadingListener;
    private Adapter<ViewHolder> userAdapter;
    /**
     * True from the moment checkLoadMore calls onLoadMore until loadMoreComplete or setNoMore
     * runs. While it is set, scroll stops ask for nothing.
     */
    private boolean loading;
    private boolean noMore;

    public XRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public XRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The check runs once each time scrolling settles, not on every scrolled frame.
                if (newState == SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }
        });
    }

    public void setFootView(View view, LoadMoreFooterListener listener) {
        footView = view;
        footerListener = listener;
        // super.getAdapter is the wrapper. Refreshing it makes getItemCount add or drop the footer
        // row.
        Adapter<?> wrapper = super.getAdapter();
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /** Ends the current load: the footer hides and the next scroll to the end may load again. */
    public void loadMoreComplete() {
        loading = false;
        if (footView != null && footerListener != null) {
            footerListener.hide(footView, noMore);
        }
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loading = false;
        if (footView != null && footerListener != null) {
            footerListener.hide(footView, noMore);
        }
    }

    /** Asks for more when the last item is visible, no load runs and more may come. */
    void checkLoadMore() {
        if (loadingListener == null || loading || noMore || userAdapter == null) {
            return;
        }
        LayoutManager lm = getLayoutManager();
        // Other layout managers never trigger loading. GridLayoutManager passes, since it extends
        // LinearLayoutManager.
        if (!(lm instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        // Counts come from the caller's adapter, so the footer row is left out. With 20 items, a
        // last visible position of 19, or 20 for the footer, triggers a load. An empty list never
        // does.
        if (last >= userAdapter.getItemCount() - 1 && userAdapter.getItemCount() > 0) {
            loading = true;
            if (footView != null && footerListener != null) {
                footerListener.show(footView);
            }
            loadingListener.onLoadMore();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The old wrapper's observer is removed from the old caller adapter first, so it stops
        // passing changes into a wrapper that is no longer shown.
        Adapter<?> oldWrapper = super.getAdapter();
        if (oldWrapper instanceof FooterAdapter && userAdapter != null) {
            userAdapter.unregisterAdapterDataObserver(((FooterAdapter) oldWrapper).observer);
        }
        // Assigned before the wrapper is built, because the FooterAdapter constructor registers
        // its observer on userAdapter. A null adapter leaves no wrapper at all.
        userAdapter = adapter;
        super.setAdapter(adapter == null ? null : new FooterAdapter());
    }

    @Nullable
    @Override
    public Adapter getAdapter() {
        // Returns the caller's adapter, not the wrapper, so callers notify it directly and the
        // observer passes the change on.
        return userAdapter;
    }

    private class FooterAdapter extends Adapter<ViewHolder> {

        /**
         * Passes on changes from the caller's adapter with unchanged positions, which works
         * because the footer always sits after the last data row. Moves fall back to a full
         * refresh.
         */
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        };

        FooterAdapter() {
            userAdapter.registerAdapterDataObserver(observer);
        }

        @Override
        public int getItemCount() {
            return userAdapter.getItemCount() + (footView != null ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // The footer sits at the index just past the data, so with 5 data rows it is position
            // 5.
            if (footView != null && position == userAdapter.getItemCount()) {
                return TYPE_FOOTER;
            }
            return userAdapter.getItemViewType(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                // A view can have only one parent, so the footer is detached from any earlier
                // parent before a new holder reuses it.
                if (footView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footView.getParent()).removeView(footView);
                }
                return new ViewHolder(footView) {
                };
            }
            return userAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The footer row is not bound here. Its look is driven through footerListener.show and
            // hide.
            if (getItemViewType(position) != TYPE_FOOTER) {
                userAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            userAdapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            userAdapter.onDetachedFromRecyclerView(recyclerView);
        }
    }
}

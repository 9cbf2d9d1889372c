// Stand-in for com.zhpan.bannerview.BaseBannerAdapter (the BannerViewPager UI library): inflates each page
// from getLayoutId and binds it through onBind.
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {
    protected final List<T> mList = new ArrayList<>();

    public abstract int getLayoutId(int viewType);

    protected abstract void onBind(BaseViewHolder<T> holder, T data, int position, int pageSize);

    public BaseViewHolder<T> createViewHolder(View itemView, int viewType) { return new BaseViewHolder<>(itemView); }

    public List<T> getData() { return mList; }

    public void setData(List<? extends T> list) {
        mList.clear();
        if (list != null) mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return createViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
        onBind(holder, mList.get(position), position, mList.size());
    }

    /**
     * The count here is always the list's size, so paging never wraps by itself, whereas the
     * library's adapter reports a far larger count when looping is on and there is more than one
     * item.
     */
    @Override
    public int getItemCount() { return mList.size(); }
}

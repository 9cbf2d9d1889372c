// Stand-in for the maker's common adapter library (common.adapter.BaseRecyclerAdapter): a banner adapter
// whose subclasses bind each item through bindView.
package common.adapter;

import android.view.View;

public abstract class BaseRecyclerAdapter<T> extends com.zhpan.bannerview.BaseBannerAdapter<T> {
    public abstract void bindView(BaseViewHolder<T> holder, T data, int position, int totalCount);

    @Override
    public com.zhpan.bannerview.BaseViewHolder<T> createViewHolder(View itemView, int viewType) {
        return new BaseViewHolder<>(itemView);
    }

    @Override
    protected void onBind(com.zhpan.bannerview.BaseViewHolder<T> holder, T data, int position, int pageSize) {
        bindView((BaseViewHolder<T>) holder, data, position, pageSize);
    }
}

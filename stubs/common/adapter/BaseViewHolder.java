// Stand-in for the maker's common adapter library (common.adapter.BaseViewHolder): a page holder that
// finds its views by id.
package common.adapter;

import android.view.View;

public class BaseViewHolder<T> extends com.zhpan.bannerview.BaseViewHolder<T> {
    public BaseViewHolder(View itemView) { super(itemView); }

    public View getView(int id) { return itemView.findViewById(id); }
}

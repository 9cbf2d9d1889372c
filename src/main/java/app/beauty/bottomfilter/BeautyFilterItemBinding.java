/*
 * Declares the abstract binding for one filter list item: it holds the circular icon view, the
 * name view and the bound BeautyFilterItemHandler, and offers inflate helpers that load
 * layout_beauty_filter_item. The concrete subclass supplies setItem and the view updates.
 */
package app.beauty.bottomfilter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bi.baseui.imageview.XuanCircleImageView;
import com.bi.minivideo.main.R;

import app.beauty.item.BeautyFilterItemHandler;

public abstract class BeautyFilterItemBinding extends ViewDataBinding {
    @NonNull
    public final XuanCircleImageView filterIcon;
    @NonNull
    public final TextView filterName;
    /**
     * Holds the last value passed to setItem. It may be null, in which case the item shows no name
     * and has no click listener.
     */
    @Bindable
    public BeautyFilterItemHandler item;

    public BeautyFilterItemBinding(Object _bindingComponent, View _root, int _localFieldCount, XuanCircleImageView filterIcon, TextView filterName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.filterIcon = filterIcon;
        this.filterName = filterName;
    }
    public abstract void setItem(@Nullable BeautyFilterItemHandler item);
    @NonNull
    public static BeautyFilterItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated view is added to root. Either way, the returned
        // binding wraps the newly inflated layout and uses DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BeautyFilterItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Loads layout_beauty_filter_item, with the given component supplying the binding
        // adapters.
        return inflateInternal(inflater, R.layout.layout_beauty_filter_item, root, attachToRoot, bindingComponent);
    }

}

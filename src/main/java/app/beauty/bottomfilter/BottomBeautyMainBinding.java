/*
 * Declares the abstract binding for the bottom beauty panel layout. It exposes the tab views and
 * labels, three icons, four InheritedSeekBar controls and a RecyclerView, and holds the bound
 * BottomBeautyMainViewModel. Inflation goes through layout_fragment_bottom_beauty_main, and the
 * concrete subclass fills in setViewModel and drives the views from the view model's observables.
 */
package app.beauty.bottomfilter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.baseui.seekbar.InheritedSeekBar;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.beauty.viewmodel.BottomBeautyMainViewModel;

public abstract class BottomBeautyMainBinding extends ViewDataBinding {
    @NonNull
    public final ImageView firstIcon;
    @NonNull
    public final View leftTab;
    @NonNull
    public final TextView leftTabLabel;
    @NonNull
    public final InheritedSeekBar ruddySeekBar;
    @NonNull
    public final View rightTab;
    @NonNull
    public final TextView rightTabLabel;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final View selectArea;
    @NonNull
    public final ImageView secondIcon;
    @NonNull
    public final InheritedSeekBar slimSeekBar;
    @NonNull
    public final InheritedSeekBar smoothSeekBar;
    @NonNull
    public final View topTransparentMask;
    @NonNull
    public final ImageView thirdIcon;
    @NonNull
    public final InheritedSeekBar whitenSeekBar;
    /**
     * Set only through setViewModel. A null value leaves the seek bars at 0, both tabs unselected
     * and the tab clicks cleared.
     */
    @Bindable
    public BottomBeautyMainViewModel viewModel;

    /**
     * The two Guideline arguments are accepted but not stored, so no field exposes them; every
     * other view lands in a public final field. The parameter order differs from the field order,
     * so callers must match arguments by position, not by name.
     */
    public BottomBeautyMainBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView firstIcon, ImageView secondIcon, ImageView thirdIcon, InheritedSeekBar smoothSeekBar, InheritedSeekBar whitenSeekBar, InheritedSeekBar ruddySeekBar, RecyclerView recyclerView, InheritedSeekBar slimSeekBar, Guideline horizontalCenterGuideLine, View selectArea, View rightTab, TextView rightTabLabel, View leftTab, TextView leftTabLabel, Guideline topBottomGuideline, View topTransparentMask) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.thirdIcon = thirdIcon;
        this.smoothSeekBar = smoothSeekBar;
        this.whitenSeekBar = whitenSeekBar;
        this.ruddySeekBar = ruddySeekBar;
        this.recyclerView = recyclerView;
        this.slimSeekBar = slimSeekBar;
        this.selectArea = selectArea;
        this.rightTab = rightTab;
        this.rightTabLabel = rightTabLabel;
        this.leftTab = leftTab;
        this.leftTabLabel = leftTabLabel;
        this.topTransparentMask = topTransparentMask;
    }
    /**
     * Implementations store the model, mark it dirty and schedule a rebind.
     */
    public abstract void setViewModel(@Nullable BottomBeautyMainViewModel viewModel);
    @NonNull
    public static BottomBeautyMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Attaches to root only when attachToRoot is true. Either way, the returned binding wraps
        // the freshly inflated layout and uses the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BottomBeautyMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Loads layout_fragment_bottom_beauty_main, with the given component supplying the binding
        // adapters.
        return inflateInternal(inflater, R.layout.layout_fragment_bottom_beauty_main, root, attachToRoot, bindingComponent);
    }

}

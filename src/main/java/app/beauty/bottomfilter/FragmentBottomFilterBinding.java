/*
 * Declares the data binding for the bottom filter layout: it holds final references to the filter
 * list, the seek bar and three plain views, plus a bindable view model field. The static inflate
 * methods inflate R.layout.layout_fragment_bottom_filter through ViewDataBinding.inflateInternal,
 * which creates the concrete subclass. Callers then pass a view model to setViewModel so that the
 * subclass can push its values into the views.
 */
package app.beauty.bottomfilter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.baseui.seekbar.InheritedSeekBar;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.beauty.viewmodel.BottomBeautyMainViewModel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class FragmentBottomFilterBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView filterRecyclerview;

  @NonNull
  public final InheritedSeekBar seekBar;

  @NonNull
  public final View selectArea;

  @NonNull
  public final View tabFilter;

  @NonNull
  public final View topTransparentMask;

  /**
   * Read by the concrete binding when it evaluates expressions; it stays null until setViewModel
   * is called, so the bound seek bar shows default values until then.
   */
  @androidx.databinding.Bindable
  public BottomBeautyMainViewModel mViewModel;

  public FragmentBottomFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView filterRecyclerview, InheritedSeekBar seekBar, View selectArea, View tabFilter,
      TextView tabFilterText, Guideline topBottomGuideline, View topTransparentMask) {
    super(_bindingComponent, _root, _localFieldCount);
    this.filterRecyclerview = filterRecyclerview;
    this.seekBar = seekBar;
    this.selectArea = selectArea;
    this.tabFilter = tabFilter;
    this.topTransparentMask = topTransparentMask;
  }

  /**
   * The implementation stores the model, marks it dirty and schedules a rebind.
   */
  public abstract void setViewModel(@Nullable BottomBeautyMainViewModel viewModel);

  @NonNull
  public static FragmentBottomFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default binding component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentBottomFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.layout_fragment_bottom_filter, root, attachToRoot, component);
  }
}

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

import d.b.i0;
import d.b.j0;

/**
 * Layout binding for the bottom filter panel. It exposes the filter list, the intensity seek bar,
 * the tab and mask views, and the bound view model.
 */
public abstract class FragmentBottomFilterBinding extends ViewDataBinding {
  @i0
  public final RecyclerView filterRecyclerview;

  @i0
  public final InheritedSeekBar seekBar;

  @i0
  public final View selectArea;

  @i0
  public final View tabFilter;

  @i0
  public final View topTransparentMask;

  /**
   * Assign this through setViewModel so that the rebind flag is raised. A direct write is only
   * picked up by a later rebind.
   */
  @d.n.c_2
  public BottomBeautyMainViewModel mViewModel;

  /**
   * tabFilterText and topBottomGuideline are accepted here but not kept in fields.
   */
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

  public abstract void setViewModel(@j0 BottomBeautyMainViewModel viewModel);

  @i0
  public static FragmentBottomFilterBinding inflate(@i0 LayoutInflater inflater,
      @j0 ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form, using the component from d.n.l_2.d().
    return inflate(inflater, root, attachToRoot, d.n.l_2.d());
  }

  @Deprecated
  @i0
  public static FragmentBottomFilterBinding inflate(@i0 LayoutInflater inflater,
      @j0 ViewGroup root, boolean attachToRoot, @j0 Object component) {
    // Binds to R.layout.layout_fragment_bottom_filter and passes component on unchanged.
    return ViewDataBinding.u(inflater, R.layout.layout_fragment_bottom_filter, root, attachToRoot, component);
  }
}

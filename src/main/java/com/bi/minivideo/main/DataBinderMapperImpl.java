/*
 * Maps this module's data-binding layouts to their generated binding classes and chains in the
 * mappers of the modules it depends on. A layout resource id is first turned into a small local
 * code through INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag must then match that layout's tag
 * string before the binding is built. InnerLayoutIdLookup gives the reverse path from tag to
 * resource id, and InnerBrLookup names the binding variable ids.
 */
package com.bi.minivideo.main;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.beauty.bottomfilter.BeautyFilterItemBindingImpl;
import app.beauty.bottomfilter.BottomBeautyMainBindingImpl;
import app.beauty.bottomfilter.FragmentBottomFilterBindingImpl;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  private static final int LAYOUT_LAYOUTBEAUTYFILTERITEM = 1;

  private static final int LAYOUT_LAYOUTFRAGMENTBOTTOMBEAUTYMAIN = 2;

  private static final int LAYOUT_LAYOUTFRAGMENTBOTTOMFILTER = 3;

  /**
   * Resource ids of the three layouts map to the local codes 1 to 3. A missing key reads as 0,
   * which is why callers test for a value above 0.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bi.minivideo.main.R.layout.layout_beauty_filter_item, LAYOUT_LAYOUTBEAUTYFILTERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bi.minivideo.main.R.layout.layout_fragment_bottom_beauty_main, LAYOUT_LAYOUTFRAGMENTBOTTOMBEAUTYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bi.minivideo.main.R.layout.layout_fragment_bottom_filter, LAYOUT_LAYOUTFRAGMENTBOTTOMFILTER);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Each mapper listed here lets bindings declared in another module be resolved through this
    // one; the capacity matches the six entries added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(6);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.bi.baseapi.DataBinderMapperImpl());
    result.add(new com.bi.basesdk.DataBinderMapperImpl());
    result.add(new com.bi.baseui.DataBinderMapperImpl());
    result.add(new com.handmark.pulltorefresh.DataBinderMapperImpl());
    result.add(new com.yy.mobile.framework.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: a view inflated from layout_beauty_filter_item with the tag
    // "layout/layout_beauty_filter_item_0" gives code 1 and a BeautyFilterItemBindingImpl. A
    // layout from outside this module gives 0 and falls through to null, leaving it to the other
    // mappers. A known layout with a different tag throws instead.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_LAYOUTBEAUTYFILTERITEM: {
          if ("layout/layout_beauty_filter_item_0".equals(tag)) {
            return new BeautyFilterItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_beauty_filter_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFRAGMENTBOTTOMBEAUTYMAIN: {
          if ("layout/layout_fragment_bottom_beauty_main_0".equals(tag)) {
            return new BottomBeautyMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_fragment_bottom_beauty_main is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFRAGMENTBOTTOMFILTER: {
          if ("layout/layout_fragment_bottom_filter_0".equals(tag)) {
            return new FragmentBottomFilterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_fragment_bottom_filter is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty input gives null. Otherwise the only throw is for a missing tag on the first
    // view, and every layout id ends in null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A null or unknown tag gives 0, the same "not found" value the layout codes use.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray returns null for an id it does not hold.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // Id 0 is the "_all" entry and id 1 is the viewModel variable; the capacity of 2 matches.
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/layout_beauty_filter_item_0", com.bi.minivideo.main.R.layout.layout_beauty_filter_item);
      sKeys.put("layout/layout_fragment_bottom_beauty_main_0", com.bi.minivideo.main.R.layout.layout_fragment_bottom_beauty_main);
      sKeys.put("layout/layout_fragment_bottom_filter_0", com.bi.minivideo.main.R.layout.layout_fragment_bottom_filter);
    }
  }
}

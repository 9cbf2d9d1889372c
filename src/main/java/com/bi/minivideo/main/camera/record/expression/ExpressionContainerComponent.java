/*
 * Shows a bottom dialog of expression categories as a tab strip over a view pager, with one page
 * fragment per category. Categories are first copied from IExpressionCore in onCreate. They are
 * requested again when the list is empty and the network is available. A success message replaces
 * both this component's list and the adapter's own copy. The page-change listener keeps
 * selectedIndex current, and it chooses which icon URL each tab shows. Dismissing the dialog posts
 * RecordDialogsShow_EventArgs(false).
 */
package com.bi.minivideo.main.camera.record.expression;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.events.IExpressionClient_onExpressionTypeError_EventArgs;
import com.bi.minivideo.main.events.IExpressionClient_onExpressionTypeSuccess_EventArgs;
import com.bi.minivideo.main.events.RecordDialogsShow_EventArgs;
import com.bi.minivideo.main.expression.ExpressionTypeInfo;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.yy.mobile.ui.widget.ControlTouchViewPager;
import com.yy.mobile.ui.widget.PagerSlidingTabStrip;
import com.yy.mobile.util.DimenConverter;
import tv.athena.util.NetworkUtils;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.glide.ImageLoader2;

import app.ui.dialog.BaseDialogFragment2;

import java.util.ArrayList;
import java.util.List;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;

public class ExpressionContainerComponent extends BaseDialogFragment2 {
    public ControlTouchViewPager viewPager;
    //type数据
    public ArrayList<ExpressionTypeInfo> expressionTypes = new ArrayList<>();
    public ExpressionPagerAdapter pagerAdapter;
    public PagerSlidingTabStrip tabStrip;
    public PagerSlidingTabStrip.OnClickCallBack tabClickCallBack;
    public View rootView;
    //选中的type index
    public int selectedIndex = 0;

    public PagerSlidingTabStrip.SlidingTabListener pageChangeListener = new PagerSlidingTabStrip.SlidingTabListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int lastPosition, int currentPosition) {
            selectedIndex = currentPosition;
            // The adapter is notified so that views depending on selectedIndex can be rebuilt; it
            // is null until setupPager has run.
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Removes the child fragment tagged "STATUS_TAG" if one exists, committing with state loss
     * allowed so it can run after state is saved; any exception is logged rather than thrown.
     */
    public final void removeStatusFragment() {
        try {
            Fragment statusFragment = getChildFragmentManager().findFragmentByTag("STATUS_TAG");
            if (statusFragment != null) {
                getChildFragmentManager().beginTransaction().remove(statusFragment).commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            MLog.error("ExpressionContainerComponent", e);
        }
    }

    public final void initViews(View view) {
        viewPager = view.findViewById(R.id.pager);
        tabStrip = view.findViewById(R.id.tabs);
        tabStrip.setTypeface(null, 0);
        tabStrip.setShouldExpand(false);
        tabStrip.setTabBackground(R.drawable.nav_white_bg);
        tabStrip.setZoomMax(0.1f);
        tabStrip.setTextColor(getResources().getColor(R.color.social_color_9_transparent_30));
        tabStrip.setPressTextColor(getResources().getColor(R.color.social_color_10));
        // Colour int 0 is fully transparent.
        tabStrip.setUnderlineColor(0);
        tabStrip.setTextSize(DimenConverter.sp2px(getActivity(), 13f));
        tabStrip.setTabDecorator(this::onTabDecorate);
        tabClickCallBack = position -> {
        };
        tabStrip.setOnClickCallBack(tabClickCallBack);
    }

    /**
     * Skips a null view and any index past the list, e.g. index 3 with three types, so the tab
     * keeps its current icon.
     */
    private void onTabDecorate(int index, boolean selected, View customTabView) {
        if (customTabView != null) {
            try {
                if (expressionTypes != null && expressionTypes.size() > index) {
                    ExpressionTypeInfo typeInfo = expressionTypes.get(index);
                    bindTabIcon(customTabView, typeInfo, selected);
                }
            } catch (Throwable e) {
                MLog.error("ExpressionContainerComponent", e);
            }
        }
    }

    /**
     * Must run after initViews, because it uses viewPager and tabStrip.
     */
    public void setupPager() {
        removeStatusFragment();
        // A list already seeded in onCreate prevents the request, and no request is made while
        // offline.
        if (expressionTypes.size() == 0 && NetworkUtils.isNetworkStrictlyAvailable(getContext())) {
            requestExpressionTypes();
        }
        // The adapter takes a copy of the current list; later data must come through
        // updateTypeInfos.
        pagerAdapter = new ExpressionPagerAdapter(getChildFragmentManager(), expressionTypes);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCanScroll(true);
        tabStrip.setViewPager(viewPager);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    public final void bindTabIcon(View customView, ExpressionTypeInfo typeInfo, boolean selected) {
        ImageView tabIcon = customView.findViewById(R.id.image_icon);
        String url = selected ? typeInfo.imgUrlSelected : typeInfo.imgUrlUnSelected;
        ImageLoader2.load(url, tabIcon);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Style and types are set before super.onCreate, so the list is filled before onCreateView
        // builds the pager.
        setStyle(0, android.R.style.Theme_Black_NoTitleBar);
        IExpressionCore expressionCore = Axis.Companion.getService(IExpressionCore.class);
        if (expressionCore != null) {
            expressionTypes.addAll(expressionCore.getExpressionType());
        }

        super.onCreate(savedInstanceState);
    }

    /*
     * 设置dialog顶层布局属性，点击外部区域是否可取消
     * */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog can be cancelled by tapping outside it and casts no dim behind it, so the
        // screen above stays visible.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        Window window = dialog.getWindow();
        // Full width and 230 dp tall, anchored to the bottom of the screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) ResolutionUtils.convertDpToPixel(230f, getContext()));
        window.setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_expression_container_layout, container, false);
        // initViews must come first; setupPager dereferences the views it assigns.
        initViews(rootView);
        setupPager();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops the tab click callback, the pager's child views and the cached type list.
        super.onDestroy();
        if (tabStrip != null) {
            tabStrip.setOnClickCallBack(null);
        }
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
        expressionTypes.clear();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Tells listeners that this record dialog is no longer shown.
        Sly.Companion.postMessage(new RecordDialogsShow_EventArgs(false));
    }

    @MessageBinding
    public void onExpressionTypeError(IExpressionClient_onExpressionTypeError_EventArgs eventArgs) {
        MLog.info("ExpressionContainerComponent", "onExpressionTypeError ");
        // Only the status fragment is removed; the tabs and pages already present stay as they
        // are.
        removeStatusFragment();
    }

    @MessageBinding
    public void onExpressionTypeSuccess(IExpressionClient_onExpressionTypeSuccess_EventArgs eventArgs) {
        ArrayList<ExpressionTypeInfo> list = eventArgs.getTypeInfos();
        MLog.info("ExpressionContainerComponent", "onExpressionTypeSuccess ");
        removeStatusFragment();
        expressionTypes.clear();
        // When the views are not yet built and pagerAdapter is null, only the field is updated,
        // and setupPager picks it up later.
        expressionTypes.addAll(list);
        if (pagerAdapter != null) {
            pagerAdapter.updateTypeInfos(list);
        }
    }

    /**
     * Non-static, so it reads the outer tabStrip and selectedIndex directly.
     */
    public class ExpressionPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
        public ArrayList<ExpressionTypeInfo> typeInfos = new ArrayList<>();

        public ExpressionPagerAdapter(FragmentManager fragmentManager, ArrayList<ExpressionTypeInfo> array) {
            super(fragmentManager);
            if (array != null) {
                typeInfos.addAll(array);
            }
        }

        /**
         * A null list keeps the old entries, but the pager and the tab strip are still notified.
         */
        public void updateTypeInfos(List<ExpressionTypeInfo> list) {
            if (list != null) {
                typeInfos.clear();
                typeInfos.addAll(list);
            }
            notifyDataSetChanged();
            tabStrip.notifyDataSetChanged();
        }

        /**
         * The empty body means saved fragment state is never restored, so pages are rebuilt from
         * typeInfos.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return typeInfos.get(position).name;
        }

        @Override
        public int getCount() {
            return typeInfos.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives its type id under "type_key"; with an empty list it gets a blank
            // Fragment.
            if (typeInfos.size() != 0) {
                Bundle bundle = new Bundle();
                bundle.putString("type_key", typeInfos.get(position).id);
                return ExpressionComponent.newInstance(bundle);
            } else {
                return new Fragment();
            }
        }

        @Override
        public View getPageViewLayout(int position) {
            if (typeInfos != null && typeInfos.size() > 0) {
                // The tab counts as selected when its position equals selectedIndex, e.g.
                // selectedIndex 2 gives the third tab its imgUrlSelected icon; with no types it
                // returns null.
                return createTabView(typeInfos.get(position), position == selectedIndex);
            }
            return null;
        }
    }

    public final View createTabView(ExpressionTypeInfo typeInfo, boolean selected) {
        // Inflated with no parent; the tab strip attaches the view itself.
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.layout_expression_tab, null, false);
        bindTabIcon(tabView, typeInfo, selected);
        return tabView;
    }

    public final void requestExpressionTypes() {
        IExpressionCore expressionCore = Axis.Companion.getService(IExpressionCore.class);
        if (expressionCore != null) {
            // Nothing is returned here; the list only changes when an onExpressionTypeSuccess
            // message later arrives.
            expressionCore.requestExpressionList("0");
        }
    }
}

// Stand-in for android.support.design.widget.TabLayoutEx, the maker's extended tab layout (no
// registry serves it): a scrollable row of text tabs, each with a tag and a tip text, one of them
// selected, with listeners told of selection changes; it can take its tabs from a ViewPager's pages
// and follow the pager.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class TabLayoutEx extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {
        private Object tag;
        private CharSequence text;
        private String tabTips;
        private int position = -1;
        private TabLayoutEx parent;
        private TabView view;

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            if (view != null) {
                view.setText(text);
            }
            return this;
        }

        public CharSequence getText() {
            return text;
        }

        public Tab setTabTips(String tips) {
            this.tabTips = tips;
            return this;
        }

        public String getTabTips() {
            return tabTips;
        }

        public int getPosition() {
            return position;
        }

        public TabView getView() {
            return view;
        }

        public void select() {
            if (parent != null) {
                parent.selectTab(position);
            }
        }
    }

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private int selected = -1;
    private boolean needIndicator = true;

    public TabLayoutEx(Context context) {
        this(context, null);
    }

    public TabLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public Tab newTab() {
        Tab tab = new Tab();
        tab.parent = this;
        return tab;
    }

    public void addTab(Tab tab) {
        addTab(tab, tabs.isEmpty());
    }

    public void addTab(Tab tab, boolean setSelected) {
        tab.parent = this;
        tab.position = tabs.size();
        TabView view = new TabView(getContext());
        view.setText(tab.text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        view.setPadding(pad, 0, pad, 0);
        view.setOnClickListener(v -> selectTab(tab.position));
        tab.view = view;
        tabs.add(tab);
        strip.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        if (setSelected) {
            selectTab(tab.position);
        } else {
            updateViews();
        }
    }

    public void removeAllTabs() {
        tabs.clear();
        strip.removeAllViews();
        selected = -1;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getSelectedTabPosition() {
        return selected;
    }

    public void selectTab(int index) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        if (index == selected) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
                l.onTabReselected(tabs.get(index));
            }
            return;
        }
        Tab old = getTabAt(selected);
        selected = index;
        updateViews();
        for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
            if (old != null) {
                l.onTabUnselected(old);
            }
            l.onTabSelected(tabs.get(index));
        }
    }

    public void setNeedIndicator(boolean needIndicator) {
        this.needIndicator = needIndicator;
        updateViews();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.remove(listener);
    }

    private OnTabSelectedListener pagerTabListener;

    /** One page a tab, titled by the pager's page titles; a tab picks its page and the pager's page picks its tab. */
    public void setupWithViewPager(ViewPager pager, boolean autoRefresh) {
        removeAllTabs();
        removeOnTabSelectedListener(pagerTabListener);
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(newTab().setText(adapter.getPageTitle(i)), i == pager.getCurrentItem());
        }
        pagerTabListener = new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        };
        addOnTabSelectedListener(pagerTabListener);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    /** A tab's view: its title text. */
    public static class TabView extends TextView {
        public TabView(Context context) {
            super(context);
        }

        public TextView getTextView() {
            return this;
        }
    }

    private void updateViews() {
        for (Tab tab : tabs) {
            boolean on = tab.position == selected;
            tab.view.setTextColor(on ? Color.WHITE : 0x99FFFFFF);
            tab.view.setSelected(on && needIndicator);
        }
    }
}

/*
 * Horizontal tab bar that builds one BottomNavigationTab per added BottomNavigationItem when
 * initialise is called. Items of type ClickNavigationItem become click-only tabs that only report
 * taps. All other items become selectable tabs, and exactly one of them is shown as selected.
 * Colors come from XML attributes or setters and are copied into each tab at creation, so the
 * intended order is addItem, then the color setters, then initialise. Listeners receive an index
 * within the select list or the click list, not within the full item list.
 */
package com.bi.baseui.bottomnavi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bi.baseui.R;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.common.ui.navigation.ClickNavigationItem;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationBar extends LinearLayout {

    public static final String TAG = BottomNavigationBar.class.getSimpleName();
    /**
     * An index into selectTabList, not into itemList.
     */
    private static final int DEFAULT_SELECTED_POSITION = 0;

    private TabSelectListener tabSelectListener;
    private TabClickListener tabClickListener;

    /**
     * Tabs for ordinary items, in display order; only these take part in exclusive selection, and
     * their indices are what TabSelectListener reports.
     */
    private List<BottomNavigationTab> selectTabList = new ArrayList<>();
    /**
     * Tabs for ClickNavigationItem entries; their indices are what TabClickListener reports.
     */
    private List<BottomNavigationTab> clickTabList = new ArrayList<>();
    /**
     * Every item in display order; initialise builds one tab per entry and removes nothing else
     * from here.
     */
    private List<BottomNavigationItem> itemList = new ArrayList<>();
    /**
     * Copied into tabs by createTab, so a change after initialise needs another initialise call to
     * show.
     */
    private int mBackgroundColor;
    private int mActiveColor;

    public interface TabSelectListener {

        void onTabSelected(int position);
    }

    public interface TabClickListener {

        void onTabClick(int position);
    }

    public BottomNavigationBar(Context context) {
        this(context, null);
    }

    public BottomNavigationBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before the layout is inflated, so the colors are set before any tab
        // could be built.
        initAttributes(context, attrs);
        initView();
    }

    public BottomNavigationBar addItem(BottomNavigationItem item) {
        itemList.add(item);
        return this;
    }

    public void clickTab(BottomNavigationTab tab) {
        clickTab(tab, false);
    }

    public void clickTab(BottomNavigationTab tab, boolean fromUser) {
        // This is -1 when the tab is not a click tab, and the listener would then receive -1.
        int selectedPosition = clickTabList.indexOf(tab);

        // Programmatic clicks (fromUser false) never reach the listener.
        if (tabClickListener != null && fromUser) {
            tabClickListener.onTabClick(selectedPosition);
        }
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.BottomNavigationBar, 0, 0);

            mActiveColor = ta.getColor(R.styleable.BottomNavigationBar_bnbActiveColor,
                Color.BLACK);
            mBackgroundColor = ta.getColor(R.styleable.BottomNavigationBar_bnbBackgroundColor, Color.WHITE);

            // Releases the TypedArray once both colors have been read from it.
            ta.recycle();
        } else {
            mActiveColor = Color.BLACK;
            mBackgroundColor = Color.WHITE;
        }
    }

    public final BottomNavigationTab createClickTab(BottomNavigationItem item) {
        BottomNavigationTab tab = createTab(item);
        // The bar routes clicks by item type, not by this flag; the flag is only stored on the
        // tab.
        tab.setSimpleClick(true);
        return tab;
    }

    public final void initView() {
        inflate(getContext(), R.layout.layout_bottom_navigation_bar, this);
    }

    public final BottomNavigationTab createTab(BottomNavigationItem item) {
        BottomNavigationTab tab = new BottomNavigationTab(getContext());
        tab.setMode(item.mode);
        tab.setSelectRes(item.selectRes);
        tab.setUnSelectRes(item.unSelectRes);
        tab.setActiveColor(mActiveColor);
        tab.setBackgroundColor(mBackgroundColor);
        tab.setText(item.text);
        // This index covers all items, so it can differ from the listener index: with items [A,
        // click B, C], C gets position 2 here but is index 1 in selectTabList.
        int position = itemList.indexOf(item);
        tab.setPosition(position);
        // The lambda captures the item, so routing in onTabClicked depends on the item's type.
        tab.setOnClickListener(v -> onTabClicked(item, v));
        // Must run after the setters above, because it reads the mode, icon resources and colors
        // just stored.
        tab.initialise();
        return tab;
    }

    private void onTabClicked(BottomNavigationItem item, View v) {
        BottomNavigationTab tab = (BottomNavigationTab) v;
        if (item instanceof ClickNavigationItem) {
            clickTab(tab, true);
        } else {
            selectTab(tab, true);
        }
    }

    public void initialise() {
        // Clearing first stops repeated initialise calls from piling up stale tabs.
        selectTabList.clear();
        clickTabList.clear();
        int size;
        // With no items the old child views are kept and both lists stay empty.
        if (!itemList.isEmpty()) {
            removeAllViews();
            size = itemList.size();
            // Each tab gets weight 1 of a sum equal to the item count, so the spare space is split
            // evenly; four items means each tab takes a quarter.
            setWeightSum(size);
            for (int i = 0; i < size; i++) {
                BottomNavigationItem item = itemList.get(i);
                boolean b = item instanceof ClickNavigationItem;
                BottomNavigationTab tab = b ? createClickTab(item) : createTab(item);
                LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.weight = 1;
                params.gravity = Gravity.CENTER;
                addView(tab, params);
                if (b) {
                    clickTabList.add(tab);
                } else {
                    selectTabList.add(tab);
                }
            }
        }

        // At least one non-click item is required here, or selectTabList.get(0) throws
        // IndexOutOfBoundsException.
        selectPosition(DEFAULT_SELECTED_POSITION);
    }

    /**
     * Only the item list changes; the visible tabs stay until initialise rebuilds them.
     */
    public BottomNavigationBar removeItem(BottomNavigationItem item) {
        itemList.remove(item);
        return this;
    }

    public void selectPosition(int position) {
        // The position counts only selectable tabs, so click-only items are skipped when
        // numbering.
        selectTab(selectTabList.get(position));
    }

    public void selectTab(BottomNavigationTab tab) {
        selectTab(tab, false);
    }

    public void selectTab(BottomNavigationTab tab, boolean fromUser) {
        // If the tab is not found this is -1, so every tab gets unselected.
        int selectedPosition = selectTabList.indexOf(tab);

        for (int i = 0; i < selectTabList.size(); i++) {
            BottomNavigationTab otherTab = selectTabList.get(i);

            if (i == selectedPosition) {
                otherTab.select();
            } else {
                otherTab.unSelect();
            }
        }

        // Only user taps notify the listener; selectPosition and selectTab(tab) update the visuals
        // silently.
        if (tabSelectListener != null && fromUser) {
            tabSelectListener.onTabSelected(selectedPosition);
        }
    }

    public BottomNavigationBar setActiveColor(@ColorRes int colorId) {
        this.mActiveColor = ContextCompat.getColor(getContext(), colorId);
        return this;
    }

    public BottomNavigationBar setActiveColor(String color) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, and the
        // field is left unchanged.
        this.mActiveColor = Color.parseColor(color);
        return this;
    }

    public BottomNavigationBar setBarBackgroundColor(@ColorRes int colorId) {
        this.mBackgroundColor = ContextCompat.getColor(getContext(), colorId);
        return this;
    }

    public BottomNavigationBar setBarBackgroundColor(String color) {
        this.mBackgroundColor = Color.parseColor(color);
        return this;
    }

    public BottomNavigationBar setTabClickListener(TabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
        return this;
    }

    public BottomNavigationBar setTabSelectListener(TabSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
        return this;
    }
}

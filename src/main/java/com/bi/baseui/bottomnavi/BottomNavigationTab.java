/*
 * A single tab with an icon and an optional label, driven by BottomNavigationBar. Setters only
 * store values, and initialise applies the unselected look. select and unSelect then swap the icon
 * resource and label color. In ICON mode the label is hidden and its color is never touched.
 */
package com.bi.baseui.bottomnavi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bi.baseui.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BottomNavigationTab extends LinearLayout {

    /**
     * Default until setMode is called; with ICON the label view is GONE.
     */
    private BottomNavigationItem.Mode mode = BottomNavigationItem.Mode.ICON_AND_TEXT;
    private TextView labelView;
    private ImageView iconView;
    /**
     * Despite the name, this is the label color for the unselected state and is never painted as
     * the view background.
     */
    private int mBackgroundColor;
    private int mActiveColor;
    private int selectRes;
    private int unSelectRes;
    private String content;
    private int mPosition;
    /**
     * Marks a click-only tab; nothing in this class reads it except isSimpleClick.
     */
    private boolean simpleClick;

    public BottomNavigationTab(@NonNull Context context) {
        this(context, null);
    }

    public BottomNavigationTab(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationTab(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        View root = inflate(getContext(), R.layout.layout_bottom_navigation_tab, this);
        labelView = root.findViewById(R.id.text);
        iconView = root.findViewById(R.id.icon);

        // Applies the default mode's visibility; setMode reapplies it later.
        updateLabelVisibility();
    }

    public final void updateLabelVisibility() {
        // A null mode makes this switch throw NullPointerException, so items must carry a mode.
        switch (mode) {
        case ICON:
            labelView.setVisibility(GONE);
            break;
        case ICON_AND_TEXT:
            labelView.setVisibility(VISIBLE);
            break;
        }
    }

    private void setIconRes(int drawableRes) {
        iconView.setImageResource(drawableRes);
    }

    public int getActiveColor() {
        return mActiveColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public BottomNavigationItem.Mode getMode() {
        return mode;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getSelectRes() {
        return selectRes;
    }

    public int getUnSelectRes() {
        return unSelectRes;
    }

    public void initialise() {

        updateLabelVisibility();

        // Every tab starts showing its unselected icon until the bar selects one.
        int icon = unSelectRes;
        iconView.setImageResource(icon);

        if (mode == BottomNavigationItem.Mode.ICON_AND_TEXT) {
            // The label starts in the unselected color, matching unSelect.
            int color = mBackgroundColor;
            labelView.setTextColor(color);
            labelView.setText(content);
        }

    }

    public boolean isSimpleClick() {
        return simpleClick;
    }

    public void select() {
        // setSelected also updates the view's selected state, which state-based drawables on this
        // view can react to.
        setSelected(true);
        setIconRes(selectRes);
        if (mode == BottomNavigationItem.Mode.ICON_AND_TEXT) {
            labelView.setTextColor(mActiveColor);
        }
    }

    public void setActiveColor(int activeColor) {
        this.mActiveColor = activeColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.mBackgroundColor = backgroundColor;
    }

    public void setMode(BottomNavigationItem.Mode mode) {
        this.mode = mode;
        // Visibility updates at once, but the icon and color only change on initialise, select or
        // unSelect.
        updateLabelVisibility();
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public void setSelectRes(int selectRes) {
        this.selectRes = selectRes;
    }

    public void setSimpleClick(boolean simpleClick) {
        this.simpleClick = simpleClick;
    }

    public void setText(String content) {
        this.content = content;
    }

    public void setUnSelectRes(int unSelectRes) {
        this.unSelectRes = unSelectRes;
    }

    public void unSelect() {
        setSelected(false);
        setIconRes(unSelectRes);
        if (mode == BottomNavigationItem.Mode.ICON_AND_TEXT) {
            labelView.setTextColor(mBackgroundColor);
        }
    }
}

/*
 * Draws a row of equal-width tab titles bound to a ViewPager and paints an indicator strip along
 * the bottom. setViewPager builds one TextView per title and registers a page listener. That
 * listener keeps position and offset in step with the pager and invalidates, so onDraw can place
 * the indicator between two tabs while a swipe is in progress. Title colours are switched only
 * when a page is selected, not during the scroll.
 */
package com.bi.minivideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of tab titles over a ViewPager, one per page, with an indicator line under the current
 * tab that follows the pager while it scrolls. Tapping a title shows its page.
 */
public class SlidingTabLayout extends LinearLayout {

    private ViewPager viewPager;
    /**
     * -1, or any value of 0 or less, means no width was set, and onDraw then spans the whole tab.
     */
    private int indicatorWidthPx = -1;
    private int position;
    private float offset;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private int selectedColor = Color.WHITE;
    /**
     * The same white as the selected colour, made translucent by its alpha byte.
     */
    private int normalColor = 0x99FFFFFF;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips onDraw unless this is cleared, and the indicator would then never
        // appear.
        setWillNotDraw(false);
        indicatorHeight = dp(2);
        indicatorPaint.setColor(selectedColor);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager, String[] titles) {
        this.viewPager = pager;
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            final int index = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(index));
            // Width 0 with weight 1 gives every tab the same width, which onDraw relies on when it
            // divides getWidth() by the child count.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Starts from the pager's current page so the indicator and colours are right before any
        // scroll event arrives.
        position = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                position = pos;
                offset = positionOffset;
                // Only the indicator moves while scrolling, so a redraw is enough and the title
                // colours are left alone.
                invalidate();
            }

            @Override
            public void onPageSelected(int pos) {
                position = pos;
                // The offset is reset so the indicator rests exactly under the selected tab.
                offset = 0f;
                updateTabColors();
                invalidate();
            }
        });
        updateTabColors();
    }

    /** Width of the indicator line, in dp; by default it spans the whole tab. */
    public void setIndicatorWidth(int widthDp) {
        indicatorWidthPx = dp(widthDp);
        invalidate();
    }

    public int getCurrentTab() {
        return position;
    }

    private void updateTabColors() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? selectedColor : normalColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float tabWidth = getWidth() / (float) count;
        float width = indicatorWidthPx > 0 ? Math.min(indicatorWidthPx, tabWidth) : tabWidth;
        // Example: width 1080 with 3 tabs gives tabWidth 360. At position 0 with offset 0.5 the
        // centre is 360 * 0.5 + 180 = 360, which is the border between the first two tabs.
        float center = tabWidth * (position + offset) + tabWidth / 2f;
        // A strip of indicatorHeight at the very bottom, centred on the computed point.
        canvas.drawRect(center - width / 2f, getHeight() - indicatorHeight, center + width / 2f, getHeight(), indicatorPaint);
    }
}

/*
 * Builds one tab per page of the attached ViewPager's adapter in a horizontal row inside the
 * scroll view, and restyles the tabs whenever the page changes or a style setter runs. It draws a
 * 2-pixel line along the bottom of the row. The tabs are built only once setViewPager has been
 * called, because notifyDataSetChanged reads that pager's adapter, and a tab tap moves that pager
 * to its page.
 */
package com.yy.mobile.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the YY UI library's tab strip (not served by any registry): a row of tabs above a
 * ViewPager, one per page (the adapter's own tab view when it is a {@link CustomTabProvider}, else
 * the page title), the current one selected; a tab tap moves the pager. Written from its callers.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** An adapter that builds each page's tab view. */
    public interface CustomTabProvider {
        View getPageViewLayout(int position);
    }

    /** Told of every tab's selected state whenever the tabs are rebuilt or the page changes. */
    public interface TabDecorator {
        void decorate(int position, boolean selected, View tab);
    }

    /** Told of a tab tap. */
    public interface OnClickCallBack {
        void onClick(int position);
    }

    /** The pager's page changes, with the page left as well as the page selected. */
    public interface SlidingTabListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int lastPosition, int currentPosition);

        void onPageScrollStateChanged(int state);
    }

    private final LinearLayout tabsContainer;
    private final Paint underlinePaint = new Paint();
    private ViewPager pager;
    private TabDecorator tabDecorator;
    private OnClickCallBack onClickCallBack;
    private SlidingTabListener pageListener;
    private int currentPosition;
    private Typeface typeface;
    private int typefaceStyle = Typeface.NORMAL;
    private boolean shouldExpand;
    private int tabBackgroundResId;
    private float zoomMax;
    private int textColor = 0xFF666666;
    private int pressTextColor = 0xFF000000;
    private int textSize;
    private int tabPaddingLeftRight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        underlinePaint.setColor(0x1A000000);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        currentPosition = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageListener != null) {
                    pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int last = currentPosition;
                currentPosition = position;
                updateTabStyles();
                if (pageListener != null) {
                    pageListener.onPageSelected(last, position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) {
                    pageListener.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter instanceof CustomTabProvider ? ((CustomTabProvider) adapter).getPageViewLayout(i) : null;
            if (tab == null) {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(android.view.Gravity.CENTER);
                text.setSingleLine();
                tab = text;
            }
            final int position = i;
            tab.setFocusable(true);
            tab.setOnClickListener(v -> {
                pager.setCurrentItem(position);
                if (onClickCallBack != null) {
                    onClickCallBack.onClick(position);
                }
            });
            tab.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
            if (tabBackgroundResId != 0) {
                tab.setBackgroundResource(tabBackgroundResId);
            }
            LinearLayout.LayoutParams params = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, params);
        }
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            boolean selected = i == currentPosition;
            tab.setSelected(selected);
            if (tab instanceof TextView) {
                TextView text = (TextView) tab;
                text.setTypeface(typeface, typefaceStyle);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? textSize * (1 + zoomMax) : textSize);
                text.setTextColor(selected ? pressTextColor : textColor);
            }
            if (tabDecorator != null) {
                tabDecorator.decorate(i, selected, tab);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() > 0) {
            int height = getHeight();
            canvas.drawRect(0, height - 2, tabsContainer.getWidth(), height, underlinePaint);
        }
    }

    public void setOnPageChangeListener(SlidingTabListener listener) {
        this.pageListener = listener;
    }

    public void setTabDecorator(TabDecorator tabDecorator) {
        this.tabDecorator = tabDecorator;
        updateTabStyles();
    }

    public void setOnClickCallBack(OnClickCallBack onClickCallBack) {
        this.onClickCallBack = onClickCallBack;
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabStyles();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
    }

    /** How much larger the selected tab's text is than the others (0.1 = 10 %). */
    public void setZoomMax(float zoomMax) {
        this.zoomMax = zoomMax;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    /** The selected tab's text colour. */
    public void setPressTextColor(int pressTextColor) {
        this.pressTextColor = pressTextColor;
        updateTabStyles();
    }

    public void setUnderlineColor(int color) {
        underlinePaint.setColor(color);
        invalidate();
    }

    /** The text size in pixels. */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPaddingLeftRight = paddingPx;
        notifyDataSetChanged();
    }
}

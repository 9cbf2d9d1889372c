// Stand-in for com.zhpan.bannerview.BannerViewPager (the BannerViewPager UI library): a ViewPager2 (its
// first child) over a BaseBannerAdapter, turning pages by itself while auto-play is on. Indicator and page
// styling is kept as settings only.
package com.zhpan.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.viewpager2.widget.ViewPager2;
import java.util.List;

public class BannerViewPager<T> extends RelativeLayout {
    private static final long INTERVAL_MS = 3000;

    private final ViewPager2 viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseBannerAdapter<T> adapter;
    private boolean canLoop;
    private boolean autoPlay;
    private boolean looping;
    private final Runnable turnPage = new Runnable() {
        @Override public void run() {
            int count = adapter == null ? 0 : adapter.getItemCount();
            if (count > 1) {
                int next = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(next >= count ? (canLoop ? 0 : count - 1) : next, true);
            }
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public BannerViewPager(Context context) { this(context, null); }

    public BannerViewPager(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) { this.canLoop = canLoop; return this; }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; return this; }

    /**
     * The indicator setters here, like the page margin, reveal width and page style setters below,
     * ignore their arguments and only return this, whereas the library applies them to its
     * indicator and pages.
     */
    public BannerViewPager<T> setIndicatorSliderColor(int normalColor, int checkedColor) { return this; }

    public BannerViewPager<T> setIndicatorSlideMode(int slideMode) { return this; }

    public BannerViewPager<T> setIndicatorMargin(int left, int top, int right, int bottom) { return this; }

    public BannerViewPager<T> setIndicatorGravity(int gravity) { return this; }

    public BannerViewPager<T> setPageMargin(int pageMargin) { return this; }

    public BannerViewPager<T> setRevealWidth(int revealWidth) { return this; }

    public BannerViewPager<T> setPageStyle(int pageStyle) { return this; }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) { this.adapter = adapter; return this; }

    public BannerViewPager<T> registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        if (callback != null) viewPager.registerOnPageChangeCallback(callback);
        return this;
    }

    public BannerViewPager<T> setOffScreenPageLimit(int limit) { viewPager.setOffscreenPageLimit(limit); return this; }

    public void create() { viewPager.setAdapter(adapter); }

    public void create(List<? extends T> data) {
        create();
        refreshData(data);
    }

    public void refreshData(List<? extends T> data) {
        adapter.setData(data);
        if (autoPlay) startLoop();
    }

    public void setCurrentItem(int item, boolean smoothScroll) { viewPager.setCurrentItem(item, smoothScroll); }

    public void startLoop() {
        if (!autoPlay || looping) return;
        looping = true;
        handler.postDelayed(turnPage, INTERVAL_MS);
    }

    public void stopLoop() {
        looping = false;
        handler.removeCallbacks(turnPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }
}

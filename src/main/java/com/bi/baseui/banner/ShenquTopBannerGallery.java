/*
 * Wraps a gallery around one banner adapter that every constructor creates. setData and addData
 * stop auto-scroll, hand the list to that adapter and re-attach it, and getItemInfo reads items
 * back with wrap-around indexing.
 */
package com.bi.baseui.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yy.mobile.util.log.MLog;

import app.common.ui.banner.BannerAdapter;
import app.common.ui.banner.BannerItemInfo;

import java.util.List;

/**
 * 神曲列表上的广告Banner，继承了{@link AdGallery}，主要重写了{@link AdGallery#onLongPress(MotionEvent)}方法
 */
public class ShenquTopBannerGallery extends AdGallery {

    private static final String TAG = "ShenquTopBannerGallery";

    private BannerAdapter mAdapter;

    public ShenquTopBannerGallery(Context context) {
        super(context);
        mAdapter = new BannerAdapter<BannerItemInfo>(context);
    }

    public ShenquTopBannerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdapter = new BannerAdapter<BannerItemInfo>(context);

    }

    public ShenquTopBannerGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAdapter = new BannerAdapter<BannerItemInfo>(context);

    }

    /**
     * Passes the list to the adapter's addItems, where setData uses setItems, then sets the
     * adapter again so the gallery rebinds; auto-scroll is stopped both before and after.
     */
    public void addData(List<BannerItemInfo> data) {
        endAutoScroll();
        mAdapter.addItems(data);
        setAdapter(mAdapter);
        endAutoScroll();
    }

    public List getData() {
        return mAdapter.getItems();
    }

    /**
     * The index wraps modulo the item count, so with 3 items index 7 gives item 1; an empty list
     * returns null before any division by zero.
     */
    public BannerItemInfo getItemInfo(int index) {
        List<BannerItemInfo> movieBannerInfoList = getData();
        if (movieBannerInfoList.size() <= 0) {
            return null;
        }
        return movieBannerInfoList.get(index % movieBannerInfoList.size());
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Any Throwable from the base long-press handling is logged and swallowed, so a long press
        // cannot crash the banner.
        try {
            super.onLongPress(e);
        } catch (Throwable throwable) {
            MLog.info("ShenquTopBannerGallery", "onLongPress exception = " + throwable);
        }
    }

    public void setData(List<BannerItemInfo> data) {
        endAutoScroll();
        mAdapter.setItems(data);
        setAdapter(mAdapter);
    }
}

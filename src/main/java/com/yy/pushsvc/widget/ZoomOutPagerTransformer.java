/*
 * Scales ViewPager pages by their offset from the centre. A page at position 0 is full size, the
 * scale falls linearly to minScale at -1 or +1, and it stays at minScale beyond that range.
 */
package com.yy.pushsvc.widget;

import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

//这个类主要实现了ViewPager切换过程中的缩放动画
public class ZoomOutPagerTransformer implements ViewPager.PageTransformer {

    private float minScale;

    public ZoomOutPagerTransformer(float scale) {
        this.minScale = scale;
    }

    /**
     * With no argument, side pages shrink to 70%.
     */
    public ZoomOutPagerTransformer() {
        this.minScale = 0.7f;
    }


    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            //当前ViewPage整个被移出和移入屏幕时调用
            page.setScaleX(minScale);
            page.setScaleY(minScale);
        } else if (position <= 1) {
            if (position < 0) {
                //手指从右向左滑动时调用，往屏幕中间移入
                float scale = (1 - minScale) * position + 1;
                Log.d("google_pager_fb", "transformPage: scaleX:" + scale);
                page.setScaleX(scale);
                page.setScaleY(scale);
            } else {
                //手指从左像右滑动时调用，从屏幕中间往屏幕右边移入
                float scale = 1 - (1 - minScale) * position;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        }
    }
}

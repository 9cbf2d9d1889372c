/*
 * A ViewPager whose swiping starts disabled and is switched on through setSwipeEnabled. While
 * disabled, it neither intercepts nor handles touches, so children receive them all. While
 * enabled, each DOWN seen at the intercept stage is passed to an optional TouchDownListener before
 * ViewPager's own logic runs. Exceptions thrown by ViewPager's touch handling are logged and
 * treated as not intercepted or not consumed.
 */
package com.bi.baseui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.yy.mobile.util.log.MLog;

/**
 * Swipe-controllable ViewPager
 */
public class SwipeControllableViewPager extends ViewPager {
    /**
     * False by default, so a freshly built pager ignores touches until setSwipeEnabled(true) is
     * called.
     */
    private boolean swipeEnabled = false;
    private TouchDownListener mOnTouchDownListener;

    public interface TouchDownListener {
        void onTouchDown(MotionEvent ev);
    }

    public SwipeControllableViewPager(Context context) {
        this(context, null);
    }

    public SwipeControllableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        } else {
            // Runs at the intercept stage, so the listener sees the DOWN even when a child goes on
            // to consume it.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (mOnTouchDownListener != null) {
                    mOnTouchDownListener.onTouchDown(ev);
                }
            }

            try {
                return super.onInterceptTouchEvent(ev);
            }catch (Exception e){
                MLog.error("SwipeControllableViewPager" , "onInterceptTouchEvent error" , e);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        } else {
            // Compares the raw action, so only an event whose full action value equals
            // POINTER_DOWN or POINTER_UP is consumed without reaching ViewPager.
            if (ev.getAction() == MotionEvent.ACTION_POINTER_DOWN || ev.getAction() ==   MotionEvent.ACTION_POINTER_UP) {
                return true;
            } else {
                // An exception from ViewPager is logged and the event is reported as not consumed.
                try {
                    return super.onTouchEvent(ev);
                }catch (Exception e){
                    MLog.error("SwipeControllableViewPager" , "onTouchEvent error" , e);
                }
            }
        }
        return false;
    }

    /**
     * Set swipe enabled.
     *
     * @param swipeEnabled swipe enabled
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        MLog.info("SwipeControllableViewPager" ,"setSwipeEnabled =" + swipeEnabled);
        this.swipeEnabled = swipeEnabled;
    }

    public void setOnTouchDownListener(TouchDownListener l) {
        mOnTouchDownListener = l;
    }

}

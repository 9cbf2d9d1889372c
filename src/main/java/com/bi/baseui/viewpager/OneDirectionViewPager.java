/*
 * A ViewPager that locks each touch sequence to one direction and reports horizontal movement to a
 * SlideListener. Every event in onTouchEvent first goes to a GestureDetectorCompat. Its onScroll
 * classifies the first scroll of a sequence by comparing the absolute X and Y distances, stores
 * the result in mSlipDirectioin and, for a vertical lean, sets mforbitHorScroll. onTouchEvent then
 * withholds later MOVE events from ViewPager while that flag is set. DOWN and UP reset both
 * fields, and swipeEnabled gates both intercepting and handling.
 */
package com.bi.baseui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

import com.yy.mobile.util.log.MLog;

import androidx.core.view.GestureDetectorCompat;

/**
 * 支持监听左右滑动距离的viewpager
 * 每次新的touch事件序列均会重置，以避免多次发生的事件序列之间的手势判断产生冲突
 */
public class OneDirectionViewPager extends ViewPager {

    private static final String TAG = "OneDirectionViewPager";

    /**
     * Set only by the first onScroll of a sequence; it stays fixed until the next DOWN or UP
     * resets it to 0.
     */
    private int mSlipDirectioin = 0;//0:默认；1：横向，2：纵向,
    private GestureDetectorCompat mGestureDetector;
    private float mlastDownX = 0;
    private float mlastDownY = 0;
    /**
     * Paging slop in pixels, compared against the per-event scroll distance, not the total
     * distance from the down point.
     */
    private int mTouchSlop;
    /**
     * Set when the first scroll of a sequence leans vertical; while true, MOVE events never reach
     * ViewPager.
     */
    private boolean mforbitHorScroll = false;//是否禁止左右滑动
    public SlideListener mListener;
    public interface SlideListener{
        public void onSlideOffset(boolean isActionUp, float slideOffset);
        public void onHorizontalSlide(boolean toLeft);
    }

    public void setSlideListener(SlideListener listener){
        mListener = listener;
    }

    private boolean swipeEnabled = true;

    public OneDirectionViewPager(Context context) {
        this(context, null);
    }

    public OneDirectionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector(context);
    }

    public final void initGestureDetector(Context context){
        mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        // The detector is fed before onTouchEvent's own switch, so a DOWN is seen by it before
        // this class resets its state.
        mGestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                MLog.info(TAG , "wywy  mSlipDirectioin=" + mSlipDirectioin + "e1 action =" + e1.getAction() + " x=" + e1.getX() + " y=" + e1.getY()
                        + " e2 action=" + e2.getAction() + " x=" + e2.getX() + " y=" + e2.getY() + " distanceX=" + distanceX + " distanceY=" + distanceY);
                // The first scroll of a sequence decides the direction: distanceX 12 with
                // distanceY 4 gives 1, while distanceX 3 with distanceY 9 gives 2 and blocks
                // horizontal paging.
                if (mSlipDirectioin == 0) {
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        mSlipDirectioin = 1;
                    if (mListener != null) {
                        mListener.onSlideOffset(false , distanceX);
                    }
                    } else {
                        mforbitHorScroll = true;
                        mSlipDirectioin = 2;
                    }

                }
                // Checked on every scroll event, not only the first. distanceX 20 with distanceY 5
                // passes this test and fires the callback only if 20 exceeds mTouchSlop.
                if(Math.abs(distanceX) > Math.abs(distanceY)){
                    //说明手势发生在水平方向上
                    if(Math.abs(distanceX) > mTouchSlop){
                        if(mSlipDirectioin != 2 && mListener != null) {
                        // The argument is always false here, whichever way the finger moves.
                        mListener.onHorizontalSlide(false);
                        }
                    }

                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        } else {
            try {
                return super.onInterceptTouchEvent(ev);
            }catch (Exception e){
                MLog.error("OneDirectionViewPager" , "onInterceptTouchEvent error" , e);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        } else {
            mGestureDetector.onTouchEvent(ev);
            MLog.info(TAG , "wywy  mSlipDirectioin ev action =" + ev.getAction());
            switch (ev.getAction()){
                case MotionEvent.ACTION_MOVE:
                    // Returning without calling super keeps ViewPager from ever seeing this move,
                    // so it cannot start a drag once the sequence is locked vertical.
                    if(mforbitHorScroll)return false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    MLog.info(TAG , "wywy  mSlipDirectioin ACTION_DOWN");
                    mSlipDirectioin = 0;
                    mlastDownX  = ev.getX();
                    mlastDownY = ev.getY();
                    MLog.info(TAG , "wywy  mSlipDirectioin ACTION_DOWN mlastDownX=" + mlastDownX + " mlastDownY=" + mlastDownY);
                    if (mListener != null) {
                        // Sent on both DOWN and UP with offset 0, so the listener can treat it as
                        // a sequence boundary.
                        mListener.onSlideOffset(true , 0);
                    }
                    mforbitHorScroll = false;
                    break;
                case MotionEvent.ACTION_UP:
                    mSlipDirectioin = 0;
                    if (mListener != null) {
                        mListener.onSlideOffset(true , 0);
                    }
                    mforbitHorScroll = false;
                    break;

            }



            // Secondary-pointer down/up events are reported as consumed without reaching
            // ViewPager.
            if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN || ev.getActionMasked() ==   MotionEvent.ACTION_POINTER_UP) {
                return true;
            } else {
                return super.onTouchEvent(ev);
            }
        }
    }

    /**
     * Set swipe enabled.
     *
     * @param swipeEnabled swipe enabled
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}

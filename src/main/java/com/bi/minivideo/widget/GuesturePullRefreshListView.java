/*
 * Pull-to-refresh list view that, in each of its four constructors, creates a gesture detector
 * whose listener treats a scroll as vertical or not. Touch interception is left to the base class.
 */
package com.bi.minivideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class GuesturePullRefreshListView extends PullToRefreshListView {
    private static final String TAG = "GuesturePullRefreshListView";

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // True when the vertical step outweighs the horizontal one; for example, distanceY -12
            // and distanceX 5 give true, and equal magnitudes give false.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }

    private final GestureDetector mGestureDetector;

    public GuesturePullRefreshListView(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    public GuesturePullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    public GuesturePullRefreshListView(Context context, Mode mode) {
        super(context, mode);
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    public GuesturePullRefreshListView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Defers entirely to the pull-to-refresh base class.
        return super.onInterceptTouchEvent(ev);
    }
}

/*
 * Fixed-size header that inflates a topic layout and reports a start-refresh distance derived from
 * its width. Its start, scroll and stop callbacks are all empty, so nothing in the header changes
 * during a gesture.
 */
package com.bi.minivideo.widget.refreshlayout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bi.minivideo.main.R;
import app.util.DensityUtil2;

import app.ui.common.widget.refresh.header.RefreshHeader;

public class TopicHeaderView extends FrameLayout implements RefreshHeader {

    /**
     * Static, so each construction overwrites the sizes shared by all instances.
     */
    private static int HEIGHT;
    private static int WIDTH;

    public TopicHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public TopicHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopicHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        HEIGHT = DensityUtil2.dip2px(context,156f);
        WIDTH = DensityUtil2.dip2px(context,90f);
        LayoutInflater.from(context).inflate(R.layout.header_record_topic_video, this);
        // Replaces any layout params already set on this view with the fixed WIDTH by HEIGHT size.
        setLayoutParams(new FrameLayout.LayoutParams(WIDTH, HEIGHT));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getRefreshingSize() {
        return 0;
    }

    @Override
    public int getDistanceToStartRefresh() {
        // Derived from WIDTH: with WIDTH at 270, 0.65 times 270 is 175.5, and the int cast
        // truncates it to 175.
        return (int) (0.65f * WIDTH);
    }

    @Override
    public void startRefresh() {

    }

    @Override
    public void onScroll(float p) {

    }

    @Override
    public void stopRefresh() {

    }
}

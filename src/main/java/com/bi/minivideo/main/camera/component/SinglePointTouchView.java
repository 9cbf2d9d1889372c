/*
 * A full-area touch layer that claims every touch, moves a center-point image to follow the finger
 * inside the view and reports each event's position to a PositionCallback in coordinates
 * normalized to [-1, 1] with y pointing up. A notice image, with optional text, can be shown with
 * showNotice; it hides itself three seconds later through a runnable posted on the notice view, or
 * at once on the next touch. All constructors run initViews first, since touch and notice handling
 * use the cached children, and onDestroy removes the pending hide runnable.
 */
package com.bi.minivideo.main.camera.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bi.minivideo.main.R;

import app.core.naming.StringUtil2;

public class SinglePointTouchView extends RelativeLayout {
    private static final String TAG = "SinglePointTouchView";

    public interface PositionCallback {
        void onPositionChanged(float x, float y);
    }

    private ImageView mCenterPoint;
    private ImageView mNoticeView;
    private TextView mNoticeTextView;

    /**
     * A single shared instance, so that showNotice and onDestroy can remove the same pending post
     * from the notice view's queue.
     */
    private Runnable hideNotice = () -> hideNoticeViews();

    private PositionCallback mOnPositionCallback;

    public SinglePointTouchView(Context context) {
        super(context);
        initViews(context);
    }

    private void hideNoticeViews() {
        mNoticeView.setVisibility(View.INVISIBLE);
        mNoticeTextView.setVisibility(View.INVISIBLE);
    }

    public SinglePointTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SinglePointTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates the layout into this view and caches the three children, which the touch and notice
     * methods then use without null checks.
     */
    public final void initViews(Context context) {
        inflate(context, R.layout.lua_single_touch_view_layout, this);
        mCenterPoint = (ImageView) findViewById(R.id.center_point_view);
        mNoticeView = (ImageView) findViewById(R.id.finger_notice);
        mNoticeTextView = findViewById(R.id.finger_text);
    }

    public void onDestroy() {
        if (mNoticeView != null) {
            mNoticeView.removeCallbacks(hideNotice);
        }
    }

    public void setOnPositionCallback(PositionCallback callback) {
        this.mOnPositionCallback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Returning true routes every touch to this view's onTouchEvent instead of to the inflated
        // children.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mNoticeView.setVisibility(View.INVISIBLE);
        mNoticeTextView.setVisibility(View.INVISIBLE);
        // The normalized values come from the raw coordinates, so they leave [-1, 1] when the
        // finger moves past the edge; for example, width 200 and x 250 give 2*250/200-1 = 1.5.
        float gvX = normalizeX(event.getX(), SinglePointTouchView.this.getMeasuredWidth());
        float gvY = normalizeY(event.getY(), SinglePointTouchView.this.getMeasuredHeight());

        // The marker position, by contrast, is clamped to [0, width] and [0, height], so the point
        // stays inside the view.
        float nvX = Math.min(Math.max(event.getX(), 0), getMeasuredWidth());
        float nvY = Math.min(Math.max(event.getY(), 0), getMeasuredHeight());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                // Subtracting half the marker size centers it on the finger; the integer division
                // drops the odd pixel.
                mCenterPoint.setX(nvX - mCenterPoint.getMeasuredWidth() / 2);
                mCenterPoint.setY(nvY - mCenterPoint.getMeasuredHeight() / 2);
                break;
            }
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        // The callback fires for every action, including up and cancel, which leave the marker
        // where it was.
        if (mOnPositionCallback != null) {
            mOnPositionCallback.onPositionChanged(gvX, gvY);
        }
        return true;
    }

    /**
     * return values in [-1, 1]
     */
    public final float normalizeX(float x, float width) {
        // Maps 0 to -1, width/2 to 0 and width to 1; a zero width gives an infinite or NaN result.
        return 2 * x / width - 1;
    }

    /**
     * return values in [-1, 1]
     */
    public final float normalizeY(float y, float height) {
        // Inverted so that the top edge gives 1 and the bottom gives -1; for example, height 400
        // and y 100 give 1 - 0.5 = 0.5.
        return 1 - 2 * y / height;
    }

    public void showNotice(String message) {
        mNoticeView.setVisibility(View.VISIBLE);
        // With an empty message only the image is made visible, and the text view keeps its
        // current text and visibility.
        if (!StringUtil2.isEmpty(message)) {
            mNoticeTextView.setText(message);
            mNoticeTextView.setVisibility(View.VISIBLE);
        }
        // Removing the pending hide before posting restarts the three-second timer on each call
        // instead of stacking hides.
        mNoticeView.removeCallbacks(hideNotice);
        mNoticeView.postDelayed(hideNotice, 3 * 1000L);
    }
}

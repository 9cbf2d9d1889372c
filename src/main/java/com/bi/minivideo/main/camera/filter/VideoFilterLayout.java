/*
 * onTouchEvent drives everything. Each event first goes to the optional touch listener and gesture
 * detector. Then, when filters are enabled and a DoubleColorListener is set, the event is tracked
 * as a sideways swipe whose state (downX, sliding, lastProgress, velocityTracker) lasts from
 * ACTION_DOWN to ACTION_UP or CANCEL. The indicator box is built in the constructor and starts
 * hidden. updatePoints recolours every point whenever a point is added or the position changes.
 * setEnableFilter can stop swipes and hide the box.
 */
package com.bi.minivideo.main.camera.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The layer over a camera or video preview that switches filters by swiping sideways. While the
 * finger moves, the listener gets the fraction of the width covered (a swipe to the right is
 * "forward"); on release the switch is completed (onShowChanged(true)) when the swipe covered more
 * than a third of the width, quickly (onSlideStart) when it was a fling, and undone otherwise. The
 * current filter's name and a row of points (one per filter, the current one lit) are shown while
 * switching.
 */
public class VideoFilterLayout extends FrameLayout {

    public interface DoubleColorListener {
        void onSlideStart();

        void onSlideForward(float progress);

        void onSlideBackward(float progress);

        void onShowChanged(boolean show);
    }

    /** Called once a setEnableFilter change has been applied. */
    public interface EnableCallback {
        void onFinish();
    }

    public interface EnableFilterCallback extends EnableCallback {
    }

    /** Told each time a swipe switches the filter (for statistics). */
    public interface StatisticHelperListener {
        void onStatistic();
    }

    /**
     * A slow swipe must cover this fraction of the width to complete the switch; on a 1080 px view
     * that is 360 px.
     */
    private static final float SWITCH_FRACTION = 1f / 3f;

    private final TextView nameView;
    private final LinearLayout pointsView;
    private DoubleColorListener doubleColorListener;
    private StatisticHelperListener statisticHelperListener;
    private View.OnTouchListener touchListener;
    private GestureDetector gestureDetector;
    private boolean filterEnabled = true;
    private int position;

    private float downX;
    private boolean sliding;
    private float lastProgress;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;

    public VideoFilterLayout(Context context) {
        this(context, null);
    }

    public VideoFilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        // Eight times the system minimum, so only a brisk swipe counts as a fling; a 50 px/s
        // minimum would give 400 px/s.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        box.addView(nameView);
        pointsView = new LinearLayout(context);
        pointsView.setOrientation(LinearLayout.HORIZONTAL);
        pointsView.setGravity(Gravity.CENTER);
        box.addView(pointsView);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(box, lp);
        box.setVisibility(GONE);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setDoubleColorListener(DoubleColorListener listener) {
        this.doubleColorListener = listener;
    }

    public void setStatisticHelperListener(StatisticHelperListener listener) {
        this.statisticHelperListener = listener;
    }

    /** Sees every touch first (e.g. for tap-to-focus). */
    public void setVideoFilterTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    /** Gets the touches that are not a filter swipe (e.g. double taps). */
    public void setVideoFilterTouchGestureDetector(GestureDetector detector) {
        this.gestureDetector = detector;
    }

    public void setEnableFilter(boolean enable, EnableCallback callback) {
        filterEnabled = enable;
        // Disabling in mid-swipe clears sliding, so the release sends no completion, and it also
        // hides the indicator.
        if (!enable) {
            sliding = false;
            setVisible(false);
        }
        // The callback runs at once, on the calling thread, after the change is applied.
        if (callback != null) {
            callback.onFinish();
        }
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    public void setText(String text) {
        nameView.setText(text);
    }

    public CharSequence getText() {
        return nameView.getText();
    }

    public void setVisible(boolean visible) {
        ((View) nameView.getParent()).setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isIndicatorVisible() {
        // Reads the box that holds the name and the points, which is the same view that setVisible
        // toggles.
        return ((View) nameView.getParent()).getVisibility() == VISIBLE;
    }

    /** Adds one indicator point (one per filter). */
    public void addPoint() {
        View point = new View(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
        lp.setMargins(dp(3), dp(6), dp(3), 0);
        pointsView.addView(point, lp);
        // Recolours all points so the new point shows lit or dim straight away.
        updatePoints();
    }

    public int getChildCounts() {
        return pointsView.getChildCount();
    }

    public void setPosition(int position) {
        this.position = position;
        // There is no range check: a position outside 0..count-1 leaves every point dim.
        updatePoints();
    }

    public int getPosition() {
        return position;
    }

    private void updatePoints() {
        for (int i = 0; i < pointsView.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // 0x66FFFFFF is white at alpha 0x66, about 40% opaque, for the points that are not
            // current.
            dot.setColor(i == position ? Color.WHITE : 0x66FFFFFF);
            pointsView.getChildAt(i).setBackground(dot);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        if (touchListener != null) {
            // The listener's result is kept but never decides the return value, because this
            // method always returns true.
            consumed = touchListener.onTouch(this, event);
        }
        if (gestureDetector != null) {
            // The detector sees every event, swipes included.
            gestureDetector.onTouchEvent(event);
        }
        // Returning true here still keeps the gesture coming to the listener and detector above. A
        // width of 0 would leave no fraction to compute below.
        if (!filterEnabled || doubleColorListener == null || getWidth() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            // Obtained lazily and recycled on UP or CANCEL, so each gesture gets its own tracker.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                sliding = false;
                lastProgress = 0f;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - downX;
                // Only movement beyond the touch slop starts a swipe, so taps and jitter reach no
                // slide callback. Once started, the swipe lasts until release, even if the finger
                // comes back near downX.
                if (!sliding && Math.abs(dx) > touchSlop) {
                    sliding = true;
                }
                if (sliding) {
                    // The fraction of the width covered, capped at 1; dx -540 on a 1080 px view
                    // gives 0.5, reported backward.
                    lastProgress = Math.min(1f, Math.abs(dx) / getWidth());
                    if (dx > 0) {
                        doubleColorListener.onSlideForward(lastProgress);
                    } else {
                        doubleColorListener.onSlideBackward(lastProgress);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (sliding) {
                    // The unit of 1000 gives pixels per second, the same unit as minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = Math.abs(velocityTracker.getXVelocity());
                    // A cancel is never a fling; it is judged only by the distance covered.
                    boolean fling = event.getActionMasked() == MotionEvent.ACTION_UP && vx > minFlingVelocity;
                    if (fling) {
                        doubleColorListener.onSlideStart();
                    } else {
                        // On 1080 px, a slow release at 400 px (0.37) completes the switch, while
                        // one at 300 px (0.28) undoes it.
                        doubleColorListener.onShowChanged(lastProgress > SWITCH_FRACTION);
                    }
                    // Only switches that complete are counted: a fling, or a swipe past the third.
                    if ((fling || lastProgress > SWITCH_FRACTION) && statisticHelperListener != null) {
                        statisticHelperListener.onStatistic();
                    }
                }
                sliding = false;
                // Freed on every release; the next ACTION_DOWN obtains a fresh tracker above.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            }
            default:
                break;
        }
        // Every event is reported as handled, so this view keeps receiving the rest of the
        // gesture.
        return true;
    }
}

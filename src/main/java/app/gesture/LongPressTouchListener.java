package app.gesture;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.core.naming.ClickUtils;

/**
 * LongPressTouchListener - Detects long press gestures
 * 长按触摸监听器 - 区分点击和长按
 */
public abstract class LongPressTouchListener implements View.OnTouchListener {

    /**
     * The same threshold sets when the delayed runnable fires and the longest press that still
     * counts as a tap.
     */
    private static final long LONG_PRESS_THRESHOLD_MS = 400;

    public long pressTime;
    public boolean longPressed;
    public Handler handler;
    public Runnable longPressRunnable;

    public LongPressTouchListener() {
        // The handler is bound to the main looper, so onLongPress runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // The flag is set before the callback, so the later ACTION_UP goes to
                // onLongPressUp instead of onTap.
                longPressed = true;
                onLongPress();
            }
        };
    }

    /**
     * Called when a long press is detected
     */
    public abstract void onLongPress();

    /**
     * Called when the long press ends
     */
    public abstract void onLongPressUp();

    /**
     * Called when a tap is detected (short press)
     */
    public abstract void onTap();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                handler.postDelayed(longPressRunnable, LONG_PRESS_THRESHOLD_MS);
                break;

            case MotionEvent.ACTION_UP:
                long duration = System.currentTimeMillis() - pressTime;
                handler.removeCallbacks(longPressRunnable);

                // An up at or past the threshold, before the runnable has run, matches neither
                // branch; the pending runnable is removed and the flag reset.
                if (!longPressed && duration < LONG_PRESS_THRESHOLD_MS) {
                    // Short press - tap
                    handler.removeCallbacks(longPressRunnable);
                    // A tap is dropped when ClickUtils.isFastClick() returns true. The long-press
                    // path has no such filter.
                    if (!ClickUtils.isFastClick()) {
                        onTap();
                    }
                } else if (longPressed) {
                    // Long press ended
                    handler.removeCallbacks(longPressRunnable);
                    onLongPressUp();
                }

                longPressed = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                if (longPressed) {
                    onLongPressUp();
                }
                longPressed = false;
                break;
        }

        // The event is always consumed, so the view keeps getting the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }
}

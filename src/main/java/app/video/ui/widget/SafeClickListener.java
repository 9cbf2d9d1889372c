package app.video.ui.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops repeated taps (within 500 ms of the last accepted one) and reports
 * taps on a disabled view to onDisabled instead of acting on them.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 500;
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        if (v != null && !v.isEnabled()) {
            onDisabled();
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);

    public abstract void onDisabled();
}

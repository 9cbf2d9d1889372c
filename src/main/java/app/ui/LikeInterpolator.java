package app.ui;

import android.animation.TimeInterpolator;

import com.ai.fly.video.widget.LikeGestureMonitorLayout;

public final class LikeInterpolator implements TimeInterpolator {
    public static final LikeInterpolator INSTANCE = new LikeInterpolator();

    @Override
    public final float getInterpolation(float input) {
        // The helper's result is discarded; the output always equals the input, so timing stays
        // linear.
        LikeGestureMonitorLayout.AnimHelper.interpolate(input);
        return input;
    }
}

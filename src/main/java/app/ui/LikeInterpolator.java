package app.ui;

import android.animation.TimeInterpolator;

import com.ai.fly.video.widget.LikeGestureMonitorLayout;

public final class LikeInterpolator implements TimeInterpolator {
    public static final LikeInterpolator INSTANCE = new LikeInterpolator();

    @Override
    public final float getInterpolation(float input) {
        // The output follows the helper's curve, so timing is eased.
        return LikeGestureMonitorLayout.AnimHelper.interpolate(input);
    }
}

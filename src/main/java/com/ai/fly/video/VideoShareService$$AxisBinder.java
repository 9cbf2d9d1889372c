package com.ai.fly.video;

import tv.athena.core.axis.AxisProvider;

public final class VideoShareService$$AxisBinder implements AxisProvider<VideoShareService> {
    @Override
    public final VideoShareService buildAxisPoint(final Class<VideoShareService> axisPointClass) {
        // VideoShareService registers itself (@ServiceRegister with its own class as the interface).
        return new VideoShareService();
    }
}

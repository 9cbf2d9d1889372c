package com.ai.fly.video;

import tv.athena.core.axis.AxisProvider;

public final class VideoService$$AxisBinder implements AxisProvider<VideoService> {
    @Override
    public final VideoService buildAxisPoint(final Class<VideoService> axisPointClass) {
        // VideoServiceImpl is the @ServiceRegister implementation of VideoService.
        return new VideoServiceImpl();
    }
}

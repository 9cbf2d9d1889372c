package com.ai.fly.video.comment;

import tv.athena.core.axis.AxisProvider;

public final class VideoCommentServiceInternal$$AxisBinder implements AxisProvider<VideoCommentServiceInternal> {
    @Override
    public final VideoCommentServiceInternal buildAxisPoint(final Class<VideoCommentServiceInternal> axisPointClass) {
        // VideoCommentServiceInternal registers itself (@ServiceRegister with its own class as the interface).
        return new VideoCommentServiceInternal();
    }
}

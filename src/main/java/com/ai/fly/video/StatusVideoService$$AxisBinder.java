package com.ai.fly.video;

import tv.athena.core.axis.AxisProvider;

public final class StatusVideoService$$AxisBinder implements AxisProvider<StatusVideoService> {
    @Override
    public final StatusVideoService buildAxisPoint(final Class<StatusVideoService> axisPointClass) {
        // StatusVideoService registers itself (@ServiceRegister with its own class as the interface).
        return new StatusVideoService();
    }
}

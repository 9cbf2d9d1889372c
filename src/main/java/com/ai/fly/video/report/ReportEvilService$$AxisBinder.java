package com.ai.fly.video.report;

import tv.athena.core.axis.AxisProvider;

public final class ReportEvilService$$AxisBinder implements AxisProvider<ReportEvilService> {
    @Override
    public final ReportEvilService buildAxisPoint(final Class<ReportEvilService> axisPointClass) {
        // ReportEvilService registers itself (@ServiceRegister with its own class as the interface).
        return new ReportEvilService();
    }
}

/*
 * Supplies FeedbackService to the axis lookup, building a new FeedbackServiceImpl on each
 * buildAxisPoint call.
 */
package com.ai.fly.settings;

import app.cleanup.FeedbackServiceImpl;

import tv.athena.core.axis.AxisProvider;

public final class FeedbackService$$AxisBinder implements AxisProvider<FeedbackService> {
    @Override
    public FeedbackService buildAxisPoint(Class<FeedbackService> axisPoint) {
        return new FeedbackServiceImpl();
    }
}

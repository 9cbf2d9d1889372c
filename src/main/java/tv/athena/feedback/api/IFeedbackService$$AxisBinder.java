package tv.athena.feedback.api;

import tv.athena.core.axis.AxisProvider;

/**
 * Binds IFeedbackService to feedback.impl.FeedbackServiceImpl; every buildAxisPoint call builds a new instance.
 */
public final class IFeedbackService$$AxisBinder implements AxisProvider<IFeedbackService> {

    @Override
    public IFeedbackService buildAxisPoint(Class<IFeedbackService> spi) {
        return new feedback.impl.FeedbackServiceImpl();
    }
}

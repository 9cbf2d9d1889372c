/*
 * Registered as the IFeedbackService implementation: each feedback request logs a fixed info line
 * and then hands the data to LogFlushManager, which replaces any running flush task.
 */
package feedback.impl

import app.log.Logger
import tv.athena.annotation.ServiceRegister
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.IFeedbackService

@ServiceRegister(serviceInterface = IFeedbackService::class)
class FeedbackServiceImpl : IFeedbackService {
    override fun sendFeedback(feedbackData: FeedbackData) {
        Logger.info("FeedbackService", "version: 1.2.28-abroad")
        LogFlushManager.startNewTask(feedbackData)
    }
}

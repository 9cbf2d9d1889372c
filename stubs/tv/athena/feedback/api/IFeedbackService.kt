// Stand-in for tv.athena.feedback.api.IFeedbackService of the athena feedback SDK (not served): the
// service that sends a feedback report (the app's feedback.impl.FeedbackServiceImpl implements it).
package tv.athena.feedback.api

interface IFeedbackService {
    fun sendFeedback(feedbackData: FeedbackData)
}

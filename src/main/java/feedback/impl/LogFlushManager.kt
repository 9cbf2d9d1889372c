/*
 * Keeps one current log flush task: each request builds a new LogFlushTask from the feedback data
 * and starts it, and any previous task is only logged as abandoned.
 */
package feedback.impl

import app.log.Logger
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.logflush.LogFlushTask

internal object LogFlushManager {
    internal var currentTask: LogFlushTask? = null

    internal var enabled = false

    fun startNewTask(feedbackData: FeedbackData) {
        val task = currentTask
        if (task != null) {
            Logger.warn(task.getTag(),
                    "currentLogFlushTask id " + currentTask?.getId() + " is abandoned")
        }
        currentTask = LogFlushTask(feedbackData)
        currentTask?.start()
    }
}

/*
 * Sends an app-error feedback report for a video and, if a throwable was given, records it in
 * Crashlytics. The video's info arrives through accept, while the timing, message and throwable
 * are fixed at construction.
 */
package com.ai.fly.biz.material.edit

import app.filecache.VideoMediaInfo
import com.ai.fly.settings.FeedbackService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.functions.Consumer
import tv.athena.core.axis.Axis

internal class ErrorReportConsumer(
    private val spendTime: Long,
    private val msg: String?,
    private val throwable: Throwable?
) : Consumer<VideoMediaInfo> {

    override fun accept(t: VideoMediaInfo) {
        val param = hashMapOf<String, String>()
        // Both values are truncated integer divisions: a spendTime of 2500 and a size of 3000000
        // give "2" and "2929".
        param["spend_time"] = "" + spendTime / 1000
        param["video_size"] = (t.size / 1024).toString()
        val feedbackService = Axis.getService(FeedbackService::class.java)
        // If no FeedbackService is registered, the report is skipped, but the throwable is still
        // recorded.
        feedbackService?.feedbackAppError(param, 1, msg)
        throwable?.let {
            FirebaseCrashlytics.getInstance().recordException(it)
        }
    }
}

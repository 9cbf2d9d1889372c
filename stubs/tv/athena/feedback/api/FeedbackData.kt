// Stand-in for tv.athena.feedback.api.FeedbackData of the athena feedback SDK (not served): one
// feedback report (who sends it, the message, the log files to attach, where it goes) and the
// listener that hears how its upload went.
package tv.athena.feedback.api

import java.io.File

class FeedbackData private constructor(
    val appId: String,
    val uid: Long,
    val message: String,
    val guid: String?,
    val marketChannel: String?,
    val reportType: String?,
    val logFiles: List<File>,
    val feedbackUrl: String?,
    val statusListener: FeedbackStatusListener?
) {
    class Builder(private val appId: String, private val uid: Long, private val message: String) {
        private var guid: String? = null
        private var marketChannel: String? = null
        private var reportType: String? = null
        private var logFiles: List<File> = emptyList()
        private var feedbackUrl: String? = null
        private var statusListener: FeedbackStatusListener? = null

        fun setGuid(guid: String?) = apply { this.guid = guid }
        fun setMarketChannel(channel: String?) = apply { this.marketChannel = channel }
        fun setReportType(type: String?) = apply { this.reportType = type }
        fun setLogFiles(files: List<File>) = apply { this.logFiles = files }
        fun setFeedbackUrl(url: String?) = apply { this.feedbackUrl = url }
        fun setFeedbackStatusListener(listener: FeedbackStatusListener?) = apply { this.statusListener = listener }

        fun create(): FeedbackData =
            FeedbackData(appId, uid, message, guid, marketChannel, reportType, logFiles, feedbackUrl, statusListener)
    }

    interface FeedbackStatusListener {
        fun onFailure(failReason: FailReason)
        fun onProgressChange(progress: Int)
        fun onComplete()

        enum class FailReason { OnZipFail, OnUploadFail, OnNetworkFail }
    }
}

// Stand-in for tv.athena.feedback.hide.logflush.LogFlushTask of the athena feedback SDK (not served):
// one feedback report's upload. On its own thread it packs the report's log files (through the app's
// LogUploadUtil) and posts the pack with the report's fields as a multipart form to the report's
// feedback address; the setting "vfly.server.url" (the local stand-in server) sends it to that server's
// /files store instead. The status listener hears progress, completion or the failure's reason.
package tv.athena.feedback.hide.logflush

import feedback.impl.upload.LogUploadUtil
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.FeedbackData.FeedbackStatusListener.FailReason
import tv.athena.util.RuntimeInfo
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

class LogFlushTask(private val feedbackData: FeedbackData) {
    private val id = nextId.incrementAndGet()

    fun getTag(): String = "LogFlushTask"

    fun getId(): Int = id

    fun start() {
        Thread({ run() }, "feedback-log-$id").start()
    }

    private fun run() {
        val listener = feedbackData.statusListener
        val work = File(RuntimeInfo.getAppContext().cacheDir, "feedback/$id")
        val zip = LogUploadUtil.collectLogsBySize(File(work, "unzip").path, feedbackData.logFiles.toTypedArray(), work.path)
        if (zip == null) {
            listener?.onFailure(FailReason.OnZipFail)
            return
        }
        listener?.onProgressChange(50)
        val server = System.getProperty("vfly.server.url")
        val url = if (!server.isNullOrEmpty()) server.trimEnd('/') + "/files" else feedbackData.feedbackUrl
        if (url.isNullOrEmpty()) {
            listener?.onFailure(FailReason.OnUploadFail)
            return
        }
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("appId", feedbackData.appId)
            .addFormDataPart("uid", feedbackData.uid.toString())
            .addFormDataPart("message", feedbackData.message)
            .addFormDataPart("guid", feedbackData.guid.orEmpty())
            .addFormDataPart("marketChannel", feedbackData.marketChannel.orEmpty())
            .addFormDataPart("reportType", feedbackData.reportType.orEmpty())
            .addFormDataPart("file", File(zip).name, RequestBody.create(MediaType.parse("application/zip"), File(zip)))
            .build()
        try {
            OkHttpClient().newCall(Request.Builder().url(url).post(form).build()).execute().use { response ->
                if (response.isSuccessful()) {
                    listener?.onProgressChange(100)
                    listener?.onComplete()
                } else {
                    listener?.onFailure(FailReason.OnUploadFail)
                }
            }
        } catch (e: Exception) {
            listener?.onFailure(FailReason.OnNetworkFail)
        }
    }

    companion object {
        private val nextId = AtomicInteger()
    }
}

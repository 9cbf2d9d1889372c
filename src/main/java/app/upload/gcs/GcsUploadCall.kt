/*
 * Runs the same single-file upload as a one-shot task. The request body, MIME type and file length
 * go to gcsResumeableUpload, a successful response becomes onSuccess with a complete result, and
 * other outcomes go to onFailure. Progress is only logged.
 */
package app.upload.gcs

import app.task.UploadTask
import app.upload.log.Logger
import app.upload.log.UploadResult
import app.util.mime.getMimeType
import com.dralavo.storage.upload.gcs.api.UploadFileApi
import com.dralavo.storage.upload.gcs.request.GcsUploadRequest
import com.dralavo.storage.upload.gcs.request.UploadFileRequestBody
import io.reactivex.disposables.Disposable
import java.io.File

class GcsUploadCall(private val request: GcsUploadRequest,
                    private val uploadApi: UploadFileApi) : UploadTask<UploadResult> {

    /**
     * Holds the running subscription for cancel; it is null before execute or when the api returns
     * null.
     */
    private var disposable: Disposable? = null

    override fun execute(callback: UploadTask.UploadCallback<UploadResult>) {
        val uploadCall = UploadFileRequestBody(request.uploadFilePath, object : UploadFileRequestBody.UploadCallback {

            override fun onProgress(uploadFilePath: String, currSize: Long, totalSize: Long) {
                Logger.logDebug("GcsFileUpload", "UploadFileCall onProgress, result url:${request.resultUrl()}, curr:$currSize, total:$totalSize")
                // ignore it
            }

            override fun onError(throwable: Throwable) {
                callback.onFailure(throwable)
                Logger.logInfo("GcsFileUpload","--------- gcsResumeableUpload end onError ---------")
            }
        })
        Logger.logInfo("GcsFileUpload", "--------- UploadFileCall gcsResumeableUpload start ---------")
        Logger.logInfo("GcsFileUpload", "request url:${request.uploadUrl}")
        Logger.logInfo("GcsFileUpload", "request token:***")
        Logger.logInfo("GcsFileUpload", "request uploadFilePath:${request.uploadFilePath}")
        // There is no try block here, so an exception from getMimeType or the api call propagates
        // to the caller of execute.
        disposable = uploadApi.gcsResumeableUpload(request.uploadUrl, getMimeType(File(request.uploadFilePath)), File(request.uploadFilePath).length(), uploadCall)?.map {
            Logger.logDebug("GcsFileUpload", "rsp code:${it.code()}")
            if (it.isSuccessful) {
                val fileLen = File(request.uploadFilePath).length()
                // Both sizes are the file length and complete=true; unlike the progress variant,
                // no separate completion call follows.
                val uploadResult = UploadResult(request.uploadFilePath, request.resultUrl(), true,fileLen,fileLen)
                Logger.logInfo("GcsFileUpload", "success, result url:${request.resultUrl()}")
                Logger.logInfo("GcsFileUpload", "--------- UploadFileCall gcsResumeableUpload end success ---------")
                callback.onSuccess(uploadResult)
            } else {
                // The failure message carries the status code and the error body text, or null
                // when there is no body.
                callback.onFailure(Exception("rsp code:${it.code()}, msg:${it.errorBody()?.string()}"))
            }
        }?.subscribe({}, { callback.onFailure(it) })
    }

    override fun cancel() {
        // Does nothing unless a subscription exists and is still active.
        if (disposable?.isDisposed == false) {
            disposable?.dispose()
        }
    }
}

/*
 * Uploads one file from a GcsUploadRequest and reports it as a stream of progress results. start
 * wraps the file in an UploadFileRequestBody whose progress callbacks become incomplete
 * UploadResult items. It passes that body, with the file's MIME type and length, to
 * gcsResumeableUpload. The response becomes either a final complete result followed by onComplete,
 * or onError. The subscription is kept so that cancel can dispose it.
 */
package app.upload.gcs

import android.util.Log
import app.common.rx.ProgressUploadTask
import app.upload.log.Logger
import app.upload.log.UploadResult
import app.util.mime.getMimeType
import com.dralavo.storage.upload.gcs.api.UploadFileApi
import com.dralavo.storage.upload.gcs.request.GcsUploadRequest
import com.dralavo.storage.upload.gcs.request.UploadFileRequestBody
import io.reactivex.disposables.Disposable
import java.io.File

class GcsMultiUploadCall(private val request: GcsUploadRequest,
                         private val uploadApi: UploadFileApi) : ProgressUploadTask<UploadResult> {

    /**
     * Set by start; it stays null before then or when the api returns null.
     */
    private var disposable: Disposable? = null

    override fun start(callback: ProgressUploadTask.ProgressCallback<UploadResult>) {
        val uploadCall = UploadFileRequestBody(request.uploadFilePath, object : UploadFileRequestBody.UploadCallback {

            override fun onProgress(uploadFilePath: String, currSize: Long, totalSize: Long) {
                // Each step is sent with complete=false, e.g. curr 500 and total 1000 halfway
                // through a 1000-byte file.
                val uploadResult = UploadResult(uploadFilePath, request.resultUrl(),false,currSize, totalSize)
                Logger.logDebug("GcsFileUpload", "UploadFileMultiCall onProgress, result url:${request.resultUrl()}, curr:$currSize, total:$totalSize")
                callback.onNext(uploadResult)
            }

            override fun onError(throwable: Throwable) {
                callback.onError(throwable)
                Logger.logInfo("GcsFileUpload","--------- gcsResumeableUpload end onError ---------")
            }
        })
        Logger.logInfo("GcsFileUpload", "--------- UploadFileMultiCall gcsResumeableUpload start ---------")
        Logger.logInfo("GcsFileUpload", "request url:${request.uploadUrl}")
        Logger.logInfo("GcsFileUpload", "request token:***")
        Logger.logInfo("GcsFileUpload", "request uploadFilePath:${request.uploadFilePath}")
        // Exceptions thrown while building or subscribing, such as from getMimeType or the api
        // call, are logged and passed to the callback.
        try {
            disposable = uploadApi.gcsResumeableUpload(request.uploadUrl, getMimeType(File(request.uploadFilePath)), File(request.uploadFilePath).length(), uploadCall)?.map {
                Logger.logDebug("GcsFileUpload", "rsp code:${it.code()}")
                if (it.isSuccessful) {
                    val fileLen = File(request.uploadFilePath).length()
                    // Success gives complete=true with both sizes set to the file length, e.g.
                    // 1000 and 1000, and onComplete follows.
                    val uploadResult = UploadResult(request.uploadFilePath, request.resultUrl(), true,fileLen,fileLen)
                    Logger.logInfo("GcsFileUpload", "success, result url:${request.resultUrl()}")
                    Logger.logInfo("GcsFileUpload", "--------- UploadFileMultiCall gcsResumeableUpload end success ---------")
                    callback.onNext(uploadResult)
                    callback.onComplete()
                } else {
                    // A non-success status ends the stream with the status code and the error body
                    // text, which reads null when there is no body.
                    callback.onError(Exception("rsp code:${it.code()}, msg:${it.errorBody()?.string()}"))
                }
            }?.subscribe({ }, { callback.onError(it) })
        }catch (e:Exception){
            e.printStackTrace()
            Log.e("GcsFileUpload", "UploadFileMultiCall:$e")
            callback.onError(e)
        }
    }

    override fun cancel() {
        // Disposes only an existing, still-active subscription, so calling it before start does
        // nothing.
        if (disposable?.isDisposed == false) {
            disposable?.dispose()
        }
    }
}

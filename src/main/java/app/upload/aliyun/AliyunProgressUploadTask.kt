/*
 * Uploads a local file to OSS and turns the SDK callbacks into onNext/onComplete/onError events on
 * a ProgressUploadTask callback. start stores the callback and builds a put request with progress
 * tracking. It then launches the asynchronous upload and keeps the returned handle so cancel can
 * stop it. The latest progress snapshot is kept in result, and the success handler reads it to
 * report final sizes.
 */
package app.upload.aliyun

import app.common.rx.ProgressUploadTask
import app.upload.log.UploadResult
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

class AliyunProgressUploadTask(val request: AliyunUploadRequest) : ProgressUploadTask<UploadResult> {

    private var uploadTask: OSSAsyncTask<*>? = null

    private var callback: ProgressUploadTask.ProgressCallback<UploadResult>? = null

    /**
     * Stays null until the first progress callback, and onSuccess uses that to choose between a
     * sized and an unsized final result.
     */
    private var result: UploadResult? = null

    override fun start(callback: ProgressUploadTask.ProgressCallback<UploadResult>) {
        this.callback = callback
        val putRequest = PutObjectRequest(request.bucketName, request.objectName, request.uploadFilePath)
        val metadata = ObjectMetadata()
        // 31536000 seconds is 365 days, so public caches may keep the object for a year.
        metadata.cacheControl = "public,max-age=31536000"
        putRequest.metadata = metadata
        putRequest.progressCallback = OSSProgressCallback<PutObjectRequest?> { _, currentSize, totalSize ->
            val result = UploadResult(request.uploadFilePath, request.url, currentSize >= totalSize, currentSize, totalSize).also { this.result = it }
            // Only intermediate progress is forwarded. A tick where currentSize >= totalSize is
            // dropped so that the completed result is emitted once, from onSuccess.
            if (result.currSize < result.totalSize) {
                this.callback?.onNext(result)
            }
        }
        uploadTask = request.oss.asyncPutObject(putRequest, object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                // No progress was ever reported, so the final result carries only the file path
                // and URL.
                if (this@AliyunProgressUploadTask.result == null) {
                    val result = UploadResult(this@AliyunProgressUploadTask.request.uploadFilePath, this@AliyunProgressUploadTask.request.url)
                    this@AliyunProgressUploadTask.callback?.onNext(result)
                    this@AliyunProgressUploadTask.callback?.onComplete()
                } else {
                    // Reports the last known total as both current and total size, for example 0/0
                    // if the total is unknown and 5000/5000 after a 5000-byte upload.
                    val result = UploadResult(
                        this@AliyunProgressUploadTask.request.uploadFilePath, this@AliyunProgressUploadTask.request.url, true,
                        this@AliyunProgressUploadTask.result?.totalSize ?: 0, this@AliyunProgressUploadTask.result?.totalSize ?: 0
                    )
                    this@AliyunProgressUploadTask.callback?.onNext(result)
                    this@AliyunProgressUploadTask.callback?.onComplete()
                }
            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                // Error precedence is client exception first, then service exception, then a
                // generic RuntimeException, so onError always receives a non-null error.
                var error = clientException as Exception?
                if (error == null) {
                    error = serviceException
                }
                if (error == null) {
                    error = RuntimeException("upload file fail")
                }
                this@AliyunProgressUploadTask.callback?.onError(error)
            }
        })
    }

    override fun cancel() {
        uploadTask?.cancel()
    }
}

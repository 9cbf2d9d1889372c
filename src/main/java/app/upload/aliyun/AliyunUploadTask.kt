/*
 * Uploads a local file to OSS without progress reporting and reports a single outcome to an
 * UploadTask callback. execute stores the callback and builds a put request with year-long public
 * cache metadata. It then starts the asynchronous upload and keeps the handle that cancel uses.
 * Success yields an UploadResult built from the request's path and URL. Failure yields the first
 * non-null exception.
 */
package app.upload.aliyun

import app.task.UploadTask
import app.upload.log.UploadResult
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

class AliyunUploadTask(val request: AliyunUploadRequest) : UploadTask<UploadResult> {

    private var uploadTask: OSSAsyncTask<*>? = null
    
    private var callback: UploadTask.UploadCallback<UploadResult>? = null

    override fun execute(callback: UploadTask.UploadCallback<UploadResult>) {
        this.callback = callback
        val putRequest = PutObjectRequest(request.bucketName, request.objectName, request.uploadFilePath)
        val metadata = ObjectMetadata()
        metadata.cacheControl = "public,max-age=31536000"
        putRequest.metadata = metadata
        uploadTask = request.oss.asyncPutObject(putRequest, object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                // The result is built from this task's request fields, not from the SDK's
                // PutObjectResult, so it carries only the local path and the target URL.
                val result = UploadResult(this@AliyunUploadTask.request.uploadFilePath, this@AliyunUploadTask.request.url)
                this@AliyunUploadTask.callback?.onSuccess(result)
            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                // The client exception wins over the service exception, and a generic
                // RuntimeException is used when both are null.
                var error = clientException as Exception?
                if (error == null) {
                    error = serviceException
                }
                if (error == null) {
                    error = RuntimeException("upload file fail")
                }
                this@AliyunUploadTask.callback?.onFailure(error)
            }
        })
    }

    /**
     * Has no effect if execute has not yet started an upload.
     */
    override fun cancel() {
        uploadTask?.cancel()
    }
}

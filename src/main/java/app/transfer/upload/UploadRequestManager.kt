/*
 * Runs uploads, with at most five requests in flight, keyed by upload url. When five are running,
 * a task goes into one of three lists, chosen by its downloadInfo priority. When a request
 * succeeds, fails or is cancelled, removeAndStartNext frees its slot and sends the next task
 * through enqueue, taking from the high list first, then medium, then low. Progress and results go
 * to the TransferResultListener. The lists and the map are plain collections with no locking.
 */
package app.transfer.upload

import java.io.File

import app.http.multipart.MultipartFileBody
import app.log.Logger
import app.transfer.callback.FileRequestApi
import app.transfer.callback.TransferResultListener
import app.transfer.client.HttpStatusChecker
import app.transfer.model.FileTransferTask
import app.transfer.status.ResultCode

import tv.athena.core.axis.Axis
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.util.WellatoRepoprt
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback
import tv.athena.http.api.callback.IProgressListener

/**
 * @Description 请求队列,对任务限制执行个数
 */
internal class UploadRequestManager(val callback: TransferResultListener) {

    companion object {
        private val TAG = "UploadRequestManager"
    }

    private val lowPriorityTasks = mutableListOf<FileTransferTask>()
    /**
     * Its size is the concurrency count; a request whose info has a null url is never added and so
     * does not count.
     */
    private val runningRequests = mutableMapOf<String, IRequest<String>>()
    private val highPriorityTasks = mutableListOf<FileTransferTask>()
    private val mediumPriorityTasks = mutableListOf<FileTransferTask>()

    /**
     * Returns false only when the task has no uploadInfo. Otherwise it returns true, whether the
     * task starts now or is queued. For example, with five requests running, a task whose
     * downloadInfo priority equals ResultCode.retry goes to the high list; a null downloadInfo
     * sends it to the low list.
     */
    fun enqueue(task: FileTransferTask): Boolean {
        task.uploadInfo?.let { uploadTask ->
            if (runningRequests.size >= 5) {
                val priority = task.downloadInfo?.priority
                if (priority != null && priority == ResultCode.retry) {
                    highPriorityTasks.add(task)
                } else if (priority != null && priority == ResultCode.failed) {
                    mediumPriorityTasks.add(task)
                } else {
                    lowPriorityTasks.add(task)
                }
                return true
            }
            performUpload(uploadTask)
            return true
        }
        return false
    }

    private fun performUpload(info: UploadInfo) {
        var multipartFileBodies = mutableListOf<MultipartFileBody>()
        info.multipart.forEach {
            // Each part becomes a file body, defaulting to "application/octet-stream" as content
            // type and "file" as name.
            val file = File(it.mFile)
            multipartFileBodies.add(MultipartFileBody(it.mContentType ?: "application/octet-stream", it.mName ?: "file", it.mFileName, file))
        }
        WellatoRepoprt.reportStartTask(false)
        // 创建请求
        val client = Axis.getService(IHttpService::class.java)
        val requestApi = client?.create(FileRequestApi::class.java)
        // If the HTTP service or the API proxy is missing, request is null; nothing is run and no
        // callback fires.
        val request = requestApi?.uploadFile(info.url, multipartFileBodies, info.params
            ?: HashMap())
        request?.apply {
            // Registered before enqueue so the slot is counted while the request is in flight.
            info.url?.let { runningRequests[it] = this }
            // 设置自定义Header
            withHeaders(info.header)
            // 设置进度监听器，监听上传进度
            withProgressListener(object : IProgressListener {
                override fun onProgress(total: Long, done: Long) {
                    // Multiplying before dividing keeps the integer division from rounding down to
                    // 0: done = 512 and total = 2048 give 25.
                    callback.onProgress(info.url, (done * 100 / total).toInt())
                }
            })
            // 执行请求
            enqueue(object : ICallback<String> {
                override fun onResponse(response: IResponse<String>) {
                    // A non-2xx code is reported as an error that includes the code, and the slot
                    // is still freed.
                    if (!HttpStatusChecker.isSuccessCode(response.code())) {
                        callback.onError(info.url, "网络情况异常，http Status Code:${response.code()}")
                        removeAndStartNext(info.url)
                        return
                    }
                    // A null body is replaced with a fallback message.
                    callback.onSuccess(info.url, response.result ?: "后返回数据为空")
                    removeAndStartNext(info.url)
                    WellatoRepoprt.reportTaskSuc(false)
                }

                override fun onFailure(request: IRequest<String>, error: Throwable?) {
                    callback.onError(info.url, error?.message ?: "网络联接失败")
                    removeAndStartNext(info.url)
                    WellatoRepoprt.reportTaskFai(false)
                }

            })
        }

    }

    /**
     * Removes the finished url, then dequeues one task. When all lists are empty, removeAt(0) on
     * the low list throws IndexOutOfBoundsException, which is caught and logged, so an empty queue
     * ends here. A dequeued task goes through enqueue again, so if five are still running it is
     * queued again at the end of a list chosen by its priority.
     */
    private fun removeAndStartNext(url: String?) {
        runningRequests?.remove(url)
        try {
            if (highPriorityTasks.size > 0) {
                enqueue(highPriorityTasks.removeAt(0))
            } else if (mediumPriorityTasks.size > 0) {
                enqueue(mediumPriorityTasks.removeAt(0))
            } else {
                enqueue(lowPriorityTasks.removeAt(0))
            }
        } catch (e: Throwable) {
            Logger.warn(TAG, e.message ?: "")
        }
    }

    /**
     * Cancels the request if it is running, then always starts a queued task, even if the url was
     * not running.
     */
    fun cancelUpload(url: String) {
        runningRequests?.get(url)?.cancel()
        removeAndStartNext(url)
    }
}

/*
 * Keeps transfer tasks keyed by URL and dispatches them to a download manager (type 2001) or an
 * upload manager (type 2002), turning each outcome into a numeric state sent to
 * TransferEvents.onEvent. Both managers report through one TransferResultListener that maps
 * progress, success and error to 1005, 1006 and 1007. State 1001 tells whether a manager accepted
 * the task, 1003 a pause and 1004 a cancel, while QueueCallback hears when a URL enters or leaves
 * the map. start only restarts tasks already registered by createTask.
 */
package app.transfer.center

import app.transfer.callback.QueueCallback
import app.transfer.callback.TransferEvents
import app.transfer.callback.TransferObserver
import app.transfer.callback.TransferResultListener
import app.transfer.model.FileTransferTask
import app.transfer.upload.UploadRequestManager
import app.log.Logger
import tv.athena.filetransfer.impl.download.DownloadRequestManager

/**
 * 文件传输服务中心
 */
internal class TransferCenter(private val callback: QueueCallback, private val listener: TransferEvents)
    : TransferObserver {

    private var tasks = mutableMapOf<String, FileTransferTask>()

    private val downloadCallback = object : TransferResultListener {

        override fun onProgress(url: String, progress: Int) {
            notifyListener(url, 1005, progress)
        }

        override fun onError(url: String, error: String) {
            notifyListener(url, 1007, error)
        }

        override fun onSuccess(url: String, response: String) {
            notifyListener(url, 1006, response)
        }
    }

    //下载请求管理器
    private var downloadManager: DownloadRequestManager? = null

    //上传请求管理器
    private var serviceManager: UploadRequestManager? = null

    init {
        downloadManager = DownloadRequestManager(downloadCallback)
        serviceManager = UploadRequestManager(downloadCallback)
    }

    fun start(url: String) {
        val task = tasks[url]
        if (task == null) {
            notifyListener(url, 1007, "任务不存在,无法继续执行任务，请尝试开始任务。")
            return
        }
        createTask(task)
    }

    fun createTask(task: FileTransferTask) {
        Logger.info("FileTransferCenter", "createTask ....")
        // Only a new URL is stored and announced; a repeated call keeps the stored entry but still
        // starts the task passed in.
        if (tasks[task.url] == null) {
            callback.onTaskAdded()
            tasks[task.url] = task
        }
        var isAdd = false
        //2001: 下载任务, 2002: 上传任务
        if (task.type == 2001) {
            Logger.info("FileTransferCenter", "download  start ....")
            isAdd = downloadManager?.start(task) ?: false
        } else if (task.type == 2002) {
            isAdd = serviceManager?.enqueue(task) ?: false
        }
        notifyListener(task.url, 1001, isAdd)
    }

    fun removeTask(url: String, isNeedRemoveFile: Boolean) {
        if (tasks[url] != null) {
            callback.onTaskRemoved()
            if (isNeedRemoveFile) {
                downloadManager?.deleteFile(tasks[url]?.downloadInfo?.filePath, tasks[url]?.downloadInfo?.fileName)
            }
            tasks.remove(url)
        }

    }

    /**
     * Only a download whose info marks it as resumable is paused and kept with status 1003; any
     * other task, or an unknown URL, goes to cancel.
     */
    fun pause(url: String) {
        val task = tasks[url]
        if (task != null && task.type == 2001) {
            if (task.downloadInfo?.isContinuing == true) {//判断是否支持断点续传
                Logger.info("FileTransferCenter", "暂停任务")
                val cancelRequest = downloadManager?.cancel(task) ?: false
                task.status = 1003
                notifyListener(url, 1003, cancelRequest)
                return
            }
        }
        Logger.info("FileTransferCenter", "上传或者不支持断点续传任务只能取消")
        cancel(url)
    }

    /**
     * Cancelling a download also deletes its file and removes the task, while an upload is
     * cancelled by URL but stays in the map; 1004 carries false for uploads and unknown URLs.
     */
    fun cancel(url: String) {
        val task = tasks[url]
        var isSuccess = false
        if (task != null && task.type == 2001) {
            isSuccess = downloadManager?.cancel(task) ?: false   //取消请求
            removeTask(task.url, true) //移除任务对象
        } else if (task != null && task.type == 2002) {
            serviceManager?.cancelUpload(url)
        }
        notifyListener(url, 1004, isSuccess)
    }

    private fun notifyListener(url: String, transferState: Int, obj: Any) {
        listener.onEvent(url, transferState, obj)
    }

}

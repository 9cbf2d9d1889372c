/*
 * Tracks pending downloads by URL and forwards their progress and outcomes to one multi-file
 * callback, reporting overall completion when none remain. Each outcome first removes its URL from
 * the map under the write lock, so only the first outcome per URL reaches the callback, and
 * failures are collected for the final onComplete. All lateinit fields must be assigned before any
 * method is called.
 */
package app.sdk.transfer.service.records

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IMultipleFileTransferCallback

/**
 * 记录请求成功、请求失败的任务记录
 */
class DownloadRecords {
    lateinit var lock: ReentrantReadWriteLock
    lateinit var infos: MutableMap<String, DownloadInfo>
    lateinit var callback: IMultipleFileTransferCallback
    //失败列表
    lateinit var failedUrls: ArrayList<String>


    fun completeDownload(url: String, filePath: String) {
        val info = remove(url)
        if (info != null) {
            //回调传输
            callback.onSuccess(url, filePath)
        }
        notifyIfIdle()
    }

    fun failDownload(url: String, errorCode: Int, errorInfo: String) {
        val info = remove(url)
        if (info != null) {
            //回调传输
            callback.onFailure(url, errorCode, errorInfo)
            //记录失败任务
            lock.writeLock().withLock { failedUrls.add(url) }
        }
        notifyIfIdle()
    }


    fun remove(url: String): DownloadInfo? {
        lock.writeLock().lock()
        try {
            return infos.remove(url)
        } finally {
            lock.writeLock().unlock()
        }
    }


    /**
     * Progress is forwarded only while the URL is still pending.
     */
    fun updateProgress(url: String, percent: Int) {
        val info: DownloadInfo? = lock.readLock().withLock {
            infos[url]
        }
        if (info != null) {
            //回调传输
            callback.onProgress(url, percent)
        }
    }

    /**
     * Reports true with a new empty list, or false with the failedUrls list itself.
     */
    private fun notifyIfIdle() {
        if (infos.isEmpty()) {
            if (failedUrls.isEmpty()) {
                callback.onComplete(true, ArrayList())
            } else {
                callback.onComplete(false, failedUrls)
            }
        }
    }
}

/*
 * Keeps at most mMaxRunningTask downloads running on a cached thread pool. Other tasks wait in
 * mReadyDownloaders. When the best waiting task has a higher priority value than the lowest
 * running one, that running task is canceled internally and requeued once its download returns.
 * Every finished download triggers tryDownload and then another preemption check. All queue access
 * happens under this instance's monitor, either directly or through synchronized callers.
 */
package com.yy.mobile.http.download

import android.text.TextUtils

import com.yy.mobile.http.OkhttpClientMgr

import io.reactivex.Observable

import java.util.PriorityQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.internal.Util

import tv.athena.klog.api.KLog

/**
 *  1. 待下载队列，按优先级调度
 *  2. 同时控制并发数量，
 *  3. 务必控制同个地址，同一时间只有一个并发数量
 *  4. 最高优先级，最先开始
 *  5. 如果当前最高优先级小于待下载的队列的最高优先级，则取消这个任务，并压入等待队列中
 *
 * @description  下载调度器
 *
 */
class PriorityDownloadDispatcher(maxRunningTask : Int) : IDispatcher{

    companion object {
        val TAG = "Downloader-Dispatcher"
    }

    private var mMaxRunningTask: Int = maxRunningTask

    private var executorService: ExecutorService? = null

    /**
     * The ready head is the Downloader that compareTo ranks greatest, and the running head is the
     * one it ranks least. The preemption check compares these two heads.
     */
    private val mReadyDownloaders = PriorityQueue<Downloader>(8, Comparator<Downloader> { o1, o2 -> o2.compareTo(o1) }) // 高优先级在前面
    private val mRunningDownloaders = PriorityQueue<Downloader>(mMaxRunningTask, Comparator<Downloader> { o1, o2 -> o1.compareTo(o2) }) // 低优先级在前面

    // 5 为下载文件类型的客户端
    private val mHttpClient: OkHttpClient = OkhttpClientMgr.getIns().getOkHttpClient(5)


    init {
        // The client's OkHttp request cap is kept equal to the running limit, both here and in
        // setMaxDownloadCount.
        mHttpClient.dispatcher().setMaxRequests(maxRunningTask)
        KLog.i(TAG, "init Max Downloading Count: %s",maxRunningTask)
    }

    /**
     *  1. 当前执行的数量还没有达到上线，直接执行
     *  2. 预期达到上限，则进入等待队列并调整状态。
     *  3. 执行完成后，进行下一步的调度。
     */
    @Synchronized
    private fun addDownloadTask(downloader : Downloader){

        // A second request for a URL still pending or running is rejected, and its emitter
        // receives an error.
        if (checkExistSameTask(downloader.url)) {
            KLog.w(TAG,"Warning! Task ${downloader.url} is Downloading, This request will be ignore! ")
            throw IllegalStateException("Task ${downloader.url} is already pending or downloading")
        }

        // 检查是否存在相同保存文件的url
        if(checkExistSaveSameFileTask(downloader)) throw IllegalArgumentException(" Difference Url but SaveFile is same, Path: ${downloader.getSaveFile().absolutePath}")


        // performDownload runs before the add. The worker's finishDownload still waits on this
        // monitor until this method returns, so the add lands before the removal.
        if (mRunningDownloaders.size < mMaxRunningTask) {
            // 直接执行任务
            performDownload(downloader)

            // 进入执行队列
            mRunningDownloaders.add(downloader)

        } else {
            KLog.i(TAG, "Add waiting list! Task: ${downloader.getSaveFile().name}")

            // 压入等待队列
            mReadyDownloaders.add(downloader)

            // 判断是否取消正在运行的符合的任务
            tryCancelLowerPriorityRunningTask()
        }
    }

    @Synchronized
    private fun checkExistSameTask(url: String): Boolean {
        // Canceled entries are skipped, so a URL whose earlier task was canceled can be requested
        // again.
        mReadyDownloaders.forEach { downloader -> if (url == downloader.url && !downloader.isCanceled()) return true }
        mRunningDownloaders.forEach { downloader -> if (url == downloader.url && !downloader.isCanceled()) return true }
        return false
    }

    /**
     * Not synchronized itself; it relies on its only caller, addDownloadTask, holding the lock.
     */
    private fun checkExistSaveSameFileTask(downloader: Downloader): Boolean {
        mReadyDownloaders.forEach { saveFile -> if (downloader.getSaveFile() == saveFile.getSaveFile() && !saveFile.isCanceled()) return true }
        mRunningDownloaders.forEach { saveFile -> if (downloader.getSaveFile() == saveFile.getSaveFile() && !saveFile.isCanceled()) return true }
        return false
    }



    @Synchronized
    private fun executorService(): ExecutorService {
        if (executorService == null) {
            // Core size 0 with a SynchronousQueue hands each task straight to a new or idle
            // thread, and idle threads exit after 60 s. Concurrency is limited by mMaxRunningTask,
            // not by the pool.
            executorService = ThreadPoolExecutor(0, Int.MAX_VALUE, 60, TimeUnit.SECONDS,
                    SynchronousQueue(),
                    Util.threadFactory("Download Dispatcher", false))
        }
        return executorService!!
    }

    @Synchronized
    private fun finishDownload(downloader: Downloader) {
        val remove = mRunningDownloaders.remove(downloader)

        // The flag marks a task preempted by tryCancelLowerPriorityRunningTask. Clearing it and
        // requeueing lets the task restart later.
        if (downloader.cancelInside) {

            downloader.cancelInside = false

            // 是自身取消，那么可以允许重新添加
            mReadyDownloaders.add(downloader)

            KLog.i(TAG, "Canceled Downloader: $downloader, reAdd ready Queue")
        } else {
            KLog.i(TAG, "Finish Download: ${downloader.getSaveFile().name} Remove $remove")
        }

        // 尝试自动进行下一个
        tryDownload()

        // 尝试取消当前可以取消的任务
        tryCancelLowerPriorityRunningTask()
    }


    private fun performDownload(downloader: Downloader) {
        KLog.i(TAG, "Perform Download! Task: $downloader")
        downloader.cancelInside = false
        executorService().submit(Runnable {
            downloader.download()

            // 移出执行队列并调度下一个任务
            finishDownload(downloader)
        })
    }

    /**
     * Not synchronized, but each caller holds the lock. Each call cancels at most one task, and a
     * larger priority value counts as higher. Example: with a ready head of 5 and a running head
     * of 2, the priority-2 task is canceled. Later, finishDownload requeues it and starts the
     * priority-5 task.
     */
    private fun tryCancelLowerPriorityRunningTask() {

        val readyDownloader = mReadyDownloaders.peek()
        val runningDownloader = mRunningDownloaders.peek()

        KLog.i(TAG, "CancelLowerPriorityRunningTask: ${readyDownloader?.priority} -> ${runningDownloader?.priority}")

        if ( readyDownloader != null
            && runningDownloader != null
            && runningDownloader.priority < readyDownloader.priority
            && !runningDownloader.isCanceled()) {

            // 如果运行中的最低优先级任务低于等待队列的最高优先级任务，则取消

            // 取消的Downloader重新进入等待队列中
            runningDownloader.cancelInside()

            KLog.i(TAG, "Cancel Inside: $runningDownloader")
        }
    }

    @Synchronized
    private fun tryDownload() {
        // Each call starts tasks until the running limit is met or the ready queue is empty.
        // Canceled entries are discarded from the ready queue along the way.
        while (mRunningDownloaders.size < mMaxRunningTask && !mReadyDownloaders.isEmpty()) {
            // 找优先级别最高的，并且未被取消的
            val downloader = mReadyDownloaders.poll()
            if (!downloader.isCanceled()) {
                performDownload(downloader)
                mRunningDownloaders.add(downloader)
            } else {
                KLog.i(TAG, "Had been Canceled! url:${downloader.getSaveFile().absolutePath}")
            }
        }
    }



    /**
     * If several non-canceled entries share the URL, the last one iterated wins. Returns false
     * when nothing matches or the priority is already equal.
     */
    private fun updateDownloadTaskPriority(url : String, priority : Int, queue : PriorityQueue<Downloader>) : Boolean {

        var needUpdateTask = false
        var existingDownloader : Downloader? = null
        queue.forEach {
            if (url == it.url && !it.isCanceled()) {
                existingDownloader = it
                needUpdateTask = true
            }
        }

        // 找到对应的互斥任务
        return if (needUpdateTask && existingDownloader!!.priority != priority) {
            // 从该队列先移除
            queue.remove(existingDownloader!!)
            KLog.i(TAG, "Update "+ existingDownloader!!.getSaveFile() + " priority " + existingDownloader!!.priority + " -> "+priority)

            // 修改优先级
            existingDownloader!!.priority = priority

            // 再丢回去
            queue.add(existingDownloader!!)
            true
        }else{
            false
        }
    }

    @Synchronized
    override fun changeDownloadTaskPriority(url: String, priority: Int) : Boolean {


        // The || short-circuits, so the running queue is only searched when the ready queue was
        // not updated. A lowered running task may then be preempted.
        if(updateDownloadTaskPriority(url,priority,mReadyDownloaders)||updateDownloadTaskPriority(url,priority, mRunningDownloaders)){
            // 如果是正在队列，调整完毕，尝试取消最低级任务
            tryCancelLowerPriorityRunningTask()
            return true
        }else{
            KLog.i(TAG,"Changed Priority Failed! Not Found Url: $url")
            return false
        }



    }

    override fun setMaxDownloadCount(count: Int) {
        // Raising the limit starts waiting tasks at once. Lowering it cancels nothing, so running
        // tasks drain below the new limit as they finish.
        mMaxRunningTask = count

        KLog.i(TAG, "set Max Downloading Count: %s",count)

        tryDownload()
        mHttpClient.dispatcher().setMaxRequests(mMaxRunningTask)
    }

    /**
     * Nothing is queued until subscription, and each subscription creates its own Downloader.
     * Exceptions thrown here, such as empty arguments or duplicates, reach the subscriber as
     * onError.
     */
    override fun download(url: String, savePath : String, priority : Int) : Observable<FileInfo> = Observable.create { emitter ->
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) throw IllegalArgumentException("Url or savePath is Illegal!")
        Downloader(url, savePath, emitter, priority).apply {
            addDownloadTask(this)
        }
    }


}

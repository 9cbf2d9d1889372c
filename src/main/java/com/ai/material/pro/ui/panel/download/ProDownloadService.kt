/*
 * Downloads files to disk and passes progress to listeners, either as one task at a time or as a
 * batch. For a single task, startTask derives a tag from the target path. It reports success at
 * once if the file already exists; otherwise it calls DownloadApi.download and broadcasts every
 * callback to all registered listeners. A batch gets one tag hashed from all its paths, splits its
 * tasks into present and missing inside an Observable, and calls DownloadApi.downloadBatch only
 * for the missing ones. A batch reports only to the listener passed in. mCurDisposableMap is the
 * shared state: an entry is added when a subscription starts and removed on success, failure or
 * cancel, and isDownloading, cancel and cancelAllTask all read it.
 */
package com.ai.material.pro.ui.panel.download

import android.os.Environment
import android.text.TextUtils
import com.dralavo.storage.downloader.RequestException
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import app.common.util.DownloadTagUtil
import app.download.BatchResult
import app.download.DownloadApi
import app.download.DownloadListener2
import app.download.DownloadResult2
import f.r.v.a.net.RxUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import app.log.Logger
import tv.athena.util.RuntimeInfo
import java.io.File
import java.util.Collections
import java.util.HashMap

object ProDownloadService {

    private const val TAG = "ProDownloadService"
    /**
     * A non-empty value replaces the cache-directory fallback, and it is read each time a path is
     * built.
     */
    private var DEFAULT_SAVE_ROOT_PATH: String? = null

    /**
     * 组件监听下载状态
     */
    private val allDownloadListenerList =
        Collections.synchronizedList(mutableListOf<ProDownloadListener<BaseDownloadTask<*>>>())

    /**
     * 监听下载状态
     */
    fun register(componentListener: ProDownloadListener<BaseDownloadTask<*>>) {
        // The contains check keeps registration idempotent, so a listener registered twice still
        // receives each event once.
        synchronized(allDownloadListenerList) {
            if (!allDownloadListenerList.contains(componentListener)) {
                allDownloadListenerList.add(componentListener)
            }
        }
    }

    /**
     * Unregistering a listener that was never added does nothing.
     */
    fun unRegister(componentListener: ProDownloadListener<BaseDownloadTask<*>>) {
        synchronized(allDownloadListenerList) {
            if (allDownloadListenerList.contains(componentListener)) {
                allDownloadListenerList.remove(componentListener)
            }
        }
    }

    /**
     *  Disposable
     */
    private var mCurDisposableMap: MutableMap<String, Disposable?> = Collections.synchronizedMap(HashMap())

    /**
     * 添加Disposable
     */
    private fun addDisposableToMap(downloadTag: String, disposable: Disposable?) {
        synchronized(mCurDisposableMap) {
            mCurDisposableMap[downloadTag] = disposable
        }
    }

    /**
     * 从队列中移除并取消相应请求
     */
    private fun removeDisposableFromMap(downloadTag: String) {
        // Cancelling, disposing and removing happen under one lock, so isDownloading never sees
        // the entry while it is half torn down.
        synchronized(mCurDisposableMap) {
            removeDisposableFromMapInternal(downloadTag)
            mCurDisposableMap.remove(downloadTag)
        }
    }

    private fun removeDisposableFromMapInternal(downloadTag: String) {
        // DownloadApi.cancel is called whether or not the tag has an entry. Because the success
        // and failure callbacks use this path, a tag that has just finished is also passed to
        // cancel.
        DownloadApi.cancel(downloadTag)
        if (mCurDisposableMap.containsKey(downloadTag)) {
            // The safe call skips disposal when the stored value is null.
            mCurDisposableMap[downloadTag]?.run {
                if (!isDisposed) {
                    dispose()
                }
            }
        }
    }

    /**
     * 下载任务是否存在
     */
    fun isDownloading(downloadTag: String): Boolean {
        synchronized(mCurDisposableMap) {
            return mCurDisposableMap.containsKey(downloadTag)
        }
    }

    fun cancel(downloadTag: String) {
        // An unknown tag is ignored.
        if (isDownloading(downloadTag)) {
            removeDisposableFromMap(downloadTag)
        }
    }

    fun cancelAllTask() {
        synchronized(mCurDisposableMap) {
            // Each entry is cancelled inside the loop, and the map is cleared only afterwards.
            // Removing entries while iterating the map would throw a
            // ConcurrentModificationException.
            for (mutableEntry in mCurDisposableMap) {
                val key = mutableEntry.key
                removeDisposableFromMapInternal(key)
            }
            mCurDisposableMap.clear()
        }
    }

    private fun onCallStart(tag: Any?, task: BaseDownloadTask<*>?) {
        // Callbacks run while the list lock is held. A listener must therefore not register or
        // unregister from inside one, since that would change the list during forEach.
        synchronized(allDownloadListenerList) {
            allDownloadListenerList.forEach {
                it.onStart(tag, task)
            }
        }
    }

    fun onCallLoading(tag: Any?, task: BaseDownloadTask<*>?, progress: Float) {
        synchronized(allDownloadListenerList) {
            allDownloadListenerList.forEach {
                it.onLoading(tag, task, progress)
            }
        }
    }

    fun onCallSuccess(tag: Any?, task: BaseDownloadTask<*>?) {
        synchronized(allDownloadListenerList) {
            allDownloadListenerList.forEach {
                it.onSuccess(tag, task)
            }
        }
    }

    fun onCallFailure(tag: Any?, task: BaseDownloadTask<*>?, e: Throwable?) {
        synchronized(allDownloadListenerList) {
            allDownloadListenerList.forEach {
                it.onFailure(tag, task, e)
            }
        }
    }

    /**
     * For example, l=5, type "img" and url ".../a.png?v=2" give "<root>/img_5_<tag of url>.png".
     */
    fun createPath(l: Long, type: String, url: String): String {
        return getDefaultSaveRootPath() + File.separator + type + "_" + l + "_" + DownloadTagUtil.tag(
            url
        ) + getFileSuffix(url)
    }

    /**
     * 取最后一个"."开始、"?"之前的后缀
     */
    private fun getFileSuffix(url: String): String {
        var fileType = ""
        // For "x/b.png?v=1", the text from the last dot is ".png?v=1", which is cut at "?" to
        // ".png". A url with no dot yields "".
        val index = url.lastIndexOf(".")
        if (index != -1) {
            fileType = url.substring(index)
            if (!TextUtils.isEmpty(fileType)) {
                fileType = if (fileType.indexOf("?") != -1) {
                    val i = fileType.indexOf("?")
                    fileType.substring(0, i)
                } else {
                    fileType
                }
            }
        }
        return fileType
    }

    /**
     * A non-empty path set through setDefaultSaveRootPath wins. Otherwise the external cache dir
     * is used, or the internal cache dir when that is null. The fallback is worked out again
     * on every call.
     */
    fun getDefaultSaveRootPath(): String? {
        if (!TextUtils.isEmpty(DEFAULT_SAVE_ROOT_PATH)) {
            return DEFAULT_SAVE_ROOT_PATH
        }
        var path: String? = ""
        if (RuntimeInfo.getAppContext().externalCacheDir == null) {
            val externalStorageDirectory = RuntimeInfo.getAppContext().cacheDir
            path = externalStorageDirectory.absolutePath
        } else {
            path = RuntimeInfo.getAppContext().externalCacheDir?.absolutePath

        }
        return path
    }

    /**
     * 设置默认保存目录
     */
    fun setDefaultSaveRootPath(rootPath: String?) {
        // Passing null or "" brings back the cache-directory fallback for every later createPath
        // call.
        DEFAULT_SAVE_ROOT_PATH = rootPath
    }

    /**
     * 各个组件请求下载
     */
    fun startTask(task: BaseDownloadTask<*>): String {
        // The tag comes from the path alone, so two tasks with the same path share one tag and one
        // download.
        val downloadTag = DownloadTagUtil.tag(task.path)
        val file = File(task.path)
        // A file already at the path counts as finished: status 1 and progress 1 are set, and
        // success is broadcast synchronously without any network call.
        if (file.isFile && file.exists()) {
            task.status = 1
            task.progress = 1f
            onCallSuccess(downloadTag, task)
            return downloadTag
        }
        // If the tag is already tracked, no second request is made. Only the status is reset to 0,
        // no listener hears anything, and the caller gets the existing tag.
        if (isDownloading(downloadTag)) {
            task.status = 0
        } else {
            DownloadApi.download(
                downloadTag,
                task.url,
                task.path,
                object : DownloadListener2<DownloadResult2<*>> {
                    override fun onSubscribe(tag: Any?, d: Disposable) {
                        super.onSubscribe(tag, d)
                        // The disposable is stored before onCallStart, so isDownloading already
                        // returns true when listeners hear about the start.
                        addDisposableToMap(downloadTag, d)
                        task.status = 0
                        onCallStart(downloadTag, task)
                    }

                    override fun onLoading(tag: Any?, t: DownloadResult2<*>?) {
                        super.onLoading(tag, t)
                        t?.let {
                            task.status = it.status
                            val total = it.total
                            // Progress is received bytes over total as a float, so 512 of 2048
                            // gives 0.25. When total is 0, the previous progress is kept but still
                            // broadcast.
                            if (total != 0L) {
                                task.progress = it.progress.toFloat() * 1f / total
                            }
                            onCallLoading(downloadTag, task, task.progress)
                        }

                    }

                    override fun onSuccess(tag: Any?, t: DownloadResult2<*>?) {
                        // Tracking is removed before listeners are told, so isDownloading is false
                        // inside their onSuccess. A null result removes tracking but sends no
                        // event.
                        removeDisposableFromMap(downloadTag)
                        t?.let {
                            task.status = it.status
                            task.progress = 1f
                            onCallSuccess(downloadTag, task)
                        }
                    }

                    override fun onFailure(tag: Any?, t: DownloadResult2<*>?) {
                        // As with success, a null result ends tracking silently. The error given
                        // to listeners is the one carried in the result.
                        removeDisposableFromMap(downloadTag)
                        t?.let {
                            task.status = it.status
                            onCallFailure(downloadTag, task, it.error)
                        }
                    }
                })
        }

        return downloadTag
    }


    fun startTask(
        taskList: List<BaseDownloadTask<*>>,
        multiComponentListener: ProDownloadListener<List<BaseDownloadTask<*>>>
    ): String {
        // An empty list returns "" as the tag and reports failure synchronously, before any
        // Observable is built.
        var multiDownLoadTag = ""
        if (taskList.isNotEmpty()) {
            val sb = StringBuilder()
            taskList.forEach {
                sb.append(it.path)
            }
            // The same paths in the same order give the same tag. isDownloading is not checked
            // here, so a repeat start overwrites the stored disposable.
            multiDownLoadTag = DownloadTagUtil.tag(sb.toString())
            // The file-existence check runs inside this Observable, which goes through
            // RxUtils.applySchedulers().
            Observable.create(observableOnSubscribeExMulti(taskList))
                .compose(RxUtils.applySchedulers())
                .subscribe(object :
                    Observer<Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        // The Rx disposable is stored under the batch tag, and downloadBatch later
                        // uses the same tag. cancel(tag) therefore both disposes this chain and
                        // calls DownloadApi.cancel for the batch.
                        addDisposableToMap(multiDownLoadTag, d)
                        multiComponentListener.onStart(multiDownLoadTag, taskList)
                    }

                    override fun onNext(pairBaseDownloadTask: Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>) {
                        // If every file is already on disk, success is reported with all tasks and
                        // no batch request is made.
                        if (pairBaseDownloadTask.second.isEmpty()) {
                            removeDisposableFromMap(multiDownLoadTag)
                            multiComponentListener.onSuccess(
                                multiDownLoadTag,
                                pairBaseDownloadTask.first
                            )
                        } else {
                            downloaderMultiTask(
                                multiDownLoadTag,
                                multiComponentListener,
                                pairBaseDownloadTask
                            )
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The listener receives the whole input list together with the Rx error.
                        removeDisposableFromMap(multiDownLoadTag)
                        multiComponentListener.onFailure(multiDownLoadTag, taskList, e)
                    }
                })
        } else {
            multiComponentListener.onFailure(
                multiDownLoadTag,
                taskList,
                RequestException(-10008,"list is null")
            )
        }

        return multiDownLoadTag
    }

    private fun observableOnSubscribeExMulti(taskList: List<BaseDownloadTask<*>>)
            : ObservableOnSubscribe<Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>> {
        // Emits exactly one pair and then completes. The first list holds tasks whose files exist,
        // marked status 1 and progress 1, and the second holds the rest in input order.
        return object : ObservableOnSubscribe<Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>> {
            override fun subscribe(emitter: ObservableEmitter<Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>>) {
                val successList: MutableList<BaseDownloadTask<*>> = mutableListOf()
                val downloadList: MutableList<BaseDownloadTask<*>> = mutableListOf()

                taskList.forEach {
                    val file = File(it.path)
                    if (file.isFile && file.exists()) {
                        it.status = 1
                        it.progress = 1f
                        successList.add(it)
                    } else {
                        downloadList.add(it)
                    }
                }

                emitter?.onNext(Pair(successList, downloadList))
                emitter?.onComplete()
            }
        }
    }

    private fun downloaderMultiTask(
        multiDownLoadTag: String,
        componentListener: ProDownloadListener<List<BaseDownloadTask<*>>>,
        pair: Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>
    ) {
        val urls = mutableListOf<String>()
        val paths = mutableListOf<String>()
        // urls and paths are filled in step, so the same index refers to the same task in both
        // lists.
        pair.second.forEach {  task ->
            urls.add(task.url)
            paths.add(task.path)
        }
        DownloadApi.downloadBatch(multiDownLoadTag, urls, paths, object : DownloadListener2<BatchResult>{
            override fun onLoading(tag: Any?, result: BatchResult) {
                super.onLoading(tag, result)
                Logger.info(TAG, "onLoading:progress=${result.progress}")
                // The batch progress value is passed on unchanged, together with the list of tasks
                // being downloaded.
                componentListener.onLoading(multiDownLoadTag, pair.second, result.progress)
            }

            override fun onSuccess(tag: Any?, batchResult: BatchResult?) {
                removeDisposableFromMap(multiDownLoadTag)

                batchResult?.run {
                    // Each success result is matched back to a task by both url and path. Matched
                    // tasks are appended to pair.first, so the success list holds files that were
                    // already present plus those just downloaded, and unmatched results are
                    // ignored.
                    successResults?.forEach {  gResult -> //下载成功列表

                        //下载成功任务
                        val downloadTask = pair.second.firstOrNull { task ->
                            task.url == gResult.url && task.path == gResult.filePath
                        }

                        downloadTask?.run {
                            status = gResult.status
                            pair.first.add(this)
                        }
                    }
                }

                componentListener.onSuccess(multiDownLoadTag, pair.first)
            }

            // The same merge as in onSuccess runs first, so pair.first gains every task the batch
            // did finish.
            override fun onFailure(tag: Any?, e: BatchResult?) { //下载包含失败任务

                removeDisposableFromMap(multiDownLoadTag)
                e?.run {

                    successResults?.forEach {  gResult -> //下载成功列表

                        //下载成功任务
                        val downloadTask = pair.second.firstOrNull { task ->
                            task.url == gResult.url && task.path == gResult.filePath
                        }

                        downloadTask?.run {
                            status = gResult.status
                            pair.first.add(this)
                        }
                    }
                }

                // The error is the first failure's error. If there are no failure results, if the
                // result is null, or if that error is null, the run block or the elvis falls back
                // to RequestException(-10008).
                val errorMsg = e?.run {
                    if (failureResults?.size?:0 > 0) { //失败列表长度大于0
                        //第1个失败
                        failureResults?.get(0)?.error
                    } else {
                        RequestException(-10008, "download error")
                    }
                } ?: RequestException(-10008, "download error")

                // onFailure receives the tasks that succeeded, both the ones already present and
                // the ones downloaded, not the ones that failed.
                componentListener.onFailure(multiDownLoadTag, pair.first, errorMsg)
            }
        })
    }
}

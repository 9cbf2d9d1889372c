/*
 * Starts component downloads through DownloadApi, either one file at a time or as a batch, and
 * tracks each running download by a tag derived from its target path or paths. Files that already
 * exist are reported as finished without downloading. Single-task events go to every listener
 * added with register, while a batch reports only to the listener passed in with it. The
 * disposables map is the shared state: a tag is put in when a download subscribes. It is taken
 * out, with its download cancelled and its disposable disposed, when the download succeeds, fails
 * or is cancelled, so isDownloading reflects only that map.
 */
package app.template.download

import android.os.Environment
import android.text.TextUtils
import app.common.util.DownloadTagUtil
import app.log.Logger
import app.download.BatchResult
import app.download.DownloadApi
import app.download.DownloadCallbacks
import app.download.DownloadListener2
import app.download.DownloadResult2
import f.r.v.a.net.RxUtils
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.storage.downloader.RequestException
import com.dralavo.velrenix.download.ComponentDownloadService
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.Collections
import tv.athena.annotation.ServiceRegister

/**
 * Downloads component files and keeps the running downloads by tag.
 */
@ServiceRegister(serviceInterface = ComponentDownloadService::class)
class ComponentDownloadManager: ComponentDownloadService {

    /**
     * Maps a download tag to the disposable of its subscription, and holding a key is what marks
     * that tag as running. Single tasks and batches share this map. Blocks here synchronize on the
     * map itself, which is also the lock the synchronized wrapper uses.
     */
    var disposables = Collections.synchronizedMap(HashMap<String, Disposable>())
    /**
     * Global listeners for single-task events only, since batches report to their own listener.
     * Blocks synchronize on the list, the same lock as the wrapper, so register and unRegister
     * wait while events are being dispatched.
     */
    var listeners =
        Collections.synchronizedList(ArrayList<DownloadCallback<BaseDownloadTask2<*>>>())

    /**
     * An empty or null value counts as unset. The app's external cache dir is used when present,
     * otherwise the app's internal cache dir.
     */
    private var _defaultSaveRootPath: String? = null
        get() {
            if (!TextUtils.isEmpty(field)) {
                return field
            }
            return if (RuntimeContext.getApplicationContext().externalCacheDir == null) {
                RuntimeContext.getApplicationContext().cacheDir.absolutePath
            } else {
                RuntimeContext.getApplicationContext().externalCacheDir?.absolutePath
            }
        }

    /**
     * Setting null or an empty string makes later reads fall back to a cache directory, because
     * the backing getter treats both as unset.
     */
    override var defaultSaveRootPath: String?
        get() = _defaultSaveRootPath
        set(value) {
            _defaultSaveRootPath = value
        }


    /**
     * The tag depends only on task.path, so two tasks with the same path share one tag and one
     * running download. The tag is returned at once, and results arrive through the registered
     * listeners.
     */
    override fun startTask(task: BaseDownloadTask2<*>): String {
        val downloadTag = DownloadTagUtil.generateTag(task.path)

        val file = File(task.path)
        // A file already at the path counts as done. Status 1 and progress 1 are set and success
        // is sent synchronously, with no DownloadApi call and no entry in disposables.
        if (file.isFile && file.exists()) {
            task.status = 1
            task.progress = 1f
            notifySuccess(downloadTag, task)
            return downloadTag
        }
        val isDownloading = isDownloading(downloadTag)
        // A second start for a running tag sets this task's status to 0 and sends nothing. The
        // running download keeps updating the task object from the call that began it.
        if (isDownloading) {
            task.status = 0
            return downloadTag
        }
        DownloadApi.download(downloadTag, task.url2, task.path,
            object : DownloadListener2<DownloadResult2<*>> {

                // removeTask runs before listeners are notified, so they already see isDownloading
                // as false. A null result clears the tag without any notification.
                override fun onSuccess(tag: Any?, result: DownloadResult2<*>?) {
                    removeTask(downloadTag)
                    result?.let {
                        task.status = it.status
                        task.progress = 1f
                        notifySuccess(downloadTag, task)
                    }
                }

                // The disposable is stored before notifyStart, so a listener asking isDownloading
                // inside onStart gets true.
                override fun onSubscribe(tag: Any?, disposable: Disposable) {
                    DownloadCallbacks.dispatchSubscribe(this, tag, disposable)
                    putDisposable(downloadTag, disposable)
                    task.status = 0
                    notifyStart(downloadTag, task)
                }

                override fun onLoading(tag: Any?, result: DownloadResult2<*>?) {
                    DownloadCallbacks.dispatchLoading(this, tag, result)
                    result?.let {
                        task.status = it.status
                        // Progress is the fraction done: 512 of 2048 gives 0.25. With a total of 0
                        // the previous progress is kept, but listeners are still notified.
                        if (it.total != 0L) {
                            task.progress = it.progress * 1f / it.total
                        }
                        notifyProgress(downloadTag, task, task.progress)
                    }
                }

                // Listeners get the error carried in the result. As with success, a null result
                // only clears the tag.
                override fun onFailure(tag: Any?, result: DownloadResult2<*>?) {
                    removeTask(downloadTag)
                    result?.let {
                        task.status = it.status
                        notifyFailure(downloadTag, task, it.error)
                    }
                }
            })
        return downloadTag
    }

    /**
     * Iterates a copy of the list, so a listener may register or unregister from inside onSuccess
     * without disturbing the loop.
     */
    fun notifySuccess(tag: Any?, task: BaseDownloadTask2<*>) {
        synchronized(listeners) {
            listeners.toList().forEach {
                it.onSuccess(tag, task)
            }
        }
    }

    /**
     * Uses the same copy-then-dispatch as notifySuccess, so a listener may unregister from inside
     * onFailure.
     */
    fun notifyFailure(tag: Any?, task: BaseDownloadTask2<*>, throwable: Throwable?) {
        synchronized(listeners) {
            listeners.toList().forEach {
                it.onFailure(tag, task, throwable)
            }
        }
    }

    /**
     * This walks the live list rather than a copy, so a listener must not register or unregister
     * from inside onLoading.
     */
    fun notifyProgress(tag: Any?, task: BaseDownloadTask2<*>, progress: Float) {
        synchronized(listeners) {
            listeners.forEach {
                it.onLoading(tag, task, progress)
            }
        }
    }

    /**
     * As in notifyProgress, the live list is walked, so onStart must not change the listener list.
     */
    private fun notifyStart(tag: Any?, task: BaseDownloadTask2<*>) {
        synchronized(listeners) {
            listeners.forEach {
                it.onStart(tag, task)
            }
        }
    }

    /**
     * The batch tag comes from all paths joined in list order, so the same tasks in another order
     * get a different tag. The split into existing and missing files runs inside an Observable
     * composed with RxUtils.applySchedulers, and only the missing files are passed on to
     * DownloadApi.
     */
    override fun startTask(taskList: List<BaseDownloadTask2<*>>,
                           multiComponentListener: DownloadCallback<List<BaseDownloadTask2<*>>>): String {
        if (taskList.isNotEmpty()) {
            var stringBuilder = StringBuilder()
            taskList.forEach {
                stringBuilder.append(it.path)
            }
            val multiDownloadTag = DownloadTagUtil.generateTag(stringBuilder.toString())
            val split = Observable.create(createSplitSource(taskList))
            split.compose(RxUtils.applySchedulers())
                .subscribe(object : Observer<Pair<List<BaseDownloadTask2<*>>, List<BaseDownloadTask2<*>>>> {
                    override fun onSubscribe(d: Disposable) {
                        // The split's Rx disposable is what gets stored under the batch tag.
                        // Cancelling that tag disposes it and also calls DownloadApi.cancel with
                        // the same tag the batch download uses.
                        putDisposable(multiDownloadTag, d)
                        multiComponentListener.onStart(multiDownloadTag, taskList)
                    }

                    override fun onNext(pair: Pair<List<BaseDownloadTask2<*>>, List<BaseDownloadTask2<*>>>) {
                        // When every file already exists, the batch succeeds with the local tasks
                        // alone and no download starts.
                        if (pair.second.isEmpty()) {
                            removeTask(multiDownloadTag)
                            multiComponentListener.onSuccess(multiDownloadTag, pair.first)
                            return
                        }
                        startBatchDownload(multiDownloadTag, multiComponentListener, pair)
                    }

                    // An error from the split clears the tag and reports the whole input list as
                    // failed.
                    override fun onError(e: Throwable) {
                        removeTask(multiDownloadTag)
                        multiComponentListener.onFailure(multiDownloadTag, taskList, e)
                    }

                    // Nothing is done here: the tag stays registered until onNext or the batch
                    // download callbacks remove it.
                    override fun onComplete() {

                    }
                })
            return multiDownloadTag
        }
        // An empty list fails at once with an empty tag and code -10008, and nothing is stored in
        // disposables.
        multiComponentListener.onFailure("", taskList,
            RequestException(-10008, "list is null"))
        return ""
    }

    fun createSplitSource(
        tasks: List<BaseDownloadTask2<*>>
    ): ObservableOnSubscribe<Pair<List<BaseDownloadTask2<*>>, List<BaseDownloadTask2<*>>>> {
        return SplitTaskSource(tasks)
    }

    /**
     * Splits the tasks into those whose file already exists and those still to download.
     */
    class SplitTaskSource(private val tasks: List<BaseDownloadTask2<*>>) :
        ObservableOnSubscribe<Pair<List<BaseDownloadTask2<*>>, List<BaseDownloadTask2<*>>>> {
        /**
         * Emits exactly one pair and then completes. Both lists are new ArrayLists, which
         * startBatchDownload relies on when it casts pair.first to MutableList and appends
         * downloaded tasks to it.
         */
        override fun subscribe(emitter: ObservableEmitter<Pair<List<BaseDownloadTask2<*>>, List<BaseDownloadTask2<*>>>>) {
            val checkedLocalFiles = ArrayList<BaseDownloadTask2<*>>()
            val willDownloadList = ArrayList<BaseDownloadTask2<*>>()
            tasks.forEach {
                val file = File(it.path)
                // This is the same existence check as the single-task path. Existing files get
                // status 1 and progress 1 here, before any listener sees them.
                if (file.isFile && file.exists()) {
                    it.status = 1
                    it.progress = 1f
                    checkedLocalFiles.add(it)
                } else {
                    willDownloadList.add(it)
                }
            }
            emitter?.onNext(Pair(checkedLocalFiles, willDownloadList))
            emitter?.onComplete()
        }
    }

    /**
     * Downloads pair.second as one DownloadApi batch under multiDownloadTag. The url and path
     * lists are built in the same order, so index i of both belongs to the same task.
     */
    private fun startBatchDownload(
        multiDownloadTag: String, multiComponentListener: DownloadCallback<List<BaseDownloadTask2<*>>>,
        pair: Pair<List<BaseDownloadTask2<*>>, List<BaseDownloadTask2<*>>>
    ) {
        val willDownloadUrlList = ArrayList<String>()
        val willDownloadPathList = ArrayList<String>()
        pair.second.forEach {
            willDownloadUrlList.add(it.url2)
            willDownloadPathList.add(it.path)
        }
        DownloadApi.downloadBatch(multiDownloadTag, willDownloadUrlList,
            willDownloadPathList,
            object : DownloadListener2<BatchResult> {
                override fun onSuccess(tag: Any?, batchResult: BatchResult?) {
                    removeTask(multiDownloadTag)
                    batchResult?.let {
                        // Each success result is matched back to a pending task by both url and
                        // path. A matched task takes the result's status and is appended to
                        // pair.first, so the listener receives local files plus downloaded ones. A
                        // pending task with no matching result is left out.
                        it.successResults
                            ?.forEach {
                                val successFileResult = it
                                val findTask = pair.second.find {
                                    it.url2 == successFileResult.url &&
                                            it.path == successFileResult.filePath
                                }
                                findTask?.apply {
                                    this.status = successFileResult.status
                                    (pair.first as MutableList<BaseDownloadTask2<*>>).add(this)
                                }
                            }
                    }
                    multiComponentListener.onSuccess(multiDownloadTag, pair.first)
                }

                override fun onSubscribe(tag: Any?, disposable: Disposable) {
                    // The batch's own disposable is not stored. Cancelling relies on
                    // DownloadApi.cancel with the batch tag, together with the stored split
                    // disposable.
                    DownloadCallbacks.dispatchSubscribe(this, tag, disposable)
                }

                override fun onLoading(tag: Any?, result: BatchResult) {
                    DownloadCallbacks.dispatchLoading(this, tag, result)
                    Logger.info("SydeZoViewModel","onLoading:progress=${result.progress}")
                    // Progress is the batch's overall value and is reported with the pending tasks
                    // only, not with those found locally.
                    multiComponentListener.onLoading(multiDownloadTag, pair.second, result.progress)
                }

                // Partial successes are merged into pair.first exactly as in onSuccess, so the
                // failure callback still carries every task that reached disk.
                override fun onFailure(tag: Any?, batchResult: BatchResult?) {
                    removeTask(multiDownloadTag)
                    batchResult?.let {
                        it.successResults
                            ?.forEach {
                                val successFileResult = it
                                val findTask = pair.second.find {
                                    it.url2 == successFileResult.url &&
                                            it.path == successFileResult.filePath
                                }
                                findTask?.apply {
                                    this.status = successFileResult.status
                                    (pair.first as MutableList<BaseDownloadTask2<*>>).add(this)
                                }
                            }
                    }
                    // The error of the first failure result is reported. Without one, or with an
                    // empty failure list, a generic -10008 error is used instead.
                    batchResult?.failureResults?.let {
                        if (it.size > 0) {
                            multiComponentListener.onFailure(multiDownloadTag, pair.first,
                                it[0]?.error ?: RequestException(-10008, "download error"))
                            return
                        }
                    }
                    multiComponentListener.onFailure(multiDownloadTag, pair.first,
                        RequestException(-10008, "download error"))
                }
            })
    }

    /**
     * Returns true from the moment a download subscribes until it succeeds, fails or is cancelled.
     */
    override fun isDownloading(downloadTag: String): Boolean {
        synchronized(disposables) {
            return disposables.containsKey(downloadTag)
        }
    }

    private fun putDisposable(downloadTag: String, disposable: Disposable) {
        synchronized(disposables) {
            disposables[downloadTag] = disposable
        }
    }

    /**
     * Adding the same listener twice has no effect.
     */
    override fun register(componentListener: DownloadCallback<BaseDownloadTask2<*>>) {
        synchronized(listeners) {
            if (!listeners.contains(componentListener)) {
                listeners.add(componentListener)
            }
        }
    }

    override fun unRegister(componentListener: DownloadCallback<BaseDownloadTask2<*>>) {
        synchronized(listeners) {
            if (listeners.contains(componentListener)) {
                listeners.remove(componentListener)
            }
        }
    }

    /**
     * Only tags present in the map are cancelled, and an unknown tag is ignored. No listener is
     * told about the cancellation.
     */
    override fun cancel(downloadTag: String) {
        if (isDownloading(downloadTag)) {
            removeTask(downloadTag)
        }
    }

    /**
     * Holds the map lock for the whole loop. disposeTask only reads the map, so the entries stay
     * unchanged until the single clear at the end.
     */
    override fun cancelAllTask() {
        synchronized(disposables) {
            disposables.forEach {
                disposeTask(it.key)
            }
            disposables.clear()
        }
    }

    /**
     * Cancels in DownloadApi and disposes before removing the entry, all under the map lock, so
     * isDownloading never sees a half-removed tag.
     */
    private fun removeTask(downloadTag: String) {
        synchronized(disposables) {
            disposeTask(downloadTag)
            disposables.remove(downloadTag)
        }
    }

    /**
     * DownloadApi.cancel is called even when the tag has no entry. The containsKey check and the
     * read that follows are not atomic by themselves; callers in this class hold the disposables
     * lock around them.
     */
    fun disposeTask(downloadTag: String) {
        DownloadApi.cancel(downloadTag)
        if (disposables.containsKey(downloadTag)) {
            val disposable = disposables[downloadTag]
            disposable?.let {
                if (!it.isDisposed) {
                    it.dispose()
                }
            }
        }
    }

    /**
     * Builds root/type_id_tag plus the extension. For type "effect", id 7 and a url ending in
     * "a.mp4?x=1" it gives "<root>/effect_7_<tag>.mp4", where the tag is generated from the url.
     */
    override fun createPath(id: Long, type: String, url: String): String {
        val finalPath =
            defaultSaveRootPath + File.separator + type + "_" + id  + "_" +
                    DownloadTagUtil.generateTag(url) +
                    getFileExtension(url)
        return finalPath
    }

    fun getFileExtension(url: String): String {
        var fileExc = ""
        // The extension runs from the last dot of the last path segment and any query is cut
        // off. For example, "a/b.mp4?x=1" gives ".mp4". No dot gives "".
        val pathPart = url.substringBefore("?").substringAfterLast("/")
        val lastIndex = pathPart.lastIndexOf(".")
        if (lastIndex != -1) {
            fileExc = pathPart.substring(lastIndex)
            if (!TextUtils.isEmpty(fileExc)) {
                if (fileExc.indexOf("?") != -1) {
                    val suffixIndex = fileExc.indexOf("?")
                    fileExc = fileExc.substring(0, suffixIndex)
                }
            }
        }
        return fileExc
    }
}

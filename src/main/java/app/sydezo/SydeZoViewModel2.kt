/*
 * Holds the state for a screen that loads composite templates and downloads one background video
 * at a time. loadCompositeMom feeds the repository result into compositeMom. startDownload hands a
 * one-task list to the shared ComponentDownloadService and mirrors its callbacks into loadStatus,
 * whose bean is a (video, task) pair that getCurrentTaskPair and cancelDownload read back.
 */
package app.sydezo

import android.app.Application
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import app.log.Logger2
import app.sdk.wup.api.core.ResponseWrapper
import app.template.download.BaseDownloadTask2
import app.template.download.DownloadCallback
import app.template.download.SydeZoVideoDownloadTask
import com.ai.fly.base.wup.VF.CompositeMomRsp
import com.dralavo.velrenix.bean.ComponentResLoadStatus
import com.dralavo.velrenix.bean.SydeZoVideo
import com.dralavo.velrenix.collection.ISydeZoCollectionRepository
import com.dralavo.velrenix.download.ComponentDownloadService
import androidx.lifecycle.MutableLiveData
import tv.athena.core.axis.Axis

class SydeZoViewModel2(application: Application?) : CallViewModel(application) {

    /**
     * Axis.getService returns a nullable service, so a missing repository reaches newCall as a
     * null Observable.
     */
    private val repository = Axis.getService(ISydeZoCollectionRepository::class.java);
    private var compositeMom = MutableLiveData<ResponseWrapper<CompositeMomRsp>>()
    private val loadStatus = MutableLiveData<ComponentResLoadStatus>() // 选择组件中列表中背景视频组件下载状态监听
    /**
     * Id returned by the latest startTask call; null until a download starts or when the download
     * service is unavailable.
     */
    private var taskId: String? = null
    fun getLoadStatus(): MutableLiveData<ComponentResLoadStatus> {
        return loadStatus
    }

    fun getCompositeMom(): MutableLiveData<ResponseWrapper<CompositeMomRsp>> {
        return compositeMom
    }

    /**
     * 加载背景组件模板数据
     */
    fun loadCompositeMom(id: Long, nextId: Long) {
        newCall(repository?.getCompositeMom(id, nextId), object : ResultCallback<ResponseWrapper<CompositeMomRsp>> {
            override fun onCallback(result: CallResult<ResponseWrapper<CompositeMomRsp>>) {
                // postValue can be called from any thread, unlike setValue.
                compositeMom.postValue(result.data)
            }
        })
    }

    /**
     * 取消下载
     */
    fun cancelDownload() {
        taskId?.let {
            Axis.getService(ComponentDownloadService::class.java)?.cancel(it)
            // The cancel status is emitted only while a download is in progress, and it keeps the
            // current (video, task) pair so observers know which item stopped.
            if (isDownloading()) {
                val loadStatus = loadStatus
                loadStatus.setValue(
                    ComponentResLoadStatus.cancel(
                        loadStatus.getValue()?.componentResBean))
            }
        }
    }

    /**
     * 当前正在下载的任务
     */
    fun getCurrentTaskPair(): Pair<SydeZoVideo, BaseDownloadTask2<*>>? {
        // The as? cast checks only that the bean is a Pair, because type arguments are erased; it
        // yields null when no status has been set.
        return loadStatus
            .getValue()?.componentResBean as? Pair<SydeZoVideo, BaseDownloadTask2<*>>?
    }

    /**
     * 是否正在下载
     */
    fun isDownloading(): Boolean = loadStatus.getValue()?.status == 1

    /**
     * 开始下载
     */
    fun startDownload(sydeZoVideo: SydeZoVideo) {
        // Only one download runs at a time: a call made while status is 1 is dropped, not queued.
        if (isDownloading()) return

        val downloadTaskList = ArrayList<BaseDownloadTask2<*>>()
        // The list holds exactly this one task, so downloadTaskList[0] in the callbacks is always
        // that task.
        downloadTaskList.add(SydeZoVideoDownloadTask(sydeZoVideo))
        // The service gets a copy made by toList, while the callbacks pair the video with the task
        // from the local list; with no service, taskId becomes null and no status is ever set.
        taskId = Axis.getService(ComponentDownloadService::class.java)?.startTask(downloadTaskList.toList(), object : DownloadCallback<List<BaseDownloadTask2<*>>> {
            override fun onFailure(tag: Any?, data: List<BaseDownloadTask2<*>>?, error: Throwable?) {
                // Every callback ignores events whose data is null.
                data?.let {
                    loadStatus.setValue(ComponentResLoadStatus.error(error, sydeZoVideo to downloadTaskList[0]))
                    Logger2.error(
                        "SydeZoViewModel", "onFailure:id=${it[0].id2},url=${it[0].url2},path=${it[0].path}",
                        error
                    )
                }
            }

            override fun onLoading(tag: Any?, data: List<BaseDownloadTask2<*>>?, progress: Float) {
                data?.let {
                    loadStatus.setValue(ComponentResLoadStatus.loading(progress))
                    Logger2.debug("SydeZoViewModel", "onLoading:progress=$progress")
                }
            }

            override fun onStart(tag: Any?, data: List<BaseDownloadTask2<*>>?) {
                data?.let {
                    Logger2.debug("SydeZoViewModel", "onStart:id=${it[0].id2},url=${it[0].url2},path=${it[0].path}")
                    loadStatus.setValue(ComponentResLoadStatus.start(sydeZoVideo to downloadTaskList[0]))
                }
            }

            override fun onSuccess(tag: Any?, data: List<BaseDownloadTask2<*>>?) {
                data?.let {
                    loadStatus.setValue(ComponentResLoadStatus.success(sydeZoVideo to downloadTaskList[0]))
                    Logger2.debug("SydeZoViewModel", "onSuccess:id=${it[0].id2},url=${it[0].url2},path=${it[0].path}")
                }
            }
        })
    }

    override fun onCleared() {
        super.onCleared()
        // Calls cancelAllTask on the shared service rather than cancelling only the task recorded
        // in taskId.
        Axis.getService(ComponentDownloadService::class.java)?.cancelAllTask()
    }
}

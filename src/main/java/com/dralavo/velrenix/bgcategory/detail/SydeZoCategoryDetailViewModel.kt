/*
 * The ViewModel does two jobs for the category detail screen. It fetches pages of background
 * videos through the PHP server's VideoApi and posts each response to dataLiveData. It also
 * downloads one SydeZoVideo at a time through ComponentDownloadService and mirrors the download's
 * progress into loadStatus. downloadTaskId keeps the id returned when a download starts so
 * cancelDownload can stop it, and onCleared asks the download service to cancel all tasks.
 */
package com.dralavo.velrenix.bgcategory.detail

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import app.log.Logger2
import app.bgcategory.VideoApi
import app.bgcategory.bean.VideoListResponse
import app.template.download.DownloadCallback
import app.template.download.BaseDownloadTask2
import app.template.download.SydeZoVideoDownloadTask
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.dralavo.velrenix.bean.ComponentResLoadStatus
import com.dralavo.velrenix.bean.SydeZoVideo
import com.dralavo.velrenix.download.ComponentDownloadService
import tv.athena.core.axis.Axis

/**
 * 模版背景分类详情ViewModel
 */
class SydeZoCategoryDetailViewModel(application: Application) : CallViewModel(application) {
    /**
     * Built on first use, from the Retrofit instance that CommonService returns for the PHP server
     * type.
     */
    private val templateBgApi: VideoApi by lazy {
        Axis.getService(CommonService::class.java)!!.getRetrofit(ServerApiType.PHP).create(VideoApi::class.java)
    }

    /**
     * Latest download state; its status and componentResBean drive isDownloading, cancelDownload
     * and getSelectedTaskPair.
     */
    val loadStatus = MutableLiveData<ComponentResLoadStatus>()
    var downloadTaskId: String? = null
    val dataLiveData = MutableLiveData<VideoListResponse>()

    fun requestPage(category: String?, page: Int, pageSize: Int = 15) {
        // result.data is posted as is, null included, and the activity treats a missing list as a
        // cue to retry the page; postValue lets this callback run off the main thread.
        newCall(templateBgApi.getBgVideoList(category, page, pageSize), object : ResultCallback<VideoListResponse> {
            override fun onCallback(result: CallResult<VideoListResponse>) {
                dataLiveData.postValue(result.data)
            }
        })
    }

    /**
     * 取消下载任务
     */
    fun cancelDownload() {
        // Nothing is cancelled when no task id has been stored.
        downloadTaskId?.let { taskId ->
            Axis.getService(ComponentDownloadService::class.java)?.cancel(taskId)
            // The cancel state reuses the bean of the previous status and is set only while a
            // download is in progress.
            if (isDownloading()) {
                loadStatus?.value?.let { status ->
                    loadStatus.value = ComponentResLoadStatus.cancel(status.componentResBean)
                }
            }
        }
    }

    fun downloadBg(sydeZoVideo: SydeZoVideo) {
        // Only one download runs at a time; a call made during a download is ignored.
        if (isDownloading()) {
            return
        }
        val tasks = mutableListOf<BaseDownloadTask2<*>>()
        val sydeZoDownloadTask = SydeZoVideoDownloadTask(sydeZoVideo)
        tasks.add(sydeZoDownloadTask)
        // The callbacks report tasks[0], the task built here, paired with the video; each callback
        // does nothing when the service passes a null list.
        downloadTaskId = Axis.getService(ComponentDownloadService::class.java)?.startTask(tasks.toMutableList(), object : DownloadCallback<List<BaseDownloadTask2<*>>> {
            override fun onSuccess(obj: Any?, t: List<BaseDownloadTask2<*>>?) {
                t?.let {
                    loadStatus.value = ComponentResLoadStatus.success(Pair<SydeZoVideo, BaseDownloadTask2<*>>(sydeZoVideo, tasks[0]))
                    Logger2.debug("SydeZoViewModel", "onSuccess:id=${it[0].id2},url=${it[0].url2},path=${it[0].path}")
                }
            }

            override fun onStart(obj: Any?, t: List<BaseDownloadTask2<*>>?) {
                t?.let {
                    Logger2.debug("SydeZoViewModel", "onStart:id=${it[0].id2},url=${it[0].url2},path=${it[0].path}")
                    loadStatus.value = ComponentResLoadStatus.start(Pair<SydeZoVideo, BaseDownloadTask2<*>>(sydeZoVideo, tasks[0]))
                }
            }

            override fun onLoading(obj: Any?, t: List<BaseDownloadTask2<*>>?, progress: Float) {
                t?.let {
                    // Progress updates carry only the progress value, not the video and task pair.
                    loadStatus.value = ComponentResLoadStatus.loading(progress)
                    Logger2.debug("SydeZoViewModel", "onLoading:progress=$progress")
                }
            }

            override fun onFailure(obj: Any?, t: List<BaseDownloadTask2<*>>?, e: Throwable?) {
                t?.let {
                    loadStatus.value = ComponentResLoadStatus.error(e, Pair<SydeZoVideo, BaseDownloadTask2<*>>(sydeZoVideo, tasks[0]))
                    Logger2.error("SydeZoViewModel", "onFailure:id=${it[0].id2},url=${it[0].url2},path=${it[0].path}", e)
                }
            }

        })
    }

    fun getSelectedTaskPair(): Pair<SydeZoVideo, BaseDownloadTask2<*>>? {
        // Returns null when no status is set or its bean is not a Pair; because of type erasure,
        // the cast does not check the element types.
        return loadStatus.value?.componentResBean as? Pair<SydeZoVideo, BaseDownloadTask2<*>>
    }

    /**
     * 下载是否进行中
     */
    fun isDownloading(): Boolean {
        // A null status counts as not downloading.
        return loadStatus.value?.status == 1
    }

    override fun onCleared() {
        super.onCleared()
        Axis.getService(ComponentDownloadService::class.java)?.cancelAllTask()
    }
}

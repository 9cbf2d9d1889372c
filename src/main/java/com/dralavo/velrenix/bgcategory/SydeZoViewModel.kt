/*
 * Holds the state for a background-video screen: a paged video list request, the download of one
 * video resource, and an upload whose outcome is only reported as a stats event. The download
 * service callbacks publish start, loading, success and error statuses to componentLoadStatus.
 * isDownloading and getComponentResPair read back from componentLoadStatus. startDownload refuses
 * to begin while the status is 1. The loading flag allows only one list request at a time, and
 * clearing the ViewModel cancels every download task.
 */
package com.dralavo.velrenix.bgcategory

import android.app.Application
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import app.stats.StatsReporter
import app.log.Logger2
import app.bgcategory.VideoApi
import app.bgcategory.bean.BgVideoResponse
import app.bgcategory.bean.EmptyResponse
import app.bgcategory.bean.VideoListResponse
import app.template.download.BaseDownloadTask2
import app.template.download.DownloadCallback
import app.template.download.SydeZoVideoDownloadTask
import app.template.bgvideo.BgVideoPostParam
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.dralavo.velrenix.bean.ComponentResLoadStatus
import com.dralavo.velrenix.bean.SydeZoVideo
import com.dralavo.velrenix.download.ComponentDownloadService
import com.dralavo.velrenix.post.CustomTmpPostService
import com.dralavo.velrenix.post.bean.BgVideoPostResult
import androidx.lifecycle.MutableLiveData
import tv.athena.core.axis.Axis

class SydeZoViewModel(application: Application) : CallViewModel(application) {

    companion object {
        private const val TAG = "SydeZoViewModel"
    }

    /**
     * Set once the list request has been issued and cleared in its callback; while it is true,
     * loadBgVideos drops new calls instead of queuing them.
     */
    private var loading: Boolean = false
    /**
     * Id returned by the download service for the last started task; it is still set after that
     * task ends.
     */
    private var downloadTaskId: String? = null

    //所有分类
    val categories = MutableLiveData<EmptyResponse>()

    //某个分类的数据
    val bgVideos = MutableLiveData<VideoListResponse?>()

    //组件资源的状态
    val componentLoadStatus = MutableLiveData<ComponentResLoadStatus>()

    /**
     * 获取模板背景视频api
     */
    private val templateBgApi: VideoApi by lazy {
        // Created once, on first use; the !! throws if no CommonService is registered with Axis.
        Axis.getService(CommonService::class.java)!!
            .getRetrofit(ServerApiType.PHP)
            .create(VideoApi::class.java)
    }


    /**
     * 是否正在下载
     */
    fun isDownloading(): Boolean =
        componentLoadStatus.getValue()?.status == 1


    /**
     *  获取组件资源文件和下载任务
     */
    fun getComponentResPair(): Pair<SydeZoVideo, BaseDownloadTask2<*>>? =
        componentLoadStatus.getValue()?.componentResBean as? Pair<SydeZoVideo, BaseDownloadTask2<*>>

    /**
     * 取消下载
     */
    fun cancelDownload() {
        // Does nothing if no download was ever started.
        downloadTaskId?.let {
            Axis.getService(ComponentDownloadService::class.java)?.cancel(it)
            //取消的时候考虑手动调用回调
            if (isDownloading()) {
                // Only a status of 1 is replaced, so a finished or failed status is left alone;
                // the resource pair of the current status is carried into the cancel status.
                componentLoadStatus.setValue(
                    ComponentResLoadStatus.cancel(componentLoadStatus.getValue()?.componentResBean)
                )
            }
        }
    }

    /**
     * 开始下载
     */
    fun startDownload(sydeZoVideo: SydeZoVideo) {
        // A call made while the status is 1 returns without starting a second task.
        if (isDownloading()) return

        val downloadTaskList = ArrayList<BaseDownloadTask2<*>>()
        downloadTaskList.add(SydeZoVideoDownloadTask(sydeZoVideo))
        // The list holds exactly one task, so downloadTaskList[0] in every callback is this
        // video's task; if the service is missing, downloadTaskId becomes null and no status is
        // ever set.
        downloadTaskId = Axis.getService(ComponentDownloadService::class.java)?.startTask(
            downloadTaskList.toList(),
            object : DownloadCallback<List<BaseDownloadTask2<*>>> {
                override fun onLoading(tag: Any?, t: List<BaseDownloadTask2<*>>?, progress: Float) {
                    // Each callback ignores a null task list, so such a call changes no status and
                    // logs nothing.
                    t?.let {
                        componentLoadStatus.setValue(ComponentResLoadStatus.loading(progress))
                        Logger2.info(TAG, "onLoading:progress=$progress")
                    }
                }

                override fun onSuccess(tag: Any?, t: List<BaseDownloadTask2<*>>?) {
                    t?.let {
                        // The pair is built from the requested video and the locally created task,
                        // not from the list the callback received; getComponentResPair reads this
                        // pair back.
                        componentLoadStatus.setValue(
                            ComponentResLoadStatus.success(
                                Pair(
                                    sydeZoVideo,
                                    downloadTaskList[0]
                                )
                            )
                        )
                        Logger2.info(
                            TAG,
                            "onSuccess:id=${it[0].id2},url=${it[0].url2},path=${it[0].path}"
                        )
                    }
                }

                override fun onStart(tag: Any?, t: List<BaseDownloadTask2<*>>?) {
                    t?.let {
                        Logger2.info(
                            TAG,
                            "onStart:id=${it[0].id2},url=${it[0].url2},path=${it[0].path}"
                        )
                        componentLoadStatus.setValue(
                            ComponentResLoadStatus.start(
                                Pair(
                                    sydeZoVideo,
                                    downloadTaskList[0]
                                )
                            )
                        )
                    }
                }

                override fun onFailure(
                    tag: Any?,
                    t: List<BaseDownloadTask2<*>>?,
                    throwable: Throwable?
                ) {
                    t?.let {
                        // The throwable may be null and is passed through unchanged together with
                        // the same pair.
                        componentLoadStatus.setValue(
                            ComponentResLoadStatus.error(
                                throwable,
                                Pair(sydeZoVideo, downloadTaskList[0])
                            )
                        )
                        Logger2.error(
                            TAG,
                            "onFailure:id=${it[0].id2},url=${it[0].url2},path=${it[0].path}",
                            throwable
                        )
                    }
                }


            })
    }

    /**
     * size defaults to 35 items per page.
     */
    fun loadBgVideos(type: String?, page: Int, size: Int = 35) {
        if (loading) return
        newCall(
            templateBgApi.getBgVideoList(type, page, size),
            object : ResultCallback<VideoListResponse> {
                override fun onCallback(res: CallResult<VideoListResponse>) {
                    loading = false
                    // res.data may be null, and it is posted anyway, so observers can receive a
                    // null list.
                    bgVideos.postValue(res.data)
                }
            })
        loading = true
    }

    fun postBgVideo(bgVideoPostParam: BgVideoPostParam) {
        // If the service is missing or returns no call, nothing is sent and no stats event is
        // reported.
        Axis.getService(CustomTmpPostService::class.java)?.postBgVideo(bgVideoPostParam, null)
            ?.let {
                // The same shared callback instance handles every upload.
                newCall(it, BgVideoUploadCallback.INSTANCE)
            }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels every task held by the download service, not only the one tracked in
        // downloadTaskId.
        Axis.getService(ComponentDownloadService::class.java)?.cancelAllTask()
    }

    /**
     * Maps an upload result to a success or failure stats event; it keeps no state, so one
     * instance serves all calls.
     */
    private class BgVideoUploadCallback<T> : ResultCallback<BgVideoResponse> {
        companion object {
            val INSTANCE = BgVideoUploadCallback<Any?>()
        }

        override fun onCallback(res: CallResult<BgVideoResponse>?) {
            // A null result, null data or null code becomes -1; any code of 0 or below, for
            // example 0 or -1, counts as a failure.
            val code = res?.data?.code ?: -1
            if (code > 0) {
                StatsReporter.getInstance().onEvent("BgVideoUploadSuccess")
            } else {
                val map = hashMapOf<String, String>()
                // A BgVideoPostResult error reports its resultCode; otherwise the response code is
                // reported, or an empty string when there is none.
                if (res?.error is BgVideoPostResult) {
                    map["errorCode"] = (res.error as BgVideoPostResult).resultCode.toString()
                    StatsReporter.getInstance().onEvent("BgVideoUploadFail", "", map)
                } else {
                    map["errorCode"] = res?.data?.code?.toString() ?: ""
                    StatsReporter.getInstance().onEvent("BgVideoUploadFail", "", map)
                }
            }
        }
    }
}

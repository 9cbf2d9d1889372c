/*
 * Holds the effect items of one category, page by page, and keeps their download state in step
 * with the shared component download service. A first batch comes in through initFirstList and is
 * kept as cachedList. After that, loadEffectList fetches a page, processEffectPage removes items
 * already shown and marks each new one with its font and file status, and the result callback
 * appends what is left to effectList. The view model registers with the download service when
 * created and unregisters when cleared. In between, each download event updates the matching item
 * in place and posts it through effectUpdate.
 */
package effect.template

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.arch.result.FetchResult2
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import app.template.download.BaseDownloadTask2
import app.template.download.DownloadCallback
import app.template.download.EffectDownloadTask2
import app.template.download.FontDownloadTask2
import com.dralavo.velrenix.TemplateService
import com.dralavo.velrenix.bean.EffectItem
import com.dralavo.velrenix.bean.GetEffectListByCateRsp
import com.dralavo.velrenix.download.ComponentDownloadService
import app.common.util.DownloadTagUtil
import app.log.Logger
import f.r.w.font.FontManager
import tv.athena.core.axis.Axis
import java.io.File

class EffectItemViewModel(application: Application?) : CallViewModel(application), DownloadCallback<BaseDownloadTask2<*>> {

    private val TAG = "TmEffectItemViewModel"

    /**
     * Receives the whole fetch result after each page, once effectList has already been updated.
     */
    val effectListResultRsp = MutableLiveData<FetchResult2<GetEffectListByCateRsp>>()

    /**
     * Full list shown so far. Each page posts a new list, except initFirstList, which posts
     * cachedList itself.
     */
    val effectList = MutableLiveData<List<EffectItem>>()

    /**
     * Carries the single item whose status or path a download event just changed; it is the same
     * object held in effectList.
     */
    val effectUpdate = MutableLiveData<EffectItem?>()

    /**
     * Items handed in by initFirstList. Page 1 always starts from them, and their ids are filtered
     * out of the page 1 response.
     */
    private val cachedList = arrayListOf<EffectItem>()

    private val templateService = Axis.getService(TemplateService::class.java)

    init {
        // 注册factory的下载监听
        Axis.getService(ComponentDownloadService::class.java)?.register(this)
    }

    /**
     * Makes initFirstList run at most once; later calls are ignored even if they bring different
     * data.
     */
    var initialized = false

    var pageNum = 1
    /**
     * Copied onto every new item in processEffectPage, so it must be set before a page is loaded.
     */
    var effType = ""

    fun getCurEffectList() : List<EffectItem> {
        return effectList.value ?: arrayListOf<EffectItem>()
    }

    /**
     * Does nothing if the template service or its call is absent. The fetch result is mapped
     * through processEffectPage before the callback runs, so the callback only sees ids not
     * already listed. Example: cachedList holds ids 1 and 2, page 1 returns 2 and 3; the response
     * is cut down to 3 and effectList becomes 1, 2, 3.
     */
    fun loadEffectList(cate: String, page: Int, size: Int = 15) {
        templateService?.getEffectListByCate(cate, page, size)?.let { fetchResult ->
            newCall(fetchResult.map {
                processEffectPage(page, it)

                // 返回结果
                it
            }, object : ResultCallback<FetchResult2<GetEffectListByCateRsp>> {
                override fun onCallback(result: CallResult<FetchResult2<GetEffectListByCateRsp>>?) {
                    result?.data?.let { fetchData ->

                        fetchData.data?.let { response ->
                            response.data?.let { data ->
                                data.page = page
                                data.list?.let {

                                    // Page 1 rebuilds from cachedList and drops anything earlier
                                    // pages added; later pages append to the current list.
                                    if (page == 1) {
                                        effectList.value = ArrayList<EffectItem>(cachedList).apply {
                                            addAll(it)
                                        }
                                    } else {
                                        effectList.value = ArrayList<EffectItem>().apply {
                                            if (getCurEffectList().isNotEmpty()) {
                                                addAll(getCurEffectList())
                                            }
                                            addAll(it)
                                        }
                                    }

                                }
                            }
                        }


                        // Posted even when the payload or its list is null, so observers also get
                        // failed or empty pages.
                        effectListResultRsp.value = fetchData
                    }
                }
            })
        }
    }

    fun initFirstList(firstDataList: MutableList<EffectItem>) {
        if (initialized) return
        initialized = true
        cachedList.addAll(firstDataList)
        effectList.value = cachedList
    }

    /**
     * Effect tasks are matched by numeric id and source URL, font tasks by the font URL in their
     * ext data. Because find is used, only the first matching item changes. Status 2 marks a
     * failed download.
     */
    override fun onFailure(tag: Any?, task: BaseDownloadTask2<*>?, exception: Throwable?) {
        Logger.log(TAG, "onFailure:url:${task?.url2},path:${task?.path}")
        if (task is EffectDownloadTask2) {
            val effectItem = getCurEffectList().find {
                it.id == task.id2.toInt() && it.videoSource == task.url2
            }
            if (effectItem != null) {
                effectItem.status = 2
                effectUpdate.value = effectItem
            }
        } else if (task is FontDownloadTask2) {
            val effectItem = getCurEffectList().find {
                it.fontUrl == task.getExtData().fontUrl
            }
            if (effectItem != null) {
                effectItem.fontStatus = 2
                effectUpdate.value = effectItem
            }
        }
    }

    override fun onLoading(tag: Any?, task: BaseDownloadTask2<*>?, percent: Float) {
        Logger.log(TAG, "onLoading:url:${task?.url2},path:${task?.path}")
        if (task is EffectDownloadTask2) {
            val effectItem = getCurEffectList().find {
                it.id == task.id2.toInt() && it.videoSource == task.url2
            }
            // Skips re-posting when this same item was the last one posted and is already at 0, so
            // repeated progress ticks do not flood observers.
            if (effectUpdate.value == effectItem && effectUpdate.value != null && effectItem!!.status == 0) return
            if (effectItem != null) {
                effectItem.status = 0
                effectUpdate.value = effectItem
            }
        } else if (task is FontDownloadTask2) {
            val effectItem = getCurEffectList().find {
                it.fontUrl == task.getExtData().fontUrl
            }
            if (effectUpdate.value == effectItem && effectUpdate.value != null && effectItem!!.fontStatus == 0) return
            effectItem?.fontStatus = 0
            effectUpdate.value = effectItem
        }
    }

    /**
     * Marks the matched item as downloading (0) and posts it.
     */
    override fun onStart(tag: Any?, task: BaseDownloadTask2<*>?) {
        Logger.log(TAG, "onStart:url:${task?.url2},path:${task?.path}")
        if (task is EffectDownloadTask2) {
            val effectItem = getCurEffectList().find {
                it.id == task.id2.toInt() && it.videoSource == task.url2
            }
            if (effectItem != null) {
                effectItem.status = 0
                effectUpdate.value = effectItem
            }
        } else if (task is FontDownloadTask2) {
            val effectItem = getCurEffectList().find {
                it.fontUrl == task.getExtData().fontUrl
            }
            if (effectItem != null) {
                effectItem.fontStatus = 0
                effectUpdate.value = effectItem
            }
        }
    }

    /**
     * Records status 1 and the task's path on the first matching item.
     */
    override fun onSuccess(tag: Any?, task: BaseDownloadTask2<*>?) {
        Logger.log(TAG, "onSuccess:url:${task?.url2},path:${task?.path}")
        if (task is EffectDownloadTask2) {
            val effectItem = getCurEffectList().find {
                it.id == task.id2.toInt() && it.videoSource == task.url2
            }
            if (effectItem != null) {
                effectItem.status = 1
                effectItem.effectZipPath = task.path

                effectUpdate.value = effectItem
            }
        } else if (task is FontDownloadTask2) {
            val effectItem = getCurEffectList().find {
                it.fontUrl == task.getExtData().fontUrl
            }
            if (effectItem != null) {
                effectItem.fontStatus = 1
                effectItem.fontPath = task.path
                effectUpdate.value = effectItem
            }
        }
    }

    /**
     * Runs inside the mapped fetch result, before the result callback. Already-listed ids come
     * from cachedList on page 1 and from the current effectList otherwise. Only items with new ids
     * are kept and mutated.
     */
    fun processEffectPage(page: Int, resp: FetchResult2<GetEffectListByCateRsp>) {


        // 检测字体是否已经存在
        resp.data?.data?.let { response ->
            response.list?.let {  list ->


                val idList = hashSetOf<Int>()

                if (page == 1) {
                    cachedList.forEach {
                        idList.add(it.id)
                    }
                } else {
                    getCurEffectList().forEach {
                        idList.add(it.id)
                    }
                }
                // 检测更新的字体是否已经存在
                val newItems = resp.data?.data?.list?.filter {
                    !idList.contains(it.id)
                }?.toList()
                newItems?.forEach {
                    val effectItem = it
                    // Only the first input's font is checked. fontUrl is cleared in both cases; a
                    // font URL is set later, when a font download is prepared.
                    val fontName = effectItem.inputList?.firstOrNull()?.fontName
                    val fontManager = FontManager
                    // A missing font gets fontStatus -1 and no path; a present one gets 1 and the
                    // file path FontManager reports.
                    if (fontManager.isFontMissing(fontName)) {
                        it.fontStatus = -1
                        it.fontPath = null
                        it.fontUrl = null
                    } else {
                        it.fontStatus = 1
                        it.fontPath = fontName?.let { name -> fontManager.getFontFile(name).absolutePath }
                        it.fontUrl = null
                    }

                    // 检查文件是否存在
                    val downloadTask = EffectDownloadTask2(effectItem)
                    val tag = DownloadTagUtil.generateTag(downloadTask.path)

                    val file = File(downloadTask.path)

                    effectItem.effType = effType

                    // 默认未下载
                    effectItem.status = -1
                    // Status ends as 1 if the file is on disk, 0 if the download service reports
                    // the tag as in progress, and stays -1 otherwise.
                    if (file.isFile && file.exists()) {

                        // 该文件已经下载
                        effectItem.status = 1
                        effectItem.effectZipPath = downloadTask.path

                    } else {
                        Axis.getService(ComponentDownloadService::class.java)?.let {
                            if (it.isDownloading(tag)) {
                                // 该文件正在下载中
                                effectItem.status = 0
                            }
                        }
                    }
                }

                // Replaces the response list in place, so the callback appends only the new items.
                response.list?.clear()
                newItems?.let {
                    response.list?.addAll(it)
                }

            }
        }

    }

    /**
     * Unregisters before clearing so download events no longer reach this view model.
     */
    override fun onCleared() {
        Axis.getService(ComponentDownloadService::class.java)?.unRegister(this)
        super.onCleared()
    }

}

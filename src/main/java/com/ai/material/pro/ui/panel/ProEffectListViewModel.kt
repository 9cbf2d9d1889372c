/*
 * Loads pages of effect items for one category, tags each item with its effect-file and font
 * download state, and publishes the merged list through LiveData. It also receives callbacks from
 * ProDownloadService and updates single items as downloads progress. The init block gets the
 * server API and registers this object as a listener. initFirstList seeds the fixed first-page
 * items, and loadEffectList fetches a page on IO. processEffectListRsp then drops duplicates and
 * sets the status fields, and the result is merged into effectList. Each download callback finds
 * its item in the current list, changes it in place and emits it on effectUpdate until onCleared
 * unregisters.
 */
package com.ai.material.pro.ui.panel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.log.Logger
import app.common.util.DownloadTagUtil
import app.jalvevan.JalveVan
import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.getProServerAPI
import com.ai.material.pro.ui.panel.download.BaseDownloadTask
import com.ai.material.pro.ui.panel.download.EffectDownloadTask
import com.ai.material.pro.ui.panel.download.FontDownloadTask
import com.ai.material.pro.ui.panel.download.FontManger
import com.ai.material.pro.ui.panel.download.ProDownloadListener
import com.ai.material.pro.ui.panel.download.ProDownloadService
import com.ai.material.pro.ui.panel.repo.FetchResult
import com.ai.material.pro.ui.panel.repo.IProEditorServerApi
import com.ai.material.proeditor.R
import com.yy.bi.videoeditor.pojo.InputBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.util.RuntimeInfo
import java.io.File

class ProEffectListViewModel(application: Application) :
    AndroidViewModel(application),
    ProDownloadListener<BaseDownloadTask<*>> {

    companion object {
        private const val TAG = "ProEffectListViewModel"
    }

    // 基础数据
    internal var effectCate: EffectCategory? = null
    /**
     * Guards initFirstList, so the fixed first-page items are added only once.
     */
    private var isInit = false

    /**
     * When this is null, the fetch in loadEffectList returns null and nothing is published.
     */
    internal var serverAPI: IProEditorServerApi? = null

    /**
     * Holds the processed page. Its data is only the newly added items, not the whole list, and
     * page is the requested page number.
     */
    val effectListResultRsp = MutableLiveData<FetchResult<List<EffectItem>>>()

    /**
     * 当前列表 当用户修改下载状态时 也需要去改变该数据来刷新UI
     */
    val effectList = MutableLiveData<List<EffectItem>>()

    /**
     * Emits the one item whose status a download callback just changed. It is the same instance
     * held in effectList, changed in place.
     */
    val effectUpdate = MutableLiveData<EffectItem>()

    // 配置第一页固定的效果列表项
    internal val sameFirstList = ArrayList<EffectItem>()

    var pageNum: Int = 0

    /**
     * Registration lets download callbacks reach this object, and onCleared undoes it.
     */
    init {
        val veServiceFactory: JalveVan = JalveVan.getInstance()
        serverAPI = veServiceFactory.getProServerAPI()
        pageNum = 1
        ProDownloadService.register(this)
    }


    /**
     * 在分类下面设置一个置顶的空效果
     */
    private fun addSpecialNoneEffect(list: MutableList<EffectItem>?) {
        // A null list is left alone.
        list ?: return
        // Only categories with actionType 1 get a placeholder item with id -1 at index 0. For
        // example, new items [A, B] become [none, A, B].
        if (effectCate?.actionType == 1) {
            val first = EffectItem().apply {
                id = -1
            }
            list.add(0, first)
        }
    }

    internal fun getCurEffectList(): List<EffectItem> {
        // Returns an empty list until initFirstList or a load has set a value.
        return effectList.value ?: mutableListOf()
    }


    /**
     * Returns null when the result or its data is null. Otherwise it returns the items not yet
     * shown, each changed in place. Page 1 is deduplicated against the fixed items only, and later
     * pages against the whole current list. For example, if the current ids are {5, 7} and page 2
     * returns {7, 9}, only 9 is kept.
     */
    internal fun processEffectListRsp(page: Int, result: FetchResult<List<EffectItem>>?): List<EffectItem>? {
        result?.data ?: return null

        val existsIdSet = HashSet<Int>()
        if (page == 1) {
            for (item in sameFirstList) {
                existsIdSet.add(item.id)
            }
        } else {
            for (item in getCurEffectList()) {
                existsIdSet.add(item.id)
            }
        }

        // new item
        val newList = result.data?.filter { !existsIdSet.contains(it.id) }?.toMutableList()
        newList?.forEach {

            // Only the font of the first input is considered.
            val firstInputBean = it.inputList?.firstOrNull()
            val fontName = firstInputBean?.fontName
            // status values: -1 none, 0 downloading, 1 downloaded, 2 failed
            if (FontManger.needDownloadFont(fontName)) {
                it.fontStatus = -1
                it.fontPath = null
                it.fontUrl = null
            } else {
                // 内置字体
                it.fontStatus = 1
                it.fontPath = fontName?.let { name ->
                    FontManger.getFontFile(name).absolutePath
                }
                it.fontUrl = null
            }

            // The task is built only to get the zip path and download tag; it is not started here.
            val task = EffectDownloadTask(it)
            val tag = DownloadTagUtil.getTag(task.path)
            //处理下载 解压文件逻辑
            val zipFile = File(task.path)
            it.effType = effectCate?.type ?: ""
            it.actionType = effectCate?.actionType ?: -1
            // Status starts at -1. It becomes 1 when the zip already exists as a file, or 0 when
            // its tag is downloading, and the file check wins.
            it.status = -1
            when {
                // 已经下载
                zipFile.isFile && zipFile.exists() -> {
                    it.status = 1
                    it.effectZipPath = task.path
                }

                // 正在下载
                ProDownloadService.isDownloading(tag) -> {
                    it.status = 0
                }
            }

            when {
                effectCate?.actionType == 1 -> {
                    it.actionType = 1
                }

                effectCate?.actionType == 2 -> {
                    it.actionType = 2
                }
            }
        }
        // The placeholder is added after the loop, so it gets none of the status fields set above.
        if (page == 1) {
            addSpecialNoneEffect(newList)
        }
        return newList
    }

    /**
     * Returns false only when the item has no inputs. Otherwise it returns true at once, while the
     * font lookup runs in viewModelScope. On success, the URL is stored on the item and a
     * FontDownloadTask starts, whose callbacks find this item by that fontUrl.
     */
    fun getFontUrlAndDownload(effectItem: EffectItem): Boolean {
        val firstInputBean: InputBean = effectItem.inputList?.firstOrNull() ?: return false
        viewModelScope.launch {
            val result = FontManger.getFontUrlByName(listOf(firstInputBean.fontName))
            // Success needs a non-null result, code 0 and non-empty data, and only the first entry
            // is used. A missing URL shows a toast and sets fontStatus to 2. Any other failure
            // shows a toast with the result code, or the fallback, and logs it.
            if (result != null && result.code == 0 && !result.data.isNullOrEmpty()) {
                result.data?.firstOrNull()?.also {
                    if (it.fontUrl != null) {
                        effectItem.fontUrl = it.fontUrl
                        ProDownloadService.startTask(FontDownloadTask(effectItem))
                    } else {
                        JalveVan.getInstance().toast.showText(
                            RuntimeInfo.getAppContext().getString(
                                R.string.video_editor_load_failed_with_code,
                                -148
                            )
                        )
                        effectItem.fontStatus = 2
                    }
                }
            } else {
                JalveVan.getInstance().toast.showText(
                    RuntimeInfo.getAppContext().getString(
                        R.string.video_editor_load_failed_with_code,
                        result?.code ?: -99
                    )
                )
                Logger.error(
                    TAG,
                    "failed to get font. %s(%d)",
                    result?.message ?: "null",
                    result?.code ?: -99
                )
            }
        }
        return true
    }


    /**
     * Later calls are ignored. effectList is set to sameFirstList itself, and setting value
     * requires the main thread.
     */
    fun initFirstList(firstDataList: List<EffectItem>) {
        if (isInit) return
        isInit = true
        sameFirstList.addAll(firstDataList)
        effectList.value = sameFirstList
    }

    /**
     * 拉取效果列表
     */
    fun loadEffectList(type: String?, curPage: Int, countPerPage: Int = 15) {
        viewModelScope.launch {
            // Only the network call runs on IO. Processing and LiveData updates resume on the
            // scope's own dispatcher.
            val rsp = withContext(Dispatchers.IO) {
                serverAPI?.fetchEffectListByCategory(type, curPage, countPerPage)
            }
            // Stops if the scope was cancelled during the fetch.
            if (!isActive) return@launch
            rsp?.run {
                val newItemList = processEffectListRsp(curPage, this)
                // The published result is a new FetchResult built from the response. Its data is
                // then replaced by the filtered items and its page set to curPage.
                val newRsp = FetchResult<List<EffectItem>>(this)
                newRsp.data = newItemList
                newRsp.page = curPage
                // If the filtered data is null, effectList stays as it was but the result is still
                // posted. Page 1 replaces the list with the fixed items plus the new ones,
                // dropping any earlier pages. Later pages append, so [F, A] plus [B] gives [F, A,
                // B].
                newRsp.data?.run {
                    if (curPage == 1) {
                        val mixList = ArrayList(sameFirstList)
                        mixList.addAll(this)
                        effectList.value = mixList
                    } else {
                        val newList: MutableList<EffectItem> = mutableListOf()
                        if (getCurEffectList().size > 0) {
                            newList.addAll(getCurEffectList())
                        }
                        newList.addAll(this)
                        effectList.value = newList
                    }
                }
                // postValue delivers after the effectList update above, which was set directly.
                effectListResultRsp.postValue(newRsp)
            }
        }
    }


    /**
     * Unregisters before the ViewModel is torn down, so the service stops calling back into it.
     */
    override fun onCleared() {
        ProDownloadService.unRegister(this)
        super.onCleared()
    }

    /**
     * Every callback finds its item the same way. Effect tasks match on id, via task.id converted
     * to Int, and on videoSource equal to the task URL. Font tasks match on fontUrl. Only the
     * first match is used, and nothing is emitted when the item is not in the current list.
     */
    override fun onFailure(tagId: Any?, task: BaseDownloadTask<*>?, error: Throwable?) {
        Logger.info(TAG, "onFailure:url:${task?.url},path:${task?.path}")
        when (task) {
            is EffectDownloadTask -> {
                var effectItem: EffectItem? = null
                for (item in getCurEffectList()) {
                    if (item.id == (task.id.toInt()) && item.videoSource == task.url) {
                        effectItem = item
                        break
                    }
                }
                if (effectItem != null) {
                    // Status 2 marks the download as failed.
                    effectItem.status = 2
                    effectUpdate.value = effectItem
                }
            }

            is FontDownloadTask -> {
                var effectItem: EffectItem? = null
                for (item in getCurEffectList()) {
                    if (item.fontUrl == task.extData.fontUrl) {
                        effectItem = item
                        break
                    }
                }
                if (effectItem != null) {
                    effectItem.fontStatus = 2
                    effectUpdate.value = effectItem
                }
            }
        }
    }

    /**
     * The progress value is not used; this callback only makes sure the item is marked as
     * downloading.
     */
    override fun onLoading(id: Any?, task: BaseDownloadTask<*>?, progress: Float) {
        Logger.info(TAG, "onLoading:url:${task?.url},path:${task?.path}")
        when (task) {
            is EffectDownloadTask -> {
                var effectItem: EffectItem? = null
                for (item in getCurEffectList()) {
                    if (item.id == (task.id.toInt()) && item.videoSource == task.url) {
                        effectItem = item
                        break
                    }
                }
                // Skips the update when the last emitted item is this one and already downloading,
                // so repeated progress calls don't re-emit it.
                if (effectUpdate.value == effectItem && effectUpdate.value != null && effectItem?.status == 0) {
                    return
                }
                if (effectItem != null) {
                    effectItem.status = 0
                    effectUpdate.value = effectItem
                }
            }

            is FontDownloadTask -> {
                var effectItem: EffectItem? = null
                for (item in getCurEffectList()) {
                    if (item.fontUrl == task.extData.fontUrl) {
                        effectItem = item
                        break
                    }
                }
                if (effectUpdate.value == effectItem && effectUpdate.value != null && effectItem?.fontStatus == 0) {
                    return
                }
                // This font branch emits with postValue, while the other branches set value
                // directly.
                effectItem?.fontStatus = 0
                effectItem?.also {
                    effectUpdate.postValue(it)
                }
            }
        }
    }

    /**
     * Marks the matched item or font as downloading (0).
     */
    override fun onStart(id: Any?, task: BaseDownloadTask<*>?) {
        Logger.info(TAG, "onStart:url:${task?.url},path:${task?.path}")
        when (task) {
            is EffectDownloadTask -> {
                var effectItem: EffectItem? = null
                for (item in getCurEffectList()) {
                    if (item.id == (task.id.toInt()) && item.videoSource == task.url) {
                        effectItem = item
                        break
                    }
                }
                if (effectItem != null) {
                    effectItem.status = 0
                    effectUpdate.value = effectItem
                }
            }

            is FontDownloadTask -> {
                var effectItem: EffectItem? = null
                for (item in getCurEffectList()) {
                    if (item.fontUrl == task.extData.fontUrl) {
                        effectItem = item
                        break
                    }
                }
                if (effectItem != null) {
                    effectItem.fontStatus = 0
                    effectUpdate.value = effectItem
                }
            }
        }
    }

    /**
     * Success sets status 1 and stores task.path as the zip or font path. This is the same zip
     * path that processEffectListRsp checks on later loads.
     */
    override fun onSuccess(id: Any?, task: BaseDownloadTask<*>?) {
        Logger.info(TAG, "onSuccess:url:${task?.url},path:${task?.path}")
        when (task) {
            is EffectDownloadTask -> {
                var effectItem: EffectItem? = null
                for (item in getCurEffectList()) {
                    if (item.id == (task.id.toInt()) && item.videoSource == task.url) {
                        effectItem = item
                        break
                    }
                }
                if (effectItem != null) {
                    effectItem.status = 1
                    effectItem.effectZipPath = task.path
                    effectUpdate.value = effectItem
                }
            }

            is FontDownloadTask -> {
                var effectItem: EffectItem? = null
                for (item in getCurEffectList()) {
                    if (item.fontUrl == task.extData.fontUrl) {
                        effectItem = item
                        break
                    }
                }
                if (effectItem != null) {
                    effectItem.fontStatus = 1
                    effectItem.fontPath = task.path
                    effectUpdate.value = effectItem
                }
            }
        }
    }
}

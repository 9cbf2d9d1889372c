/*
 * Loads effect categories and handles choosing one effect, downloading the effect and its font
 * when needed. selectEffect either posts an item that is already downloaded, or starts its
 * download and remembers it as selectedEffect; onSuccess from the shared download service then
 * completes the choice. prepareFont looks up the font URL by name and, through FontUrlCallback,
 * starts the font download, whose success feeds back into selectEffect. The view model registers
 * with the download service when created and unregisters when cleared.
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
import app.util.permission.ToastUtil
import com.dralavo.arch.repository.DataFrom
import com.dralavo.velrenix.TemplateService
import com.dralavo.velrenix.bean.EffectItem
import com.dralavo.velrenix.bean.GetEffectCateRsp
import com.dralavo.velrenix.download.ComponentDownloadService
import f.r.w.font.FontItem
import f.r.w.font.FontManager
import tv.athena.core.axis.Axis

class EffectSelectViewModel(application: Application?) : CallViewModel(application), DownloadCallback<BaseDownloadTask2<*>> {

    /**
     * Posts the category data, or an empty response when the load failed or the network returned
     * nothing.
     */
    val effectCateResult = MutableLiveData<GetEffectCateRsp>()

    private val templateService = Axis.getService(TemplateService::class.java)

    /**
     * Must be assigned before selectEffect or a matching onSuccess posts to it, otherwise access
     * throws.
     */
    lateinit var selectEffectResult: MutableLiveData<EffectItem>

    /**
     * The item whose download completion onSuccess is waiting for.
     */
    var selectedEffect: EffectItem? = null


    init {
        // 注册factory的下载监听
        Axis.getService(ComponentDownloadService::class.java)?.register(this)
    }

    fun selectEffect(effectItem: EffectItem) {

        // Status 0 (already downloading) or any other value falls through and does nothing.
        when (effectItem.status) {
            1 -> {
                // 已经下载成功
                selectedEffect = effectItem
                selectEffectResult.value = effectItem
            }
            -1, 2 -> {
                // 还未开始下载,或者下载失败，则重新下载
                effectItem.status = 0

                selectedEffect = effectItem

                Axis.getService(ComponentDownloadService::class.java)?.startTask(
                        EffectDownloadTask2(effectItem)
                )
            }
        }

    }

    class FontUrlCallback(val effectItem: EffectItem): ResultCallback<java.util.ArrayList<FontItem>> {

        /**
         * Uses only the first returned font, and takes its fontPath as the download URL. Any
         * failure sets fontStatus 2 without posting anything.
         */
        override fun onCallback(callResult: CallResult<java.util.ArrayList<FontItem>>?) {
            callResult?.data?.firstOrNull()?.let {

                if (it.fontPath != null) {
                    effectItem.fontUrl = it.fontPath
                    Axis.getService(ComponentDownloadService::class.java)?.startTask(FontDownloadTask2(effectItem))
                } else {
                    ToastUtil.show("get Font Url failed")
                    effectItem.fontStatus = 2
                }
            } ?: let {
                ToastUtil.show("get Font Url failed")
                effectItem.fontStatus = 2
            }
        }
    }

    /**
     * Returns false when the item has no inputs. Otherwise it queries the first input's font name
     * and returns true before the lookup finishes.
     */
    fun prepareFont(effectItem: EffectItem): Boolean{

        effectItem.inputList?.firstOrNull()?.let {
            newCall(FontManager.queryFontsByName(listOf(it.fontName)), FontUrlCallback(effectItem))
            return true
        } ?: return false

    }

    fun loadEffectCates() {
        newCall(templateService?.getEffectCate(true), object : ResultCallback<FetchResult2<GetEffectCateRsp>> {
            override fun onCallback(result: CallResult<FetchResult2<GetEffectCateRsp>>?) {
                result?.let {
                    val fetchData = result.data
                    fetchData?.data?.let {
                        effectCateResult.value = it
                    }?: let {
                        // A missing payload from a non-network source with no error posts nothing,
                        // so observers wait for a later result.
                        if (result.error != null || fetchData?.from == DataFrom.NET) {
                            effectCateResult.value = GetEffectCateRsp()
                        }
                    }
                }
            }
        })
    }

    override fun onCleared() {
        super.onCleared()
        Axis.getService(ComponentDownloadService::class.java)?.unRegister(this)
        // After unregistering, it also asks the service to cancel its tasks.
        Axis.getService(ComponentDownloadService::class.java)?.cancelAllTask()
    }

    override fun onFailure(tag: Any?, task: BaseDownloadTask2<*>?, exception: Throwable?) {

    }

    override fun onLoading(tag: Any?, task: BaseDownloadTask2<*>?, percent: Float) {

    }

    override fun onStart(tag: Any?, task: BaseDownloadTask2<*>?) {

    }

    /**
     * Effect tasks must match the selected item by id, source URL and equal ext data. Font tasks
     * must carry the very same item object. A font success re-runs selectEffect, which posts the
     * item if its effect status is already 1, or starts the effect download if it is -1 or 2.
     */
    override fun onSuccess(tag: Any?, task: BaseDownloadTask2<*>?) {
        selectedEffect?.let { effectItem ->

            task?.let {
                if (it is EffectDownloadTask2) {
                    if (effectItem.id == it.id2.toInt() && effectItem.videoSource == it.url2) {
                        if (it.getExtData() == effectItem) {
                            effectItem.status = 1
                            effectItem.effectZipPath = it.path
                            selectEffectResult.value = effectItem
                        }
                    }
                } else if (it is FontDownloadTask2) {
                    if (it.getExtData() === effectItem) {
                        effectItem.fontStatus = 1
                        selectEffect(effectItem)
                    }
                }
            }
        }
    }

}

/*
 * Keeps the segment items and the selected item in LiveData, and builds mask images for items in
 * the background. The list and selection methods use setValue, so they must run on the main
 * thread. Both mask generators decode the item's source image on the Default dispatcher, run the
 * segment provider, write a PNG into the segment cache and set maskPath. Each generator returns
 * its own LiveData, which later receives one status: 0 saved, 1 decode failed, 2 no mask, 3 save
 * failed.
 */
package com.dralavo.davinci.editor.segment

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dralavo.davinci.model.SegmentItem
import davinci.ui.DavinciProvider
import app.davinci.editor.provider.segment.SegmentLevel
import app.editor.util.BitmapUtils
import app.editor.util.CachePaths
import com.dralavo.davinci.util.safeRecycle
import com.dralavo.module.davincijni.DavinciNative
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SegmentViewModel(private val appContext: Application) : AndroidViewModel(appContext) {

    /**
     * 抠图的 item 列表
     */
    val segmentItemsLiveData = MutableLiveData<ArrayList<SegmentItem>?>()

    /**
     * Observers are notified only when setSelectedSegment receives a different item; removeSegment
     * always sets it.
     */
    val selectedSegmentLiveData = MutableLiveData<SegmentItem?>()

    val selectedSegment: SegmentItem?
        get() = selectedSegmentLiveData.value

    fun addSegment(item: SegmentItem) {
        // The same list instance is mutated in place and then reassigned, so setValue notifies
        // observers again.
        val list = segmentItemsLiveData.value ?: arrayListOf()
        list.add(item)
        segmentItemsLiveData.value = list
    }

    fun setSelectedSegment(segmentItem: SegmentItem?) {
        val oldItem = selectedSegmentLiveData.value
        // The comparison uses equals, so selecting the current item again triggers no observer
        // update.
        if (segmentItem != oldItem) {
            selectedSegmentLiveData.value = segmentItem
        }
    }

    fun removeSegment(tag: String) {
        val list = segmentItemsLiveData.value
        if (list != null) {
            // Removes every item whose id equals tag; an unknown tag removes nothing but still
            // resets the selection below.
            list.removeAll { it.id == tag }
            //删除当前抠图分类之后去默认选择列表最后一项抠图
            selectedSegmentLiveData.value = list.lastOrNull()

            // This runs after the selection is set, so selection observers fire first, but they
            // already see the item gone because the list is the same mutated instance.
            segmentItemsLiveData.value = list
        }
    }

    var selectedItem: SegmentItem? = null

    /**
     * 为某个 [SegmentItem] 生成抠图分类
     */
    fun generateMask(segmentItem: SegmentItem): LiveData<Int> {
        // A new LiveData is made for each call; it gets one status unless the coroutine is
        // cancelled when the ViewModel is cleared.
        val liveData = MutableLiveData<Int>()
        // 应用上下文
        val context = appContext

        // Runs off the main thread, so results are published only through postValue.
        viewModelScope.launch(Dispatchers.Default) {
            System.gc()

            val srcPath = segmentItem.srcPath

            val originBitmap = BitmapUtils.decodeToScreen(context, Uri.fromFile(File(srcPath)))
            if (originBitmap == null) {
                // A decode failure leaves maskPath unchanged.
                liveData.postValue(1)
                return@launch
            }

            val segmentProvider = DavinciProvider.segmentProvider

            // A missing provider and a null mask both end as status 2.
            val mask = segmentProvider?.process(originBitmap)
            originBitmap.safeRecycle()

            if (mask == null) {
                liveData.postValue(2)
                return@launch
            }

            // 原生处理需要可修改的位图
            val tmpBmp = if (!mask.isMutable) mask.copy(mask.config, true) else mask
            DavinciNative.niceMask(tmpBmp, 60, 5, 5)

            // This runs on the output of niceMask, so swapping the two calls changes the saved
            // mask.
            BitmapUtils.colorizeMask(tmpBmp, 30, SegmentLevel.DEFAULT)

            // 尝试将新图保存到应用缓存目录
            try {
                // The file is named after the item id, so regenerating for the same item
                // overwrites the earlier mask file.
                val file = File(CachePaths.createSegmentCachePath(context), "${segmentItem.id}_mask")

                if (file.parentFile?.exists() == false) {
                    file.parentFile?.mkdirs()
                }

                // If the directory still cannot be created, opening the stream throws and the
                // catch posts 3.
                FileOutputStream(file).use { fos ->
                    tmpBmp.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    segmentItem.maskPath = file.absolutePath
                }

                // 清除位图
                tmpBmp.safeRecycle()

                // Posted only after maskPath is set, so observers can read it right away.
                liveData.postValue(0)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                // After any save failure, maskPath is null instead of pointing at a partial file.
                segmentItem.maskPath = null
                liveData.postValue(3)
            }

        }

        return liveData
    }

    /**
     * 为某个 [SegmentItem] 生成抠图分类
     */
    fun generateHeadMask(segmentItem: SegmentItem): LiveData<Int> {
        val liveData = MutableLiveData<Int>()
        // 应用上下文
        val context = appContext

        viewModelScope.launch(Dispatchers.Default) {
            val srcPath = segmentItem.srcPath

            // Unlike generateMask, this decodes with decodeFile and saves the provider output
            // without the native or colorize passes.
            val originBitmap = BitmapUtils.decodeFile(context, srcPath)
            if (originBitmap == null) {
                liveData.postValue(1)
                return@launch
            }

            val mask = DavinciProvider.segmentProvider?.process(originBitmap, SegmentLevel.DEFAULT.ordinal)
            // Skipped when the provider returns the input bitmap itself, since recycling it would
            // destroy the mask before it is saved.
            if (originBitmap != mask) {
                originBitmap.safeRecycle()
            }

            if (mask == null) {
                liveData.postValue(2)
                return@launch
            }

            // 尝试将新图保存到应用缓存目录
            try {
                val file = File(CachePaths.createSegmentCachePath(context), "${segmentItem.id}_mask")

                if (file.parentFile?.exists() == false) {
                    file.parentFile?.mkdirs()
                }

                // Uses the same save path, maskPath handling and status codes as generateMask.
                file.outputStream().use { fos ->
                    mask.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    segmentItem.maskPath = file.absolutePath
                }

                // 清除位图
                mask.safeRecycle()

                liveData.postValue(0)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                segmentItem.maskPath = null
                liveData.postValue(3)
            }

        }

        return liveData
    }
}

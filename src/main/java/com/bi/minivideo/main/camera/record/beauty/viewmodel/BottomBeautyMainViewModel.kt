/*
 * Holds the beauty panel's shared state: the selected local effect item, four intensity values as
 * LiveData, and the active tab as an ObservableInt starting at 1. selectLocalEffectItem keeps at
 * most one item checked by clearing the previous item's flag before checking and publishing the
 * new one.
 */
package com.bi.minivideo.main.camera.record.beauty.viewmodel

import android.view.View
import androidx.databinding.ObservableInt
import androidx.lifecycle.ViewModel
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem
import androidx.lifecycle.MutableLiveData

class BottomBeautyMainViewModel : ViewModel() {

    // 当前选中的滤镜item
    val selectedLocalEffectItem by lazy {
        MutableLiveData<LocalEffectItem>()
    }

    // 美颜强度
    val beautyIntensity by lazy {
        MutableLiveData<Int>()
    }

    // 瘦脸强度
    val thinFaceIntensity by lazy {
        MutableLiveData<Int>()
    }

    // 大眼强度
    val bigEyeIntensity by lazy {
        MutableLiveData<Int>()
    }

    // 滤镜强度
    val filterIntensity by lazy {
        MutableLiveData<Int>()
    }

    /**
     * Only the values 1 and 2 are set here, by the two tab click handlers.
     */
    val tabCategory by lazy {
        ObservableInt(1)
    }

    fun selectTabTwo(view: View) {
        if (tabCategory.get() != 2) {
            tabCategory.set(2)
        }
    }

    fun selectTabOne(view: View) {
        if (tabCategory.get() != 1) {
            tabCategory.set(1)
        }
    }

    fun selectLocalEffectItem(item: LocalEffectItem?) {
        if (item == null) {
            return
        }
        // 点击已经被选中的滤镜时，直接返回
        if (item == selectedLocalEffectItem.value && item.isChecked?.get() as Boolean) {
            return
        }
        // 取消上一个滤镜的选中状态
        if (selectedLocalEffectItem.value?.isChecked?.get() == true) {
            selectedLocalEffectItem.value?.isChecked?.set(false)
        }
        // 选中当前点击的滤镜
        if (!(item.isChecked?.get() as Boolean)) {
            item.isChecked?.set(true)
        }
        // Published only after both checked flags are updated, so observers see the new item
        // already checked and the old one cleared.
        selectedLocalEffectItem.setValue(item)
    }
}

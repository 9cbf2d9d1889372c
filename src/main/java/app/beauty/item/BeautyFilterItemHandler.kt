/*
 * Acts as the click target for one filter row: onClick ignores the clicked view and passes its
 * stored effect item to the adapter's selectEffect.
 */
package app.beauty.item

import android.view.View
import app.beauty.adapter.BeautyFilterAdapter
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem
import com.bi.minivideo.main.camera.record.beauty.viewmodel.BottomBeautyMainViewModel

class BeautyFilterItemHandler(val effectItem: LocalEffectItem, model: BottomBeautyMainViewModel?, val adapter: BeautyFilterAdapter) {

    fun onClick(view: View) {
        adapter.selectEffect(effectItem)
    }
}

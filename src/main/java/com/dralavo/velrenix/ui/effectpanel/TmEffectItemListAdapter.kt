/*
 * Binds effect items into a list row with a thumbnail and four overlay views: selection, loading
 * mask, download mark and progress. A full bind loads the thumbnail and sets the overlays from the
 * item status. A bind that carries payloads only updates the overlays. onBindViewHolder stores the
 * payloads on the holder before the base adapter calls convert, which reads them back.
 */
package com.dralavo.velrenix.ui.effectpanel

import android.content.Context
import android.view.View

import app.filecache.PlaceholderColors

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.velrenix.R
import com.dralavo.velrenix.bean.EffectItem

import app.glide.ImageLoader2

/**
 * 特效素材列表的适配器
 */
class TmEffectItemListAdapter(context: Context) :
    BaseQuickAdapter<EffectItem, TmEffectItemListAdapter.ExtendViewHolder>(R.layout.tm_effect_item_layout) {

    private var selectedItem: EffectItem? = null

    override fun convert(helper: ExtendViewHolder, item: EffectItem?) {
        item ?: return

        // Null or empty payloads mean a full bind. Each payload has to be a Map whose
        // PAYLOAD_EVENT chooses the update; any other payload type is skipped.
        if (helper.payloads?.isEmpty() == false) {
            helper.payloads?.forEach { payLoad ->
                (payLoad as? Map<*, *>)?.let { map ->
                    val event = map["PAYLOAD_EVENT"]
                    val param = map["PAYLOAD_PARAM"]
                    // For event_sel, PAYLOAD_PARAM has to be a Boolean or the cast throws; true
                    // shows the selection view, and the other three overlays are hidden in either
                    // case.
                    if (event == "event_sel") {
                        helper.setGone(R.id.selectView, param as Boolean)
                        helper.setGone(R.id.loadingMask, false)
                        helper.setGone(R.id.downloadMark, false)
                        helper.setGone(R.id.loadingPb, false)
                    } else if (event == "event_status") {
                        updateItemStatus(item, helper)
                    }
                }
            }
        } else {
            ImageLoader2.with(mContext)
                .load(helper.getView(R.id.effectImgTv), item.effImg, PlaceholderColors.randomPlaceholderColor())
            updateItemStatus(item, helper)
        }
    }

    override fun onBindViewHolder(holder: ExtendViewHolder, position: Int, payloads: MutableList<Any>) {
        holder.payloads = payloads
        super.onBindViewHolder(holder, position)
    }

    fun getSelectedItem(): EffectItem? = selectedItem

    fun setSelectedItem(eItem: EffectItem?) {
        // Items count as equal when both id and type match, and setting an equal item keeps the
        // old object. No views are refreshed here, so the caller has to notify the adapter.
        if (selectedItem?.id != eItem?.id || selectedItem?.type != eItem?.type) {
            selectedItem = eItem
        }
    }

    // Status 0 shows the loading state, 1 the selection state, -1 and 2 the download mark
    fun updateItemStatus(item: EffectItem, helper: ExtendViewHolder) {
        // A status outside -1 to 2 changes no visibility, so a recycled row keeps the overlays it
        // had before.
        when (item.status) {
            2 -> {
                helper.setGone(R.id.selectView, false)
                helper.setGone(R.id.loadingMask, false)
                helper.setGone(R.id.downloadMark, true)
                helper.setGone(R.id.loadingPb, false)
            }
            0 -> {
                helper.setGone(R.id.selectView, false)
                helper.setGone(R.id.loadingMask, true)
                helper.setGone(R.id.downloadMark, false)
                helper.setGone(R.id.loadingPb, true)
            }
            -1 -> {
                helper.setGone(R.id.selectView, false)
                helper.setGone(R.id.loadingMask, false)
                helper.setGone(R.id.downloadMark, true)
                helper.setGone(R.id.loadingPb, false)
            }
            1 -> {
                // Shows the selection view only when id and type both match selectedItem; for
                // example, a selected item with id 5 and type 2 against a row with id 5 and type 3
                // leaves the row unselected.
                if (selectedItem?.id == item.id && selectedItem?.type == item.type) {
                    helper.setGone(R.id.selectView, true)
                    helper.setGone(R.id.loadingMask, false)
                    helper.setGone(R.id.downloadMark, false)
                    helper.setGone(R.id.loadingPb, false)
                } else {
                    helper.setGone(R.id.selectView, false)
                    helper.setGone(R.id.loadingMask, false)
                    helper.setGone(R.id.downloadMark, false)
                    helper.setGone(R.id.loadingPb, false)
                }
            }
        }
    }

    class ExtendViewHolder(val view: View) : BaseViewHolder(view) {
        /**
         * Payloads of the current bind, which is an empty list on a full bind.
         */
        var payloads: MutableList<Any>? = null
    }

    class EmptyMarker
}

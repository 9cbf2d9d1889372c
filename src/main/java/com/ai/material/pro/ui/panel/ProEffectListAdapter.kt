/*
 * Shows effect items in square cells with an icon and a status overlay (selection, loading mask,
 * download mark, progress). Partial updates arrive as payloads: onBindViewHolder stores them on
 * ExtendViewHolder, and convert reads them from there before doing the full bind. The selected
 * item is kept in selEffectItem and matched to rows by id together with type.
 */
package com.ai.material.pro.ui.panel

import android.content.Context
import android.view.View
import android.widget.ImageView
import app.util.DensityUtil2
import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.util.PlaceholderColorUtil
import com.ai.material.proeditor.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

// 效果列表适配器
class ProEffectListAdapter(val context: Context?, private val itemWidth: Int) : BaseQuickAdapter<EffectItem, ProEffectListAdapter.ExtendViewHolder>(R.layout.material_pro_item_effect) {

    /**
     * Each payload is a Map whose PAYLOAD_EVENT is EVENT_SEL or EVENT_STATUS. For EVENT_SEL,
     * PAYLOAD_PARAM must be a Boolean.
     */
    companion object {
        const val PAYLOAD_EVENT = "PAYLOAD_EVENT"
        const val PAYLOAD_PARAM = "PAYLOAD_PARAM"
        const val EVENT_STATUS = "event_status"
        const val EVENT_SEL = "event_sel" // 选中事件
    }

    // 当前选中的贴纸item
    private var selEffectItem: EffectItem? = null
    /**
     * An item with the same id and type as the current one is not stored, so the earlier object is
     * kept. Setting this does not refresh any rows.
     */
    var selectEffectItem: EffectItem?
        get() = selEffectItem
        set(value) {
            if (selEffectItem?.id != value?.id || selEffectItem?.type != value?.type) {
                selEffectItem = value
            }
        }

    private fun setItemLayoutParams(helper: ExtendViewHolder?) {
        val itemCl = helper?.getView<View>(R.id.itemCl)
        itemCl?.apply {
            var width = itemWidth
            // An itemWidth of 0 falls back to a 50 dp square cell.
            if (width == 0) {
                width = DensityUtil2.dp2px( 50f)
            }
            val layoutParams = this.layoutParams
            if (layoutParams != null) {
                layoutParams.width = width
                layoutParams.height = width
            }
            this.layoutParams = layoutParams
        }
    }

    override fun convert(helper: ExtendViewHolder, item: EffectItem?) {
        setItemLayoutParams(helper)  // 调整布局参数

        // A null item gets its cell size and nothing else.
        if (item == null) {
            return
        }
        // 处理更新
        val payloads = helper.payloads
        // After the payloads are handled, the full icon and status bind below still runs. Its
        // updateEffectItemStatus call sets the same four views last, so its result is what the row
        // shows.
        if ((payloads?.size ?: 0) > 0) {
            payloads?.apply {
                for (payload in this) {
                    (payload as? Map<*, *>)?.also {
                        val eventType = it[PAYLOAD_EVENT]
                        val eventParam = it[PAYLOAD_PARAM]
                        if (eventType == EVENT_SEL) {
                            // 处理选中
                            val sel = eventParam as Boolean
                            helper.setGone(R.id.selectView, sel)
                            helper.setGone(R.id.loadingMask, false)
                            helper.setGone(R.id.downloadMark, false)
                            helper.setGone(R.id.loadingPb, false)
                        } else if (eventType == EVENT_STATUS) {
                            // 更新下载状态
                            updateEffectItemStatus(item, helper)
                        }
                    }
                }
            }
        }

        // 图标
        if (item.id == -1) {
            // Id -1 is the "none" entry; it shows a fixed drawable instead of a remote image.
            Glide.with(mContext).load(R.drawable.material_pro_effect_none).into(helper.getView<ImageView>(R.id.effectImgTv))
        } else {
            Glide.with(mContext).load(item.effImg).placeholder(PlaceholderColorUtil.getColorResByRandom()).into(helper.getView<ImageView>(R.id.effectImgTv))
        }
        // 更新下载状态
        updateEffectItemStatus(item, helper)
    }


    override fun onBindViewHolder(holder: ExtendViewHolder, position: Int, payloads: MutableList<Any>) {
            // Payloads must be stored before super, because convert reads them during that call.
            holder.payloads = payloads
        super.onBindViewHolder(holder, position)
    }

    // 更新下载状态
    private fun updateEffectItemStatus(item: EffectItem, helper: ExtendViewHolder?) {
        // The -1 entry never shows any overlay.
        if (item.id == -1) {
            helper?.setGone(R.id.selectView, false)
            helper?.setGone(R.id.loadingMask, false)
            helper?.setGone(R.id.downloadMark, false)
            helper?.setGone(R.id.loadingPb, false)
            return
        }
        // 更新下载状态
        when (item.status) {
            // Status 0 shows the loading mask and the progress bar.
            0 -> {
                // 下载中
                helper?.setGone(R.id.selectView, false)
                helper?.setGone(R.id.loadingMask, true)
                helper?.setGone(R.id.downloadMark, false)
                helper?.setGone(R.id.loadingPb, true)
            }
            1 -> {
                // 已下载
                if (selEffectItem?.id == item.id && selEffectItem?.type == item.type) {
                    helper?.setGone(R.id.selectView, true)
                    helper?.setGone(R.id.loadingMask, false)
                    helper?.setGone(R.id.downloadMark, false)
                    helper?.setGone(R.id.loadingPb, false)
                } else {
                    helper?.setGone(R.id.selectView, false)
                    helper?.setGone(R.id.loadingMask, false)
                    helper?.setGone(R.id.downloadMark, false)
                    helper?.setGone(R.id.loadingPb, false)
                }
            }
            // Statuses 2 and -1 both show only the download mark.
            2 -> {
                // 下载标识
                helper?.setGone(R.id.selectView, false)
                helper?.setGone(R.id.loadingMask, false)
                helper?.setGone(R.id.downloadMark, true)
                helper?.setGone(R.id.loadingPb, false)
            }
            -1 -> {
                // 未下载
                helper?.setGone(R.id.selectView, false)
                helper?.setGone(R.id.loadingMask, false)
                helper?.setGone(R.id.downloadMark, true)
                helper?.setGone(R.id.loadingPb, false)
            }
        }
    }

    /**
     * Holds the payload list of the current bind so convert can read it.
     */
    class ExtendViewHolder(val view: View) : BaseViewHolder(view) {
        var payloads: MutableList<Any>? = null
    }
}

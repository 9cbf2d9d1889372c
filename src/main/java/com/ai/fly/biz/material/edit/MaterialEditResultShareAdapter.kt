/*
 * Binds share-channel labels to icon cells in a horizontal row. For each label it picks the icon,
 * enables it only when the channel can be used, and sets the cell margins. The first and last
 * cells get a fixed 12 dp outer margin. Clicks are routed through the adapter's child-click
 * mechanism, so the host handles the taps on shareFl.
 */
package com.ai.fly.biz.material.edit

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.share.ShareHelper
import app.common.util.ActivityUtils
import app.util.DensityUtil2
import com.ai.fly.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MaterialEditResultShareAdapter(context: Context?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.material_edit_result_share_item) {
    // Gap between share icons, derived from the screen width
    private val itemWidth: Int =
        (((DensityUtil2.getScreenWidth() - DensityUtil2.dip2px(4 * 12f) * 5.6f) - DensityUtil2.dip2px(12f)) / 5).toInt()

    /**
     * Margins are always recomputed because views are recycled. A cell that was first or last
     * before could otherwise keep its edge margin.
     */
    override fun convert(helper: BaseViewHolder, item: String?) {
        item?.let {
            // indexOf returns the first match, so a label that appears twice takes the first
            // occurrence's position for the edge-margin checks.
            val position = data.indexOf(it)
            val shareIv = helper.getView<ImageView>(R.id.share_iv)
            val shareFl = helper.getView<View>(R.id.shareFl)
            // If the params are not RecyclerView.LayoutParams, no margins are changed and only the
            // icon is set.
            val layoutManage = shareFl.layoutParams as? RecyclerView.LayoutParams
            // A label outside these cases leaves the icon, the enabled state and the right margin
            // as the recycled view had them.
            when (it) {
                "Facebook" -> {
                    shareIv.isEnabled =
                        ActivityUtils.isAppInstalled("com.facebook.katana", 16384)
                    shareIv.setImageResource(R.drawable.vw_facebook_selector)
                    // For example, on a 1080 px screen where 12 dp is 36 px, itemWidth is (1080 −
                    // 144×5.6 − 36) / 5 ≈ 47 px.
                    layoutManage?.rightMargin = itemWidth
                }
                "Messenger" -> {
                    shareIv.isEnabled =
                        ActivityUtils.isAppInstalled("com.facebook.orca", 16384)
                    shareIv.setImageResource(R.drawable.vw_messenger_selector)
                    layoutManage?.rightMargin = itemWidth
                }
                "WhatsApp" -> {
                    shareIv.isEnabled =
                        ActivityUtils.isAppInstalled("com.whatsapp", 16384)
                    shareIv.setImageResource(R.drawable.vw_whatsapp_selector)
                    layoutManage?.rightMargin = itemWidth
                }
                "Instagram" -> {
                    shareIv.isEnabled =
                        ActivityUtils.isAppInstalled("com.instagram.android", 16384)
                    shareIv.setImageResource(R.drawable.vw_instagram_selector)
                    layoutManage?.rightMargin = itemWidth
                }
                "Tiktok" -> {
                    shareIv.isEnabled = ShareHelper.isSupported()
                    shareIv.setImageResource(R.drawable.vw_tiktok_selector)
                    layoutManage?.rightMargin = itemWidth
                }
                "Other" -> {
                    shareIv.isEnabled = true
                    shareIv.setImageResource(R.drawable.vw_others_selector)
                    layoutManage?.rightMargin = itemWidth
                }
            }

            // 对齐item
            if (position == 0) {
                layoutManage?.leftMargin = DensityUtil2.dip2px(12f)
            } else {
                layoutManage?.leftMargin = 0
            }
            // This runs after the when block, so on the last cell it overrides the itemWidth right
            // margin set above.
            if (position == data.size - 1) {
                layoutManage?.rightMargin = DensityUtil2.dip2px(12f)
            }
            layoutManage?.apply {
                // Reassigning the params makes the view request a new layout with the changed
                // margins.
                shareFl.layoutParams = this
            }
            // A tap on the cell goes to the adapter's child-click listener, not its item-click
            // listener.
            helper.addOnClickListener(R.id.shareFl)
        }
    }

}

/*
 * Renders one share-target button per string in the adapter's data, picking the icon by name and
 * enabling it only when that target can be used on the device. Item spacing is set in code rather
 * than in the layout: every known target gets a computed right gap, the first item gets a 12dp
 * left inset, and the last item's right gap is replaced by 12dp. Taps on the item's container are
 * only registered here and are handled by whoever sets the item-child click listener.
 */
package com.ai.material.pro.post

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ai.material.proeditorimpl.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import app.share.ShareHelper
import app.common.util.ActivityUtils
import app.util.DensityUtil2

class ProEditResultShareAdapter(context: Context?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.pro_result_share_item) {

    /**
     * Splits the screen width left over after 5.6 icon widths of 48dp and one 12dp inset into five
     * equal gaps. For example, at 1080px width and density 3: 1080 - 144*5.6 - 36 = 237.6, divided
     * by 5 gives 47px.
     */
    val margin = ((DensityUtil2.getScreenWidth() - DensityUtil2.dip2px(48f) * 5.6f - DensityUtil2.dip2px(12f)) / 5f).toInt()

    override fun convert(helper: BaseViewHolder, item: String?) {
        item?.let {
            // Looks up by value, so a name listed twice always gets the index of its first
            // occurrence for the edge-margin checks below.
            val position = data.indexOf(item)
            val shareIv = helper.getView(R.id.share_iv) as ImageView
            val shareFl = helper.getView(R.id.shareFl) as View
            val lp = shareFl.layoutParams as? RecyclerView.LayoutParams
            // A string matching no branch keeps the icon, enabled state and right margin left on
            // the recycled view.
            when(item) {
                "Tiktok" -> {
                    shareIv.isEnabled = ShareHelper.isSupported()
                    shareIv.setImageResource(R.drawable.vw_tiktok_selector)
                    lp?.rightMargin = margin
                }
                "Instagram" -> {
                    shareIv.isEnabled = ActivityUtils.isAppInstalled("com.instagram.android", 16384)
                    shareIv.setImageResource(R.drawable.vw_instagram_selector)
                    lp?.rightMargin = margin
                }
                "WhatsApp" -> {
                    shareIv.isEnabled = ActivityUtils.isAppInstalled("com.whatsapp", 16384)
                    shareIv.setImageResource(R.drawable.vw_whatsapp_selector)
                    lp?.rightMargin = margin
                }
                "Messenger" -> {
                    shareIv.isEnabled = ActivityUtils.isAppInstalled("com.facebook.orca", 16384)
                    shareIv.setImageResource(R.drawable.vw_messenger_selector)
                    lp?.rightMargin = margin
                }
                "Facebook" -> {
                    shareIv.isEnabled = ActivityUtils.isAppInstalled("com.facebook.katana", 16384)
                    shareIv.setImageResource(R.drawable.vw_facebook_selector)
                    lp?.rightMargin = margin
                }
                "Other" -> {
                    shareIv.isEnabled = true
                    shareIv.setImageResource(R.drawable.vw_others_selector)
                    lp?.rightMargin = margin
                }
            }
            // The else branch resets the left inset, because a recycled view may still carry the
            // first item's inset.
            if(position == 0) {
                lp?.leftMargin = DensityUtil2.dip2px(12f)
            } else {
                lp?.leftMargin = 0
            }
            // Runs after the when, so the 12dp inset overrides the computed gap on the last item.
            if(position == data.size - 1) {
                lp?.rightMargin = DensityUtil2.dip2px(12f)
            }
            // Assigning the params back makes the view pick up the changed margins.
            lp?.let { shareFl.layoutParams = it }
            // Tap handling comes from the listener set in
            // ProEditResultShareHelper.initAdapterListener.
            helper.addOnClickListener(R.id.shareFl)
        }
    }

}

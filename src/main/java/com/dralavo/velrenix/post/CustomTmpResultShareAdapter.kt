/*
 * Binds a list of share targets keyed by platform name strings. For each name it picks an icon
 * selector and sets a right margin. It enables the icon only when the matching app is installed,
 * or, for Tiktok, when ShareHelper reports support. The first and last cells get a 12 dp outer
 * margin. Taps on a cell reach the adapter's child click listener.
 */
package com.dralavo.velrenix.post

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.velrenix.R

import app.share.ShareHelper
import app.common.util.ActivityUtils
import app.util.DensityUtil2

class CustomTmpResultShareAdapter(context: Context?)
    : BaseQuickAdapter<String, BaseViewHolder>(R.layout.cutom_tmp_result_share_item) {


    /**
     * The gap between cells is the screen width left after 5.6 icons of 48 dp and a 12 dp edge,
     * split five ways. For example, at 3 px per dp on a 1080 px screen: (1080 - 806.4 - 36) / 5 =
     * 47.52, truncated to 47 px.
     */
    private val itemMargin = ((DensityUtil2.screenWidth() - DensityUtil2.dp(48f) * 5.6f - DensityUtil2.dp(12f)) / 5).toInt()

    override fun convert(helper: BaseViewHolder, item: String?) {
        item?.let {
            // indexOf returns the first match, so a repeated name gets the margins of its first
            // position.
            val index = data.indexOf(it)
            val shareImv = helper.getView<ImageView>(R.id.share_iv)
            val shareFl = helper.getView<View>(R.id.shareFl)
            // Margins change only when the cell's params are RecyclerView.LayoutParams; otherwise
            // all margin steps are skipped.
            val params = shareFl.layoutParams as?
                    RecyclerView.LayoutParams
            // For a name not in this list, the icon, enabled state and right margin stay as the
            // recycled view last had them.
            when (it) {
                "Other" -> {
                    shareImv.isEnabled = true
                    shareImv.setImageResource(R.drawable.vw_others_selector)
                    params?.rightMargin = itemMargin
                }

                "Facebook" -> {
                    shareImv.isEnabled = ActivityUtils.isAppInstalled("com.facebook.katana", 16384)
                    shareImv.setImageResource(R.drawable.vw_facebook_selector)
                    params?.rightMargin = itemMargin
                }

                "Instagram" -> {
                    shareImv.isEnabled = ActivityUtils.isAppInstalled("com.instagram.android", 16384)
                    shareImv.setImageResource(R.drawable.vw_instagram_selector)
                    params?.rightMargin = itemMargin
                }

                "Messenger" -> {
                    shareImv.isEnabled = ActivityUtils.isAppInstalled("com.facebook.orca", 16384)
                    shareImv.setImageResource(R.drawable.vw_messenger_selector)
                    params?.rightMargin = itemMargin
                }

                "WhatsApp" -> {
                    shareImv.isEnabled = ActivityUtils.isAppInstalled("com.whatsapp", 16384)
                    shareImv.setImageResource(R.drawable.vw_whatsapp_selector)
                    params?.rightMargin = itemMargin
                }

                "Tiktok" -> {
                    shareImv.isEnabled = ShareHelper.isSupported()
                    shareImv.setImageResource(R.drawable.vw_tiktok_selector)
                    params?.rightMargin = itemMargin
                }
                else -> {
                }
            }

            // Cells after the first are reset to 0 because recycled views may still carry the
            // first cell's 12 dp.
            if (index == 0) {
                params?.leftMargin = DensityUtil2.dp(12f)
            } else {
                params?.leftMargin = 0

            }
            // This runs after the when block, so the last cell's 12 dp replaces the itemMargin set
            // there.
            if (index == data.size - 1) {
                params?.rightMargin = DensityUtil2.dp(12f)
            }
            // Assigning the params back applies the edited margins to the view.
            params?.let { shareFl.layoutParams = it }

            // Registers shareFl so its taps go to the adapter's item child click callback.
            helper.addOnClickListener(R.id.shareFl)
        }
    }
}

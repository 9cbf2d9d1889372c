/*
 * Binds a list of share-target names to item views, each with an icon, label and enabled state,
 * and sets left and right margins so the first and last items get wider outer gaps. convert maps
 * each name to a drawable and string. It enables the icon only when that target is available. It
 * registers a child click on the row container, which reaches the adapter's item-child-click
 * listener.
 */
package com.ai.fly.video.share

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.video.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import app.share.ShareHelper
import app.common.util.ActivityUtils
import app.util.DensityUtil2

class VideoShareAdapter(context: Context?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.video_share_item) {

    private val innerMargin = DensityUtil2.dpToPx(7f)
    /**
     * The outer margin is 15dp plus the 7dp inner margin, so the outer gap is 22dp in all,
     * converted to pixels.
     */
    private val edgeMargin = DensityUtil2.dpToPx(15f) + innerMargin

    override fun convert(helper: BaseViewHolder, item: String?) {
        item ?: return
        // The position is found by looking the name up in data and is used only for the margin
        // rules below.
        val index = data.indexOf(item)
        (helper.getView(R.id.shareIv) as ImageView).let {
            val layoutParams = helper.getView<View>(R.id.shareLl).layoutParams as? RecyclerView.LayoutParams
            // A name matched by no branch leaves the icon, label and enabled state as the reused
            // view last had them.
            when (item) {
                "WhatsApp" -> {
                    // The icon is enabled only when ActivityUtils reports this package as
                    // installed.
                    it.isEnabled = ActivityUtils.isAppInstalled("com.whatsapp", 16384)
                    it.setImageResource(R.drawable.vw_whatsapp_selector)
                    helper.setText(R.id.shareTv, R.string.str_share_whatsapp)
                }
                "Instagram" -> {
                    it.isEnabled = ActivityUtils.isAppInstalled("com.instagram.android", 16384)
                    it.setImageResource(R.drawable.vw_instagram_selector)
                    helper.setText(R.id.shareTv, R.string.str_share_instagram)
                }
                "Facebook" -> {
                    it.isEnabled = ActivityUtils.isAppInstalled("com.facebook.katana", 16384)
                    it.setImageResource(R.drawable.vw_facebook_selector)
                    helper.setText(R.id.shareTv, R.string.str_share_facebook)
                }
                "Messenger" -> {
                    it.isEnabled = ActivityUtils.isAppInstalled("com.facebook.orca", 16384)
                    it.setImageResource(R.drawable.vw_messenger_selector)
                    helper.setText(R.id.shareTv, R.string.share_messenger)
                }
                "Tiktok" -> {
                    // TikTok availability comes from ShareHelper.isSupported rather than a package
                    // check.
                    it.isEnabled = ShareHelper.isSupported()
                    it.setImageResource(R.drawable.vw_tiktok_selector)
                    helper.setText(R.id.shareTv, R.string.share_tiktok)
                }
                "Other" -> {
                    // The generic share target is always enabled.
                    it.isEnabled = true
                    it.setImageResource(R.drawable.vw_others_selector)
                    helper.setText(R.id.shareTv, R.string.share_others)
                }
            }

            if (layoutParams != null) {
                // With three items, index 0 gets edge/inner, index 1 gets inner/inner and index 2
                // gets inner/edge. A single item passes both checks and gets edge margins on both
                // sides.
                if (index == 0) {
                    layoutParams.leftMargin = edgeMargin
                    layoutParams.rightMargin = innerMargin
                } else {
                    layoutParams.leftMargin = innerMargin
                    layoutParams.rightMargin = innerMargin
                }
                if (index == data.size - 1) {
                    layoutParams.rightMargin = edgeMargin
                }
                // Reassigning layoutParams requests a new layout, so the changed margins take
                // effect.
                helper.getView<View>(R.id.shareLl).layoutParams = layoutParams
            }
            // The click is bound on the shareLl container, so it reaches the listener whatever the
            // icon's enabled state.
            helper.addOnClickListener(R.id.shareLl)
        }
    }
}

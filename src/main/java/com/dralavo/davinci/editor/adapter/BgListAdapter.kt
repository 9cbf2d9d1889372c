/*
 * Binds background choices into a list with four row layouts chosen by item type. Online
 * backgrounds (type 0) show a download, loading or ready state from DeBitmapLoader plus a
 * selection marker, and local images (type 3) show only their picture. Types 1 and 2 keep their
 * static layouts. The selected row is tracked by id in selectedItem, and setSelectedItem redraws
 * every row so the marker moves.
 */
package com.dralavo.davinci.editor.adapter

import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.util.DeBitmapLoader

class BgListAdapter(val fragment: Fragment) :
    BaseMultiItemQuickAdapter<BgItem, BaseViewHolder>(null) {

    /**
     * Assigning this field directly does not refresh the list; use setSelectedItem so the rows are
     * rebound.
     */
    @JvmField
    var selectedItem: BgItem? = null

    init {
        addItemType(0, R.layout.de_item_bg)
        addItemType(1, R.layout.de_item_bg_clear)
        addItemType(2, R.layout.de_item_bg_local)
        addItemType(3, R.layout.de_item_bg_local_image)
    }

    public override fun convert(helper: BaseViewHolder, item: BgItem?) {
        item ?: return

        when (item.type) {
            // 在线背景
            0 -> {
                // Only network URLs are checked against the cache; anything else becomes null, and
                // a null mask counts as not needed.
                val bgUrl = if (URLUtil.isNetworkUrl(item.bgUrl)) item.bgUrl else null
                val maskUrl = if (URLUtil.isNetworkUrl(item.maskUrl)) item.maskUrl else null

                val needDownload: Boolean
                val isLoading: Boolean

                // Ready wins over loading: with the background cached and the mask still loading,
                // the second branch shows the spinner without the download icon.
                when {
                    DeBitmapLoader.isCached(bgUrl)
                        && (maskUrl == null || DeBitmapLoader.isCached(maskUrl)) -> {
                        needDownload = false
                        isLoading = false
                    }
                    DeBitmapLoader.isLoading(bgUrl)
                        || (maskUrl != null && DeBitmapLoader.isLoading(maskUrl)) -> {
                        needDownload = false
                        isLoading = true
                    }
                    else -> {
                        needDownload = true
                        isLoading = false
                    }
                }
                helper.setVisible(R.id.downloadIv, needDownload)
                helper.setVisible(R.id.loadingMask, isLoading)
                helper.setVisible(R.id.loadingPb, isLoading)

                // Matched by id, so an equal item from a reloaded list still shows as selected.
                helper.setVisible(R.id.selectedStatusView, selectedItem?.id == item.id)
                helper.getView<TextView>(R.id.bgTv).text = item.title
                Glide.with(fragment).load(item.coverUrl)
                    .placeholder(R.drawable.de_bg_item)
                    .into(helper.getView<ImageView>(R.id.bgIv))
            }
            // 本地图片
            3 -> {
                Glide.with(fragment).load(item.localUrl)
                    .placeholder(R.drawable.de_bg_item)
                    .into(helper.getView<ImageView>(R.id.bgIv))
            }
            else -> {
            }
        }
    }

    fun setSelectedItem(item: BgItem?) {
        selectedItem = item
        notifyDataSetChanged()
    }
}

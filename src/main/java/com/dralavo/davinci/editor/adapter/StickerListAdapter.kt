/*
 * Binds sticker choices into a list. An online sticker (type 0) shows a download icon, a loading
 * spinner or neither, depending on whether DeBitmapLoader has its url cached or in progress, and
 * type 1 rows keep their static layout.
 */
package com.dralavo.davinci.editor.adapter

import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.module.bean.StickerItem
import com.dralavo.davinci.util.DeBitmapLoader

class StickerListAdapter(val fragment: Fragment) :
    BaseMultiItemQuickAdapter<StickerItem, BaseViewHolder>(null) {

    init {
        addItemType(0, R.layout.de_item_sticker)
        addItemType(1, R.layout.de_item_sticker_local)
    }

    public override fun convert(helper: BaseViewHolder, item: StickerItem?) {
        item ?: return

        when (item.type) {
            // 在线贴纸
            0 -> {
                val needDownload: Boolean
                val isLoading: Boolean

                // The cache is checked before loading, so a url that is both cached and loading
                // counts as ready; the download icon shows only when neither holds.
                when {
                    DeBitmapLoader.isCached(item.url) -> {
                        needDownload = false
                        isLoading = false
                    }
                    DeBitmapLoader.isLoading(item.url) -> {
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

                helper.getView<TextView>(R.id.stickerTv).text = item.title
                // The preview loads from the same url whatever the download state, with a
                // placeholder until it arrives.
                Glide.with(fragment).load(item.url)
                    .placeholder(R.drawable.de_bg_item)
                    .into(helper.getView<ImageView>(R.id.stickerIv))
            }
            else -> {
            }
        }
    }
}

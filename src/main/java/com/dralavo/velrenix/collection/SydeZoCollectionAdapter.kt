/*
 * Binds MomentWrap items to cells that show cover images. Every cell's size comes from the screen
 * width, and each cover URL is loaded with a random placeholder colour.
 */
package com.dralavo.velrenix.collection

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ai.fly.base.wup.VF.MomentWrap
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.velrenix.R

import app.filecache.PlaceholderColors
import app.glide.ImageLoader2
import app.util.DensityUtil2

class SydeZoCollectionAdapter(private val context: Context?) :
        BaseQuickAdapter<MomentWrap, BaseViewHolder>(R.layout.tmp_bg_collection_list_item) {

    /**
     * Computed once and shared by every cell: the width is half of the screen width minus 2 dp,
     * and the height is 1.43 times that width. For example, a 1080 px screen where 2 dp is 6 px
     * gives a width of 537 and a height of 767.
     */
    val layoutParam: RecyclerView.LayoutParams by lazy {
        val tempWidth = (DensityUtil2.screenWidth() - DensityUtil2.dpToPx(2f)) / 2
        RecyclerView.LayoutParams(tempWidth, (tempWidth * 1.43).toInt())
    }

    override fun convert(helper: BaseViewHolder, item: MomentWrap?) {
        helper.getView<View>(R.id.coverIv)?.layoutParams = layoutParam
        // A null item or a missing tVideo passes a null cover URL to the loader.
        ImageLoader2.with(context)
                .into(helper.getView<ImageView>(R.id.coverIv),
                        item?.tVideo?.sCoverUrl, PlaceholderColors.randomPlaceholderColor())
    }
}

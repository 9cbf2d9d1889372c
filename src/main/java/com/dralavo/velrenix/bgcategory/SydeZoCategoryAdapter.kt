/*
 * Binds background video items to the list row layout: it loads each cover image and registers the
 * cover and make button as child-click targets, so the adapter's child-click listener receives
 * taps on them. The context parameter is not used.
 */
package com.dralavo.velrenix.bgcategory

import android.content.Context
import app.filecache.PlaceholderColors
import app.glide.ImageLoader2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.velrenix.R
import com.dralavo.velrenix.bean.SydeZoVideo

class SydeZoCategoryAdapter(context: Context?) : BaseQuickAdapter<SydeZoVideo, BaseViewHolder>(R.layout.tmp_bg_list_item) {


    override fun convert(helper: BaseViewHolder, item: SydeZoVideo) {
        // A random placeholder color is picked each time the row is bound, so it can change when a
        // row is rebound.
        ImageLoader2.with(mContext).load(helper.getView(R.id.coverIv), item.img, PlaceholderColors.randomPlaceholderColor())
        helper.addOnClickListener(R.id.makeTv)
        helper.addOnClickListener(R.id.coverIv)
    }
}

/*
 * Binds each EffectCategory row: the name goes into the text view, and the icon is loaded with
 * Glide using a random placeholder colour.
 */
package com.ai.material.pro.ui.panel

import android.widget.ImageView
import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.util.PlaceholderColorUtil
import com.ai.material.proeditor.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

// 效果分类适配器
class ProEffectCategoryAdapter :BaseQuickAdapter<EffectCategory, BaseViewHolder>(R.layout.material_pro_item_effect_category){


    override fun convert(helper: BaseViewHolder, item: EffectCategory?) {
        helper.setText(R.id.cateNameTv, item?.name)
        setIcon(helper, item)
    }

    private fun setIcon(helper: BaseViewHolder, item: EffectCategory?) {
        val imgView = helper.getView<ImageView>(R.id.cateIv)
        val icon = item?.icon
        // For a null or empty icon, any pending Glide load is cleared and the image is removed, so
        // a recycled row does not keep the previous category's icon.
        if (!icon.isNullOrEmpty()) {
            Glide.with(imgView)
                .load(icon).placeholder(PlaceholderColorUtil.getColorResByRandom())
                .into(imgView)
        } else {
            Glide.with(imgView).clear(imgView)
            imgView.setImageBitmap(null)
        }
    }

}

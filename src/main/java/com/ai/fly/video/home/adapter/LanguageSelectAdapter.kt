/*
 * Binds each language's English and native names into one grid cell and marks the cell at
 * selectedPosition as selected; the owner sets that position and refreshes the list.
 */
package com.ai.fly.video.home.adapter

import android.widget.LinearLayout
import com.ai.fly.base.wup.VF.MultiLangBase
import com.ai.fly.video.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class LanguageSelectAdapter : BaseQuickAdapter<MultiLangBase, BaseViewHolder>(R.layout.language_select_adapter) {

    /**
     * Starts at -1, which matches no cell, so nothing is highlighted until a position is set.
     */
    private var selectedPosition = -1

    override fun convert(helper: BaseViewHolder, base: MultiLangBase?) {
        helper.setText(R.id.language_eng_tv, base?.sLangEng)
        helper.setText(R.id.language_tv, base?.sLang)
        val itemLinearLayout = helper.getView<LinearLayout>(R.id.item_layout)
        itemLinearLayout?.setSelected(selectedPosition == helper.adapterPosition)
    }

    fun setSelectedPosition(position: Int){
        selectedPosition = position
    }
}

/*
 * A download task for a font, saved to the font cache under its font name.
 */
package com.ai.material.pro.ui.panel.download

import com.ai.material.pro.bean.EffectItem

class FontDownloadTask(effectItem: EffectItem) : BaseDownloadTask<EffectItem>(effectItem) {
    /**
     * Offsets the effect id, so id 7 gives 6150007.
     */
    override val id: Long = (6150000+effectItem.id).toLong()
    /**
     * Throws NullPointerException if the item has no fontUrl.
     */
    override val url: String = effectItem.fontUrl!!
    override var type = TYPE_FONT

    init {
        // Takes the first input's font name, or "MSYH" when none exists.
        val fontName = effectItem.inputList?.firstOrNull()?.fontName?:"MSYH"
        path = FontManger.getFontFile(fontName).absolutePath
    }
}

/*
 * Wraps an item's font as a download task using the item's id plus a fixed offset and a non-null
 * fontUrl. The path comes from FontManger by the first input's font name.
 */
package app.template.download

import com.ai.material.pro.ui.panel.download.FontManger
import com.dralavo.velrenix.bean.EffectItem

/**
 * font task
 */
class FontDownloadTask2(effectItem: EffectItem): BaseDownloadTask2<EffectItem>(effectItem) {
    val fontTaskId = getExtData().id + 6150000L
    val fontUrl = getExtData().fontUrl!!
    override val id2: Long get() = fontTaskId

    override val url2: String get() = fontUrl

    init {
        val fontName = effectItem.inputList?.firstOrNull()?.fontName ?: "MSYH"
        path = FontManger.getFontFile(
            fontName
            ).absolutePath
    }
}

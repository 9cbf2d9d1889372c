package app.template.download

import app.base.template.font.FontManger
import com.dralavo.velrenix.bean.EffectItem

/**
 * font task
 */
class FontDownloadTask2(effectItem: EffectItem): BaseDownloadTask2<EffectItem>(effectItem) {
    /**
     * The offset makes this id differ from the effect task id built from the same item.
     */
    val fontTaskId = this.extData.id + 6150000L
    /**
     * Construction throws when the item has no font URL.
     */
    val fontUrl = this.extData.fontUrl!!
    override fun getId2(): Long = fontTaskId

    override fun getUrl2(): String = fontUrl

    init {
        // The path comes from the font manager, not from createPath. The first input's font name
        // is used, or "MSYH".
        val fontName = effectItem.inputList?.firstOrNull()?.fontName ?: "MSYH"
        path = FontManger.getFontFile(
            fontName
            ).absolutePath
    }
}

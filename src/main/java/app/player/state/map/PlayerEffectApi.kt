package app.player.state.map

import app.editor.modification.Modification
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.skymedia.SkyEffect
import com.yy.skymedia.SkyEffectDescriptor

/**
 * Effect side of a player: finding, adding, removing and reloading filters on the timeline.
 */
interface PlayerEffectApi {
    fun findFilterByName(name: String?): SkyEffect?
    fun reloadSkyResByNames(mo: Modification)
    fun reloadFilterByNames(mo: Modification, modificationCollector: ModificationCollector, extraFilterUiConfMap: Map<String, UIInfoConf?>?)
    fun addFilter(descriptor: SkyEffectDescriptor?): SkyEffect?
    fun removeFilter(filter: SkyEffect?)
}

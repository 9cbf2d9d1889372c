/*
 * A download task for an effect's video, stored at a path that ProDownloadService builds from id,
 * type and url.
 */
package com.ai.material.pro.ui.panel.download

import com.ai.material.pro.bean.EffectItem

class EffectDownloadTask(effectItem: EffectItem) : BaseDownloadTask<EffectItem>(effectItem) {
    override val id: Long = extData.id.toLong()

    override val url: String = extData.videoSource

    override var type = TYPE_EFFECT

    /**
     * Runs after type is set to TYPE_EFFECT, because initializers run in order; a null path
     * becomes "".
     */
    init {
        path = ProDownloadService.createPath(effectItem.id.toLong(),type,effectItem.videoSource)?:""
    }
}

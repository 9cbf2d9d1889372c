package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.model.EntranceItem

import h.b.v0.g_2

/**
 *  设置默认ICON
 */
object DefaultIconConsumer : g_2<EntranceItem?> {
    /**
     * A null item throws and ends the load with an error.
     */
    override fun accept(entranceItem: EntranceItem?) {
        entranceItem!!.setDefaultIconRes()
    }
}

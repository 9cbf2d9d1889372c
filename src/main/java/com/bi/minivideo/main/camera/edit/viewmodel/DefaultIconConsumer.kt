/*
 * Sets the default icon resource on each entrance item as it passes through the loading stream. A
 * null item throws.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.model.EntranceItem

import io.reactivex.functions.Consumer

/**
 *  设置默认ICON
 */
object DefaultIconConsumer : Consumer<EntranceItem?> {
    override fun accept(entranceItem: EntranceItem?) {
        entranceItem!!.setDefaultIconRes()
    }
}

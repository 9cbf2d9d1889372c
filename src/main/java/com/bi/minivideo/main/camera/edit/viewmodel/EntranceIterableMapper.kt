/*
 * Returns the parsed list unchanged as an Iterable, so the stream can emit its items one at a
 * time.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.model.EntranceItem

/**
 *  转成可迭代对象
 */
object EntranceIterableMapper {
    fun toIterable(list: List<EntranceItem>): Iterable<EntranceItem> {
        return list
    }
}

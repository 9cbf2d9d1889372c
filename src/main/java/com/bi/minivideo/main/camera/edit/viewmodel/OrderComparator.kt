/*
 * Sorts entrance items in ascending order field by subtracting the two values; for example, orders
 * 3 and 5 give -2, so 3 comes first. A null item throws.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.model.EntranceItem

/**
 *  按order排序
 */
object OrderComparator : Comparator<EntranceItem?> {
    override fun compare(o1: EntranceItem?, o2: EntranceItem?): Int {
        return o1!!.order - (o2!!.order)
    }
}

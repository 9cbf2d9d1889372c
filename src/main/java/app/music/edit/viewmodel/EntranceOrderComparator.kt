/*
 * Orders entrance items ascending by their order field, so an item with order 1 sorts before one
 * with order 3.
 */
package app.music.edit.viewmodel

import com.bi.minivideo.main.camera.edit.model.EntranceItem

object EntranceOrderComparator : Comparator<EntranceItem> {
    override fun compare(first: EntranceItem, second: EntranceItem): Int {
        return first.order - second.order
    }
}

package app.music.edit.viewmodel

import com.bi.minivideo.main.camera.edit.model.EntranceItem

/**
 * Sorts entrance items by ascending order value.
 */
object EntranceOrderComparator : Comparator<EntranceItem> {
    override fun compare(p0: EntranceItem, p1: EntranceItem): Int {
        return p0.order - p1.order
    }
}

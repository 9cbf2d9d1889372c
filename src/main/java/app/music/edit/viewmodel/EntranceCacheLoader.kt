/*
 * Appends every EntranceItem held by CacheManager to the given list, sorted ascending by order
 * through EntranceOrderComparator; an empty cache leaves the list unchanged.
 */
package app.music.edit.viewmodel

import app.mini.base.cache.CacheManager
import com.bi.minivideo.main.camera.edit.model.EntranceItem
import com.yy.mobile.util.FP
import io.reactivex.functions.Consumer

class EntranceCacheLoader : Consumer<ArrayList<EntranceItem>> {
    override fun accept(t: ArrayList<EntranceItem>) {
        val cache = CacheManager.getInstance().getAll(EntranceItem::class.java, true)
        if (!FP.empty(cache)) {
            val list = ArrayList(cache.values)
            list.sortWith(EntranceOrderComparator)
            t.addAll(list)
        }
    }
}

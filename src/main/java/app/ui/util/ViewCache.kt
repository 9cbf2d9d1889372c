/*
 * Pre-inflates a given number of views for a layout and keeps them in a queue for that layout.
 * Each call replaces the layout's earlier queue. The last non-null context is remembered for later
 * calls that pass null.
 */
package app.ui.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.yy.mobile.util.log.MLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue

class ViewCache : ViewCacheable {

    companion object

    private lateinit var context: Context
    private var viewQueues: ConcurrentHashMap<Int, LinkedBlockingQueue<View>> =
        ConcurrentHashMap()

    fun cacheViews(context: Context?, layoutId: Int, count: Int) {
        val start = System.currentTimeMillis()
        if (count < 1 || layoutId <= 0) {
            return
        }
        try {
            viewQueues[layoutId]?.clear()
            val queue = LinkedBlockingQueue<View>()
            viewQueues[layoutId] = queue
            if (context != null) {
                this.context = context
            }
            // If context is null and none was ever stored, reading the lateinit field throws. The
            // catch below logs that and leaves the new queue empty.
            val inflate = context ?: this.context
            for (i in 1..count) {
                val view = LayoutInflater.from(inflate).inflate(layoutId, null)
                (queue as java.util.Queue<View>).add(view)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MLog.error("ViewCacheManager", " cacheViewsInternal error, e = %s ", e.message)
        }
    }
}

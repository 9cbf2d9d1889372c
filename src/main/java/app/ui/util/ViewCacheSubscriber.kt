package app.ui.util

import android.content.Context
import h.b.k0
import h.b.m0

class ViewCacheSubscriber<T> : m0<Int> {

    var layoutId: Int = 0
    var count: Int = 0
    var context: Context? = null
    lateinit var cache: ViewCache

    /**
     * The emitter is never signalled; only the caching side effect runs.
     */
    override fun subscribe(it: k0<Int>) {
        cache.cacheViews(context, layoutId, count)
    }
}

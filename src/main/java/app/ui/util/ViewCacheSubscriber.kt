/*
 * On subscribe, fills cache with the configured layout, count and context. cache must be set
 * first, and nothing is emitted.
 */
package app.ui.util

import android.content.Context
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class ViewCacheSubscriber<T> : SingleOnSubscribe<Int> {

    var layoutId: Int = 0
    var count: Int = 0
    var context: Context? = null
    lateinit var cache: ViewCache

    override fun subscribe(it: SingleEmitter<Int>) {
        cache.cacheViews(context, layoutId, count)
    }
}

/*
 * Maps every incoming string to the shared counter's incremented value, ignoring the string
 * itself.
 */
package app.video.resize

import io.reactivex.functions.Function
import java.util.concurrent.atomic.AtomicInteger

class CounterMapper<T, R> : Function<String, Int> {
    lateinit var counter: AtomicInteger

    @Throws(Exception::class)
    override fun apply(it: String): Int {
        return counter.incrementAndGet()
    }
}

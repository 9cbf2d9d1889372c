// Stand-in for the maker's "athena" SDK coroutine helper (tv.athena.util.coroutines), which no
// registry serves: it wraps a block in a CoroutinesTask that the caller configures and starts.
package tv.athena.util.coroutines

import kotlinx.coroutines.CoroutineScope
import tv.athena.util.taskexecutor.CoroutinesTask

object CoroutinesHelper {

    @JvmStatic
    fun <T> launch(block: CoroutineScope.() -> T): CoroutinesTask<T> = CoroutinesTask(block)

    @JvmStatic
    fun <T> newTask(block: CoroutineScope.() -> T): CoroutinesTask<T> = CoroutinesTask(block)

    @JvmStatic
    fun <T> createTask(block: CoroutineScope.() -> T): CoroutinesTask<T> = CoroutinesTask(block)

    @JvmStatic
    fun <T> runInCoroutine(block: CoroutineScope.() -> T): CoroutinesTask<T> = CoroutinesTask(block)
}

// Stand-in for tv.athena.util.taskexecutor.CoroutinesTask from the maker's "athena" SDK, which no
// registry serves: one block run once in a coroutine on a chosen dispatcher, now or after a delay.
package tv.athena.util.taskexecutor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CoroutinesTask<T>(private val block: CoroutineScope.() -> T) {

    companion object {
        /** Main (UI) thread. */
        @JvmField
        val MAIN: CoroutineDispatcher = Dispatchers.Main

        /** Blocking I/O. */
        @JvmField
        val IO: CoroutineDispatcher = Dispatchers.IO

        /** CPU work off the main thread; the default. */
        @JvmField
        val BACKGROUND: CoroutineDispatcher = Dispatchers.Default
    }

    private var dispatcher: CoroutineDispatcher = BACKGROUND

    @Volatile
    private var job: Job? = null

    /** Chooses the dispatcher the block runs on (BACKGROUND unless set). */
    fun runOn(dispatcher: CoroutineDispatcher): CoroutinesTask<T> {
        this.dispatcher = dispatcher
        return this
    }

    fun setDispatcher(dispatcher: CoroutineDispatcher): CoroutinesTask<T> = runOn(dispatcher)

    fun dispatcher(dispatcher: CoroutineDispatcher): CoroutinesTask<T> = runOn(dispatcher)

    /** Starts the block now; the returned Job cancels it. */
    fun run(): Job = runDelay(0L)

    fun start(): Job = run()

    /** Starts the block after [delayMillis] ms; cancelling the returned Job before then skips it. */
    fun runDelay(delayMillis: Long): Job {
        val launched = GlobalScope.launch(dispatcher) {
            if (delayMillis > 0) kotlinx.coroutines.delay(delayMillis)
            block()
        }
        job = launched
        return launched
    }

    fun delay(delayMillis: Long): Job = runDelay(delayMillis)

    /** Cancels the task if it has not finished. */
    fun cancel() {
        job?.cancel()
    }
}

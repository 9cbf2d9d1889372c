package app.cache.task

/** A piece of background work with a result, which can be asked to stop early. */
interface Task<T> {
    /** Does the work and returns its result; runs on the caller's thread. */
    fun execute(): T

    /** Asks a running execute() to stop; may be called from another thread. */
    fun cancel()
}

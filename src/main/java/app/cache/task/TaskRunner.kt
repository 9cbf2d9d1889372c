package app.cache.task

import io.reactivex.Observable

/** Runs a [Task] as an Observable: subscribing executes it, disposing cancels it. */
object TaskRunner {

    /** Emits the task's result once, or its exception as the error. */
    @JvmStatic
    fun <T> run(task: Task<T>): Observable<T> = Observable.create { emitter ->
        emitter.setCancellable { task.cancel() }
        try {
            val result = task.execute()
            if (!emitter.isDisposed) {
                emitter.onNext(result!!)
                emitter.onComplete()
            }
        } catch (e: Throwable) {
            emitter.tryOnError(e)
        }
    }
}

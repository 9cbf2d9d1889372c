// Stand-in for base.shared.rx.adapter.CallObservableAdapter of the maker's rx helpers (no registry
// serves it): turns a blocking Call into an Observable that runs it when subscribed.
package base.shared.rx.adapter

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

/** A blocking piece of work that reports its results to an emitter. */
interface Call<T> {
    @Throws(Exception::class)
    fun execute(emitter: ObservableEmitter<T>)
}

object CallObservableAdapter {
    /** Runs the call on subscription; an exception it throws becomes onError. */
    @JvmStatic
    fun <T> adapt(call: Call<T>): Observable<T> {
        return Observable.create { emitter ->
            call.execute(emitter)
            if (!emitter.isDisposed) emitter.onComplete()
        }
    }
}

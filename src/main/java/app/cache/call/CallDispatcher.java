/*
 * Creates an AsyncCall for each RxJava source, registers it with a CallTracker before starting it,
 * and returns it as a Call2; cancelAll cancels every tracked call at once. Because tracking comes
 * before enqueue, a call is already reachable by cancelAll when its source starts.
 */
package app.cache.call;

import io.reactivex.Single;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CallDispatcher {
    // 记录所有的请求
    public CallTracker tracker = new CallTracker();

    public void cancelAll() {
        tracker.cancelAll();
    }

    public <T> Call2 enqueueFlowable(Flowable<T> flowable, ResultCallback<T> callback) {
        AsyncCall<T> call = new AsyncCall<>(flowable);
        tracker.track(call);
        call.enqueue(callback);
        return call;
    }

    public <T> Call2 enqueueSingle(Maybe<T> single, ResultCallback<T> callback) {
        AsyncCall<T> call = new AsyncCall<>(single);
        tracker.track(call);
        call.enqueue(callback);
        return call;
    }

    public <T> Call2 enqueueObservable(Observable<T> observable, ResultCallback<T> callback) {
        AsyncCall<T> call = new AsyncCall<>(observable);
        tracker.track(call);
        call.enqueue(callback);
        return call;
    }

    public <T> Call2 enqueueMaybe(Single<T> maybe, ResultCallback<T> callback) {
        AsyncCall<T> call = new AsyncCall<>(maybe);
        tracker.track(call);
        call.enqueue(callback);
        return call;
    }

    /**
     * 其实是一个跟踪记录器，记录所有的请求，它会在一定时机清理过期的请求，也可以随时手动的清理所有请求（ViewModel的onCleared方法被调用时）
     */
    public static class CallTracker {

        /**
         * Created lazily on the first track; until then it is null and cancelAll returns without
         * doing anything.
         */
        public List<AsyncCall> calls;

        public void track(AsyncCall call) {
            if (call == null) return;
            // Double-checked creation, so concurrent first calls build only one list.
            if (calls == null) {
                synchronized (this) {
                    if (calls == null) {
                        calls = new LinkedList<>();
                    }
                }
            }
            int size = calls.size();
            // Pruning runs only once five or more calls are held: with five tracked and three of
            // them finished, the next track removes the three and adds one, leaving three.
            if (size >= 5) {
                // 清理已经完成的请求
                synchronized (this) {
                    Iterator<AsyncCall> it = calls.iterator();
                    while (it.hasNext()) {
                        AsyncCall next = it.next();
                        if (next.isFinished()) {
                            it.remove();
                        }
                    }
                }
            }
            synchronized (this) {
                calls.add(call);
            }
        }

        public void cancelAll() {
            if (calls == null) return;
            synchronized (this) {
                for (AsyncCall call : calls) {
                    // Cancels each call before the list is emptied, so none can deliver results
                    // afterward.
                    call.cancel();
                }
                calls.clear();
            }
        }
    }
}

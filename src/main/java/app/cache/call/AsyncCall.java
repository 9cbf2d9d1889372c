package app.cache.call;

import d.b.f0;

import h.b.g0;
import h.b.i0;
import h.b.j_2;
import h.b.l0;
import h.b.o_2;
import h.b.q_2;
import h.b.t_2;
import h.b.z;

/**
 * 实现异步调用的Call接口。
 */
public class AsyncCall<T> implements Call2 {
    /**
     * Volatile so writes to these flags are visible to other threads that read them.
     */
    public volatile boolean finished = false;
    public volatile boolean canceled = false;
    /**
     * Read and written only inside the synchronized block in enqueue.
     */
    public boolean enqueued = false;
    public Object source;
    /**
     * Holds whichever handle onSubscribe delivered; cancel checks both kinds.
     */
    public Object subscription;
    public ResultCallback<T> callback;

    public AsyncCall(i0<T> source) {
        this.source = source;
    }

    public AsyncCall(z<T> source) {
        this.source = source;
    }

    public AsyncCall(j_2<T> source) {
        this.source = source;
    }

    public AsyncCall(q_2<T> source) {
        this.source = source;
    }

    /**
     * 取消
     */
    @Override
    @f0
    public void cancel() {
        // Set before disposing, so dispatch stops delivering even while disposal is still running.
        // If cancel runs before subscribing, subscription is null, nothing is disposed, and
        // enqueue later returns early.
        canceled = true;
        callback = null;
        if (subscription instanceof h.b.s0.b_2) {
            ((h.b.s0.b_2) subscription).dispose();
        } else if (subscription instanceof r.g.e_2) {
            ((r.g.e_2) subscription).cancel();
        }
    }

    public final void dispatch(CallResult<T> result) {
        // Both checks are needed: cancel and markFinished clear callback, and canceled also blocks
        // a callback that was read just before.
        if (callback != null && !canceled) {
            callback.onCallback(result);
        }
    }

    /**
     * 开始调用。
     *
     * @param responseCallback 调用回调。
     * @throws IllegalStateException 当进行多次调用时，抛出异常。
     */
    @f0
    public void enqueue(ResultCallback<T> responseCallback) {
        // The lock makes a second enqueue throw even when two enqueues race.
        synchronized (this) {
            if (enqueued) {
                throw new IllegalStateException("ViewModelCall只能enqueue一次");
            }
            enqueued = true;
        }
        // A call cancelled before enqueue is marked enqueued but never subscribes and never stores
        // the callback.
        if (canceled || finished) return;

        callback = responseCallback;

        if (source instanceof z) {
            subscribeObservable((z) source);
        } else if (source instanceof i0) {
            subscribeMaybe((i0) source);
        } else if (source instanceof j_2) {
            subscribeFlowable((j_2) source);
        } else {
            subscribeSingle((q_2) source);
        }
    }

    @Override
    @f0
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * 判断是否已经执行完毕。
     *
     * @see #finished
     */
    @f0
    public boolean isFinished() {
        // A cancelled call counts as finished, so the tracker may drop it when pruning.
        return finished || canceled;
    }

    public final void markFinished() {
        finished = true;
        // Clearing callback means any dispatch after this delivers nothing.
        callback = null;
    }

    public final void subscribeObservable(z<T> observable) {
        observable
                .subscribeOn(h.b.c1.b_2.c())
                .observeOn(h.b.q0.c.a.a())
                .subscribe(new g0<T>() {

                    @Override
                    public void onSubscribe(@h.b.r0.e_2 h.b.s0.b_2 disposable) {
                        subscription = disposable;
                    }

                    @Override
                    public void onNext(@h.b.r0.e_2 T t) {
                        // This handler may deliver many results; finished is set only on error or
                        // completion.
                        CallResult<T> result = new CallResult<>(t, null);
                        dispatch(result);
                    }

                    @Override
                    public void onError(@h.b.r0.e_2 Throwable e) {
                        // Dispatch must come before markFinished; the reverse order would clear
                        // callback and lose the error.
                        CallResult<T> result = new CallResult<>(null, e);
                        dispatch(result);
                        markFinished();
                    }

                    @Override
                    public void onComplete() {
                        markFinished();
                    }
                });
    }

    public final void subscribeFlowable(j_2<T> flowable) {
        flowable.B(h.b.c1.b_2.c())
                .m(h.b.q0.c.a.a())
                .z(new o_2<T>() {
                    @Override
                    public void onSubscribe(@h.b.r0.e_2 r.g.e_2 s) {
                        subscription = s;
                    }

                    @Override
                    public void onNext(T t) {
                        CallResult<T> result = new CallResult<>(t, null);
                        dispatch(result);
                    }

                    @Override
                    public void onError(Throwable t) {
                        CallResult<T> result = new CallResult<>(null, t);
                        dispatch(result);
                        markFinished();
                    }

                    @Override
                    public void onComplete() {
                        markFinished();
                    }
                });
    }

    public final void subscribeMaybe(i0<T> maybe) {
        maybe.p(h.b.c1.b_2.c())
                .k(h.b.q0.c.a.a())
                .a(new l0<T>() {
                    @Override
                    public void onSubscribe(@h.b.r0.e_2 h.b.s0.b_2 disposable) {
                        subscription = disposable;
                    }

                    // Delivers one result and then finishes.
                    @Override
                    public void onSuccess(@h.b.r0.e_2 T t) {
                        CallResult<T> result = new CallResult<>(t, null);
                        dispatch(result);
                        markFinished();
                    }

                    @Override
                    public void onError(@h.b.r0.e_2 Throwable e) {
                        CallResult result = new CallResult(null, e);
                        dispatch(result);
                        markFinished();
                    }
                });
    }

    public final void subscribeSingle(q_2<T> single) {
        single.i(h.b.c1.b_2.c())
                .e(h.b.q0.c.a.a())
                .a(new t_2<T>() {

                    @Override
                    public void onSubscribe(@h.b.r0.e_2 h.b.s0.b_2 disposable) {
                        subscription = disposable;
                    }

                    @Override
                    public void onSuccess(@h.b.r0.e_2 T t) {
                        // Each outcome, success or error, dispatches once and then finishes.
                        CallResult<T> result = new CallResult<>(t, null);
                        dispatch(result);
                        markFinished();
                    }

                    @Override
                    public void onError(@h.b.r0.e_2 Throwable e) {
                        CallResult result = new CallResult(null, e);
                        dispatch(result);
                        markFinished();
                    }

                    @Override
                    public void onComplete() {
                        markFinished();
                    }
                });
    }
}

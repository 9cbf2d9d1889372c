/*
 * Runs one RxJava Observable, Flowable, Single or Maybe as a cancelable call: the source is
 * subscribed on the IO scheduler and results reach a ResultCallback on the Android main thread.
 * enqueue may run only once and picks a subscribe method by the source's runtime type. Each
 * subscriber stores its Disposable or Subscription so cancel can stop it. Values and errors go
 * through dispatch, which drops them after cancel, and markFinished ends delivery on completion or
 * error by clearing the callback.
 */
package app.cache.call;

import androidx.annotation.MainThread;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.Flowable;
import io.reactivex.SingleObserver;
import io.reactivex.FlowableSubscriber;
import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.Observable;

/**
 * 实现异步调用的Call接口。
 */
public class AsyncCall<T> implements Call2 {
    /**
     * Volatile so a change made on one thread is seen by reads on other threads.
     */
    public volatile boolean finished = false;
    public volatile boolean canceled = false;
    /**
     * Guarded by the lock in enqueue, so a second enqueue fails even if the first was canceled
     * before it subscribed.
     */
    public boolean enqueued = false;
    /**
     * Holds one of the four source types passed to the constructors; enqueue branches on its
     * runtime type.
     */
    public Object source;
    /**
     * The Disposable or Subscription of the active subscription, set in onSubscribe and used by
     * cancel; null until subscribed.
     */
    public Object subscription;
    public ResultCallback<T> callback;

    public AsyncCall(Single<T> source) {
        this.source = source;
    }

    public AsyncCall(Observable<T> source) {
        this.source = source;
    }

    public AsyncCall(Flowable<T> source) {
        this.source = source;
    }

    public AsyncCall(Maybe<T> source) {
        this.source = source;
    }

    /**
     * 取消
     */
    @Override
    @MainThread
    public void cancel() {
        // Setting the flag and clearing the callback both stop a result already queued on the main
        // thread from being delivered, since dispatch checks both.
        canceled = true;
        callback = null;
        // If cancel runs before onSubscribe has stored the handle, nothing is disposed here, but
        // the canceled flag still blocks every later dispatch.
        if (subscription instanceof io.reactivex.disposables.Disposable) {
            ((io.reactivex.disposables.Disposable) subscription).dispose();
        } else if (subscription instanceof org.reactivestreams.Subscription) {
            ((org.reactivestreams.Subscription) subscription).cancel();
        }
    }

    public final void dispatch(CallResult<T> result) {
        // Drops results after cancel or after markFinished has cleared the callback; a null
        // callback given to enqueue means results are discarded.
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
    @MainThread
    public void enqueue(ResultCallback<T> responseCallback) {
        // The lock makes the check and the set one step, so only the first caller passes and later
        // calls throw IllegalStateException.
        synchronized (this) {
            if (enqueued) {
                throw new IllegalStateException("ViewModelCall只能enqueue一次");
            }
            enqueued = true;
        }
        // A call canceled before enqueue never subscribes, so its source never runs.
        if (canceled || finished) return;

        callback = responseCallback;

        if (source instanceof Observable) {
            subscribeObservable((Observable) source);
        } else if (source instanceof Single) {
            subscribeMaybe((Single) source);
        } else if (source instanceof Flowable) {
            subscribeFlowable((Flowable) source);
        } else {
            // The constructors only store these four types, so the remaining case is handled as a
            // Maybe.
            subscribeSingle((Maybe) source);
        }
    }

    @Override
    @MainThread
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * 判断是否已经执行完毕。
     *
     * @see #finished
     */
    @MainThread
    public boolean isFinished() {
        // Counts a canceled call as finished, which lets CallDispatcher's tracker prune it.
        return finished || canceled;
    }

    public final void markFinished() {
        // Clearing the callback after the terminal event releases it and blocks any further
        // dispatch.
        finished = true;
        callback = null;
    }

    public final void subscribeObservable(Observable<T> observable) {
        observable
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {

                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull io.reactivex.disposables.Disposable disposable) {
                        subscription = disposable;
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull T t) {
                        // An Observable may emit many times; each value reaches the callback as
                        // its own result, and completion without an error sends nothing.
                        dispatch(new CallResult<>(t, null));
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        dispatch(new CallResult<>(null, e));
                        markFinished();
                    }

                    @Override
                    public void onComplete() {
                        markFinished();
                    }
                });
    }

    public final void subscribeFlowable(Flowable<T> flowable) {
        flowable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new FlowableSubscriber<T>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull org.reactivestreams.Subscription s) {
                        subscription = s;
                        // Requests unlimited demand; without a request the Flowable would emit
                        // nothing, so this subscriber takes every value as it comes.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(T t) {
                        dispatch(new CallResult<>(t, null));
                    }

                    @Override
                    public void onError(Throwable t) {
                        dispatch(new CallResult<>(null, t));
                        markFinished();
                    }

                    @Override
                    public void onComplete() {
                        markFinished();
                    }
                });
    }

    public final void subscribeMaybe(Single<T> maybe) {
        maybe.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<T>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull io.reactivex.disposables.Disposable disposable) {
                        subscription = disposable;
                    }

                    @Override
                    public void onSuccess(@io.reactivex.annotations.NonNull T t) {
                        // A Single delivers exactly one value, so the call finishes right after
                        // dispatching it.
                        dispatch(new CallResult<>(t, null));
                        markFinished();
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        dispatch(new CallResult(null, e));
                        markFinished();
                    }
                });
    }

    public final void subscribeSingle(Maybe<T> single) {
        single.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new MaybeObserver<T>() {

                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull io.reactivex.disposables.Disposable disposable) {
                        subscription = disposable;
                    }

                    @Override
                    public void onSuccess(@io.reactivex.annotations.NonNull T t) {
                        dispatch(new CallResult<>(t, null));
                        markFinished();
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        dispatch(new CallResult(null, e));
                        markFinished();
                    }

                    @Override
                    public void onComplete() {
                        // A Maybe that completes empty finishes the call without invoking the
                        // callback at all.
                        markFinished();
                    }
                });
    }
}

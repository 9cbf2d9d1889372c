package app.common.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Turns a {@link ProgressUploadTask} into an Observable: each subscription starts the task, its
 * callback feeds the subscriber, and disposing the subscription cancels the task.
 */
public final class TaskFactory {

    private TaskFactory() {
    }

    public static <T> Observable<T> create(final ProgressUploadTask<T> task) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(final ObservableEmitter<T> emitter) {
                emitter.setCancellable(task::cancel);
                task.start(new ProgressUploadTask.ProgressCallback<T>() {
                    @Override
                    public void onNext(T value) {
                        if (!emitter.isDisposed() && value != null) {
                            emitter.onNext(value);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        emitter.tryOnError(error);
                    }

                    @Override
                    public void onComplete() {
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                    }
                });
            }
        });
    }
}

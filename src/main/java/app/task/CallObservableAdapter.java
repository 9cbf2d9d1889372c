package app.task;

import app.common.rx.ProgressUploadTask;
import app.common.rx.TaskFactory;
import io.reactivex.Observable;

/**
 * Runs task objects as Observables: subscribing starts the task, its callback feeds the
 * subscriber, and disposing the subscription cancels the task.
 */
public final class CallObservableAdapter {

    private CallObservableAdapter() {
    }

    /** One result, then completion; a failure becomes onError. */
    public static <T> Observable<T> fromTask(final UploadTask<T> task) {
        return Observable.create(emitter -> {
            emitter.setCancellable(task::cancel);
            task.execute(new UploadTask.UploadCallback<T>() {
                @Override
                public void onSuccess(T result) {
                    if (!emitter.isDisposed()) {
                        if (result != null) {
                            emitter.onNext(result);
                        }
                        emitter.onComplete();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    emitter.tryOnError(error);
                }
            });
        });
    }

    /** Every progress value, then completion; see {@link TaskFactory#create}. */
    public static <T> Observable<T> fromProgressTask(ProgressUploadTask<T> task) {
        return TaskFactory.create(task);
    }
}

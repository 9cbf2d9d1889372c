package app.task;

/**
 * A one-shot piece of background work (an upload, a frame grab) that reports a single result or a
 * failure to a callback. {@link CallObservableAdapter#fromTask} runs one as an Observable.
 */
public interface UploadTask<T> {

    /** Starts the work; the result goes to the callback, possibly from another thread. */
    void execute(UploadCallback<T> callback);

    /** Asks the running work to stop. */
    void cancel();

    interface UploadCallback<T> {
        void onSuccess(T result);

        void onFailure(Throwable error);
    }
}

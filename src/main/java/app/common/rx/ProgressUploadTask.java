package app.common.rx;

/**
 * A long-running transfer (download, upload) that reports its progress and result to a callback.
 * {@link TaskFactory#create} runs one as an Observable: subscribing starts it, disposing cancels it.
 */
public interface ProgressUploadTask<T> {

    /** Starts the transfer; progress and results go to the callback, possibly from another thread. */
    void start(ProgressCallback<T> callback);

    /** Asks the running transfer to stop; it reports an error or stops reporting. */
    void cancel();

    interface ProgressCallback<T> {
        void onNext(T value);

        void onError(Throwable error);

        void onComplete();
    }
}

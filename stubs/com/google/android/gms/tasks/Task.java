// Stand-in for com.google.android.gms.tasks.Task (play-services-tasks, used here only by the Firebase
// stand-ins): an already finished task that hands its outcome to each listener when it is added.
package com.google.android.gms.tasks;

public class Task<T> {
    private final boolean successful;
    private final T result;
    private final Exception exception;

    public Task(boolean successful, T result) {
        this(successful, result, null);
    }

    public Task(boolean successful, T result, Exception exception) {
        this.successful = successful;
        this.result = result;
        this.exception = exception;
    }

    public Exception getException() { return exception; }

    public boolean isSuccessful() { return successful; }

    public T getResult() { return result; }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (!successful) {
            listener.onFailure(exception);
        }
        return this;
    }
}

/*
 * An AndroidViewModel that starts RxJava calls through a CallDispatcher and chooses the enqueue
 * method by source type. Clearing the ViewModel cancels every call it started, so no callback runs
 * after it is gone.
 */
package app.cache.call;

import android.app.Application;

import androidx.annotation.Nullable;

import io.reactivex.Single;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;

public class CallViewModel extends androidx.lifecycle.AndroidViewModel {

    private CallDispatcher mDelegate;

    public CallViewModel(Application application) {
        super(application);
        mDelegate = new CallDispatcher();
    }

    public <T> Call2 newCall(Observable<T> source, @Nullable ResultCallback<T> callback) {
        return mDelegate.enqueueObservable(source, callback);
    }

    public <T> Call2 newCall(Flowable<T> source, @Nullable ResultCallback<T> callback) {
        return mDelegate.enqueueFlowable(source, callback);
    }

    public <T> Call2 newCall(Single<T> source, @Nullable ResultCallback<T> callback) {
        return mDelegate.enqueueMaybe(source, callback);
    }

    public <T> Call2 newCall(Maybe<T> source, @Nullable ResultCallback<T> callback) {
        return mDelegate.enqueueSingle(source, callback);
    }

    @Override
    public void onCleared() {
        // Cancels all tracked calls first, so their callbacks never fire after clearing.
        mDelegate.cancelAll();
        super.onCleared();
    }
}

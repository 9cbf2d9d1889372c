/*
 * Works like CallViewModel but on a plain ViewModel with no Application: each newCall overload
 * hands its source and callback to a CallDispatcher and returns the Call2. onCleared cancels all
 * tracked calls, so callbacks stop once the ViewModel is cleared.
 */
package app.cache.call;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import io.reactivex.Single;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;

public class CallViewModelLite extends ViewModel {

    private CallDispatcher mDelegate;

    public CallViewModelLite() {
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
        mDelegate.cancelAll();
        super.onCleared();
    }
}

package app.cache.call;

import android.app.Application;

import d.b.j0;

import h.b.i0;
import h.b.j_2;
import h.b.q_2;
import h.b.z;

/**
 * Every newCall goes through one dispatcher, so onCleared can cancel all of them together.
 */
public class CallViewModel extends d.t.b_2 {

    private CallDispatcher mDelegate;

    public CallViewModel(Application application) {
        super(application);
        mDelegate = new CallDispatcher();
    }

    /**
     * The overload is chosen by the static type of source; each one tracks the call before
     * returning it.
     */
    public <T> Call2 newCall(z<T> source, @j0 ResultCallback<T> callback) {
        return mDelegate.enqueueObservable(source, callback);
    }

    public <T> Call2 newCall(j_2<T> source, @j0 ResultCallback<T> callback) {
        return mDelegate.enqueueFlowable(source, callback);
    }

    public <T> Call2 newCall(i0<T> source, @j0 ResultCallback<T> callback) {
        return mDelegate.enqueueMaybe(source, callback);
    }

    public <T> Call2 newCall(q_2<T> source, @j0 ResultCallback<T> callback) {
        return mDelegate.enqueueSingle(source, callback);
    }

    @Override
    public void onCleared() {
        mDelegate.cancelAll();
        super.onCleared();
    }
}

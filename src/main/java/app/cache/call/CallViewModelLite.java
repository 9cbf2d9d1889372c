package app.cache.call;

import d.b.j0;
import d.t.q0;

import h.b.i0;
import h.b.j_2;
import h.b.q_2;
import h.b.z;

/**
 * Same as CallViewModel but built without an Application; its calls are still cancelled in
 * onCleared.
 */
public class CallViewModelLite extends q0 {

    private CallDispatcher mDelegate;

    public CallViewModelLite() {
        mDelegate = new CallDispatcher();
    }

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

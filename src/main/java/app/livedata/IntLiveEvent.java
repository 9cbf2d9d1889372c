package app.livedata;

import d.b.t0;

/**
 * Single-delivery LiveData of Integer, paired with IntObserver and IntCallback.
 */
public class IntLiveEvent extends SingleLiveEvent<Integer> {

    public interface IntCallback {
        void onValue(@t0 int value);
    }

}

/*
 * Forwards non-null Integer values to callback and drops nulls; callback must be assigned before a
 * value arrives.
 */
package app.livedata;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

public class IntObserver implements Observer<Integer> {

    public IntLiveEvent.IntCallback callback;

    @Override
    public void onChanged(@Nullable Integer integer) {
        if (integer == null) {
            return;
        }
        callback.onValue(integer);
    }

}

/*
 * Single-delivery Integer event, with a callback type for string resource ids.
 */
package app.livedata;

import androidx.annotation.StringRes;

public class IntLiveEvent extends SingleLiveEvent<Integer> {

    public interface IntCallback {
        void onValue(@StringRes int value);
    }

}

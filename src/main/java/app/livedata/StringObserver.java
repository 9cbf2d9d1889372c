/*
 * Forwards non-null strings to callback and drops nulls; callback must be assigned before the
 * first value.
 */
package app.livedata;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

public class StringObserver implements Observer<String> {

    public StringLiveEvent.StringCallback callback;

    @Override
    public void onChanged(@Nullable String s) {
        if (s == null) {
            return;
        }
        callback.onValue(s);
    }

}

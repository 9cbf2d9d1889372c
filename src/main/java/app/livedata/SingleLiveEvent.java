/*
 * MutableLiveData that delivers each setValue at most once. setValue raises the pending flag, and
 * each wrapped observer clears it with compareAndSet before forwarding. So with several observers
 * only the first one notified receives a value, and a last value replayed to a resumed observer is
 * dropped.
 */
package app.livedata;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 单次observe的LiveData, 使用方式：extends SingleLiveEvent，把LiveData改成LiveEvent即可
 *
 * @param <T> The type of data hold by this instance
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    @MainThread
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {

        if (hasObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        // Observe the internal MutableLiveData
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
                // Example: setValue(5) sets pending to true; the first wrapper flips it to false
                // and delivers 5; a second wrapper finds false and skips.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @Override
    @MainThread
    public void setValue(@Nullable T t) {
        pending.set(true);
        super.setValue(t);
    }

}
